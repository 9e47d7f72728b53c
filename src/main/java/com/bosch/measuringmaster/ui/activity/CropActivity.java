/*
 * Lets the user crop a picture whose path comes from the launching intent, and saves the result in
 * the projects wallPictures folder under a file name also taken from the intent. Three mode
 * buttons (original, texture, free) each reconfigure the CropImageView and record an int state of
 * 1, 2 or 3. That state is written to the saved instance state and replayed after recreation, so
 * the chosen mode survives a rotation. Save writes the cropped bitmap as JPEG, removes the source
 * and sets result code 100; cancel only removes the source. Both then leave through onBackPressed.
 */
package com.bosch.measuringmaster.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.crop.CropImageView;
import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends AbstractBaseActivity implements View.OnClickListener {
    private Button cropButton, fullImage, textureButton, cropFreeButton, cancelButton;
    private CropImageView cropImageView;
    private String path, fileName;
    /**
     * Current crop mode: 1 original, 2 texture, 3 free. It starts at 2 to match the texture button
     * that onCreate marks as selected.
     */
    private int state = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // The launching intent must carry extras, read before the permission check: path is the
        // image to crop and fileName is the name of the output file.
        path = extras.getString("texturePath");
        fileName = extras.getString("picture.jpeg");
        Bitmap previewBmp = BitmapFactory.decodeFile(path);
        super.onCreate(savedInstanceState);
        // Without storage permission the activity restarts and returns before any view is bound,
        // so none of the button or view fields are set.
        if (!DeviceUtils.checkStoragePermission(this)) {
            restartActivity(this);
            return;
        } else {
            setContentView(R.layout.crop_picture);
            cropImageView = (CropImageView) findViewById(R.id.cropImageView);
            cropImageView.setImageBitmap(previewBmp);

            cropButton = (Button) findViewById(R.id.btn_save);
            cropButton.setOnClickListener(this);

            fullImage = (Button) findViewById(R.id.buttonCropOriginal);
            fullImage.setOnClickListener(this);

            textureButton = (Button) findViewById(R.id.buttonCropTexture);
            textureButton.setOnClickListener(this);
            // Texture mode is only marked as selected here, matching the initial state of 2,
            // without calling cropTexture.
            textureButton.setSelected(true);
            textureButton.setTextColor(ContextCompat.getColor(this, R.color.menu_item_selected));


            cropFreeButton = (Button) findViewById(R.id.buttonCropFree);
            cropFreeButton.setOnClickListener(this);

            cancelButton = (Button) findViewById(R.id.btn_cancel_crop);
            cancelButton.setOnClickListener(this);

            // After recreation the stored mode is replayed through the same method a button tap
            // calls. A missing key gives 0, which matches no case and leaves the selection made
            // above.
            if (savedInstanceState != null) {
                state = savedInstanceState.getInt("ORIENTATION_CHANGE");
                switch (state) {
                    case 1:
                        cropOriginal();
                        break;
                    case 2:
                        cropTexture();
                        break;
                    case 3:
                        cropFree();
                        break;
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_crop:
                cancelButton.setTextColor(ContextCompat.getColor(this, R.color.menu_item_selected));
                File pictureDirectory = FileUtils.getDirectory("projects");
                File textureCropInput = new File(pictureDirectory, "wallPictures");
                if (!textureCropInput.exists()) {
                    textureCropInput.mkdir();
                }

                // mkdir fails when the parent projects folder is missing, so mkdirs is tried next
                // because it also creates the parents.
                if (!textureCropInput.exists())
                    textureCropInput.mkdirs();
                File in = new File(path);
                // Cancelling writes nothing to wallPictures; it only hands the source image to
                // BitmapUtils.deleteImageFiles.
                BitmapUtils.deleteImageFiles(in);
                onBackPressed();
                break;
            case R.id.btn_save:
                cropButton.setTextColor(ContextCompat.getColor(this, R.color.menu_item_selected));
                File pictureFile = FileUtils.getDirectory("projects");
                File textureCrop = new File(pictureFile, "wallPictures");
                if (!textureCrop.exists()) {
                    textureCrop.mkdir();
                }

                if (!textureCrop.exists())
                    textureCrop.mkdirs();

                // The output keeps the name passed in the intent, and FileOutputStream overwrites
                // any earlier file of that name in wallPictures.
                File out = new File(textureCrop, fileName);
                Bitmap outputBitmap =
                        cropImageView.getCroppedBitmap();
                saveBitmap(outputBitmap, out);
                // saveBitmap deletes the file when compression or closing fails, so a missing file
                // means the save failed. In that case the activity stays open and the source image
                // is kept.
                if (!out.exists())
                    break;
                File input = new File(path);
                BitmapUtils.deleteImageFiles(input);

                // Result code 100 is set only after a successful save; cancel leaves the default
                // result.
                setResult(100);
                onBackPressed();
                break;
            case R.id.buttonCropOriginal:
                cropOriginal();
                break;
            case R.id.buttonCropTexture:
                cropTexture();
                break;
            case R.id.buttonCropFree:
                cropFree();
                break;
            default:
                break;
        }
    }

    /**
     * Free mode uses an unconstrained ratio with free cropping enabled and handles always shown.
     * Like the other two mode methods, it clears the view's previous points.
     */
    private void cropFree() {

        cropFreeButton.setSelected(true);

        textureButton.setSelected(false);
        fullImage.setSelected(false);
        cropFreeButton.setTextColor(ContextCompat.getColor(this, R.color.menu_item_selected));
        textureButton.setTextColor(ContextCompat.getColor(this, R.color.boschBlueColor));
        fullImage.setTextColor(ContextCompat.getColor(this, R.color.boschBlueColor));
        cropImageView.setCropMode(CropImageView.CropMode.RATIO_FREE);
        cropImageView.setCropEnabled(true);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setFreeCropEnabled(true);
        cropImageView.setPrevPointsNull();
        state = 3;
    }

    /**
     * Texture mode also uses RATIO_FREE with visible handles, but with free cropping disabled; in
     * this code that is the only setting that differs from free mode.
     */
    private void cropTexture() {

        textureButton.setSelected(true);
        cropFreeButton.setSelected(false);
        fullImage.setSelected(false);
        cropImageView.setCropMode(CropImageView.CropMode.RATIO_FREE);
        textureButton.setTextColor(ContextCompat.getColor(this, R.color.menu_item_selected));
        fullImage.setTextColor(ContextCompat.getColor(this, R.color.boschBlueColor));
        cropFreeButton.setTextColor(ContextCompat.getColor(this, R.color.boschBlueColor));
        cropImageView.setCropEnabled(true);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setFreeCropEnabled(false);
        cropImageView.setPrevPointsNull();
        state = 2;
    }

    /**
     * Original mode calls setFullMode, disables cropping and hides the handles.
     */
    private void cropOriginal() {

        fullImage.setSelected(true);
        textureButton.setSelected(false);
        cropFreeButton.setSelected(false);
        cropImageView.setFullMode();
        fullImage.setTextColor(ContextCompat.getColor(this, R.color.menu_item_selected));
        textureButton.setTextColor(ContextCompat.getColor(this, R.color.boschBlueColor));
        cropFreeButton.setTextColor(ContextCompat.getColor(this, R.color.boschBlueColor));
        cropImageView.setCropEnabled(false);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.NOT_SHOW);
        cropImageView.setFreeCropEnabled(false);
        cropImageView.setPrevPointsNull();
        state = 1;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The mode is stored only when storage permission is granted, the same condition under
        // which onCreate binds the views.
        if (DeviceUtils.checkStoragePermission(this))
            outState.putInt("ORIENTATION_CHANGE", state);
    }

    private void saveBitmap(Bitmap bitmap, File file1) {
        // a file left by a failed save is removed; the stream is always closed
        FileOutputStream os = null;
        boolean saved = false;

        try {
            os = new FileOutputStream(file1);
            // Compresses as JPEG at quality 100. saved stays false if compress returns false or if
            // any exception or OutOfMemoryError is caught below.
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

        } catch (FileNotFoundException e) {

        } catch (OutOfMemoryError e) {

        } catch (Exception e) {

        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (IOException ioe) {
                saved = false;
            }
            if (!saved)
                file1.delete();
        }
    }
}
