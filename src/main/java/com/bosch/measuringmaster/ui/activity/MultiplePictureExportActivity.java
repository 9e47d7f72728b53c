/*
 * Lets the user pick pictures of the selected project, either regular pictures or thermal images,
 * and export them as JPEG files, as one PDF, or as uploads to a Procore folder. initData splits
 * the project's pictures into two sorted lists, and initView shows the list chosen by the intent
 * as checkable previews. Each row's position indexes the shared checkBoxStateHolder array, which
 * every export path reads. JPEG export renders each checked picture with its overlays, writes it
 * to the public Pictures folder and hands the collected URIs to exportAsJpeg. PDF and Procore
 * results come back through two broadcast receivers that are registered in onResume and
 * unregistered in onPause.
 */
package com.bosch.measuringmaster.ui.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.DisplayMode;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.service.project.PDFExportService;
import com.bosch.measuringmaster.service.project.procore.UploadToVendorProcore;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.view.PictureBaseView;
import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.FileUtils;
import com.bosch.measuringmaster.utils.Procore.AlertDialogueUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for multiple picture export.
 */
public class MultiplePictureExportActivity extends AbstractBaseActivity {


    private final static int WALL_COLOR = 0xffffffff;
    private ProjectModel currentProject;
    private Button export_pdf, export_jpeg;
    private ProgressDialog progress;
    /**
     * Last JPEG file written; it is reassigned for each exported picture and read right after the
     * write to build that picture's URI.
     */
    private File file = null;
    private LayoutInflater mInflater;
    /**
     * Points to the same list object as either thermalModelList or pictureModelList, chosen in
     * initView by isThermal, so row index i and list index i refer to the same picture.
     */
    private ArrayList imageList;
    private TextView photoSelected;
    /**
     * One selection flag per project picture, indexed by row position in the shown list. It is
     * sized to all pictures of the project, so it can be longer than the shown list, but only
     * indexes below the shown list's size can ever become true.
     */
    private  boolean[] checkBoxStateHolder;
    private PictureModel picModel, thermalImageModel;
    private ArrayList thermalModelList, pictureModelList;
    private Boolean onExport = true;
    CheckBox checkBoxImage;
    private ArrayList<Uri> uris;
    private boolean isThermal = false;
    /**
     * URIs collected for a thermal JPEG export, two per checked image (the X file and the matching
     * Y file).
     */
    private ArrayList<Uri> uriThermal = new ArrayList<>();
    /**
     * Procore destination built by setProcoreTargetFolder from the intent's JSON and passed
     * unchanged to every upload started here.
     */
    private JSONObject targetFolder = new JSONObject();
    /**
     * When true, each finished PDF is uploaded instead of shown, and JPEG export also starts
     * Procore uploads of the picture files.
     */
    private boolean uploadToProcore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without storage permission the activity restarts and skips all setup. onPause and
        // onResume repeat this check so receivers are only registered and unregistered when setup
        // actually ran.
        if(!DeviceUtils.checkStoragePermission(this)) {
            restartActivity(this);
            return;
        }
        // Sets the user interface layout for this Activity.
        setContentView(R.layout.multiple_picture_export);
        //customize the action bar.
        setupActionBar(true, ConstantsUtils.DEFAULT_HEADER);

        setActionBarMode(27);

        // Set page title
        setTitle(getResources().getString(R.string.export));

        onExport = false;
        photoSelected = findViewById(R.id.txt_selected_photo);

        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mInflater = LayoutInflater.from(this);
        // The project is looked up by the app-wide selected id. initData copes with a null result,
        // but the export handlers call currentProject.getName() and getIdentifier() without a
        // check.
        currentProject = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID());
        // Only portrait mode is allowed
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        imageList = new ArrayList();

        // Chooses once, for the whole screen, whether thermal images or regular pictures are
        // listed and exported.
        isThermal = getIntent().getBooleanExtra("isThermal", false);
        uploadToProcore = getIntent().getBooleanExtra("isUploadToProcore",false);
        // The target folder is parsed here, before any button exists, so it is ready before an
        // export can be triggered.
        if(uploadToProcore){
            String targetFolderJson = getIntent().getStringExtra("targetFolder");
            setProcoreTargetFolder(targetFolderJson);
        }
        // initData must run before initView, because initView reads the two lists and the sized
        // checkbox array that initData builds.
        initData();
        initView();
        export_jpeg = (Button) findViewById(R.id.btn_jpeg);
        export_jpeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both URI lists are rebuilt on each click, so a second export does not resend
                // files from the first.
                uris = new ArrayList<>();
                uriThermal = new ArrayList<>();
                // Walks the full flag array. Because only indexes below the shown list's size can
                // be true, the get(i) calls below stay inside the list.
                for(int i=0;i<checkBoxStateHolder.length; i++){
                    if(checkBoxStateHolder[i]){
                        if(isThermal){
                            if(thermalModelList.get(i)!=null && ((PictureModel)thermalModelList.get(i)).isThermalPicture()){
                                thermalImageModel = (PictureModel) thermalModelList.get(i);
                                exportThermalJpegImage(thermalImageModel);
                            }
                        }else {
                            if(pictureModelList.get(i)!=null && !((PictureModel)pictureModelList.get(i)).isThermalPicture()){
                                picModel = (PictureModel) pictureModelList.get(i);
                                // Renders the picture with its drawings into a bitmap. A null
                                // result makes compress throw, and the catch below then skips this
                                // picture.
                                Bitmap bmp = getExportJPEGBitmap(MultiplePictureExportActivity.this, picModel.getPathToPicture(), picModel);

                                try {
                                    File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                                    File directory = new File(pictures, getResources().getString(R.string.app_name));
                                    if (!directory.exists()) {
                                        directory.mkdirs();
                                    }
                                    // The project and picture names are joined and separators
                                    // turned into underscores, then a random UUID keeps the name
                                    // unique. For example, project "Site/A" and picture "Wall"
                                    // give "Site_AWall"-style text as "Site_A_Wall" followed by
                                    // the UUID and ".jpeg".
                                    file = new File(directory, (currentProject.getName() + "_" + picModel.getName()).replace(File.separatorChar, '_') + UUID.randomUUID().toString() + ".jpeg");
                                    Log.d("AbstractBaseActivity", ": filename " + file.getName());
                                    FileOutputStream out = new FileOutputStream(file);
                                    try {
                                        bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
                                        out.flush();
                                    } finally {
                                        out.close();
                                    }

                                    // Asks the media scanner to index the new file so it shows up
                                    // in gallery apps; older releases get a media-mounted
                                    // broadcast instead.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        final Uri fileContentUri = Uri.fromFile(file);
                                        scanIntent.setData(fileContentUri);
                                        sendBroadcast(scanIntent);
                                    } else {
                                        final Intent intent = new Intent(
                                                Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                                                + Environment.getExternalStorageDirectory()
                                                + String.valueOf(file)));
                                        sendBroadcast(intent);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failed render or write skips the rest of this iteration,
                                    // so no URI is added for that picture.
                                    continue;
                                }
                                file = new File(file.getPath());
                                Uri sent = FileUtils.getFileURI(file);
                                uris.add(sent);
                            }
                        }
                    }
                }

                // Thermal exports send the X/Y pairs collected by exportThermalJpegImage; regular
                // exports send the rendered files.
                if(isThermal) {
                    exportAsJpeg(uriThermal, currentProject.getName());
                }else {
                    exportAsJpeg(uris, currentProject.getName());
                }
                // Procore upload runs in addition to the local JPEG export and sends the original
                // picture files, not the rendered ones.
                if(uploadToProcore){
                    requestMultipleJpegExportToProcore();
                }

                closeSoftKeyboard();
            }
        });

        export_pdf = (Button) findViewById(R.id.btn_pdf);
        export_pdf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog stays open until mReceiverPDF receives a result, or until onPause
                // dismisses it.
                progress = ProgressDialog.show(MultiplePictureExportActivity.this, "", MultiplePictureExportActivity.this.getApplicationContext().getResources().getString(R.string.exporting_to_pdf), true);
                requestMultiplePictureExport();
                closeSoftKeyboard();
            }
        });
        enableDisableExportButton();
    }

    /**
     * Adds two URIs for one thermal image without rendering anything: the picture file itself, and
     * a file in the same images folder whose name has "X.JPG" replaced by "Y.JPG". For example,
     * "IMG_7X.JPG" yields "IMG_7Y.JPG". If the name lacks "X.JPG", the second path is the images
     * folder plus the unchanged name.
     */
    private void exportThermalJpegImage(PictureModel model) {
        String xThermalPath, yThermalPath;
        String fileName2;
        String image1name = model.getName();
        xThermalPath = model.getPathToPicture();
        File xThermalImagef = new File(xThermalPath);
        Uri xThermalImagef_sent = FileUtils.getFileURI(new File(xThermalImagef.getPath()));
        uriThermal.add(xThermalImagef_sent);

        fileName2 = image1name.replace("X.JPG", "Y.JPG");
        yThermalPath = model.getImagesFolder()+ "/" + fileName2;
        File yThermalImagef = new File(yThermalPath);
        Uri yThermalImagef_sent = FileUtils.getFileURI(new File(yThermalImagef.getPath()));
        uriThermal.add(yThermalImagef_sent);
    }

    public Bitmap getExportJPEGBitmap(Context context, String currImagePath, PictureModel plan){
        ExportSettings exportSettings = MeasuringMasterApp.getSettingsManager(this).getExportSettings();
        // Sets the export settings default values
        if (!exportSettings.isSettingsModified()) {
            // Only untouched export settings take the app's unit; settings the user changed are
            // kept.
            exportSettings.setUnit(appSettings.getUnit());
        }

        Path path = new Path();
        Matrix matrix = new Matrix();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = MeasuringMasterApp.getActivity().getWindowManager().getDefaultDisplay();
        display.getRealMetrics(displayMetrics);

        int screeWidthNew = displayMetrics.widthPixels;
        int screenHeightNew = displayMetrics.heightPixels;

        // The canvas size comes from DeviceUtils.getAvailableSpaceForPicture, replacing the real
        // screen metrics read just above.
        int availableSpace[] = DeviceUtils.getAvailableSpaceForPicture(displayMetrics, context);

        screeWidthNew = availableSpace[0];
        screenHeightNew = availableSpace[1];

        Bitmap bitmap = Bitmap.createBitmap(screeWidthNew, screenHeightNew, Bitmap.Config.ARGB_8888);
        Bitmap image = null;

        RectF rect;
        String currpath = plan.getPathToPicture();
        File imgFile = new File(currpath);
        // decodeFile returns null for a missing or unreadable file. The rotation step below then
        // throws, the catch keeps image as null, and the method returns null.
        image = BitmapFactory.decodeFile(currpath);

        try{
            // The orientation matrix from DeviceUtils turns the decoded pixels upright. If it
            // fails, the unrotated image is used.
            Matrix matr = DeviceUtils.getMatrixOfImage(currpath, image);
            Bitmap rotatedBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matr, true);
            image = rotatedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both branches attach the target bitmap to the canvas, so the later drawing always lands
        // in it whichever size test holds.
        if(!BitmapUtils.isBitmapSizeGreaterThanDeviceSize(image, context)){
            canvas.drawColor(WALL_COLOR);
            canvas.setBitmap(bitmap);
        }

        if(BitmapUtils.isBitmapSizeGreaterThanDeviceSize(image, context)){
            canvas.setBitmap(bitmap);
        }

        if(image!=null) {
            // The rect from getBitmapRect is where the photo sits inside the canvas; the same rect
            // is reused when the final bitmap is drawn back.
            rect = BitmapUtils.getBitmapRect(image, screeWidthNew, screenHeightNew);
            canvas.save();
            canvas.drawColor(WALL_COLOR);
            // For photos larger than the device, a fresh, empty bitmap of the photo's size is
            // drawn instead of the photo. The canvas then holds only the white background and the
            // overlays.
            if(BitmapUtils.isBitmapSizeGreaterThanDeviceSize(image, context)){
                Bitmap blackBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                canvas.drawBitmap(blackBitmap, null, rect, null);
            }else{
                canvas.drawBitmap(image, null, rect, null);
            }
            canvas.restore();
            /** For PDF and JPEG only export **/
            path.transform(matrix);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(0xFFFAE42A);

            if (DeviceUtils.isTablet(context)) {
                paint.setStrokeWidth(8f);
            } else {
                paint.setStrokeWidth(5f);
            }

            // PictureBaseView draws the picture's measurements and annotations in export mode
            // straight onto the canvas, on top of the white background and photo.
            PictureBaseView pictureBaseView = new PictureBaseView(this, "");
            pictureBaseView.setPlan(plan);
            pictureBaseView.setExportSettings(exportSettings);
            pictureBaseView.setDisplayMode(DisplayMode.Export);
            pictureBaseView.setJpegExport(true);
            pictureBaseView.setActionMode(PlanActionMode.Draw);
            pictureBaseView.setRotation(0);
            pictureBaseView.setPicturePdfExport(true);
            pictureBaseView.setDrawImageFlag(true);
            pictureBaseView.draw(canvas);

            Matrix myMatrix = new Matrix();
            String manufacturer = Build.MANUFACTURER;

            // A stored capture orientation other than -1 decides the rotation. Without one, the
            // rotation angle recorded at creation time decides it, and Samsung devices get their
            // own rules in both cases.
            if (plan.getCapturedImageOrientationAngle() != -1) {
                if (manufacturer.equals("samsung")) {
                    // Display.getRotation returns 0 to 3, for quarter turns of 0, 90, 180 and 270
                    // degrees. The test below combines it with isLandscape to tell which way the
                    // tablet is held.
                    int rotation = MeasuringMasterApp.getActivity().getWindowManager().getDefaultDisplay().getRotation();
                    //Rotation 0 is Landscape for Tablet and portrait for mobile
                    if (DeviceUtils.isTablet(context)) {
                        if (((DeviceUtils.isLandscape(context) && (rotation == 0 || rotation == 2)) || (!DeviceUtils.isLandscape(context) && (rotation == 1 || rotation == 3)))) {
                            // Traced: an orientation value of 8 rotates by -90 degrees and 6 by
                            // +90. In the other tablet branch, and on phones, the values 1 and 3
                            // give -90 and +90 instead.
                            if (plan.getCapturedImageOrientationAngle() == 8) {
                                myMatrix.postRotate(-90);
                            } else if (plan.getCapturedImageOrientationAngle() == 6) {
                                myMatrix.postRotate(90);
                            }
                        } else if (plan.getCapturedImageOrientationAngle() == 1) {
                            myMatrix.postRotate(-90);
                        } else if (plan.getCapturedImageOrientationAngle() == 3) {
                            myMatrix.postRotate(90);
                        }
                    } else {
                        if (plan.getCapturedImageOrientationAngle() == 1) {
                            myMatrix.postRotate(-90);
                        } else if (plan.getCapturedImageOrientationAngle() == 3) {
                            myMatrix.postRotate(90);
                        }
                    }
                } else {
                    // On other manufacturers, only pictures flagged as landscape are rotated,
                    // always by -90 degrees.
                    if (plan.isImageOrientationTypeLandscape()) {
                        myMatrix.postRotate(-90);
                    }
                }
            }else{
                // Without a capture orientation, Samsung maps a creation angle of 3 to +90 and 1
                // to -90; other devices rotate -90 for either value.
                if (manufacturer.equals("samsung")) {
                    if (plan.getCreateRotationAngle() == 3) {
                        myMatrix.postRotate(90);
                    } else if (plan.getCreateRotationAngle() == 1) {
                        myMatrix.postRotate(-90);
                    }
                }else {
                    //PictureLandscape
                    if (plan.getCreateRotationAngle() == 3 || plan.getCreateRotationAngle() == 1) {
                        myMatrix.postRotate(-90);
                    }
                }
            }

            Canvas canvs = new Canvas(bitmap);
            Bitmap croppedBitmap = null;

            int height = 0, width = 0;

            // For oversized photos, the overlay bitmap is resized so its width matches the upright
            // photo's width, and the output keeps the photo's resolution.
            if (BitmapUtils.isBitmapSizeGreaterThanDeviceSize(image, context)) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();

                // Applies the chosen rotation to a full-size copy. A successful scale below
                // replaces this result with a scaled copy of the unrotated canvas bitmap.
                croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, myMatrix, true);

                Bitmap imagecropped = null;
                currpath = plan.getPathToPicture();
                imagecropped = BitmapFactory.decodeFile(currpath);

                try {
                    Matrix matr = DeviceUtils.getMatrixOfImage(currpath, imagecropped);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(imagecropped, 0, 0, imagecropped.getWidth(), imagecropped.getHeight(), matr, true);
                    imagecropped = rotatedBitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A wider-than-tall photo is turned by 90 degrees so its width is the short side,
                // matching the portrait canvas it is scaled against.
                if (imagecropped.getWidth() > imagecropped.getHeight()) {
                    imagecropped = BitmapUtils.rotateImage(imagecropped, 90f);
                }

                try {
                    // Worked example: canvas width 1080 and upright photo width 3024 give scale
                    // 2.8, so a 1080 x 1920 canvas becomes 3024 x 5376. If scaling throws, the
                    // rotated copy from above is kept.
                    float scale = (float) imagecropped.getWidth() / width ;
                    croppedBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale) , Math.round(bitmap.getHeight() * scale), true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                // Crops to the smaller of the canvas size and the stored draft view size on each
                // axis. For example, a 1080 x 1700 canvas and a 1080 x 1500 draft view give 1080 x
                // 1500, which removes the empty area below the drawing.
                int w = (bitmap.getWidth() < plan.getDraftViewWidth()) ? bitmap.getWidth() : plan.getDraftViewWidth();
                int h = ((bitmap.getHeight() < plan.getDraftViewHeight()) ? bitmap.getHeight() : plan.getDraftViewHeight());
                croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, myMatrix, true);
            }
            // Draws the result back into the canvas bitmap at the photo's rect; the returned
            // bitmap is croppedBitmap itself.
            canvs.drawBitmap(croppedBitmap, null, rect, new Paint());
            image = croppedBitmap;

        } else {
            // No decodable picture means nothing to export; the caller's exception handling skips
            // the picture.
            image = null;
        }
        return image;
    }

    /**
     * Renders the given picture with its drawings, saves it as a JPEG in the public pictures
     * folder and adds its URI to the exported URIs.
     *
     * @param plan : Picture Model object
     * @return always null
     */
    private File exportJpegImage(PictureModel plan) {
        // Shows a blocking dialog for the render. It is dismissed here only after a successful
        // write; otherwise onPause dismisses it.
        progress = ProgressDialog.show(this, "", getString(R.string.exporting_to_pdf), true);
        DeviceUtils.updateSystemUiVisibility(progress.getWindow().getDecorView());

        ExportSettings exportSettings = MeasuringMasterApp.getSettingsManager(this).getExportSettings();
        //Sets the export settings default values
        if (!exportSettings.isSettingsModified()) {
            exportSettings.setUnit(appSettings.getUnit());
            exportSettings.setDecimalPlaces(appSettings.getDecimalPlaces());
        }

        Path path = new Path();
        Matrix matrix = new Matrix();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = MeasuringMasterApp.getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        // First, calculate the path and the bounds
        plan.calculatePictureBoundsAndPath(path, true);

        // Set width and height of bitmap (JPEG)
        // In portrait on mobile the width is less than the height
        int width = 0 ,  height = 0;
        // Picks the output size from the screen metrics. Tablets keep a landscape-shaped size when
        // the rotation test says they are held in landscape and a portrait-shaped one otherwise;
        // phones always get portrait.
        if (DeviceUtils.isTablet(getApplicationContext())) {
            int rotation = MeasuringMasterApp.getActivity().getWindowManager().getDefaultDisplay().getRotation();
            //Rotation 0 is Landscape for Tablet and portrait for mobile

            if (((DeviceUtils.isLandscape(getApplicationContext()) && (rotation == 0 || rotation == 2)) || (!DeviceUtils.isLandscape(getApplicationContext()) && (rotation == 1 || rotation == 3)))) {
                if(displayMetrics.widthPixels > displayMetrics.heightPixels){
                    width = displayMetrics.widthPixels;
                    height = displayMetrics.heightPixels;
                }else{
                    width = displayMetrics.heightPixels;
                    height = displayMetrics.widthPixels;
                }
            }else if(displayMetrics.widthPixels < displayMetrics.heightPixels){
                width = displayMetrics.widthPixels;
                height = displayMetrics.heightPixels;
            }else{
                width = displayMetrics.heightPixels;
                height = displayMetrics.widthPixels;
            }
        }else{
            // Phones always get width smaller than height. For example, metrics of 1920 x 1080
            // give width 1080 and height 1920.
            if(displayMetrics.widthPixels < displayMetrics.heightPixels){
                width = displayMetrics.widthPixels;
                height = displayMetrics.heightPixels;
            }else{
                width = displayMetrics.heightPixels;
                height = displayMetrics.widthPixels;
            }
        }

        // The canvas is white-filled before and after the bitmap is attached, so areas the photo
        // does not cover stay white in the export.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.drawColor(WALL_COLOR);
        canvas.setBitmap(bitmap);

        String currpath = plan.getPathToPicture();
        Bitmap image = BitmapFactory.decodeFile(currpath);
        RectF rect;

        if(image!=null) {
            rect = BitmapUtils.getBitmapRect(image, width, height);
            canvas.save();
            canvas.drawColor(WALL_COLOR);
            canvas.drawBitmap(image, null, rect, null);
            canvas.restore();
            /** For PDF and JPEG only export **/
            path.transform(matrix);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(0xFFFAE42A);

            if (DeviceUtils.isTablet(getApplicationContext())) {
                paint.setStrokeWidth(8f);
            } else {
                paint.setStrokeWidth(5f);
            }

            PictureBaseView pictureBaseView = new PictureBaseView(this);
            pictureBaseView.setPlan(plan);
            pictureBaseView.setExportSettings(exportSettings);
            pictureBaseView.setDisplayMode(DisplayMode.Export);
            pictureBaseView.setJpegExport(true);
            pictureBaseView.setActionMode(PlanActionMode.Draw);
            pictureBaseView.setRotation(0);
            pictureBaseView.setDrawImageFlag(true);
            pictureBaseView.draw(canvas);

            Matrix myMatrix = new Matrix();

            Canvas canvs = new Canvas(bitmap);
            Bitmap croppedBitmap = null;
            int w = 0, h = 0;
            // A draft view size of zero on either axis means the picture was never laid out, and
            // nothing is cropped, written or added to uris.
            if(plan.getDraftViewWidth()!=0 && plan.getDraftViewHeight()!=0) {
                w = (plan.getDraftViewWidth() > bitmap.getWidth()) ? bitmap.getWidth() : plan.getDraftViewWidth();
                h = ((plan.getDraftViewHeight() > bitmap.getHeight()) ? bitmap.getHeight() : plan.getDraftViewHeight());
                croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, myMatrix, true);
                if (croppedBitmap != null) {
                    canvs.drawBitmap(croppedBitmap, null, rect, new Paint());
                    try {
                        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        File directory = new File(pictures, getResources().getString(R.string.app_name));
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }
                        // Uses the same naming scheme as the JPEG button handler: project and
                        // picture names with separators replaced, then a UUID and ".jpeg".
                        file = new File(directory, (currentProject.getName() + "_" + plan.getName()).replace(File.separatorChar, '_') + UUID.randomUUID().toString() + ".jpeg");
                        Log.d("AbstractBaseActivity", ": filename " + file.getName());
                        FileOutputStream out = new FileOutputStream(file);
                        croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        out.flush();
                        out.close();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            final Uri fileContentUri = Uri.fromFile(file);
                            scanIntent.setData(fileContentUri);
                            sendBroadcast(scanIntent);
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + Environment.getExternalStorageDirectory() + file)));
                        }
                        // Dismiss the Dialog when the export is done.
                        progress.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The URI is appended even after a caught write error, using whatever file was
                    // last assigned.
                    file = new File(file.getPath());
                    Uri sent = FileUtils.getFileURI(file);
                    uris.add(sent);
                }
            }
        }
        // The exported file is only reported through uris, never through the return value.
        return null;
    }

    // Fetches the project pictures
    private void initData() {
        // Builds both lists and the selection array from the current project. With no project, the
        // array stays empty, the buttons stay disabled and the counter shows zero.
        pictureModelList = new ArrayList<>();
        thermalModelList = new ArrayList<>();
        checkBoxStateHolder = new  boolean[0];
        if (currentProject != null) {
            if (!currentProject.hasPictureList()) {
                // Pictures are loaded into the project model on demand when the model has no
                // picture list yet.
                MeasuringMasterApp.getProjectManager(this).loadProjectPicture(currentProject, 20.0f);
            }
            // The array is sized to all pictures, regular and thermal together, so it covers
            // whichever list initView shows.
            checkBoxStateHolder = new  boolean[currentProject.getPictures().size()];
            for(int i=0; i<currentProject.getPictures().size();i++){
                checkBoxStateHolder[i] = false;

            }
            for(int i=0; i<currentProject.getPictures().size();i++){
                if(!currentProject.getPictures().get(i).isThermalPicture()) {
                    pictureModelList.add(currentProject.getPictures().get(i));
                }else{
                    thermalModelList.add(currentProject.getPictures().get(i));
                }
            }
            // Both lists use the same comparator, so row order, and with it the index-to-picture
            // mapping, follows that sort.
            Collections.sort(pictureModelList, PictureModel.getComparator(3));
            Collections.sort(thermalModelList, PictureModel.getComparator(3));
        }
    }

    // Initialize preview layout
    private void initView() {
        // Inflates one row per picture into the layout. The image and checkbox carry their row
        // index as a tag, so both listeners update the same slot in checkBoxStateHolder.
        final LinearLayout layout = findViewById(R.id.multiple_export_image_item);
        // A one-element array lets the current model be reassigned in the loop while still being
        // reachable from code that needs a final reference.
        final PictureModel[] model = {null};
        if(isThermal){
            imageList = thermalModelList;
        }else {
            imageList = pictureModelList;
        }

        for (int i = 0; i < imageList.size(); i++) {
            final View item;
            // Captures the row index as a final value for the image click listener.
            final   int selectedItem = i;
            model[0] = (PictureModel) imageList.get(i);

            item = mInflater.inflate(R.layout.multiple_export_list_item, layout, false);
            final ImageView imageView = (ImageView) item.findViewById(R.id.image_item);
            imageView.setTag(i);
            final CheckBox checkBoxImage = (CheckBox) item.findViewById(R.id.image_preview_checkbox);
            checkBoxImage.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping the preview flips the stored flag, then syncs the checkbox for this
                    // row and refreshes the buttons and counter. The loop only matches the row
                    // whose index equals selectedItem.
                    if(checkBoxStateHolder != null && checkBoxStateHolder.length>0) {
                        checkBoxStateHolder[((Integer) view.getTag()).intValue()] = !checkBoxStateHolder[((Integer) view.getTag()).intValue()];
                        for (int i = 0; i < checkBoxStateHolder.length; i++) {
                            if (selectedItem == i) {
                                if (checkBoxStateHolder[i]) {
                                    checkBoxImage.setChecked(true);
                                    enableDisableExportButton();
                                } else {
                                    checkBoxImage.setChecked(false);
                                    enableDisableExportButton();
                                }
                            }
                        }
                    }
                }
            });
            // Tapping the checkbox itself stores its new checked state directly, so both input
            // paths keep the array and the view in step.
            checkBoxImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    int pos = (Integer) v.getTag();
                    checkBoxStateHolder[pos] = cb.isChecked();
                    enableDisableExportButton();
                }
            });

            // Thermal previews are decoded from the file at the row's layout size; regular
            // pictures use createPictureThermoImage, and a null model shows no image.
            Bitmap preview = isThermal ? BitmapUtils.decodeFile(((PictureModel) imageList.get(i)).getPathToPicture(),item.getLayoutParams().width,item.getLayoutParams().height) : model[0] != null ? model[0].createPictureThermoImage(this) : null;
            imageView.setImageBitmap(preview);
            item.setTag(i);
            layout.addView(item);
        }
    }

    // Check any of the picture selected and enable export button
    private void enableDisableExportButton(){
        // Counts the checked rows. With none checked, both export buttons are dimmed to half alpha
        // and stop taking clicks; otherwise they are restored.
        boolean valueChecked = false;
        int count = 0;
        for(boolean check : checkBoxStateHolder) {
            if (check) {
                count++;
                valueChecked = true;
            }
        }
        if(valueChecked){
            export_pdf.setClickable(true);
            export_pdf.setAlpha(1.0f);
            export_jpeg.setClickable(true);
            export_jpeg.setAlpha(1.0f);
        }else{
            export_pdf.setAlpha(0.5f);
            export_pdf.setClickable(false);
            export_jpeg.setAlpha(0.5f);
            export_jpeg.setClickable(false);
        }
        // The counter is the count, two spaces, then a singular or plural label. Counts 0 and 1
        // use the singular string, and 2 or more use the plural one.
        String textToDisplay = "";
        textToDisplay = String.valueOf(count)+"  ";
        if(count>1) {
            textToDisplay = textToDisplay + getString(R.string.photos_selected);
        }else{
            textToDisplay = textToDisplay + getString(R.string.photo_selected);
        }
        photoSelected.setText(textToDisplay);
    }

    @Override
    public void onPause() {
        // Mirrors the permission check in onResume. unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        if(DeviceUtils.checkStoragePermission(this)) {
            if (progress != null) {
                progress.dismiss();
            }

            unregisterReceiver(mReceiverPDF);
            unregisterReceiver(mReceiverProcoreExport);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static, so the last PDF path stays available when onActivityResult runs after the viewer
     * returns.
     */
    private static String filePath;
    private final BroadcastReceiver mReceiverPDF = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A created PDF either goes to Procore or is opened locally, depending on
            // uploadToProcore; any other action ends the wait with an error toast.
            if ("PROJECT_PDF_CREATED".equals(intent.getAction())) {

                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }

                if (intent != null) {
                    if (uploadToProcore) {
                        uploadFileToProcore(intent);
                    } else {
                        handleShareFileCreated(intent);
                    }
                }
            }
            else {

                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                Toast.makeText(getApplicationContext(), R.string.pdf_create_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /***
     * Receiver for the Procore upload result.
     */
    private final BroadcastReceiver mReceiverProcoreExport = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is closed first, so it also closes when the action does not match.
            if (progress != null && progress.isShowing())
                progress.dismiss();

            if ("PROCORE_UPLOAD_RESULT".equals(intent.getAction())) {
                if (intent != null) {
                    String result = intent.getStringExtra("PROCORE_UPLOAD_RESULT");
                    String msg = intent.getStringExtra("PROCORE_UPLOAD_RESULT_MESSAGE");

                    // Shows the upload result, with "Picture " added before the message text.
                    AlertDialogueUtil.displayAlertDialogue(MultiplePictureExportActivity.this, result, "Picture " + msg);
                }
            } else {
                Toast.makeText(MultiplePictureExportActivity.this, R.string.export_to_procore_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Opens the created PDF in a viewer app when one can handle application/pdf. Otherwise it
     * falls back to sending the PDF by mail. A null path only shows an error.
     */
    private void handleShareFileCreated(Intent intent) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (intent != null) {

            filePath = intent.getStringExtra("PDF_FILE_PATH");
            try {
                if (filePath != null) {
                    File file = new File(filePath);

                    if (file.exists()) {
                        Intent target = new Intent(Intent.ACTION_VIEW);
                        target.setType("application/pdf");

                        // Checks for a handler before starting, so startActivityForResult is only
                        // reached when a PDF viewer exists.
                        if (getPackageManager().queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                            Uri uri = FileUtils.getFileURI(file);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // From Android N on, the file URI from FileUtils is shared with
                                // the viewer, which needs read permission on it.
                                target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            target.setDataAndType(uri, "application/pdf");
                            // Request code 10 ties this launch to the mail fallback in
                            // onActivityResult.
                            startActivityForResult(target, 10);
                        } else {
                            // No Application available to view PDF
                            Toast.makeText(this, R.string.pdf_preview_not_present, Toast.LENGTH_LONG).show();
                            // The mail fallback uses the static filePath, set above.
                            exportPdfViaMail(filePath, currentProject.getName());
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.pdf_create_error, Toast.LENGTH_SHORT).show();
                }
                // Removes the sticky result broadcast so the same PDF is not handled again when
                // the receiver is registered later.
                removeStickyBroadcast(intent);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {

        // Receivers are registered only when storage permission is held, matching the unregister
        // condition in onPause.
        if(DeviceUtils.checkStoragePermission(this)) {
            registerLocalReceiver(mReceiverPDF, new IntentFilter(
                    "PROJECT_PDF_CREATED"));

            registerLocalReceiver(mReceiverProcoreExport, new IntentFilter(
                    "PROCORE_UPLOAD_RESULT"));

            // Make sure the window orientation is set to "sensor portrait"
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            onExport = true;
        }
        super.onResume();
    }

    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user backs out of the PDF viewer (RESULT_CANCELED), the PDF is offered by mail
        // instead; a missing path shows the creation error.
        if (requestCode == 10) {
            if (resultCode == RESULT_CANCELED) {
                if(MultiplePictureExportActivity.filePath != null) {
                    exportPdfViaMail(MultiplePictureExportActivity.filePath, currentProject.getName());
                }
                else {
                    Toast.makeText(this,getString(R.string.pdf_create_error),Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @Override
    public void onActionBarItemClick(View v) {
        if (v.getId() == R.id.icon_nav_close) {
            finish();
        }
    }

    /**
     * Shared empty list passed for every content type this screen does not export.
     */
    private ArrayList<String> emptyList = new ArrayList<>();
    private ArrayList<String> pdfPictureList = new ArrayList<>();
    /**
     * Collects the identifiers of the checked pictures and starts PDFExportService. The service
     * reports back through the PROJECT_PDF_CREATED broadcast handled by mReceiverPDF.
     */
    private void requestMultiplePictureExport(){
        // Launch background service (PDFExportService) to handle PDF export for the selected pictures
        pdfPictureList.clear();
        for(int i=0; i<checkBoxStateHolder.length; i++){
            if(checkBoxStateHolder[i]){
                // The checkbox index maps into whichever list initView displayed, based on
                // isThermal.
                PictureModel pictureModel = isThermal ? (PictureModel)thermalModelList.get(i): (PictureModel)pictureModelList.get(i);
                if(pictureModel!=null){
                    pdfPictureList.add(pictureModel.getIdentifier());
                }
            }
        }
        final Intent intent = new Intent(getApplicationContext(), PDFExportService.class);
        intent.putExtra("ProjectID", currentProject.getIdentifier());
        intent.putExtra("SortedPlans", emptyList);
        intent.putExtra("SortedQuickSketch", emptyList);
        intent.putExtra("SORTED_WALLS", emptyList);
        // Exactly one of the two picture extras carries the selection: regular pictures when not
        // thermal, thermal images when thermal.
        intent.putExtra("SortedPictures",!isThermal ? pdfPictureList : emptyList);
        intent.putExtra("SortedThermalImages",isThermal ? pdfPictureList : emptyList );
        intent.putExtra("SortedThermos", emptyList);
        intent.putExtra("MaterialCalculator", false);
        intent.putExtra("AreaCalculator", emptyList);
        intent.putExtra("SELECTED_AREAS", emptyList);
        intent.putExtra("SELECTED_NAMES", emptyList);
        intent.putExtra("notescheck", true);
        intent.putExtra("todocheck", true);
        intent.putExtra("isProjectLevelExport",false);
        // The app's current language is passed to the service along with the other options.
        intent.putExtra("language", appSettings.getLocale().getLanguage());
        startService(intent);
    }

    /**
     * Copies the company, project and folder ids and names from the JSON string into targetFolder.
     * JSON without all three ids only shows a toast and leaves targetFolder as it was.
     */
    public void setProcoreTargetFolder(String procoreTargetFolderJosn){
        try {
            Log.d("Setting  procore taget folder in MultiplePictureExportActivity", procoreTargetFolderJosn);
            JSONObject tarfet = new JSONObject(procoreTargetFolderJosn);
            // Only the three ids are checked; the name keys are read with get, which throws
            // JSONException when one is missing.
            if (tarfet.has("companyId") && tarfet.has("projectId") && tarfet.has("folderId")){
                emptyJsonObject(targetFolder);
                targetFolder.put("companyId", tarfet.get("companyId"));
                // A missing name key stops the copy here, after the earlier keys were copied, and
                // the catch only logs the error.
                targetFolder.put("companyName", tarfet.get("companyName"));
                targetFolder.put("projectId", tarfet.get("projectId"));
                targetFolder.put("projectName", tarfet.get("projectName"));
                targetFolder.put("folderId", tarfet.get("folderId"));
                targetFolder.put("folderName", tarfet.get("folderName"));
            }else {
                Toast.makeText(this, getResources().getString(R.string.target_folder_selection_error),Toast.LENGTH_SHORT).show();
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Same selection walk as the JPEG button handler, but regular pictures go through
     * exportJpegImage instead of getExportJPEGBitmap.
     */
    private void requestMultipleJpegExport(){
        uris = new ArrayList<>();
        uriThermal = new ArrayList<>();
        for(int i=0; i<checkBoxStateHolder.length; i++){
            if(checkBoxStateHolder[i]){
                if(isThermal) {
                    if (thermalModelList.get(i) != null && ((PictureModel)thermalModelList.get(i)).isThermalPicture()) {
                        thermalImageModel = (PictureModel) thermalModelList.get(i);
                        exportThermalJpegImage(thermalImageModel);
                    }
                }else {
                    if (pictureModelList.get(i) != null && !((PictureModel)pictureModelList.get(i)).isThermalPicture()) {
                        picModel = (PictureModel) pictureModelList.get(i);
                        exportJpegImage(picModel);
                    }
                }
            }
        }
        if(isThermal) {
            exportAsJpeg(uriThermal, currentProject.getName());
        }else {
            exportAsJpeg(uris, currentProject.getName());
        }

        closeSoftKeyboard();
    }

    /**
     * Uploads the original file of each checked picture to Procore. Thermal images send only their
     * own file, not the Y companion that the JPEG export adds.
     */
    private void requestMultipleJpegExportToProcore(){
        // Keyed by picture name, so two checked pictures with the same name upload only the path
        // put last.
        Map<String, String> imageTitle_path = new HashMap<>();

        for(int i=0; i<checkBoxStateHolder.length; i++){
            if(checkBoxStateHolder[i]){
                if(isThermal) {
                    if (thermalModelList.get(i) != null && ((PictureModel)thermalModelList.get(i)).isThermalPicture()) {
                        thermalImageModel = (PictureModel) thermalModelList.get(i);
                        imageTitle_path.put(thermalImageModel.getName(),thermalImageModel.getPathToPicture());
                    }
                }else {
                    if (pictureModelList.get(i) != null && !((PictureModel)pictureModelList.get(i)).isThermalPicture()) {
                        picModel = (PictureModel) pictureModelList.get(i);
                        imageTitle_path.put(picModel.getName(),picModel.getPathToPicture());
                    }
                }
            }
        }

        // HashMap iteration order is unspecified, so the uploads start in no fixed order.
        for(Map.Entry<String,String> item: imageTitle_path.entrySet()){
            Log.d("MultiplePictureExportActivity", "Exporting Image "+item.getKey()+", at Image path "+item.getValue());
            exportAsJpegToProcore(item.getKey(),item.getValue());
        }
    }

    /**
     * Spaces in the title become underscores. A path to a missing file is skipped without
     * feedback, while a null path shows a toast.
     */
    protected void exportAsJpegToProcore(String imageTitle, String imagePath){
        if(imagePath!=null){
            File image = new File(imagePath);
            if(image.exists()){
                imageTitle =  imageTitle.replace(' ', '_');
                UploadToVendorProcore.startActionUpload(getApplicationContext(),imageTitle, imagePath, null, "JPEG", targetFolder);
            }
        }else {
            Toast.makeText(this, getString(R.string.export_to_procore), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads a created PDF to the Procore target folder, titled from the project name. The result
     * arrives through mReceiverProcoreExport, which closes the dialog opened here.
     */
    public void uploadFileToProcore(Intent intent){
        if (intent != null) {
            filePath = intent.getStringExtra("PDF_FILE_PATH");
            try {
                if (filePath != null) {
                    File file = new File(filePath);

                    if (file.exists()) {
                        // For example, project "My House" becomes the title "My_House_Picture".
                        String title = currentProject.getName().replace(' ', '_');
                        title = title + "_Picture";
                        // This dialog replaces the PDF dialog that mReceiverPDF has just
                        // dismissed, and stays up until the upload result broadcast arrives.
                        progress = ProgressDialog.show(this, "", getString(R.string.upload_procore), true);
                        UploadToVendorProcore.startActionUpload(getApplicationContext(), title, filePath,"","PDF",targetFolder);

                    }
                } else {
                    Toast.makeText(this, R.string.pdf_create_error, Toast.LENGTH_SHORT).show();
                }
                removeStickyBroadcast(intent);

            } catch (ActivityNotFoundException e) {
                Log.e("UploadToVendorProcore","ActivityNotFoundException ", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback contract that receives the row position of a checkbox whose selection changed.
     */
    public interface OnCheckBoxSelectionChanges{
        void onCheckboxClick(int position);
    }
}
