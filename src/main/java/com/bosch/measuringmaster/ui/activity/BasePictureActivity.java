package com.bosch.measuringmaster.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.model.BasePictureModel;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.service.project.ImportPictureSketchService;
import com.bosch.measuringmaster.service.project.ImportPlanSketchService;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.view.BasePictureThermoView;
import com.bosch.measuringmaster.ui.view.Motion;
import com.bosch.measuringmaster.ui.view.PictureDrawView;
import com.bosch.measuringmaster.ui.view.ThermoDrawView;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/*
 * Base activity for pictures and thermo pictures; a captured picture can be
 * sketched in further steps.
 */
public class BasePictureActivity extends AbstractBaseActivity {
    public static final String TODO_ACTIVITY = "com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY";
    public static final String NOTE_ACTIVITY = "com.bosch.measuringmaster.ui.activity.NOTE_ACTIVITY";
    public static final String KEY_PLAN_ID = "com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID";
    public static final String KEY_PICTURE_CREATED = "com.bosch.measuringmaster.ui.activity.activity.KEY_PICTURE_CREATED";
    public static final String KEY_PLAN_CREATED = "com.bosch.measuringmaster.ui.activity.KEY_PLAN_CREATED";
    public static final String KEY_NOTE_ID = "com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID";
    public static final String KEY_PROJECT_ID = "com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID";
    static final int MENU_ANIMATION_DURATION = 450;
    private static int containerWidth;
    private static int containerHeight;
    ProjectModel currentProject;
    ImageView draftView;
    protected boolean isAlertDialogOpen = false;
    protected boolean isOptionsAlertDialogOpen = false;
    protected AlertDialog mAlertDialog, mOptionAlertDialog;
    boolean isDraftActivated;
    ThermoDrawView thermoDrawView;
    PictureDrawView glmPictureDrawView;
    ExportSettings exportSettings;
    ImageView glmPicureThermalView;
    public Motion mMotion;
    public Motion mInitialMotion;
    public ScaleGestureDetector scaleDetector;
    int mTouchSlop;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_picture);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Methods to update the image scale and translation.
     *
     * @param scaleFactor                              Scale of the draft image
     * @param translationDx                            x translation of the draft image
     * @param translationDy                            y translation of the draft image
     * @param thermapicture                            the draw view
     * @param drawviewthermalimage                     the image view to move
     * @param drawviewmeasuringimage                   the optional second image view to move
     * @param mDisplayDragOffset                       the display offset value for the draw view
     * @param mScale                                   The scale for the draw view
     * @param basePictureModelview                     model providing the draft offset of the second image view
     */
    void setViewTranslation(float scaleFactor, float translationDx, float translationDy,
                            BasePictureThermoView thermapicture, ImageView drawviewthermalimage,
                            ImageView drawviewmeasuringimage,
                            CGPoint mDisplayDragOffset, float mScale, BasePictureModel basePictureModelview) {

        //max X and Y component of valid range of the displayed drag offset
        CGPoint maxSize = thermapicture.getMaxSize(scaleFactor);

        // The two lines below clamp each translation into [-max, 0]: with maxSize.x = 200,
        // translationDx = -50 gives -50, +30 gives 0 and -500 gives -200.
        float currentTranslationX, currentTranslationY, totalScale;
        //current offset to be moved for --> corrected by sign

        currentTranslationX = -(Math.max(0.0f, Math.min(maxSize.x, -translationDx)));
        currentTranslationY = -(Math.max(0.0f, Math.min(maxSize.y, -translationDy)));
        //total scale combined with draft scale
        totalScale = mScale * scaleFactor;
        //update the draftview offset of the thermal or measuring picture

        float measuringViewOffsetX = mDisplayDragOffset.x + currentTranslationX;
        // Both image views get the same offset: the display drag offset plus the clamped pan.
        float measuringViewOffsetY = mDisplayDragOffset.y + currentTranslationY;

        //set the translation and scale of the first image view
        drawviewthermalimage.setTranslationX(measuringViewOffsetX);
        drawviewthermalimage.setTranslationY(measuringViewOffsetY);
        // The pivot is the negated drag offset, so scaling is anchored there rather than at the
        // view centre.
        drawviewthermalimage.setPivotX(-(mDisplayDragOffset.x));
        drawviewthermalimage.setPivotY(-(mDisplayDragOffset.y));
        drawviewthermalimage.setScaleX(totalScale);
        drawviewthermalimage.setScaleY(totalScale);
        // Only picture draw views pass a second image; thermo views pass null here.
        if (drawviewmeasuringimage != null) {

            drawviewmeasuringimage.setTranslationX(measuringViewOffsetX);
            drawviewmeasuringimage.setTranslationY(measuringViewOffsetY);
            // The second view pivots on the model's own draft offset, so basePictureModelview must
            // be non-null whenever drawviewmeasuringimage is.
            CGPoint drapoint = basePictureModelview.getDraftOffset();
            drawviewmeasuringimage.setPivotX(-drapoint.x);
            drawviewmeasuringimage.setPivotY(-drapoint.y);
            drawviewmeasuringimage.setScaleX(totalScale);
            drawviewmeasuringimage.setScaleY(totalScale);
        }
    }

    /**
     * call the file picker for adding the background
     *
     * @return the file the background image is stored in
     */
    File createBackgroundImage() {
        //create data directory
        File directory = new File(FileUtils.getDataDir().toString());
        // mkdir creates only the last folder level and its result is not checked.
        if (!directory.exists()) {
            directory.mkdir();
        }
        // The name is fixed, so every call points at the same file and a new background replaces
        // the previous one.
        File backgroundImage = new File(directory, "plan.jpeg");
        Uri uri = FileUtils.getFileURI(backgroundImage);

        // show select option dialogue
        openImportImageIntent(uri, R.string.add_picture_alert_title, true);

        // The file may not exist yet; it is filled through the URI handed to the import dialog
        // above.
        return backgroundImage;
    }

    void removeBackgroundImage(ImageView backgroundImage) {
        backgroundImage.setVisibility(View.GONE);
        // Resource id 0 clears the drawable, so the old bitmap is no longer referenced by the
        // view.
        backgroundImage.setImageResource(0);
    }

    /**
     * setup the background image
     *
     * @param basePictureModel
     * @param mDrawView
     * @param backgroundImage
     */
    void setBackgroundImage(PictureModel basePictureModel, BasePictureThermoView mDrawView,
                            ImageView backgroundImage, ImageView drawviewmeasuringimage, BasePictureModel modelbase) {
        backgroundImage.setVisibility(View.VISIBLE);
        modelbase.displayDraftImage(backgroundImage);
        // The draw view is reset to the draft scale with no pan before the image views are aligned
        // to it.
        if (mDrawView instanceof ThermoDrawView) {
            ((ThermoDrawView) mDrawView).setTranslation(modelbase.getDraftScale(), 0, 0);
        } else {
            ((PictureDrawView) mDrawView).setTranslation(modelbase.getDraftScale(), 0, 0);
        }

        // The draft scale is passed as both scale factor and scale, so the applied total is its
        // square: draft scale 2 gives 4.
        setViewTranslation(modelbase.getDraftScale(), 0, 0, mDrawView, backgroundImage,
                drawviewmeasuringimage, modelbase.getDraftOffset(), modelbase.getDraftScale(), basePictureModel);
        // Measured sizes are 0 before the first layout pass; only positive values are stored, so
        // earlier sizes survive.
        if (backgroundImage.getMeasuredHeight() > 0) {
            modelbase.setDraftViewHeight(backgroundImage.getMeasuredHeight());
        }
        if (backgroundImage.getMeasuredWidth() > 0) {
            modelbase.setDraftViewWidth(backgroundImage.getMeasuredWidth());
        }
    }

    /**
     * Scale the picture as per the rotation of the device.
     *
     * @param rotation
     * @param basePictureModel
     * @param filename
     */
    void createPictureSketch(int rotation, BasePictureModel basePictureModel, String filename) {
        // Only thermo and picture models record the angle; any other model type is left unchanged.
        if (basePictureModel instanceof ThermoModel) {
            ((ThermoModel) basePictureModel).setCreateRotationAngle(rotation);
        } else if (basePictureModel instanceof PictureModel) {
            ((PictureModel) basePictureModel).setCreateRotationAngle(rotation);
        }

            // On tablets the service depends on the natural orientation implied by screen
            // orientation and rotation; phones always use the plan sketch service and never touch
            // the orientation flag.
            if (DeviceUtils.isTablet(this)) {


                // Landscape at 0/180 or portrait at 90/270 means a naturally landscape device.
                if ((DeviceUtils.isLandscape(this) && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))
                        || ((!DeviceUtils.isLandscape(this)) && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))) {
                    Intent serviceInt = new Intent(this, ImportPlanSketchService.class);
                    serviceInt.putExtra("PICTURE_PATH", filename);
                    startService(serviceInt);
                    if (basePictureModel instanceof ThermoModel) {
                        ((ThermoModel) basePictureModel).setTaborientationCheck(true);
                    } else if (basePictureModel instanceof PictureModel) {
                        ((PictureModel) basePictureModel).setTaborientationCheck(true);
                    }

                } else if ((DeviceUtils.isLandscape(this) && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))
                        || ((!DeviceUtils.isLandscape(this)) && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))) {
                    Intent serviceInt = new Intent(this, ImportPictureSketchService.class);
                    serviceInt.putExtra("PICTURE_PATH", filename);
                    startService(serviceInt);
                    if (basePictureModel instanceof ThermoModel) {
                        ((ThermoModel) basePictureModel).setTaborientationCheck(false);
                    } else if (basePictureModel instanceof PictureModel) {
                        ((PictureModel) basePictureModel).setTaborientationCheck(false);
                    }
                }

            } else {
                Intent serviceInt = new Intent(this, ImportPlanSketchService.class);
                serviceInt.putExtra("PICTURE_PATH", filename);
                startService(serviceInt);
            }
    }

    /**
     * Moves views according to device behaviour and pan/zoom events
     * @param mScale                      The current scale
     * @param mCGDrawView                 The draw view
     * @param drawView                    The image view to move
     * @param drawviewforground           The second image view, used only for picture draw views
     * @param displayDragOffset           Offset where the drawn should be
     * @param scale                       The draft scale
     * @param drawviewpicturemodel        Model for the picture draw view
     */

    void updateTranslation(float mScale, BasePictureThermoView mCGDrawView, ImageView drawView,
                           ImageView drawviewforground, CGPoint displayDragOffset, float scale, PictureModel drawviewpicturemodel) {

        // Thermo views are moved without a second image or picture model.
        if ((mCGDrawView instanceof ThermoDrawView)) {
            setViewTranslation(mScale, ((ThermoDrawView) mCGDrawView).getTranslationDx(), ((ThermoDrawView) mCGDrawView).getTranslationDy(),
                    mCGDrawView, drawView, null, displayDragOffset, scale, null);
        } else {
            setViewTranslation(mScale, ((PictureDrawView) mCGDrawView).getTranslationDx(), ((PictureDrawView) mCGDrawView).getTranslationDy(),
                    mCGDrawView, drawView, drawviewforground, displayDragOffset, scale, drawviewpicturemodel);
        }
    }

    /**
     * Save the captured image orientation details for the image.
     *
     * @param photoAbsolutePath
     * @param basePictureModel
     */
    void saveCapturedImageRotation(String photoAbsolutePath, BasePictureModel basePictureModel) {

        File f = new File(photoAbsolutePath);
        // If the file or its EXIF data can't be read, the exception is swallowed and the model
        // keeps its earlier values.
        try {
            File photoCap = new File(f.getAbsolutePath());
            ExifInterface photoCapExif = new ExifInterface(photoCap.getAbsolutePath());
            int exifOrientation = photoCapExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // Missing size tags default to 1, so width equals height and the landscape flag is not
            // set.
            int imageWidth = photoCapExif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
            int imageHeight = photoCapExif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
            basePictureModel.setCapturedImageOrientationAngle(exifOrientation);
            // The flag is only ever set here for wider images; portrait or square images leave
            // whatever the model held.
            if (imageWidth > imageHeight) {
                basePictureModel.setImageOrientationTypeLandscape(true);

                // An EXIF 90° or 270° rotation turns a wide stored image into a portrait one here.
                if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90
                        || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    basePictureModel.setImageOrientationTypeLandscape(false);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * returns current project associated with the picture model
     */
    ProjectModel getCurrentProject() {
        // Also caches the project in currentProject, which exportJpegImage and
        // saveOriginalPictureOnImport read.
        IProjectManager projectManager = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity());
        currentProject = projectManager.getProjectById(MeasuringMasterApp.getSelectedprojID());
        return currentProject;
    }


    /**
     * returns container width
     *
     * @return
     */
    static int getContainerWidth() {
        // Static, so the value is shared by every picture activity and holds the last size set by
        // any of them.
        return containerWidth;
    }

    void setContainerWidth(int width) {
        containerWidth = width;
    }

    /**
     * returns container height
     *
     * @return
     */
    static int getContainerHeight() {
        return containerHeight;
    }

    void setContainerHeight(int height) {
        BasePictureActivity.containerHeight = height;
    }

    /**
     * @param mCGDrawView            the triggered draw view
     * @param wallMode                the draw mode when draft activated
     * @param measurementMode         the draw mode when draft de-activated
     * @param isDraftActivated        the draft state
     */
    void draftActivationChanged(BasePictureThermoView mCGDrawView, PlanActionMode wallMode,
                                PlanActionMode measurementMode, boolean isDraftActivated) {
        if (isDraftActivated) {
            if (mCGDrawView instanceof ThermoDrawView) {
                ((ThermoDrawView) mCGDrawView).setActionMode(wallMode);
            } else {
                ((PictureDrawView) mCGDrawView).setActionMode(wallMode);
            }


        } else {
            if (mCGDrawView instanceof ThermoDrawView) {
                ((ThermoDrawView) mCGDrawView).setActionMode(measurementMode);
            } else {
                ((PictureDrawView) mCGDrawView).setActionMode(measurementMode);
            }
        }

        if (mCGDrawView instanceof ThermoDrawView) {
            ((ThermoDrawView) mCGDrawView).setInterceptTouchDisabled(isDraftActivated);
        } else {
            ((PictureDrawView) mCGDrawView).setInterceptTouchDisabled(isDraftActivated);
        }
    }

    /**
     * Method to set place holder for background image
     * Negative value if NavigationBar is enabled, else 0
     * Calculate the position of NavigationBar and decrement with the
     * calculated value
     * Center the BG image if Navigation option is disabled
     *
     * @param mBasePictureViewmodel BaseModel to display
     * @param draftVisibility       How far the photo is faded out
     */
    void setPlaceHolderForBgImage(BasePictureModel mBasePictureViewmodel, float draftVisibility) {
        // Every placeholder setup resets the draft scale to 1.
        mBasePictureViewmodel.setDraftVisibility(draftVisibility);
        mBasePictureViewmodel.setDraftScale(1.0f);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize includes system decorations, so the container is the full physical screen.
        display.getRealSize(size);
        setContainerWidth(size.x);
        setContainerHeight(size.y);
        Point navigationSize = DeviceUtils.getNavigationBarSize(this.getApplicationContext());
        if ((navigationSize.x != 0) && (navigationSize.y != 0)) {
            int height_navigation = DeviceUtils.getNavigationBarHeight(this.getApplicationContext());
            mBasePictureViewmodel.setDraftOffset(0, navigationSize.y == 0 ? -(height_navigation / 2.0f) : 0);
        } else {
            mBasePictureViewmodel.setDraftOffset(0, 0);
        }
    }

    /**
     * Save the title inserted for file
     *
     * @param title Title inserted
     */
    void saveTitleText(String title) {
        // Only phones persist the title; on tablets the call has no effect.
        if (!DeviceUtils.isTablet(this.getApplicationContext())) {
            ExportSettings exportSettings = getExportSettings();
            if (exportSettings != null) {
                exportSettings.setTitleName(title);
                exportSettings.store();
            }
        }
    }

    /**
     * @return exportSettings or initialize and returns..
     */
    ExportSettings getExportSettings() {
        // Fetched once per activity and reused; a null result is fetched again on the next call.
        if (exportSettings == null) {
            exportSettings = MeasuringMasterApp.getSettingsManager(this).getExportSettings();
        }
        return exportSettings;
    }


    /**
     * Applies the scale to the draw view; if the local scale factor is lesser than
     * (minimum shape scale * current scale), the scale is recalculated from the local scale
     * factor and limited to at least 1.
     *
     * @param localScaleFactor  Current local scale factor
     * @param scaleFactor       Current scale
     * @param currentScale      Current selected shape scale
     * @param minimumShapeScale Minimum shape scale
     * @return the applied scale
     */
    float scaleTheShape(float localScaleFactor, float scaleFactor, double currentScale, BasePictureThermoView drawView, float minimumShapeScale) {
        float updatedScaleFactor = scaleFactor;
        // With minimumShapeScale 2 and currentScale 1.5 the limit is 3; a local factor of 2.4
        // gives 2.4 / 1.5 = 1.6, while 1.2 gives 0.8 and is raised to 1.
        if (localScaleFactor < (minimumShapeScale * currentScale)) {
            updatedScaleFactor = localScaleFactor / (float) currentScale;
            if (updatedScaleFactor < 1.0f) {
                updatedScaleFactor = 1.0f;
            }
        }
        // The current translation is kept; only the scale changes.
        if (drawView instanceof ThermoDrawView) {
            ((ThermoDrawView) drawView).setTranslation(updatedScaleFactor,
                    ((ThermoDrawView) drawView).getTranslationDx(),
                    ((ThermoDrawView) drawView).getTranslationDy());
        } else {
            ((PictureDrawView) drawView).setTranslation(updatedScaleFactor,
                    ((PictureDrawView) drawView).getTranslationDx(),
                    ((PictureDrawView) drawView).getTranslationDy());
        }
        return updatedScaleFactor;
    }

    /**
     * Save the orginal image that was imported without rotation into plan or pictures folder.
     *
     * @param sourceImageFile  Source file
     * @param deviceProjectDao reference for project Dao
     * @param mBasePictureModelView model of the class.
     * @param fileName name given to file.
     * @param currentProject project where data will be saved.
     */
    void saveOriginalPictureOnImport(File sourceImageFile, IProjectManager deviceProjectDao,
                                     BasePictureModel mBasePictureModelView, String fileName, ProjectModel currentProject) {
        // The folder comes from the currentProject field, not the parameter, so getCurrentProject
        // must have run first.
        File projectsFolder = FileUtils.getDirectory("projects/" + this.currentProject.getIdentifier());
        // check for picture dir
        String dir = "thermos";
        if (mBasePictureModelView instanceof PictureModel) {
            dir = "pictures";
        }
        File imateType = new File(projectsFolder, dir + "/" + fileName);
        // mkdir creates only the last level, so projects/<id>/<dir> must already exist.
        if (!imateType.exists()) {
            imateType.mkdir();
        }
        // The images subfolder itself is not created in this method.
        File imageFolder = new File(imateType, "images");
        File backgroundImage = new File(imageFolder, "original-picture.jpeg");
        // Without a project manager nothing is copied.
        if (deviceProjectDao != null) {
            deviceProjectDao.checkFileExists(backgroundImage);
            File destImageFile = new File(backgroundImage.getAbsolutePath());
            try {
                FileUtils.copyFile(sourceImageFile, destImageFile);
            } catch (IOException ex) {
                // A failed copy is only logged; the caller is not told.
                Log.e("Picture Activity", "Error in copying files ", ex);
            }
        }
    }

    protected void closeAllDialogs() {
        if (mAlertDialog != null) {
            // Flags are cleared only for dialogs that are actually showing.
            if (mAlertDialog.isShowing()) {
                isAlertDialogOpen = false;
                mAlertDialog.dismiss();
            }

        }
        if (mOptionAlertDialog != null) {
            if (mOptionAlertDialog.isShowing()) {
                isOptionsAlertDialogOpen = false;
                mOptionAlertDialog.dismiss();
            }
        }
    }

    /**
     * Exports the given picture file as JPEG
     * @param jpegImage picture image file
     */
    protected void exportJpegImage(File jpegImage, String filename) {
        if (jpegImage != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            File pictureFile = new File(jpegImage.getPath());
            uris.add(FileUtils.getFileURI(pictureFile));
            // The export name is the project name, an underscore and the file name: project "Hall"
            // with "pic1" gives "Hall_pic1". currentProject must be set.
            exportAsJpeg(uris, currentProject.getName() + "_" + filename);
        }
    }
}
