/*
 * Imports thermal images, transferred into a temporary folder under Pictures, into the selected
 * project as picture models, then cleans up and signals completion. onHandleIntent takes the
 * device name from the current Wi-Fi SSID, and createNewThermal runs once per selected name, in
 * reversed order. Each call adds a picture to the project, creates its images and audios folders,
 * and has the project manager copy the image in. When the label setting is on, it also copies
 * files out under the device name and attaches an audio note. Then it saves the project.
 * Afterwards the temporary folder is deleted, media scans are requested, and a local broadcast
 * reports success or, with THERMAL_IMPORT_FAILED set, failure.
 */
package com.bosch.measuringmaster.service.project;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.NoteElementModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * activity and appSettings are set at the start of each run and read by the helper methods;
 * noteExist is an instance field, so once set to true it stays true for later pictures handled by
 * the same instance.
 */
public class ThermalImportService extends IntentService {
    private AppSettings appSettings;
    private Activity activity;
    private static final String TAG = "ThermalImportService";
    boolean noteExist = false;

    public ThermalImportService() {
        super("ThermalImportService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Any exception, including one from reading the SSID, ends the import; the completion
        // broadcast is still sent, marked as failed.
        try {
            // The foreground activity supplies the settings manager, project manager, display size
            // and strings used below.
            activity = MeasuringMasterApp.getActivity();
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            // The device name is the SSID without its surrounding quotes
            String DeviceName = wifiMgr.getConnectionInfo().getSSID().substring(1, wifiMgr.getConnectionInfo().getSSID().length() - 1);
            // List of file names to import; newThermalImage reverses it in place before importing.
            ArrayList<String> selectedItems = intent.getStringArrayListExtra("SELECTED_THERMAL_ITEMS");
            // Temporary folder holding the transferred files; it is deleted once every item has
            // been imported without an exception.
            String selectedPicturesDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/.GTC_TEMP";
            File selectedPicturesDir = new File(selectedPicturesDirPath);
            newThermalImage(selectedItems, DeviceName, intent, selectedPicturesDir);
            FileUtils.deleteFolder(selectedPicturesDir);
            // From KitKat on, apps may not send the media-mounted broadcast, so a file scan of the
            // folder is requested instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent1.setData(Uri.fromFile(selectedPicturesDir));
                sendBroadcast(intent1);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            File galleryFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
            // The whole Pictures directory is also offered to the media scanner so files copied
            // there can be indexed.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(galleryFolder)));
            // Sent through LocalBroadcastManager, so only receivers registered with it in this app
            // get it; the success intent has no extra.
            Intent completeImportHandlerIntent = new Intent("com.bosch.Thermal.BROADCAST");
            LocalBroadcastManager.getInstance(ThermalImportService.this).sendBroadcast(completeImportHandlerIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Intent failedImportHandlerIntent = new Intent("com.bosch.Thermal.BROADCAST");
            failedImportHandlerIntent.putExtra("THERMAL_IMPORT_FAILED", true);
            LocalBroadcastManager.getInstance(ThermalImportService.this).sendBroadcast(failedImportHandlerIntent);
        }
    }

    /**
     * Loads the app settings once for the batch, then reverses the list in place and calls
     * createNewThermal for each name; an empty list imports nothing, while a null list throws and
     * leads to the failure broadcast.
     */
    private void newThermalImage(List<String> items, String Device, Intent data, File selectedPicturesDir) {
        appSettings = MeasuringMasterApp.getSettingsManager(activity).getAppSettings();
        Collections.reverse(items);

        for (int i = 0; i < items.size(); i++) {
            createNewThermal((items.get(i)), Device, data, selectedPicturesDir);
        }

    }

    /**
     * Each call looks the selected project up again, adds one picture and saves the project, so
     * pictures handled before a failure have already been passed to savePictureProject.
     */
    private void createNewThermal(String name, String Device, Intent data, File selectedPicturesDir) {
        IProjectManager pictureProjectManager = MeasuringMasterApp.getProjectManager(activity);
        // The name-to-date map must be in the intent, or the get below throws; a name with no
        // entry is stamped with the current time.
        HashMap<String, Date> thermalItemsMap = (HashMap) data.getSerializableExtra("SELECTED_THERMAL_ITEMS_MAP");
        Date itemDate = thermalItemsMap.get(name);
        if (itemDate == null) itemDate = new Date();
        PictureModel picture = PictureModel.newInstance(name, itemDate, true);
        picture.setDeviceName(Device);
        picture.setModified(true);
        ProjectModel project = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID());
        project.addPictureModel(picture);
        project.setModified(true);
        // Picture data lives at projects/<project id>/pictures/<picture id>; mkdir creates only
        // the last level, so the pictures folder must already exist.
        File projectDir = FileUtils.getDirectory("projects/" + project.getIdentifier());
        File pictureProjectDirectory = new File(projectDir, "pictures/" + picture.getIdentifier());
        if (!pictureProjectDirectory.exists()) {
            pictureProjectDirectory.mkdir();
        }
        File pictureProjectImageDir = new File(pictureProjectDirectory, "images");

        // When the device name contains this marker, a folder named after the device is created
        // under Pictures.
        if (Device.contains("GTC")) {
            File destFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Device);
            if (!destFolder.exists()) {
                destFolder.mkdir();
            }
        }
        if (!pictureProjectImageDir.exists()) {
            pictureProjectImageDir.mkdir();
        }
        File pictureProjectAudioDir = new File(pictureProjectDirectory, "audios");
        if (!pictureProjectAudioDir.exists()) {
            pictureProjectAudioDir.mkdir();
        }
        picture.setAudioFolder(pictureProjectAudioDir);
        picture.setImagesFolder(pictureProjectImageDir);
        // Both folders must be set on the picture first, because the copy below takes
        // picture.getImagesFolder() as its target.
        pictureProjectManager.setPlanPictureImage(picture, new File(FileUtils.getDataDir().toString()));

        pictureProjectManager.copyImageFileFromPicturesToLocalDir(picture.getImagesFolder(), picture);

        // With the label setting on, the image and its companion file are copied under the device
        // name; picture "IMG_0001X.JPG" also yields "IMG_0001Y.JPG". If the name does not contain
        // "X.JPG", replace changes nothing and the same name is copied twice.
        if (appSettings.isShowGtcLabel()) {

            String DestName = picture.getName();

            pictureProjectManager.copyImportedImagesToGallery(picture.getImagesFolder(), picture, DestName, Device);
            DestName = picture.getName().replace("X.JPG", "Y.JPG");
            pictureProjectManager.copyImportedImagesToGallery(picture.getImagesFolder(), picture, DestName, Device);


            // For device names with this marker, the matching audio file, with "X.JPG" replaced by
            // "Z.WAV", is copied as well and may be linked to a new text note.
            if (Device.contains("600C")) {
                DestName = picture.getName().replace("X.JPG", "Z.WAV");
                pictureProjectManager.copyImportedImagesToGallery(picture.getImagesFolder(), picture, DestName, Device);

                if (null != picture.getPathToPicture()) {
                    String audioPath = picture.getPathToPicture().replace("X.JPG", "Z.WAV");
                    // Existence is checked in the temporary import folder, not in the project's
                    // audios folder, so this must run before that folder is deleted.
                    File audioFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/.GTC_TEMP/" + DestName);

                    if (audioFile.exists()) {
                        Point size = new Point();
                        // The note sits at the centre of the display in its current orientation; a
                        // 1080 by 1920 portrait display places it at 540, 960.
                        DeviceUtils.getDisplaySizeBasedOnOrientation(activity, size);
                        int width = size.x;
                        int height = size.y;
                        NoteModel note = picture.createNoteAtPosition(activity.getResources().getString(R.string.note), new CGPoint(width / 2f, height / 2f), NoteType.Text);
                        for (NoteElementModel element : note.getNoteElements()) {
                            element.setAudioFilePath(audioPath);
                        }
                        // The new note is added only if no existing note shares its attached
                        // identifier.
                        for (NoteModel n : picture.getAllNotes()) {
                            if (n.getAttachedIdentifier().equals(note.getAttachedIdentifier())) {
                                noteExist = true;
                                break;
                            }
                        }

                        if (!noteExist) {
                            picture.addNote(note);
                            picture.getUndoManager().removeAllActions();
                        }
                    }
                }
            }
        }
        // The picture is marked modified again after the note changes, and the project is saved
        // once per imported item.
        picture.setModified(true);
        pictureProjectManager.savePictureProject(project);
    }
}
