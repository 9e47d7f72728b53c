package com.bosch.measuringmaster.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.bluetooth.IBTDeviceManager;
import com.bosch.measuringmaster.bluetooth.impl.MTBluetoothDevice;
import com.bosch.measuringmaster.enums.AngleTypeSelection;
import com.bosch.measuringmaster.enums.DisplayMode;
import com.bosch.measuringmaster.enums.MeasureMode;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.enums.WallDrawMode;
import com.bosch.measuringmaster.enums.WallSideSelection;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.model.NoteElementModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.NoteTextBoxModel;
import com.bosch.measuringmaster.model.NoteTodoModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.WallDrawAngleModel;
import com.bosch.measuringmaster.model.WallLineModel;
import com.bosch.measuringmaster.model.WallRectModel;
import com.bosch.measuringmaster.model.device.MTSyncContainer;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.model.measurement.ThermoMeasurement;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.service.project.GLMPicturePdfExportService;
import com.bosch.measuringmaster.service.project.GTCThermalPdfExportService;
import com.bosch.measuringmaster.service.project.procore.UploadToVendorProcore;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.activity.procore.OAuth2ProcoreActivity;
import com.bosch.measuringmaster.ui.activity.procore.ProcoreTargetFolderActivity;
import com.bosch.measuringmaster.ui.adapter.NoteAdapter;
import com.bosch.measuringmaster.ui.fragment.ExportDialogFragment;
import com.bosch.measuringmaster.ui.fragment.PictureDetailsFragment;
import com.bosch.measuringmaster.ui.fragment.ProcoreTargetFolderFragment;
import com.bosch.measuringmaster.ui.fragment.TextNoteDialogFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.PicturesDialogFragment;
import com.bosch.measuringmaster.ui.pdf.IPdfExporter;
import com.bosch.measuringmaster.ui.pdf.IPdfRenderer;
import com.bosch.measuringmaster.ui.view.PictureBaseView;
import com.bosch.measuringmaster.ui.view.PictureDrawView;
import com.bosch.measuringmaster.ui.view.PicturePopupLayerView;
import com.bosch.measuringmaster.ui.view.SketchOrientationHandler;
import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.FileUtils;
import com.bosch.measuringmaster.utils.GLMGTCPictureMenuModulHandler;
import com.bosch.measuringmaster.utils.MathUtils;
import com.bosch.measuringmaster.utils.OnMenuSelectedListener;
import com.bosch.measuringmaster.utils.Procore.AlertDialogueUtil;
import com.bosch.measuringmaster.utils.Procore.ProcoreOAuthUtil;
import com.bosch.measuringmaster.utils.Screen;
import com.bosch.measuringmaster.utils.UndoManager;
import com.tealium.library.Tealium;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements many listener interfaces, so the draw view, popup layer, menu handler, settings, note
 * adapter, export dialog and target-folder fragment all call back into this one activity. Those
 * callbacks drive one shared picture model. Several of the interface methods are intentionally
 * left empty.
 */
public class PictureActivity extends BasePictureActivity implements IBTDeviceManager.OnBTDeviceListener, PictureModel.ShowBracketsNotificationListener, UndoManager.UndoManagerDidCloseUndoGroupNotification, View.OnClickListener, PicturePopupLayerView.PicturePopupLayerDelegate, OnMenuSelectedListener, PictureDrawView.DrawPlanViewDelegate, IPdfExporter, ExportDialogFragment.onPDFDismissListner, AppSettings.OnSettingsChangedListener, NoteAdapter.OnTextChangedListener, NoteAdapter.OnAudioChangedListener, NoteModel.OnTodoChangedListener, ProcoreTargetFolderFragment.onProcoreTargetFolderDismissListner, ProcoreTargetFolderFragment.ontargetFolderSelectedEventListener {

    public static final int WALL_COLOR = Color.WHITE;
    /**
     * Static flag that is cleared once the text-box note dialog has been shown in
     * onSelectedNoteChanged, so repeated selection callbacks do not stack a second dialog. Nothing
     * in this class sets it back to true.
     */
    public static boolean showNoteDialog = true;
    LinearLayout thermalSlider;
    Context mContext;
    ImageView toolsHelpIcon;
    TextView toolsHelpText;
    PictureDetailsFragment glmPictureDetailsFragment;
    PicturePopupLayerView popupLayerView;
    View detailsSlideIn;
    LinearLayout gtcOverlay;
    PlanActionMode actionMode;
    /**
     * Static, so it is shared by every instance and read through the static getPlan. Most methods
     * here assume it was set in onCreate from the picture id in the intent.
     */
    static PictureModel currentPictureModel;
    ProcoreTargetFolderFragment procoreTargetFolderFragment;
    boolean firstFocus;
    String noteIdToBeAttached;
    /**
     * Set once an incoming note has been merged into a picture note. It is kept in the
     * saved-instance bundle so the merge is not repeated after recreation, and onBackPressed reads
     * it to choose the activity result.
     */
    boolean isNoteAttachedSuccessfully = false;
    /**
     * Path of the last PDF reported by the export broadcast. It is static and is read again in
     * onActivityResult when the PDF viewer returns, so the file can be sent by mail.
     */
    private static String filePath;
    private NoteModel noteModelForTextBox;
    private boolean cameraOpen = false;
    /**
     * Procore destination, holding company, project and folder ids and names. It is filled either
     * from the folder activity result or from targetFolderSelectedEvent, and is passed unchanged
     * to every upload service call.
     */
    private JSONObject targetFolder = new JSONObject();
    private String deletedNoteId;
    /**
     * Together with the next three fields, this holds the menu tool state. It is written to the
     * bundle in onSaveInstanceState and read back in onCreate to re-highlight the same tool.
     */
    private int tool;
    private int activeTool;
    private int selectedToolId;
    private int activeIcon;
    private boolean mIsIndividualPicture = false;
    /**
     * Language key saved when exportPdf switches to a fallback language for the PDF. The PDF
     * broadcast handlers restore it and then reset this field to null.
     */
    private String savedLanguageKey = null;
    /**
     * Identifier of the picture note that received a merged note. It is static and is returned to
     * the caller in setResultForIntent.
     */
    private static String newGeneratedId;
    private boolean isNoteDeletedSuccessfully = false;
    /**
     * Chooses what happens once an export file exists: upload to Procore, or share or open
     * locally. It is set right after the export dialog is opened and is read later, when the
     * asynchronous export finishes.
     */
    private boolean uploadToProcore = false;
    private boolean isOpen = false;
    /**
     * These snapshots of the export settings are taken on tablets in onSettingsChanged.
     * setPreviousExportSettingsForTablet writes them back when the user has not changed the
     * settings.
     */
    private boolean notesCheckPrev = true;
    private boolean todoCheckPrev = true;
    private boolean anglesCheckPrev = true;
    private boolean selfMeasuredCheck = true;
    private Unit unitPrev;
    private int positionPrev;
    boolean openedFromTodo;
    boolean openedFromNote;
    private boolean isToolbarOpen = false;
    /**
     * True when the intent marks the picture as newly created. savePlan then treats the picture as
     * modified, and on tablets the details panel opens in edit mode.
     */
    private boolean planCreatedFlag;
    /**
     * Read from the bundle on recreation. While true, the action mode is not reset to None and
     * setPlanActionMode ignores calls, so the restored tool stays active.
     */
    private boolean isOrientationChanged = false;
    /**
     * Path of an image that has just been imported. While it is non-null, onCreate and onResume do
     * not start a new capture.
     */
    private String selectedPicturePath = null;
    private GLMGTCPictureMenuModulHandler menuHandler;
    /**
     * Whether the note undo manager has any history. It is set in onNoteTextChanged and makes
     * savePlan mark the picture as modified.
     */
    private boolean noteChanged;
    private ProgressDialog progress;
    private IProjectManager projectController;
    private String planID;
    private View menuLeft;
    private View menuBottom;
    private View menuDraft;
    private String openedNoteId;
    private DrawerLayout mDrawerLayout;
    private ExportDialogFragment exportPDFChooserDialog;
    /**
     * The most recent JPEG written by createJpegImage. It is reassigned on every export.
     */
    private File file = null;
    /**
     * Receives sync containers from the device layer. It is registered in onResume and
     * unregistered in onPause.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYNC_CONTAINER_RECEIVED".equals(intent.getAction())) {
                MTSyncContainer syncContainer = (MTSyncContainer) intent.getSerializableExtra("SYNC_CONTAINER");
                // Containers with modes 62, 0 or 60 are ignored. Mode 22 only shows the
                // inclination hint. Any other mode is handed to the draw view together with the
                // distance reference, and the draw view's send-command flag is cleared.
                if (syncContainer != null && syncContainer.getMode() != 62 && syncContainer.getMode() != 0 && syncContainer.getMode() != 60) {
                    if (syncContainer.getMode() == 22) {
                        Toast.makeText(PictureActivity.this, R.string.please_turn_glm_for_inclination, Toast.LENGTH_SHORT).show();
                    } else {
                        glmPictureDrawView.setMeasurementMode(syncContainer.getMode());
                        glmPictureDrawView.setReferenceLevel(syncContainer.getDistReference());
                        glmPictureDrawView.setIsSendCommand(false);
                    }
                }
            }
        }
    };
    private boolean isPDFDialogOpen = false;
    private boolean isBackPressed = false;
    /**
     * Completes picture creation once the sketch started by createSketch reports success or
     * failure.
     */
    private final BroadcastReceiver mSketchCreationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Releases the orientation lock that was set while the picture was loading.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            if ("SKETCH_CREATE_OK".equals(intent.getAction())) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // Makes sure the per-picture folder under the project directory exists. mkdir
                // creates only the last path segment, so the project directory must already be
                // there.
                File projectDir = FileUtils.getDirectory("projects/" + currentProject.getIdentifier());
                File planFolder = new File(projectDir, "pictures/" + currentPictureModel.getIdentifier());
                if (!planFolder.exists()) {
                    planFolder.mkdir();
                }
                File imagesFolder = new File(planFolder, "images");
                // An existing images folder means the picture already had an image, so the old
                // draft image file is deleted before the new one is stored. Otherwise the folder
                // is new and the details panel is centred and shown.
                if (imagesFolder.exists()) {
                    getPlan().deleteDraftImageFile();
                    imagesFolder.mkdir();
                } else {
                    imagesFolder.mkdir();
                    showDetailsFragment();
                }
                // Stores the rotation reported by the sketch step, defaulting to 0 when the extra
                // is missing.
                currentPictureModel.setRotationAngle(intent.getIntExtra("ORIENTATION_ANGLE", 0));
                currentPictureModel.setImagesFolder(imagesFolder);
                // The project manager records the image path in the model first. The import on the
                // next line reads getPathToPicture, so this order matters. The project and the
                // picture are saved afterwards.
                projectController.setPlanPictureImage(getPlan(), new File(FileUtils.getDataDir().toString()));
                onImportBackgroundImage(Uri.parse(getPlan().getPathToPicture()), 0.0f);
                createProject();
                savePlan();
            } else if ("SKETCH_CREATE_ERROR".equals(intent.getAction())) {
                Toast.makeText(PictureActivity.this, getResources().getString(R.string.import_picture_problem), Toast.LENGTH_SHORT).show();
                if (getPlan().getPathToPicture() == null)
                    deletePlanAndExit();
            }
        }
    };
    /**
     * Receives the result of the PDF export service started in exportPdf. The progress dialog and
     * orientation lock from exportPdf are released in both branches.
     */
    private final BroadcastReceiver mReceiverPDF = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            if ("PROJECT_PDF_CREATED".equals(intent.getAction())) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                if (intent != null) {

                    // uploadToProcore, set when the export was chosen, decides between uploading
                    // and opening or mailing the PDF.
                    if (uploadToProcore)
                        uploadFileToProcore(intent);
                    else
                        handleShareFileCreated(intent);


                    // Puts the export settings back after the export, using the phone or tablet
                    // variant.
                    if (!DeviceUtils.isTablet(getApplicationContext())) {
                        setPreviousExportSettings();
                    } else {
                        setPreviousExportSettingsForTablet();
                    }

                }
            } else {
                // Any other action is treated as a failed export, and only an error toast is
                // shown.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                Toast.makeText(getApplicationContext(), R.string.pdf_create_error, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Receives the outcome of a Procore upload started by uploadFileToProcore or
     * exportAsJpegToProcore, and dismisses their progress dialog.
     */
    private final BroadcastReceiver mReceiverProcoreExport = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            if ("PROCORE_UPLOAD_RESULT".equals(intent.getAction())) {
                if (intent != null) {
                    String result = intent.getStringExtra("PROCORE_UPLOAD_RESULT");
                    String errorMessage = intent.getStringExtra("PROCORE_UPLOAD_RESULT_MESSAGE");
                    // The dialog title is the picture name with spaces turned into underscores,
                    // followed by the message extra. For example, name "Wall A" gives "Picture
                    // Wall_A" plus the message.
                    String title = "Picture " + currentPictureModel.getName().replace(' ', '_') + errorMessage;
                    AlertDialogueUtil.displayAlertDialogue(PictureActivity.this, result, title);
                }
            } else {
                Toast.makeText(PictureActivity.this, R.string.pdf_create_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Uploads the exported PDF named in the broadcast intent to the chosen Procore folder. The
     * progress dialog stays up until mReceiverProcoreExport receives the result.
     */
    public void uploadFileToProcore(Intent intent) {
        if (intent != null) {
            String planId = intent.getStringExtra("PLAN_ID");
            filePath = intent.getStringExtra("PDF_FILE_PATH");
            try {
                if (filePath != null) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        String title = "";
                        // A plan id in the intent means one picture was exported, so its name is
                        // used. Otherwise the project name is used with a suffix, so "My Flat"
                        // becomes "My_Flat_Picture".
                        if (planId != null) {
                            title = currentPictureModel.getName().replace(' ', '_');
                        } else {
                            title = currentProject.getName().replace(' ', '_') + "_Picture";
                        }
                        progress = ProgressDialog.show(PictureActivity.this, "", getString(R.string.upload_procore), true);
                        UploadToVendorProcore.startActionUpload(getApplicationContext(), title, filePath, "", "PDF", targetFolder);
                        // Cleared right after the upload starts, so the next export is shared
                        // again unless Procore is chosen anew.
                        uploadToProcore = false;
                    }

                } else {
                    Toast.makeText(PictureActivity.this, R.string.pdf_create_error, Toast.LENGTH_SHORT).show();
                }
                // Restores the language that exportPdf replaced, then drops the sticky broadcast
                // so it is not delivered again.
                if (savedLanguageKey != null) {
                    appSettings.setLanguageKey(savedLanguageKey);
                    savedLanguageKey = null;
                }
                removeStickyBroadcast(intent);

            } catch (ActivityNotFoundException e) {
                Log.e("AbstractBaseActivity", "ActivityNotFoundException ", e);
            }

        }
    }

    /**
     * Keeps the background image, thermal view and popup layer aligned with the draw view by
     * reapplying its current translation for the given scale.
     */
    @Override
    public void doScrolling(float scale) {
        Log.d("AbstractBaseActivity", "doScrolling: ");
        updateTranslation(scale, glmPictureDrawView, draftView, glmPicureThermalView, getPlan().getDraftOffset(), getPlan().getDraftScale(), currentPictureModel);
        popupLayerView.setTranslation(glmPictureDrawView.getScreenScale(), scale, glmPictureDrawView.getTranslationDx(), glmPictureDrawView.getTranslationDy());
    }

    @Override
    public void endScrolling(float scale) {
        Log.d("AbstractBaseActivity", "endScrolling: ");
        updateTranslation(scale, glmPictureDrawView, draftView, glmPicureThermalView, getPlan().getDraftOffset(), getPlan().getDraftScale(), currentPictureModel);
        popupLayerView.setTranslation(glmPictureDrawView.getScreenScale(), scale, glmPictureDrawView.getTranslationDx(), glmPictureDrawView.getTranslationDy());
    }

    /**
     * Back handling runs in a fixed order. A full-screen popover closes first, then an open tablet
     * details panel. Only after that is the picture saved, the result set and the activity left.
     */
    @Override
    public void onBackPressed() {
        // A full-screen popover consumes the back press, so only the popover closes.
        if (popupLayerView.getSelectedPopover() != null && popupLayerView.getSelectedPopover().isVisible() && popupLayerView.getSelectedPopover().isFullScreenMode()) {
            popupLayerView.onCloseClicked();
            return;
        }
        closeAllDialogs();
        // On tablets, an open details panel for a non-thermal picture is slid closed instead of
        // leaving.
        if (DeviceUtils.isTablet(this) && !currentPictureModel.isThermalPicture() && detailsSlideIn.getVisibility() == View.VISIBLE) {
            toggleOverview(true);
            return;
        }
        if (currentPictureModel != null) {
            currentPictureModel.clearUndoStack();
            glmPictureDrawView.deselectObjectModels();
            currentPictureModel.resetFlags();
            // Stores the current zoom and translation as the "old" values that repositionShape
            // restores from.
            currentPictureModel.setScreenScaleOld(currentPictureModel.getZoomScale());
            glmPictureDrawView.setTranslationDxOld(glmPictureDrawView.getTranslationDx());
            glmPictureDrawView.setTranslationDyOld(glmPictureDrawView.getTranslationDy());

        }
        // Commits any pending note text before saving, so it is not lost.
        saveNoteTextWithoutSpace();
        // A zoomed-in view (scale above 1) marks the picture modified, so the zoom is saved even
        // without edits.
        if (getPlan().getZoomScale() > 1.0f) {
            currentPictureModel.setModified(true);
        }
        savePlan();
        if (currentPictureModel != null) {
            // Both undo histories are emptied after the save, since they belong only to this
            // editing session.
            currentPictureModel.getUndoManager().removeAllActions();
            currentPictureModel.getNoteUndoManager().removeAllActions();
        }
        if (isNoteAttachedSuccessfully) {
            if (currentPictureModel.getNoteById(newGeneratedId) != null) {
                setResultForIntent();
                finish();
            }
        }
        if (isNoteAttachedSuccessfully) {
            if (currentPictureModel.getNoteById(newGeneratedId) == null && currentProject.getNoteById(openedNoteId) == null && currentProject.getTodoById(openedNoteId) == null) {
                setResultForIntentDeleted();
                finish();
            }
        }
        saveTitleText();

        // For normal pictures, the keyboard is hidden and any popup closed before the default back
        // behaviour runs.
        if (!getPlan().isThermalPicture()) {
            closeSoftKeyboard();
            if(popupLayerView!=null){
                popupLayerView.onCloseClicked();
            }
        }
        super.onBackPressed();
    }

    /**
     * When a drag ends, the popup layer's dragging state is reset, the note is deselected and the
     * undo, redo and delete buttons are refreshed.
     */
    @Override
    public void onDragEnded() {
        if (glmPictureDrawView != null) {
            popupLayerView.setDraggingStarted(false);
            glmPictureDrawView.deselectNote();
            didChangeUndoStack();
        }
    }

    /**
     * Called during a drag and also used elsewhere to realign layers. It syncs the background and
     * popup layer with the draw view and hides note popups while the content moves.
     */
    @Override
    public void onDragging() {
        updateTranslation(glmPictureDrawView.getTranslationScale(), glmPictureDrawView, draftView, glmPicureThermalView, getPlan().getDraftOffset(), getPlan().getDraftScale(), currentPictureModel);
        popupLayerView.setTranslation(glmPictureDrawView.getScreenScale(), glmPictureDrawView.getTranslationScale(), glmPictureDrawView.getTranslationDx(), glmPictureDrawView.getTranslationDy());
        if (popupLayerView != null) {
            popupLayerView.hideNotePopups();
        }
    }

    /**
     * Clears every shape selection in the popup layer, hides popups and closes menus, so no
     * popover stays tied to content that is being dragged.
     */
    @Override
    public void onDragStarted() {
        Log.d("AbstractBaseActivity", "onDragStarted: *** started 1 ***");
        popupLayerView.setSelectedWallLine(null, true);
        popupLayerView.setSelectedWallRect(null, true);
        popupLayerView.setSelectedWallAngle(null, true);
        if (popupLayerView != null) {
            popupLayerView.setSelectedNote(null);
            popupLayerView.setDraggingStarted(true);
            popupLayerView.hideAllPopups();
        }
        menuHandler.closeAllMenus();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // firstFocus is true only for the first focus after onCreate, when views have their size.
        // That first time, the layers are aligned and, for a picture without an image, a loading
        // dialog is shown until the sketch receiver dismisses it.
        if (firstFocus && hasFocus) {
            firstFocus = false;
            onDragging();
            if (getPlan() != null && getPlan().getPathToPicture() == null && !isBackPressed) {
                progress = ProgressDialog.show(this, "", getString(R.string.loading), true);
                progress.setProgressStyle(android.R.attr.progressBarStyleSmall);
                // Keep the current orientation while the picture is being loaded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        }
        if (hasFocus && actionMode == PlanActionMode.None) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (planCreatedFlag) {
                        cameraFlag = false;
                        if (DeviceUtils.isTablet(PictureActivity.this) && !isOrientationChanged) {
                            glmPictureDetailsFragment.setEditForFirstTime(planCreatedFlag);
                            onShowOverview(true, true);
                            glmPictureDetailsFragment.onEdit();
                        }
                    }
                    if (!isOrientationChanged) {
                        if (openedFromNote) {
                            menuHandler.setHighlightedTool(R.id.menu_feedback, R.id.menu_feedback_note);
                            menuHandler.setActionMode(PlanActionMode.Note, true);
                        } else if (openedFromTodo) {
                            menuHandler.setHighlightedTool(R.id.menu_feedback, R.id.menu_feedback_todo);
                            menuHandler.setActionMode(PlanActionMode.Note, true);
                        } else {
                            menuHandler.setHighlightedTool(R.id.menu_create, R.id.menu_create_line);
                            actionMode = menuHandler.getActionModeForId(R.id.menu_create_line);
                            menuHandler.setActionMode(actionMode, false);
                            setPlanActionMode(actionMode);
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Applies the given scale and translation to the background and thermal views using the plan's
     * draft offset and scale.
     */
    void setDraftViewTranslation(float scale, float translationDx, float translationDy) {
        setViewTranslation(scale, translationDx, translationDy, glmPictureDrawView, draftView, glmPicureThermalView, getPlan().getDraftOffset(), getPlan().getDraftScale(), currentPictureModel);
    }

    /**
     * Binds a model to the draw view and popup layer in Select mode and sets the title. Thermal
     * pictures use their thermal name unless it is null or empty.
     */
    void setPlan(PictureModel pictureModel) {
        if (glmPictureDrawView != null && pictureModel != null) {
            if (!pictureModel.isThermalPicture())
                setNavTitle(pictureModel.getName());
            else {
                setNavTitle(pictureModel.getThermalName() == null || pictureModel.getThermalName().isEmpty() ? pictureModel.getName() : pictureModel.getThermalName());
            }
            glmPictureDrawView.setPlan(pictureModel);
            popupLayerView.setPlan(pictureModel, true);
            glmPictureDrawView.setDisplayMode(DisplayMode.Drawing);
            actionMode = PlanActionMode.Select;
            glmPictureDrawView.setActionMode(actionMode);
            popupLayerView.setActionMode(actionMode);
            pictureModel.setShowBracketsNotificationListener(this);
            // For non-thermal pictures that already have an image path, the image is shown at
            // draft scale 1 with draft visibility 0 and aligned to the current zoom.
            if (getPlan().getPathToPicture() != null && getPlan().getPathToPicture().length() > 0 && !getPlan().isThermalPicture()) {
                Uri draftUri = Uri.parse(getPlan().getPathToPicture());
                getPlan().setDraftVisibility(0.0f);
                getPlan().setDraftScale(1.0f);
                if (draftUri != null) {
                    draftView.setVisibility(View.VISIBLE);
                    getPlan().displayDraftImage(draftUri.toString(), draftView);
                    setDraftViewTranslation(getPlan().getZoomScale(), 0.0f, 0.0f);
                } else {
                    draftView.setVisibility(View.GONE);
                    draftView.setImageResource(0);
                }
            }
        }
    }

    void makeCanvasVisible() {
        glmPictureDrawView.makeCanvasVisible();
    }

    /**
     * Persists the picture and project. It does nothing unless both exist.
     */
    private void savePlan() {
        if (currentProject != null && currentPictureModel != null) {
            IProjectManager projectManager = MeasuringMasterApp.getProjectManager(this);
            // The picture counts as modified if a new image file exists, it was just created, its
            // undo manager has history, or a note changed. In that case the stored thumbnail is
            // also dropped.
            if (mImageFile != null || planCreatedFlag || currentPictureModel.getUndoManager().canUndo() || currentPictureModel.getUndoManager().canRedo() || noteChanged) {
                currentPictureModel.setModified(true);
                currentPictureModel.setThumbImage(null);
            }
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            // The project modified flag follows whether the picture has an images folder yet.
            if (currentPictureModel.getImagesFolder() == null) {
                currentProject.setModified(false);
            } else {
                currentProject.setModified(true);
            }
            projectManager.savePictureModel(currentProject, getPlan());
            // Clearing the undo stack after saving means a later save marks the picture modified
            // again only for new edits.
            currentPictureModel.clearUndoStack();
        }
    }

    @Override
    public void onUserLeaveHint() {
        selectedPicturePath = null;
        savePlan();
        super.onUserLeaveHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar overlay feature must be requested before super.onCreate and before any
        // content is set. Thermal subclasses keep the normal window, without full-screen mode.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        if (!(this instanceof ThermalActivity)) {
            DeviceUtils.setDeviceFullScreenMode(getWindow());
        }
        super.onCreate(savedInstanceState);
        mContext = this;

        // Without storage permission the activity is restarted and none of the setup below runs.
        if (!DeviceUtils.checkStoragePermission(this)) {
            restartActivity(this);
        } else {
            SketchOrientationHandler.fromFloorPlan = false;
            Bundle extras = getIntent().getExtras();
            planID = extras.getString("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID");
            String projectID = extras.getString("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID");
            openedNoteId = extras.getString("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID");
            openedFromNote = extras.getBoolean("com.bosch.measuringmaster.ui.activity.NOTE_ACTIVITY");
            openedFromTodo = extras.getBoolean("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY");
            planCreatedFlag = extras.getBoolean("com.bosch.measuringmaster.ui.activity.KEY_PLAN_CREATED", false);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            projectController = MeasuringMasterApp.getProjectManager(this);

            ViewConfiguration configuration = ViewConfiguration.get(this);
            mTouchSlop = configuration.getScaledTouchSlop();
            configuration.getScaledMinimumFlingVelocity();

            View view = View.inflate(this, R.layout.activity_glm_picture, null);
            setContentView(view);
            firstFocus = true;
            glmPictureDrawView = (PictureDrawView) findViewById(R.id.glm_picture_draw_view);
            glmPictureDrawView.addDrawPlanViewDelegate(this);
            popupLayerView = (PicturePopupLayerView) view.findViewById(R.id.glm_picture_popup_layer);
            popupLayerView.setPicturePopupLayerDelegate(this);
            setOnSoftKeyboardListener(popupLayerView);
            draftView = (ImageView) findViewById(R.id.glm_picture_image_view);
            glmPicureThermalView = (ImageView) findViewById(R.id.glm_picture_thermal_view);
            menuBottom = findViewById(R.id.frame_menu_bottom);
            menuHandler = new GLMGTCPictureMenuModulHandler(view, this, false);
            menuLeft = view.findViewById(R.id.frame_menu_left);
            toolsHelpText = (TextView) findViewById(R.id.txtHelpName);
            toolsHelpText.setText(getResources().getString(R.string.select_draw_line));
            toolsHelpIcon = (ImageView) findViewById(R.id.imgHintIcon);
            toolsHelpIcon.setImageResource(getImageForHelpText(R.id.menu_create));

            // Tablets have undo, redo, delete and calculator buttons in the layout. They start
            // disabled until didChangeUndoStack enables them.
            if (DeviceUtils.isTablet(this)) {
                menuUndoButton = (ImageView) findViewById(R.id.menu_undo);
                menuUndoButton.setOnClickListener(this);
                menuUndoButton.setEnabled(false);
                menuRedoButton = (ImageView) findViewById(R.id.menu_redo);
                menuRedoButton.setOnClickListener(this);
                menuRedoButton.setEnabled(false);
                menuDeleteButton = (ImageView) findViewById(R.id.menu_delete);
                menuDeleteButton.setEnabled(false);
                menuDeleteButton.setOnClickListener(this);
                View menuCalculatorButton = findViewById(R.id.menu_calculator);
                menuCalculatorButton.setOnClickListener(this);
            }
            // Phones pass their current orientation to the menu handler, while tablets always pass
            // 3.
            if (!DeviceUtils.isTablet(this))
                menuHandler.setOrientation(DeviceUtils.isLandscape(getApplicationContext()) ? ConstantsUtils.ORIENTATION_LANDSCAPE : ConstantsUtils.ORIENTATION_PORTRAIT);
            else
                menuHandler.setOrientation(3);

            // Finds the project by case-insensitive id. If several match, the last one wins.
            for (int i = 0; i < projectController.getProjects().size(); i++) {
                if (projectController.getProjects().get(i).getIdentifier().equalsIgnoreCase(projectID)) {
                    currentProject = projectController.getProjects().get(i);
                }
            }
            if (currentProject != null) {
                // Loads the picture list on demand before looking up the picture by its id.
                if (!currentProject.hasPictureList())
                    MeasuringMasterApp.getProjectManager(this).loadProjectPicture(currentProject, 20.0f);
                for (int i = 0; i < currentProject.getPictures().size(); i++) {
                    if (currentProject.getPictures().get(i).getIdentifier().equalsIgnoreCase(planID)) {
                        currentPictureModel = currentProject.getPictures().get(i);
                        setPlan(currentPictureModel);
                    }
                }
            }
            // On phones in landscape, the popup layer is placed right of the left menu and below
            // the hint bar, so popovers do not cover the tools.
            if (!DeviceUtils.isTablet(this)) {
                if (DeviceUtils.isLandscape(this)) {

                    RelativeLayout.LayoutParams paramsForPopupLaout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    paramsForPopupLaout.addRule(RelativeLayout.RIGHT_OF, R.id.picture_LeftLLView);
                    paramsForPopupLaout.addRule(RelativeLayout.BELOW, R.id.picture_hintLayoutContainer);
                    popupLayerView.setLayoutParams(paramsForPopupLaout);
                }
            }
            // For thermal pictures on tablets, the popup layer sits between the left and bottom
            // menus and below the hint bar.
            if (DeviceUtils.isTablet(this)) {
                if (currentPictureModel != null && currentPictureModel.isThermalPicture()) {
                    RelativeLayout.LayoutParams paramsForPopupLayout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    paramsForPopupLayout.addRule(RelativeLayout.RIGHT_OF, R.id.frame_menu_left);
                    paramsForPopupLayout.addRule(RelativeLayout.ABOVE, R.id.frame_menu_bottom);
                    paramsForPopupLayout.addRule(RelativeLayout.BELOW, R.id.picture_hintLayoutContainer);
                    popupLayerView.setLayoutParams(paramsForPopupLayout);

                }
            }
            // The intent extras are passed on as the details fragment's arguments.
            setupUIViewElements(extras, view);
            actionMode = PlanActionMode.None;
            menuHandler.setOnToolSelectedListener(this);
            menuHandler.setActionMode(actionMode, false);

            // Records the starting zoom and translation as the restore point for repositionShape.
            currentPictureModel.setScreenScaleOld(currentPictureModel.getZoomScale());
            glmPictureDrawView.setTranslationDxOld(glmPictureDrawView.getTranslationDx());
            glmPictureDrawView.setTranslationDyOld(glmPictureDrawView.getTranslationDy());
            // Restores state after recreation. This covers open export dialogs, the import path,
            // the rotation flag, the tool selection, device command state, an open note popover
            // and the tablet details panel.
            if (savedInstanceState != null) {
                cameraOpen = savedInstanceState.getBoolean("camera_open");
                noteChanged = savedInstanceState.getBoolean("KEY_NOTE_MODIFIED");
                isAlertDialogOpen = savedInstanceState.getBoolean("isAlertDialogOpen", false);
                isOptionsAlertDialogOpen = savedInstanceState.getBoolean("OPTIONS_ALERT_OPEN", false);
                if (isAlertDialogOpen) {
                    onExportPlan();
                }
                if(isOptionsAlertDialogOpen) {
                    jpegExport();
                }
                selectedPicturePath = savedInstanceState.getString("PICTURE_PATH");
                isOrientationChanged = savedInstanceState.getBoolean("ORIENTATION_CHANGE");
                selectedToolId = savedInstanceState.getInt("SELECTED_ID");
                activeIcon = savedInstanceState.getInt("ACTIVE_ICON");
                activeTool = savedInstanceState.getInt("ACTIVE_TOOL");
                tool = savedInstanceState.getInt("TOOL");
                isToolbarOpen = savedInstanceState.getBoolean("TOOLBAR_OPEN");
                // A saved sub-tool of 0 means only the action mode was saved, so the mode comes
                // from the saved mode value. Otherwise the sub-tool id gives the mode and the
                // saved icon is highlighted again.
                if (activeTool == 0) {
                    actionMode = menuHandler.getActionModeForSavedId(tool);
                } else {
                    actionMode = menuHandler.getActionModeForId(activeTool);
                    ImageView highlightedToolIcon;
                    if (!DeviceUtils.isTablet(this)) {
                        highlightedToolIcon = (ImageView) menuHandler.getChild().findViewById(activeIcon);
                    } else {
                        highlightedToolIcon = (ImageView) menuLeft.findViewById(activeIcon);
                    }
                    menuHandler.setToolBarOpen(isToolbarOpen);
                    menuHandler.setActiveTool(highlightedToolIcon, activeTool);
                    menuHandler.setHighlightedTool(activeIcon, activeTool);
                }
                menuHandler.setMenuIconHighlighted(activeIcon);
                menuHandler.setActionMode(actionMode, isToolbarOpen);
                glmPictureDrawView.setIsSendCommand(savedInstanceState.getBoolean("IS_SEND_COMMAND", false));
                glmPictureDrawView.setPreviousMeasurementMode(savedInstanceState.getInt("MEASUREMENT_TYPE", 0));
                final String noteId = savedInstanceState.getString("NOTE_POP_UP_OPEN");
                // The open note popover is reopened through a short delayed post rather than
                // directly during onCreate.
                if (noteId != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onNotePopop(noteId);
                        }
                    }, 10);
                }
                if (DeviceUtils.isTablet(this)) {
                    boolean detailsFragment = savedInstanceState.getBoolean("DETAILS_FRAGMENT_IS_OPEN");
                    boolean editMode = savedInstanceState.getBoolean("DETAILS_FRAGMENT");
                    glmPictureDetailsFragment.setEditMode(editMode);
                    String planName = savedInstanceState.getString("PLAN_NAME");
                    glmPictureDetailsFragment.setEditPlanName(planName, true);
                    if (detailsFragment) {
                        onShowOverview(true, true);
                    }
                }
            }
            // Unless the activity was recreated, the mode goes back to None, which lets
            // onWindowFocusChanged pick the initial tool.
            if (!isOrientationChanged)
                actionMode = PlanActionMode.None;

            if (getPlan() != null) {
                // A picture without an image starts capture, unless a camera result is pending or
                // an imported path was restored.
                if (getPlan().getPathToPicture() == null && !cameraFlag && selectedPicturePath == null) {
                    createPlanImage();
                }
            }
            if (savedInstanceState != null) {
                isNoteAttachedSuccessfully = savedInstanceState.getBoolean("KEY_NOTE_ATTACHED_SUCCESS");
                if (savedInstanceState.getBoolean("PDF_ALERT_OPEN")) {
                    initializePDFExportDialog();
                }
            }
            // The note id from the intent is taken only if no merge happened yet. This keeps a
            // recreated activity from merging the same note twice.
            if (!isNoteAttachedSuccessfully) {
                noteIdToBeAttached = extras.getString("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", null);
            }
            if (noteIdToBeAttached != null) {
                NoteModel note = null;
                if (currentProject != null && currentProject.getNote().size() > 0) {
                    for (NoteModel not : currentProject.getNote()) {
                        if (not.getIdentifier().equals(noteIdToBeAttached)) {
                            note = not;
                        }
                    }
                }
                if (currentProject != null && currentProject.getTodo().size() > 0) {
                    for (NoteModel n : currentProject.getTodo()) {
                        if (n.getIdentifier().equals(noteIdToBeAttached)) {
                            note = n;
                        }
                    }
                }
                // Opens with the note tool active and the note type of the incoming note
                // preselected.
                if (note != null) {
                    actionMode = PlanActionMode.Note;
                    menuHandler.setMenuIconHighlighted(R.id.menu_feedback);
                    menuHandler.setNoteType(note.getNoteType());
                    noteIdToBeAttached = extras.getString("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", null);

                }
            }
        }
        // Runs even when the permission branch skipped setup.
        if (glmPictureDrawView != null) {
            glmPictureDrawView.createStates();
        }
    }

    /**
     * Reselects a note by id, shows its popover centred and sets the undo buttons from that note's
     * own undo manager.
     */
    private void onNotePopop(String noteId) {
        onDragging();
        if (currentPictureModel != null) {
            glmPictureDrawView.selectNote(currentPictureModel.getNoteById(noteId));
            popupLayerView.setSelectedNote(currentPictureModel.getNoteById(noteId));
            popupLayerView.showPopoverAtCenterPoint(false, true);
            onNotePopupShowOrHide(currentPictureModel.getNoteById(noteId).getUndoManager());
        }
    }

    @Override
    protected void onPause() {
        // Unregisters only under the same permission check that guarded registration in onResume.
        if (DeviceUtils.checkStoragePermission(this)) {
            if (progress != null) {
                progress.dismiss();
            }
            unregisterReceiver(mReceiverProcoreExport);
            unregisterReceiver(mReceiverPDF);
            unregisterReceiver(mReceiver);
            if (appSettings != null) {
                appSettings.removeOnSettingsChangedListener(this);
            }
            saveTitleText();
        }
        super.onPause();
    }

    /**
     * Saves the title using the pictures section label.
     */
    private void saveTitleText() {
        saveTitleText(getResources().getString(R.string.pictures));
    }

    // Sets up the details fragment (tablet only), the action bar and the title.
    void setupUIViewElements(Bundle savedInstanceState, View layout) {
        // On tablets, the details fragment is placed in its frame and given the current project
        // and picture. It starts in edit mode only for a newly created picture.
        if (DeviceUtils.isTablet(this)) {
            this.detailsSlideIn = findViewById(R.id.glm_picute_details_slide_in);
            glmPictureDetailsFragment = PictureDetailsFragment.newInstance();
            glmPictureDetailsFragment.setOnClickListener(this);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.glm_picture_details_frame, glmPictureDetailsFragment);
            fragmentTransaction.commit();
            glmPictureDetailsFragment.setArguments(savedInstanceState);
            glmPictureDetailsFragment.setCurrentPlan(currentProject, currentPictureModel);
            glmPictureDetailsFragment.setIsPictureCreated(planCreatedFlag);
            glmPictureDetailsFragment.setEditMode(planCreatedFlag);
            setupActionBar(false, ConstantsUtils.DEFAULT_HEADER);
            setActionBarMode(4);
            if (currentPictureModel != null) {
                if (!currentPictureModel.isThermalPicture())
                    setNavTitle(currentPictureModel.getName());
                else {
                    setNavTitle(currentPictureModel.getThermalName() == null || currentPictureModel.getThermalName().isEmpty() ? currentPictureModel.getName() : currentPictureModel.getThermalName());
                }
            }

        } else {
            setupActionBar(true, ConstantsUtils.PLAN_HEADER);
            if (currentPictureModel != null) {
                if (!currentPictureModel.isThermalPicture())
                    setNavTitle(currentPictureModel.getName());
                else {
                    setNavTitle(currentPictureModel.getThermalName() == null || currentPictureModel.getThermalName().isEmpty() ? currentPictureModel.getName() : currentPictureModel.getThermalName());
                }
            }
            setActionBarMode(13);
        }
        // Sets the first enabled state of the undo, redo and delete buttons.
        didChangeUndoStack();
    }

    @Override
    public void onDeviceConnected(MTBluetoothDevice connectedDevice) {
        super.onDeviceConnected(connectedDevice);
        // Re-announces the connection as a broadcast for other components, after the base class
        // has handled it.
        sendBroadcast(new Intent("BT_DEVICE_CONNECTED"));
    }

    @Override
    public void onDeviceDisconnected() {
        super.onDeviceDisconnected();
        sendBroadcast(new Intent("DEVICE_DISCONNECTED"));
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (DeviceUtils.checkStoragePermission(this)) {

            // The three receivers registered here are removed in onPause.
            registerReceiver(mReceiverPDF, new IntentFilter("PROJECT_PDF_CREATED"));
            registerReceiver(mReceiver, new IntentFilter("SYNC_CONTAINER_RECEIVED"));
            registerReceiver(mReceiverProcoreExport, new IntentFilter("PROCORE_UPLOAD_RESULT"));

            if (getPlan() != null) {
                // Sends a view event to the analytics library with the picture name, modified
                // date, total count of all five shape kinds and note count. The view name depends
                // on whether the picture is thermal.
                Map<String, Object> trackMap = new HashMap<String, Object>(4);
                trackMap.put("NAME", currentPictureModel.getName());
                trackMap.put("LAST_MODIFIED_DATE", currentPictureModel.getModifiedDate());
                trackMap.put("NUMBER_OF_OBJECTS", currentPictureModel.getAllCircleMarkers().size() + currentPictureModel.getAllWallLines().size() + currentPictureModel.getAllWallRects().size() + currentPictureModel.getAllHighlighters().size() + currentPictureModel.getAllWallAngles().size());
                trackMap.put("NUMBER_OF_NOTES", (currentPictureModel.getAllNotes()).size());
                String pictureType;
                if (currentPictureModel.isThermalPicture()) {
                    pictureType = "THERMAL_VIEW";
                } else {
                    pictureType = "PICTURE_VIEW";
                }
                Tealium.getInstance("main").trackView(pictureType, trackMap);
                // Broadcast receiver for updating the sketch image.
                registerReceiver(mSketchCreationReceiver, new IntentFilter("SKETCH_CREATE_OK"));
                registerReceiver(mSketchCreationReceiver, new IntentFilter("SKETCH_CREATE_ERROR"));
                UndoManager undoManager = currentPictureModel.getUndoManager();
                UndoManager noteUndoManager = currentPictureModel.getNoteUndoManager();
                // Undo and redo follow the note undo manager while the note popover is visible,
                // and the picture's undo manager otherwise.
                menuUndoButton.setEnabled((popupLayerView.getNotePopover()).isVisible() ? noteUndoManager.canUndo() : undoManager.canUndo());
                menuRedoButton.setEnabled((popupLayerView.getNotePopover()).isVisible() ? noteUndoManager.canRedo() : undoManager.canRedo());
                menuDeleteButton.setEnabled(glmPictureDrawView.canDelete());
                // Registers for undo-group notifications that call didChangeUndoStack. The
                // registration is removed in onDestroy.
                undoManager.registerDidCloseUndoGroupNotification(this);
                glmPictureDrawView.invalidate();
            }
            if (popupLayerView != null) {
                if (popupLayerView.getNotePopover() != null) {
                    if (popupLayerView.isNotePopupVisible()) {
                        popupLayerView.getNotePopover().refreshNoteAdapter();
                    }
                }
            }
            if (popupLayerView != null) {
                // A popover left open before pausing is closed and every shape selection cleared.
                // repositionShape with no shapes then restores the saved zoom and offset.
                if (popupLayerView.getSelectedPopover() != null) {

                    popupLayerView.onCloseClicked();
                    popupLayerView.getSelectedPopover().hidePopup();
                    popupLayerView.selectedWallLine = null;
                    popupLayerView.selectedWallRect = null;
                    popupLayerView.selectedAngle = null;
                    popupLayerView.selectedHighlighter = null;
                    popupLayerView.invalidate();
                    popupLayerView.getSelectedPopover().invalidate();
                    repositionShape(null, null, null, null);
                }
            }

            if (thermalSlider != null) {
                thermalSlider.setVisibility(View.VISIBLE);
            }
            updateActionBar(false);
            if (appSettings != null) {
                appSettings.addOnSettingsChangedListener(this);
            }
            // Repeats the capture check from onCreate for a picture that still has no image.
            if (getPlan() != null) {
                if (getPlan().getPathToPicture() == null && !cameraFlag && selectedPicturePath == null) {
                    createPlanImage();
                }
            }
        }
    }

    /**
     * Sets the placeholder first. With an image URI it shows the image on all views and clears the
     * pending import path. Without one it removes the background.
     */
    private void onImportBackgroundImage(Uri backgroundImageUri, float visibility) {
        setPlaceHolderForBgImage(getPlan(), visibility);
        if (backgroundImageUri != null) {
            setBackgroundImage(currentPictureModel, glmPictureDrawView, draftView, glmPicureThermalView, getPlan());
            selectedPicturePath = null;
        } else {
            removeBackgroundImage(draftView);
        }
    }

    /**
     * Marks the camera as open and keeps the file from createBackgroundImage in mImageFile.
     * onActivityResult uses it for camera results.
     */
    private void createPlanImage() {
        cameraOpen = true;
        mImageFile = createBackgroundImage();
    }

    @Override
    protected void onDestroy() {
        // Saves on destroy unless the instance is being recreated after a configuration change.
        // The sketch receiver is unregistered only when a model exists.
        if (currentPictureModel != null) {
            currentPictureModel.getUndoManager().removeDidCloseUndoGroupNotification(this);
            closeAllDialogs();
            if (!isOrientationChanged) {
                savePlan();
            }
            unregisterReceiver(mSketchCreationReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onActionBarItemClick(View view) {
        switch (view.getId()) {
            case R.id.text_nav_back: {
                // Back from the nav bar is posted 100 ms later, then runs the full back handling
                // and finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                        finish();
                    }
                }, 100);
                break;
            }
            case R.id.icon_nav_arrow: {
                toggleOverview(true);
                if (DeviceUtils.isTablet(this)) {
                    glmPictureDetailsFragment.setDetailsEditMode(false);
                }
                break;
            }

            case R.id.text_nav_menu: {
                onShowOverview(false, false);
                break;
            }
            case R.id.icon_nav_menu: {
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
                break;
            }
            case R.id.btn_nav_share: {
                // The flag is set after the dialog opens. It is read only when the export later
                // completes, so the order does not matter.
                onExportPlan();
                uploadToProcore = false;
                break;
            }
            case R.id.btn_nav_share_procore: {
                onExportPlanToProcore();
                uploadToProcore = true;
                break;
            }
            default:
                break;
        }
        super.onActionBarItemClick(view);
    }

    /**
     * On phones, builds the overflow menu and puts an icon before each of the first three titles.
     * Six spaces are prepended and an ImageSpan covers the first character. For example, "Rename"
     * becomes "      Rename" with the icon drawn over index 0.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!DeviceUtils.isTablet(this)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_picture, menu);
            MenuItem menuItem_0 = menu.getItem(0);
            ImageSpan img_0 = new ImageSpan(this, R.drawable.ic_menu_more_edit);
            String first_0 = "      " + menuItem_0.getTitle();
            SpannableString string_0 = new SpannableString(first_0);
            string_0.setSpan(img_0, 0, 1, 0);
            menuItem_0.setTitle(string_0);

            MenuItem menuItem_1 = menu.getItem(1);
            ImageSpan img_1 = new ImageSpan(this, R.drawable.ic_popover_settings);
            String first_1 = "      " + menuItem_1.getTitle();
            SpannableString string_1 = new SpannableString(first_1);
            string_1.setSpan(img_1, 0, 1, 0);
            menuItem_1.setTitle(string_1);

            MenuItem menuItem_2 = menu.getItem(2);
            ImageSpan img_2 = new ImageSpan(this, R.drawable.ic_nav_share);
            img_2.getDrawable().setAlpha(255);
            String first_2 = "      " + menuItem_2.getTitle();
            SpannableString string_2 = new SpannableString(first_2);
            string_2.setSpan(img_2, 0, 1, 0);
            menuItem_2.setTitle(string_2);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    /**
     * Mirrors onMenuItemSelected: rename, settings, export, or export to Procore.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.action_rename_glm_picture) {
            editPlan();
            return true;
        }
        if (id == R.id.action_settings_glm_picture) {
            startNextActivity(SettingsActivity.class);
            return true;
        }

        if (id == R.id.action_export) {
            onExportPlan();
            uploadToProcore = false;
            return true;
        }
        if (id == R.id.action_export_to_procore) {
            onExportPlanToProcore();
            uploadToProcore = true;
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Shows the PDF-or-JPEG export choice. isAlertDialogOpen is stored in the bundle so onCreate
     * reopens the dialog after recreation. The dismiss listener clears the flag.
     */
    private void onExportPlan() {
        mAlertDialog = new AlertDialog.Builder(this).create();
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                isAlertDialogOpen = false;
            }
        });
        View view = getLayoutInflater().inflate(R.layout.alertdialog_picture_export, null);
        mAlertDialog.setView(view);
        mAlertDialog.show();
        isAlertDialogOpen = true;
        LinearLayout layoutPdfExport = (LinearLayout) view.findViewById(R.id.lyt_export_pdf);
        LinearLayout layoutJpegExport = (LinearLayout) view.findViewById(R.id.lyt_export_jpeg);
        if (currentProject == null) return;
        layoutPdfExport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                exportPdf(exportSettings);
                isAlertDialogOpen = false;
                mAlertDialog.dismiss();
                closeSoftKeyboard();
            }
        });
        layoutJpegExport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isAlertDialogOpen = false;
                mAlertDialog.dismiss();
                closeSoftKeyboard();
                // Thermal pictures are rendered to JPEG by ThermalActivity. Normal pictures get a
                // second dialog offering small or original size.
                if (currentPictureModel.isThermalPicture()) {
                    if (mContext instanceof ThermalActivity) {

                        ((ThermalActivity) mContext).createJpegImage(getApplicationContext(), "plan.jpeg");
                    }
                }
                else{
                    jpegExport();
                }

            }
        });
    }

    /**
     * Lets the user choose between the small export rendered from "plan.jpeg" and the
     * original-size export rendered from "original-picture.jpeg". If either cannot be rendered,
     * the dialog closes with an error toast.
     */
    private void jpegExport(){
        mOptionAlertDialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.alertdialog_jpg_picture_export_options, null);
        mOptionAlertDialog.setView(view);
        mOptionAlertDialog.show();
        isOptionsAlertDialogOpen =true;
        mOptionAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                isOptionsAlertDialogOpen = false;
                closeSoftKeyboard();
            }
        });
        new File(getPlan().getPathToPicture());
        LinearLayout layoutSmall = (LinearLayout) view.findViewById(R.id.lyt_export_small);
        LinearLayout layoutOriginal = (LinearLayout) view.findViewById(R.id.lyt_export_original);
        TextView textSmallSize = (TextView) view.findViewById(R.id.txt_small_size);
        TextView textOriginalSize = (TextView) view.findViewById(R.id.txt_org_size);
        final Bitmap smallBitmap =  getExportJPEGBitmap(getApplicationContext(), "plan.jpeg");
        final Bitmap largeBitmap = getExportJPEGBitmap(getApplicationContext(), "original-picture.jpeg");
        if (smallBitmap == null || largeBitmap == null) {
            mOptionAlertDialog.dismiss();
            Toast.makeText(PictureActivity.this, getString(R.string.unable_export_to_image), Toast.LENGTH_SHORT).show();
            return;
        }
        // Compresses both bitmaps in memory only to measure them, small at JPEG quality 70 and
        // original at 100. The stream is reset in between so the second size does not include the
        // first.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        smallBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        byte[] byteArray = stream.toByteArray();
        final int SMALL_SIZE = byteArray.length;
        stream.reset();
        largeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byteArray = stream.toByteArray();
        final long ORIGINAL_SIZE = byteArray.length;
        // The size labels are filled when the original is not within the acceptable size, or when
        // the two sizes differ enough, as the FileUtils checks decide.
        if(!FileUtils.isSizeLessThanAcceptableSize(ORIGINAL_SIZE)) {
            textSmallSize.setText(FileUtils.formatFileSize((SMALL_SIZE)));
            textOriginalSize.setText(FileUtils.formatFileSize((ORIGINAL_SIZE)));
        }
        if (FileUtils.isDifferenceOfFileSizeAcceptable((SMALL_SIZE),(ORIGINAL_SIZE))) {
            textSmallSize.setText(FileUtils.formatFileSize((SMALL_SIZE)));
            textOriginalSize.setText(FileUtils.formatFileSize((ORIGINAL_SIZE)));
        }
        if (currentProject == null) return;
        // Each option dismisses the dialog, writes its bitmap and then recycles both bitmaps.
        // After a choice, neither bitmap can be used again.
        layoutSmall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                mOptionAlertDialog.dismiss();
                File exportedFile =  createJpegImage(smallBitmap, "plan.jpeg");
                if (exportedFile != null)
                    exportJpegImage(exportedFile, getPlan().getName());
                smallBitmap.recycle();
                largeBitmap.recycle();

            }
        });
        layoutOriginal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mOptionAlertDialog.dismiss();
                File exportedLargeFile = createJpegImage(largeBitmap, "original-picture.jpeg");
                if (exportedLargeFile != null)
                    exportJpegImage(exportedLargeFile, getPlan().getName());
                smallBitmap.recycle();
                largeBitmap.recycle();
            }
        });
    }

    /**
     * Writes the bitmap as a JPEG into an app-named folder under the public Pictures directory,
     * then uploads or shares it. It returns the file, or null on any failure.
     */
    File createJpegImage(Bitmap bitmap, String fileName){
        progress = ProgressDialog.show(PictureActivity.this, "",
                getString(R.string.exporting_to_pdf), true);
        DeviceUtils.updateSystemUiVisibility(progress.getWindow().getDecorView());
        FileOutputStream fileOutputStream;
        try {
            File externalDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File directory = new File(externalDirectory, getResources().getString(R.string.app_name));
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // The name is project name, underscore and picture name, with path separators
            // replaced, then a random UUID. For example, "Flat" and "Kitchen" give "Flat_Kitchen"
            // followed by the UUID and ".jpeg".
            file = new File(directory, (currentProject.getName() + "_" + getPlan().getName()).replace(File.separatorChar, '_') + UUID.randomUUID().toString() + ".jpeg");
            fileOutputStream = new FileOutputStream(file);
            // Only the original-size export keeps quality 100. Every other name is written at 70.
            if(fileName.equals("original-picture.jpeg")){
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            }
            else bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // Asks the media scanner to index the new file so galleries show it. Older releases
            // instead get a media-mounted broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                sendBroadcast(intent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory() + file)));
            }
            progress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            progress.dismiss();
            Toast.makeText(PictureActivity.this, getString(R.string.unable_export_to_image), Toast.LENGTH_SHORT).show();
            return null;
        }

        ArrayList<Uri> fileList = new ArrayList<>();
        file = new File(file.getPath());
        fileList.add(FileUtils.getFileURI(file));
        // Uploads when the Procore flow is active. Otherwise it shares the file with the project
        // and picture names as subject.
        if (uploadToProcore)
            exportAsJpegToProcore(file.getPath());
        else {
            exportAsJpeg(fileList, currentProject.getName() + "_" + getPlan().getName());
        }
        return file;
    }

    /**
     * Renders the picture and its annotations into a bitmap sized to the available screen space,
     * rotated and scaled for export. It returns null when the picture file cannot be decoded.
     */
    public Bitmap getExportJPEGBitmap(Context context, String fileName) {
        ExportSettings exportSettings = MeasuringMasterApp.getSettingsManager(this).getExportSettings();
        // Unless the user changed the export settings, the export uses the app's current unit.
        if (!exportSettings.isSettingsModified()) {
            exportSettings.setUnit(appSettings.getUnit());
        }

        Path path = new Path();
        Matrix matrix = new Matrix();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas();
        DisplayMetrics metrics = new DisplayMetrics();
        // Takes the real display metrics from the app's activity and asks DeviceUtils for the
        // width and height available to the picture.
        MeasuringMasterApp.getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int[] availableSpaceForPicture = DeviceUtils.getAvailableSpaceForPicture(metrics, context);
        int width = availableSpaceForPicture[0];
        int height = availableSpaceForPicture[1];
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);


        String picturePath = getPlan().getPathToPicture();
        File pictureFile = new File(picturePath);
        // Normal pictures read the named sibling file in the picture's folder. For example,
        // "/dir/a.jpeg" with "plan.jpeg" becomes "/dir/plan.jpeg". Thermal pictures read their own
        // path.
        if(!currentPictureModel.isThermalPicture()){
         picturePath = pictureFile.getAbsoluteFile().getParent() + "/" + fileName;
        }
        Bitmap picture = BitmapFactory.decodeFile(picturePath);

        try {
            // Rotates the decoded picture using the image's own orientation matrix. A failure only
            // logs and leaves it unrotated.
            Matrix pictureMatrix = DeviceUtils.getMatrixOfImage(picturePath, picture);
            picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), pictureMatrix, true);
         }
         catch (Exception e){
         e.printStackTrace();
         }

        // Both checks bind the canvas to the output bitmap. Only the smaller-picture case draws
        // white before binding.
        if (!BitmapUtils.isBitmapSizeGreaterThanDeviceSize(picture, context)) {
            canvas.drawColor(Color.WHITE);
            canvas.setBitmap(bitmap);
        }

        if (BitmapUtils.isBitmapSizeGreaterThanDeviceSize(picture, context)) {
            canvas.setBitmap(bitmap);
        }

        if (picture != null) {
            RectF dest = BitmapUtils.getBitmapRect(picture, width, height);
            canvas.save();
            canvas.drawColor(Color.WHITE);
            // When the picture is larger than the device, an empty bitmap of its size is drawn in
            // its place, so the area stays white. Otherwise the picture itself fills the
            // destination rectangle.
            if (BitmapUtils.isBitmapSizeGreaterThanDeviceSize(picture, context)) {
                Bitmap emptyBmp =
                        Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
                canvas.drawBitmap(emptyBmp, null, dest, null);
            } else {
                canvas.drawBitmap(picture, null, dest, null);
            }
            canvas.restore();
            path.transform(matrix);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(-334806);
            if (DeviceUtils.isTablet(context)) {
                paint.setStrokeWidth(8.0f);
            } else {
                paint.setStrokeWidth(5.0f);
            }
            // An off-screen PictureBaseView set to export mode draws all annotations of the
            // current picture onto the same canvas.
            PictureBaseView pictureBaseView = new PictureBaseView(this, "");
            pictureBaseView.setPlan(currentPictureModel);
            pictureBaseView.setExportSettings(exportSettings);
            pictureBaseView.setDisplayMode(DisplayMode.Export);
            pictureBaseView.setJpegExport(true);
            pictureBaseView.setActionMode(PlanActionMode.Draw);
            pictureBaseView.setRotation(0.0f);
            pictureBaseView.setPicturePdfExport(true);
            pictureBaseView.setDrawImageFlag(true);

            pictureBaseView.draw(canvas);
            // Builds the rotation applied to the final bitmap. With a known capture orientation
            // (not -1), one manufacturer gets a rotation based on device type, layout orientation
            // and display rotation. Other devices rotate only for landscape captures. Without one,
            // the rotation recorded at creation decides.
            Matrix matrixOfPlan = new Matrix();
            String devicetype = Build.MANUFACTURER;
            if (currentPictureModel.getCapturedImageOrientationAngle() != -1) {
                if (devicetype.equals("samsung")) {
                    int deviceOrientation = MeasuringMasterApp.getActivity().getWindowManager().getDefaultDisplay().getRotation();
                    if (DeviceUtils.isTablet(context)) {
                        if ((DeviceUtils.isLandscape(context) && (deviceOrientation == Surface.ROTATION_0 || deviceOrientation == Surface.ROTATION_180)) || !DeviceUtils.isLandscape(context) && (deviceOrientation == Surface.ROTATION_90 || deviceOrientation == Surface.ROTATION_270)) {
                            if (currentPictureModel.getCapturedImageOrientationAngle() == 8) {
                                matrixOfPlan.postRotate(-90f);
                            } else if (currentPictureModel.getCapturedImageOrientationAngle() == 6) {
                                matrixOfPlan.postRotate(90f);
                            }

                        } else {
                            if (currentPictureModel.getCapturedImageOrientationAngle() == 1) {
                                matrixOfPlan.postRotate(-90f);
                            } else if (currentPictureModel.getCapturedImageOrientationAngle() == 3) {
                                matrixOfPlan.postRotate(90f);
                            }
                        }
                    } else {
                        if (currentPictureModel.getCapturedImageOrientationAngle() == 1) {
                            matrixOfPlan.postRotate(-90f);
                        } else if (currentPictureModel.getCapturedImageOrientationAngle() == 3) {
                            matrixOfPlan.postRotate(90f);
                        }
                    }
                }
                else if (currentPictureModel.isImageOrientationTypeLandscape())
                    matrixOfPlan.postRotate(-90f);
            } else {
                if (devicetype.equals("samsung")) {
                    if (currentPictureModel.getCreateRotationAngle() == Surface.ROTATION_270) {
                        matrixOfPlan.postRotate(90f);
                    } else if (currentPictureModel.getCreateRotationAngle() == Surface.ROTATION_90) {
                        matrixOfPlan.postRotate(-90f);
                    }
                } else {
                    if (currentPictureModel.getCreateRotationAngle() == Surface.ROTATION_270 || currentPictureModel.getCreateRotationAngle() == Surface.ROTATION_90) {
                        matrixOfPlan.postRotate(-90f);
                    }
                }

            }

            Canvas finalCanvas = new Canvas(bitmap);
            Bitmap resizedBitmap;
            // For large pictures, the render is scaled by the original image width divided by the
            // render width. For example, original width 3000 and render width 1000 give scale 3,
            // so 1000x1600 becomes 3000x4800.
            if(BitmapUtils.isBitmapSizeGreaterThanDeviceSize(picture, context)) {
                resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixOfPlan, true);
                Bitmap resizedBitmap_config = BitmapFactory.decodeFile(picturePath);
                try {
                    Matrix pictureMatrix = DeviceUtils.getMatrixOfImage(picturePath, resizedBitmap_config);
                    resizedBitmap_config = Bitmap.createBitmap(resizedBitmap_config, 0, 0, resizedBitmap_config.getWidth(), resizedBitmap_config.getHeight(), pictureMatrix, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A wider-than-tall original is turned 90 degrees first, so its width is measured
                // upright.
                if (resizedBitmap_config.getWidth() > resizedBitmap_config.getHeight())
                    resizedBitmap_config = BitmapUtils.rotateImage(resizedBitmap_config, 90f);
                try {
                    float scale = (float) resizedBitmap_config.getWidth() / width;
                    resizedBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth()*scale), Math.round(bitmap.getHeight()*scale), true);
                    } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        else resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth()<getPlan().getDraftViewWidth()?bitmap.getWidth():getPlan().getDraftViewWidth(),
                        bitmap.getHeight()<getPlan().getDraftViewHeight()?bitmap.getHeight():getPlan().getDraftViewHeight(),
                            matrixOfPlan, true);

            finalCanvas.drawBitmap(resizedBitmap, null, dest, new Paint());
            return resizedBitmap;
        }
        return null;
    }


    /**
     * Starts a JPEG upload titled with the picture name using underscores, and also passes the
     * original picture path. The progress dialog is closed by mReceiverProcoreExport.
     */
    protected void exportAsJpegToProcore(String filePath) {
        progress = ProgressDialog.show(PictureActivity.this, "", getString(R.string.upload_procore), true);
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                String title = getPlan().getName().replace(' ', '_');
                UploadToVendorProcore.startActionUpload(getApplicationContext(), title, filePath, currentPictureModel.getPathToPicture(), "JPEG", targetFolder);
                uploadToProcore = false;
            }
        } else
            Toast.makeText(PictureActivity.this, getString(R.string.unable_export_to_image), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDialogDismiss(boolean isDialogOpen) {
        isPDFDialogOpen = isDialogOpen;
    }

    /**
     * Opens the picture dialog for renaming the current picture.
     */
    private void editPlan() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        PicturesDialogFragment picturesDialogFragment = PicturesDialogFragment.newInstance(this, false);
        picturesDialogFragment.setCurrentPlan(currentProject, currentPictureModel);
        picturesDialogFragment.show(ft, "pictureDialog");
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_rename_glm_picture) {
            editPlan();
            return true;
        }
        if (id == R.id.action_export) {
            onExportPlan();
            uploadToProcore = false;
            return true;
        }
        if (id == R.id.action_settings_glm_picture) {
            startNextActivity(SettingsActivity.class);
            return true;
        }
        if (id == R.id.action_export_to_procore) {
            onExportPlanToProcore();
            uploadToProcore = true;
            return true;
        }

        return super.onMenuItemSelected(featureId, item);
    }


    /**
     * Leaves details edit mode and flips the panel's visibility.
     */
    void toggleOverview(boolean animated) {
        glmPictureDetailsFragment.setEditMode(false);
        onShowOverview(detailsSlideIn.getVisibility() != View.VISIBLE, animated);
    }

    /**
     * Tablet-only. It slides the details panel in or out and rotates the nav arrow to match.
     * Asking for the current state does nothing.
     */
    private void onShowOverview(final boolean show, boolean animated) {
        if (DeviceUtils.isTablet(this)) {
            final View slideIn = detailsSlideIn;
            if (show == (slideIn.getVisibility() == View.VISIBLE)) return;
            // Hiding cancels pending detail edits and switches to Draw if no tool is active.
            // Showing closes every tool menu.
            if (!show) {
                glmPictureDetailsFragment.cancel();
                if (actionMode == PlanActionMode.None) {
                    menuHandler.setActionMode(PlanActionMode.Draw, true);
                }
            } else {
                menuHandler.closeAllMenus();
            }
            if (animated) {
                int height = slideIn.getMeasuredHeight();
                // The panel slides from its own height above to 0 or back. It becomes visible at
                // animation start when showing and is hidden only at the end when closing, so it
                // stays visible during both animations.
                TranslateAnimation anim = new TranslateAnimation(0, 0, show ? -height : 0, show ? 0 : -height);
                anim.setDuration(MENU_ANIMATION_DURATION);
                anim.setFillAfter(false);
                anim.setFillEnabled(false);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation arg0) {
                        if (!show) {
                            toolsHelpText.setVisibility(View.VISIBLE);
                            toolsHelpIcon.setVisibility(View.VISIBLE);
                            slideIn.setVisibility(View.GONE);
                        }
                    }

                    public void onAnimationRepeat(Animation arg0) {
                    }

                    public void onAnimationStart(Animation arg0) {
                        if (show) {
                            toolsHelpText.setVisibility(View.GONE);
                            toolsHelpIcon.setVisibility(View.GONE);
                            slideIn.setVisibility(View.VISIBLE);
                        }
                    }
                });
                slideIn.startAnimation(anim);
            } else {
                slideIn.setVisibility(show ? View.VISIBLE : View.GONE);
            }
            getIconNavArrow().animate().setDuration(MENU_ANIMATION_DURATION).rotation(show ? 180f : 0f);
        }
    }

    @Override
    protected void onSofKeyboardChanged(boolean opened) {
        // The menus are hidden while the keyboard is open, and the layers are realigned once it
        // closes.
        showMenus(!opened);
        super.onSofKeyboardChanged(opened);
        if (!opened)
            onDragging();
    }

    private void showMenus(boolean show) {
        showViewAnimated(menuLeft, show);
        showViewAnimated(menuBottom, show);
        showViewAnimated(menuDraft, show);
    }

    /**
     * Applies a tool chosen in the menu handler to the draw view and popup layer, including action
     * mode, measure mode, wall draw mode and note type. Choosing any tool cancels a pending note
     * merge. A menu id of 0 keeps the current help text.
     */
    @Override
    public void onMenuSelected(int menuId) {
        if (noteIdToBeAttached != null)
            noteIdToBeAttached = null;
        if (menuId != 0) {
            toolsHelpText.setText(returnCorrespondingHelpText(menuId));
            toolsHelpIcon.setImageResource(getImageForHelpText(menuId));
        }
        onShowOverview(false, true);
        if (glmPictureDrawView != null) {
            glmPictureDrawView.deselectNote();
            actionMode = menuHandler.getActionModeForId(menuId);
            popupLayerView.setActionMode(actionMode);
            glmPictureDrawView.setActionMode(actionMode);
            MeasureMode measureMode = menuHandler.getMeasureModeForId(menuId);
            popupLayerView.setMeasureMode(measureMode);
            WallDrawMode wallDrawMode = menuHandler.getWallDrawModeForId(menuId);
            NoteType noteType = menuHandler.getNoteTypeForId(menuId);
            glmPictureDrawView.setNoteType(noteType);
            glmPictureDrawView.setDisplayMode(DisplayMode.Drawing);
            glmPictureDrawView.setWallDrawMode(wallDrawMode);
            if (actionMode == PlanActionMode.Measure) {

                glmPictureDrawView.deselectNote();
            }
            if (actionMode == PlanActionMode.Select) {

                glmPictureDrawView.deselectNote();
            }

            if (menuDeleteButton != null) {
                menuDeleteButton.setEnabled(glmPictureDrawView.canDelete());
            }
            // If a shape is still selected, the view is refocused on it for the new tool. The
            // circle marker is used when no rectangle is selected.
            if (glmPictureDrawView.getSelectedWallLine() != null || glmPictureDrawView.getSelectedWallRect() != null || glmPictureDrawView.getSelectedCircleRectModel() != null || glmPictureDrawView.getSelectedAngleModel() != null || glmPictureDrawView.getSelectedHighlighter() != null) {
                repositionShape(glmPictureDrawView.getSelectedWallLine(), glmPictureDrawView.getSelectedWallRect() != null ? glmPictureDrawView.getSelectedWallRect() : glmPictureDrawView.getSelectedCircleRectModel(), glmPictureDrawView.getSelectedAngleModel(), glmPictureDrawView.getSelectedHighlighter());
            }
        }
        glmPictureDrawView.createStates();
    }

    @Override
    public void onSelectedHighlighterChanged(HighlighterModel selectedHighlighter) {
        // Selecting a highlighter deselects every other shape kind, so only one shape is selected
        // at a time.
        if (selectedHighlighter != null) {
            glmPictureDrawView.deselectWallLines();
            glmPictureDrawView.deselectWallRect();
            glmPictureDrawView.deselectCirlceMarker();
            glmPictureDrawView.deselectWallAngle();
        }
        // The thermal slider is hidden while a shape is selected and shown otherwise. Each
        // selection handler applies the same rule.
        if (thermalSlider != null) {
            if (selectedHighlighter != null && selectedHighlighter.isSelected()) {
                thermalSlider.setVisibility(View.GONE);
            } else {
                thermalSlider.setVisibility(View.VISIBLE);
            }

        }
        if (popupLayerView != null) {
            popupLayerView.setSelectedHighlighter(selectedHighlighter);
            repositionShape(null, null, null, selectedHighlighter);
        }

        if (menuDeleteButton != null) {
            menuDeleteButton.setEnabled(glmPictureDrawView.canDelete());
        }

    }

    @Override
    public void onSelectedWallLineChanged(WallLineModel selectedWallLine) {
        // Selecting a line deselects markers, angles, rectangles and highlighters.
        if (selectedWallLine != null) {
            glmPictureDrawView.deselectCirlceMarker();
            glmPictureDrawView.deselectWallAngle();
            glmPictureDrawView.deselectWallRect();
            glmPictureDrawView.deselectHighlighters();
        }
        if (thermalSlider != null) {
            if (selectedWallLine != null && selectedWallLine.isSelected()) {
                thermalSlider.setVisibility(View.GONE);
            } else {
                thermalSlider.setVisibility(View.VISIBLE);
            }

        }
        if (popupLayerView != null) {
            popupLayerView.setSelectedWallLine(selectedWallLine, false);
            repositionShape(selectedWallLine, null, null, null);
        }

        if (menuDeleteButton != null) {
            menuDeleteButton.setEnabled(glmPictureDrawView.canDelete());
        }
    }

    @Override
    public void onSelectedWallRectChanged(WallRectModel wallRectModel) {
        onSelectedRectModelChanged(wallRectModel);
    }

    @Override
    public void onSelectedCircleMarkerChanged(WallRectModel circleMarker) {
        onSelectedRectModelChanged(circleMarker);
    }

    /**
     * Shared by rectangles and circle markers, which use the same model class.
     */
    private void onSelectedRectModelChanged(WallRectModel selectedModel) {
        if (selectedModel != null) {
            glmPictureDrawView.deselectWallLines();
            glmPictureDrawView.deselectWallAngle();
            glmPictureDrawView.deselectHighlighters();
        }

        // A circular model deselects rectangles. Any other case, including null, deselects circle
        // markers.
        if (selectedModel != null && selectedModel.isCircular()) {
            glmPictureDrawView.deselectWallRect();
        } else {
            glmPictureDrawView.deselectCirlceMarker();
        }

        if (thermalSlider != null) {
            if (selectedModel != null && selectedModel.isSelected()) {
                thermalSlider.setVisibility(View.GONE);
            } else {
                thermalSlider.setVisibility(View.VISIBLE);
            }

        }
        if (popupLayerView != null) {
            popupLayerView.setSelectedWallRect(selectedModel, false);
            this.repositionShape(null, selectedModel, null, null);
            if (menuDeleteButton != null)
                menuDeleteButton.setEnabled(glmPictureDrawView.canDelete());
        }
    }

    /**
     * Handles a change of the selected note. It connects the note to the note undo manager, merges
     * a pending incoming note, and opens either the text-box dialog or the note popover.
     */
    @Override
    public void onSelectedNoteChanged(NoteModel noteModel, NoteModel previousNoteModel) {
        // Switching to a different note clears the note undo history, since it belonged to the
        // previous note.
        if (previousNoteModel != null) {
            if (noteModel != previousNoteModel) {
                if (currentPictureModel != null)
                    currentPictureModel.getNoteUndoManager().removeAllActions();
            }
        }
        if (noteModel != null && noteModel.getNoteElements() != null && noteModel.getNoteElements().get(0) != null && currentPictureModel != null) {
            noteModel.getNoteElements().get(0).setNoteElementUndoManager(currentPictureModel.getNoteUndoManager());
        } else if (noteModel != null) {
            if (currentPictureModel != null) {
                noteModel.setTodoListener(this);
                noteModel.setToDoUndoManager(currentPictureModel.getNoteUndoManager());
            }
        }
        if (noteIdToBeAttached != null) {
            NoteModel note = null;
            if (currentProject != null && currentProject.getNote().size() > 0) {
                for (NoteModel not : currentProject.getNote()) {
                    if (not.getIdentifier().equals(noteIdToBeAttached)) {
                        note = not;
                    }
                }
            }
            if (currentProject != null && currentProject.getTodo().size() > 0) {
                for (NoteModel not : currentProject.getTodo()) {
                    if (not.getIdentifier().equals(noteIdToBeAttached)) {
                        note = not;
                    }
                }
            }
            if (note != null) {


                if (note.getNoteType() == NoteType.Text) {
                    // Move the elements of the unattached note into the selected note.
                    if (note != null && noteModel != null) {
                        noteModel.resetNoteElements();
                        noteModel.getUndoManager().beginUndoGrouping();
                        for (NoteElementModel not : note.getNoteElements()) {
                            if (not != null && not.hasImage()) {
                                // Element images are written again into the target note's images
                                // folder before the element is moved.
                                not.setImage(this, noteModel.getImagesFolder(), not.getImageFile().getPath());
                            }
                            noteModel.addNoteElement(not);
                        }
                        noteModel.setName(note.getName());
                        IProjectManager projectController = MeasuringMasterApp.getProjectManager(this);
                        currentProject.getNoteById(noteIdToBeAttached).setUndoManager(getPlan().getUndoManager());
                        projectController.deleteUnattachedNote(currentProject, currentProject.getNoteById(noteIdToBeAttached));
                        noteModel.getUndoManager().endUndoGrouping();
                        newGeneratedId = noteModel.getIdentifier();
                        isNoteAttachedSuccessfully = true;
                    }
                } else {
                    // Move the todos of the unattached todo into the selected note.
                    if (note != null && noteModel != null) {
                        noteModel.getUndoManager().beginUndoGrouping();
                        for (NoteTodoModel not : note.getTodos()) {
                            noteModel.addTodo(not);
                        }
                        noteModel.setName(note.getName());
                        IProjectManager projectController = MeasuringMasterApp.getProjectManager(this);
                        currentProject.getTodoById(noteIdToBeAttached).setToDoUndoManager(noteModel.getUndoManager());
                        projectController.deleteTodo(currentProject, currentProject.getTodoById(noteIdToBeAttached));
                        noteModel.getUndoManager().endUndoGrouping();
                        newGeneratedId = noteModel.getIdentifier();
                        isNoteAttachedSuccessfully = true;
                    }
                }
            }
        }

        // Text-box notes are edited in a dialog instead of the popover. The dialog tag and the
        // static flag keep a second dialog from opening. When the note already has text, it is
        // passed in for editing.
        if (noteModel != null && noteModel.getNoteType().equals(NoteType.TextBox)) {
            noteModelForTextBox = noteModel;
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("noteDialog");
            popupLayerView.setSelectedNote(null);
            if (prev == null && showNoteDialog) {
                Bundle args = new Bundle();
                TextNoteDialogFragment noteDialog = TextNoteDialogFragment.newInstance(this);
                args.putString("mEmptyIdentifier", noteModel.getIdentifier());
                args.putString("ACTIVITY_NAME", "PICTURE_ACTIVITY");
                if (noteModel.getNoteTextBoxElements() != null && !noteModel.getNoteTextBoxElements().isEmpty() && noteModel.getNoteTextBoxElements().get(0) != null) {
                    args.putString("noteId", noteModel.getIdentifier());
                    args.putString("textBox", noteModel.getNoteTextBoxElements().get(0).getText());
                }
                noteDialog.setArguments(args);
                noteDialog.show(ft, "noteDialog");
                showNoteDialog = false;
            }
        } else {
            // For other notes, pending text is committed and the keyboard hidden before the
            // popover switches to the new note.
            if (popupLayerView != null) {
                saveNoteTextWithoutSpace();
                closeSoftKeyboard();
                popupLayerView.hideNotePopups();
                popupLayerView.setSelectedNote(noteModel);
            }
        }
        if (menuDeleteButton != null) {
            menuDeleteButton.setEnabled(glmPictureDrawView.canDelete());
        }
    }

    /**
     * Removes the note only when the id refers to the note that is currently selected. It records
     * when that note is the one the activity was opened for.
     */
    public void onDeleteNote(String noteId) {
        NoteModel noteModel = getPlan().getNoteById(noteId);
        if (glmPictureDrawView.getSelectedNote() != null) {
            if (noteModel == glmPictureDrawView.getSelectedNote()) {
                deletedNoteId = glmPictureDrawView.getSelectedNote().getIdentifier();
                getPlan().removeNote(glmPictureDrawView.getSelectedNote());
                glmPictureDrawView.deselectNote();
                if (openedNoteId != null && deletedNoteId.equals(openedNoteId)) {
                    isNoteDeletedSuccessfully = true;
                }
            }
        }
    }

    /**
     * Same check as onDeleteNote, but removes the note as an empty text note and refreshes the
     * delete button.
     */
    public void onDeleteEmptyNote(String noteId) {
        NoteModel noteModel = getPlan().getNoteById(noteId);
        if (glmPictureDrawView.getSelectedNote() != null) {
            if (noteModel == glmPictureDrawView.getSelectedNote()) {
                deletedNoteId = glmPictureDrawView.getSelectedNote().getIdentifier();
                getPlan().removeTextNote(glmPictureDrawView.getSelectedNote());
                glmPictureDrawView.deselectNote();
                if (menuDeleteButton != null) {
                    menuDeleteButton.setEnabled(glmPictureDrawView.canDelete());
                }
            }
        }
    }

    /**
     * Blank or whitespace-only text is ignored. Otherwise the first text-box element of the note
     * gets the new text.
     */
    public void onEditNote(String id, String note) {
        if (note != null && note.trim().length() > 0) {
            NoteModel noteModel = getPlan().getNoteById(id);
            if (noteModel != null) {
                if (noteModel.getNoteTextBoxElements() != null && !noteModel.getNoteTextBoxElements().isEmpty() && noteModel.getNoteTextBoxElements().get(0) != null) {
                    noteModel.getNoteTextBoxElements().get(0).setText(note);
                }
            }
        }
        closeSoftKeyboard();
        glmPictureDrawView.invalidate();
    }

    /**
     * Needs the text-box note stored by onSelectedNoteChanged, and the id must match it. The empty
     * note is saved into the plan before its first text element is added with the plan undo
     * manager.
     */
    public void onCreateNote(String id, String note) {
        if (currentPictureModel != null && note != null && note.trim().length() > 0 && noteModelForTextBox.getIdentifier().equals(id)) {
            NoteTextBoxModel noteTextBoxModel = new NoteTextBoxModel(note, currentPictureModel.getUndoManager());
            getPlan().saveEmptyNote(noteModelForTextBox);
            noteModelForTextBox.addNoteTextBoxElement(noteTextBoxModel);
            noteModelForTextBox.setModified(true);
        }
        closeSoftKeyboard();
        glmPictureDrawView.invalidate();
    }

    @Override
    public void onColorChanged(int selectedColor) {
        glmPictureDrawView.invalidate();
    }

    /**
     * Closing the text-box dialog drops the note selection.
     */
    public void onTexNoteDialogDismiss() {
        if (glmPictureDrawView.getSelectedNote() != null) {
            glmPictureDrawView.deselectNote();
        }
    }

    /**
     * While touch input is active, the menus fade to 10% opacity. On tablets an open details panel
     * is also closed.
     */
    @Override
    public void onUserTouchEnable(boolean show) {
        if (DeviceUtils.isTablet(this) && currentPictureModel != null) {
            findViewById(R.id.frame_menu_left).setAlpha(show ? 0.1f : 1f);
            findViewById(R.id.frame_menu_bottom).setAlpha(!show ? 1f : 0.1f);
            if (detailsSlideIn.getVisibility() == View.VISIBLE && show) {
                toggleOverview(true);
            }
        } else {
            findViewById(R.id.picture_bootomLLView).setAlpha(show ? 0.1f : 1f);
            findViewById(R.id.picture_LeftLLView).setAlpha(show ? 0.1f : 1f);
            findViewById(R.id.hintLayoutContainer).setAlpha(!show ? 1f : 0.1f);
        }
    }

    /**
     * Ignored after recreation so the restored tool stays. The draw view states are rebuilt either
     * way.
     */
    @Override
    public void setPlanActionMode(PlanActionMode planActionMode) {
        if (menuHandler != null && !isOrientationChanged) {
            actionMode = planActionMode;
            menuHandler.setActionMode(planActionMode, isOpen);
        }
        glmPictureDrawView.createStates();
    }

    @Override
    public void setActionMode(PlanActionMode planActionMode) {

        if (menuHandler != null) {
            menuHandler.setActionMode(planActionMode, isOpen);
        }
        glmPictureDrawView.createStates();
    }

    @Override
    public void onWallSideSelected(WallSideSelection wallSideSelection) {

    }

    @Override
    public void onMeasureLengthChanged(boolean hasDualMeasureLength) {

    }

    @Override
    public void onDraftVisibilityChanged(float alpha) {

    }

    @Override
    public void onStartNavigatorMove() {

    }

    @Override
    public void onViewSpaceTapRelease() {

    }

    @Override
    public void onDraftActivationChanged(boolean isDraftActivated) {
        // Forwards the change to the shared handler and remembers the new draft state.
        draftActivationChanged(glmPictureDrawView, PlanActionMode.None, actionMode, isDraftActivated);
        this.isDraftActivated = isDraftActivated;
    }

    /**
     * Marks the current project modified and saves it as a picture project.
     */
    private void createProject() {
        IProjectManager projectController = MeasuringMasterApp.getProjectManager(PictureActivity.this);
        getCurrentProject().setModified(true);
        projectController.savePictureProject(currentProject);
    }

    @Override
    public void onImportDraftImage(Uri draftImageUri, float visibility) {

    }

    /**
     * isBackPressed stops onWindowFocusChanged from showing a loading dialog. The flags are
     * cleared before the model is deleted and the activity finishes.
     */
    private void deletePlanAndExit() {
        isBackPressed = true;
        cameraFlag = false;
        planCreatedFlag = false;
        projectController.deletePictureModel(currentProject, currentPictureModel, false);
        finish();
    }

    /**
     * The current display rotation is passed with the path. The result arrives in
     * mSketchCreationReceiver.
     */
    private void createSketch(String picturePath) {
        createPictureSketch(getWindowManager().getDefaultDisplay().getRotation(), currentPictureModel, picturePath);
    }

    /**
     * Opens the exported PDF in a viewer when one can handle it. Otherwise it shows a toast and
     * mails the PDF directly, with the subject "project_picture", such as "Flat_Kitchen". Thermal
     * pictures use their thermal name when it is set.
     */
    private void handleShareFileCreated(Intent intent) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (intent != null) {
            filePath = intent.getStringExtra("PDF_FILE_PATH");
            String planId = intent.getStringExtra("PLAN_ID");
            try {
                if (filePath != null) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setType("application/pdf");
                        // Checks that at least one activity handles PDF viewing before starting
                        // one. On Android N and later the file URI needs read permission granted.
                        if (getPackageManager().queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                            viewIntent.setDataAndType(FileUtils.getFileURI(file), "application/pdf");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            if (planId != null) {
                                mIsIndividualPicture = true;
                            }
                            // Request code 10 brings the user back to onActivityResult, which then
                            // offers the PDF by mail.
                            startActivityForResult(viewIntent, 10);
                        } else {
                            Toast.makeText(PictureActivity.this, R.string.pdf_preview_not_present, Toast.LENGTH_LONG).show();
                            String thermalName;
                            if (currentPictureModel.isThermalPicture() && currentPictureModel.getThermalName() != null && !currentPictureModel.getThermalName().isEmpty()) {
                                thermalName = currentPictureModel.getThermalName();
                            } else {
                                thermalName = currentPictureModel.getName();
                            }
                            if (planId != null) {
                                exportPdfViaMail(filePath, currentProject.getName() + "_" + thermalName);
                            } else {
                                exportPdfViaMail(filePath, currentProject.getName() + "_" + thermalName);
                            }
                        }
                    }
                } else {
                    Toast.makeText(PictureActivity.this, R.string.pdf_create_error, Toast.LENGTH_SHORT).show();
                }
                // Restore the language that was replaced for the PDF export.
                if (savedLanguageKey != null) {
                    appSettings.setLanguageKey(savedLanguageKey);
                    savedLanguageKey = null;
                }
                // Removes the sticky broadcast so the same PDF result is not delivered again.
                removeStickyBroadcast(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("AbstractBaseActivity", "ActivityNotFoundException ", e);
            } catch (SecurityException e) {
                Log.e("AbstractBaseActivity", "SecurityException: ", e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result, whatever its request code, ends the camera state.
        cameraFlag = false;
        cameraOpen = false;
        if (requestCode == PICTURE_IMPORT_REQUEST && resultCode == RESULT_OK) {
            boolean isCamera;
            // Tells camera from gallery results. No data, a null action without a data URI, the
            // capture action or "inline-data" all mean camera. Anything else is a gallery pick
            // copied to "plan.jpeg".
            if (data != null) {
                String action = data.getAction();
                if (action == null) {
                    isCamera = data.getData() == null;
                } else {
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (!isCamera)
                        isCamera = action.equals("inline-data");
                }
            } else {
                isCamera = true;
            }

            if (isCamera) {
                if (mImageFile == null) {
                    File fileDir = new File(FileUtils.getDataDir().toString());
                    if (!fileDir.exists()) {
                        fileDir.mkdir();
                    }
                    mImageFile = new File(fileDir, "plan.jpeg");
                }
            } else {
                mImageFile = FileUtils.chooseImageFromGallery(this, data, "plan.jpeg");
            }
            // With a usable file, the original is saved, the sketch is started and the capture
            // rotation is stored. Otherwise the import fails and the new picture is deleted.
            if (mImageFile != null && mImageFile.toString() != null && mImageFile.toString().length() > 0) {
                selectedPicturePath = mImageFile.toString();
                saveOriginalPictureOnImport(mImageFile, projectController, currentPictureModel, currentPictureModel.getIdentifier(), currentProject);
                createSketch(mImageFile.toString());
                saveCapturedImageRotation(mImageFile.toString(), currentPictureModel);
            } else {
                showPictureImportErrorToast();
                deletePlanAndExit();
            }
        } else if (requestCode == 10 && resultCode == Activity.RESULT_CANCELED) {
            if (filePath == null || currentPictureModel == null) {
                Toast.makeText(PictureActivity.this, getString(R.string.pdf_create_error) + "ActivityResult", Toast.LENGTH_SHORT).show();
            } else {
                String thermalName = currentPictureModel.isThermalPicture() && currentPictureModel.getThermalName() != null && !currentPictureModel.getThermalName().isEmpty() ? currentPictureModel.getThermalName() : currentPictureModel.getName();
                if (mIsIndividualPicture) {
                    exportPdfViaMail(filePath, currentProject.getName() + "_" + thermalName);
                    mIsIndividualPicture = false;
                } else {
                    exportPdfViaMail(filePath, currentProject.getName() + "_" + thermalName);
                }
            }
        } else if (requestCode == 300) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("PictureActivity", "Returned from OAuth2ProcoreActivity - Activity.RESULT_OK");
                selectProcoreTargetFolder();
            }
            if (resultCode == RESULT_CANCELED) {
                Log.d("PictureActivity", "Returned from OAuth2ProcoreActivity - Activity.RESULT_CANCELED");
            }

        } else if (requestCode == 301) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("PictureActivity", "Returned from ProcoreTargetFolderActivity - Activity.RESULT_OK");
                try {
                    targetFolder.put("companyId", data.getStringExtra("companyId"));
                    targetFolder.put("companyName", data.getStringExtra("companyName"));
                    targetFolder.put("projectId", data.getStringExtra("projectId"));
                    targetFolder.put("projectName", data.getStringExtra("projectName"));
                    targetFolder.put("folderId", data.getStringExtra("folderId"));
                    targetFolder.put("folderName", data.getStringExtra("folderName"));
                    onExportPlan();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("AbstractBaseActivity", "onActivityResult: ", e);
                }
            }
            if (resultCode == RESULT_CANCELED) {
                Log.d("PictureActivity", "Returned from ProcoreTargetFolderActivity - Activity.RESULT_CANCELED");
            }
        }


        // Any cancelled result while the picture still has no image deletes it, for example when
        // the user backs out of the camera on a new picture.
        if (resultCode == RESULT_CANCELED) {
            if (currentPictureModel != null) {
                if (currentPictureModel.getPathToPicture() == null) {
                    deletePlanAndExit();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    static PictureModel getPlan() {
        return currentPictureModel;
    }

    public void setCurrentPlan(PictureModel pictureModel) {
        currentPictureModel = pictureModel;
    }

    private void showPictureImportErrorToast() {
        Toast.makeText(PictureActivity.this, R.string.import_picture_problem, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Centres the draw view in its container and stores the matching content offset. For example,
     * container width 1000 and view width 1200 give (1000 - 1200) / -2 = 100 as translation and
     * -100 as offset.
     */
    private void showDetailsFragment() {
        float plansValueX = getContainerWidth();
        float plansValueY = getContainerHeight();
        float valueX = glmPictureDrawView.getWidth();
        float valueY = glmPictureDrawView.getHeight();

        float centerValueX = (plansValueX - valueX) / -2;
        float centerValueY = (plansValueY - valueY) / -2;

        glmPictureDrawView.setTranslation(getPlan().getZoomScale(), centerValueX, centerValueY);
        if (getPlan() != null) {
            getPlan().getContentOffset().set(-centerValueX, -centerValueY);
        }
        // If no tool is active after 500 ms, the menus are set to None. Tablets also open the
        // details panel for editing.
        if (actionMode == PlanActionMode.None) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DeviceUtils.isTablet(PictureActivity.this)) {
                        glmPictureDetailsFragment.setEditMode(true);
                        menuHandler.setActionMode(PlanActionMode.None, true);
                    } else {
                        menuHandler.setActionMode(PlanActionMode.None, true);
                    }
                }
            }, 500);
        }
    }

    /**
     * Called through the undo-group notification. It uses the same rule as onResume: while the
     * note popover is visible, undo and redo follow the note undo manager.
     */
    @Override
    public void didChangeUndoStack() {
        if (currentPictureModel == null)
            return;

        UndoManager undoManager = currentPictureModel.getUndoManager();
        UndoManager mNoteundoManager = currentPictureModel.getNoteUndoManager();
        menuUndoButton.setEnabled((popupLayerView.getNotePopover()).isVisible() ? mNoteundoManager.canUndo() : undoManager.canUndo());
        menuRedoButton.setEnabled((popupLayerView.getNotePopover()).isVisible() ? mNoteundoManager.canRedo() : undoManager.canRedo());
        menuDeleteButton.setEnabled(glmPictureDrawView.canDelete());
        glmPictureDrawView.invalidate();
    }

    /**
     * Deletes only the first selected object, in this order: line, rectangle, circle marker,
     * angle, highlighter, note. Measured shape kinds also drop their measurement references, which
     * highlighters do not have.
     */
    private void onDelete(View view) {
        if (glmPictureDrawView.getSelectedWallLine() != null) {
            currentPictureModel.removeWallLine(glmPictureDrawView.getSelectedWallLine());
            if (measurementMgr != null) {
                measurementMgr.deleteObjectReference(currentProject.getIdentifier(), glmPictureDrawView.getSelectedWallLine().getIdentifier(), false);
            }
            glmPictureDrawView.deselectObjectModels();
        } else if (glmPictureDrawView.getSelectedWallRect() != null) {
            currentPictureModel.removeWallRect(glmPictureDrawView.getSelectedWallRect());
            if (measurementMgr != null) {
                measurementMgr.deleteObjectReference(currentProject.getIdentifier(), glmPictureDrawView.getSelectedWallRect().getIdentifier(), false);
            }
            glmPictureDrawView.deselectObjectModels();
        } else if (glmPictureDrawView.getSelectedCircleRectModel() != null) {
            currentPictureModel.removeCircleMarker(glmPictureDrawView.getSelectedCircleRectModel());
            if (measurementMgr != null) {
                measurementMgr.deleteObjectReference(currentProject.getIdentifier(), glmPictureDrawView.getSelectedCircleRectModel().getIdentifier(), false);
            }
            glmPictureDrawView.deselectObjectModels();
        } else if (glmPictureDrawView.getSelectedAngleModel() != null) {
            currentPictureModel.removeWallAngle(glmPictureDrawView.getSelectedAngleModel());
            if (measurementMgr != null) {
                measurementMgr.deleteObjectReference(currentProject.getIdentifier(), glmPictureDrawView.getSelectedAngleModel().getIdentifier(), false);
            }
            glmPictureDrawView.deselectObjectModels();
        } else if (glmPictureDrawView.getSelectedHighlighter() != null) {
            currentPictureModel.removeHighlighter(glmPictureDrawView.getSelectedHighlighter());
            glmPictureDrawView.deselectObjectModels();
        } else if (glmPictureDrawView.getSelectedNote() != null) {
            deletedNoteId = glmPictureDrawView.getSelectedNote().getIdentifier();
            currentPictureModel.removeNote(glmPictureDrawView.getSelectedNote());
            glmPictureDrawView.deselectNote();
            if (openedNoteId != null) {
                if (deletedNoteId.equals(openedNoteId)) {
                    isNoteDeletedSuccessfully = true;
                }
            }
        }
    }

    private void onUndo() {
        if (currentPictureModel == null)
            return;
        UndoManager undoManager = currentPictureModel.getUndoManager();
        UndoManager mNoteundoManager = currentPictureModel.getNoteUndoManager();
        // Note history takes priority whenever it can undo, whatever the popover shows. Pending
        // text is committed first so it can be undone too.
        if (mNoteundoManager != null && mNoteundoManager.canUndo()) {
            saveNoteTextWithoutSpace();
            mNoteundoManager.undo();
            popupLayerView.getNotePopover().getNoteAdapter().notifyDataSetChanged();
            if (popupLayerView.getNotePopover().getSelectedNote() != null) {
                if (popupLayerView.getNotePopover().getSelectedNote().getNoteType() == NoteType.Todos) {
                    popupLayerView.getNotePopover().refreshToDoPopOver();
                }
            }
        } else if (undoManager.canUndo()) {
            // Deselecting first means no selection is left on an object the undo removes. Wall
            // corners are recomputed afterwards.
            glmPictureDrawView.deselectObjectModels();
            glmPictureDrawView.deselectNote();
            undoManager.undo();
            currentPictureModel.invalidateAllWallCorners();
            glmPictureDrawView.invalidate();
        }
        menuUndoButton.setEnabled(popupLayerView.getNotePopover().isVisible() ? mNoteundoManager.canUndo() : undoManager.canUndo());
        menuRedoButton.setEnabled(popupLayerView.getNotePopover().isVisible() ? mNoteundoManager.canRedo() : undoManager.canRedo());
        menuDeleteButton.setEnabled(glmPictureDrawView.canDelete());

    }

    private void onRedo() {
        if (currentPictureModel == null)
            return;

        UndoManager undoManager = currentPictureModel.getUndoManager();
        UndoManager mNoteundoManager = currentPictureModel.getNoteUndoManager();
        // Same priority as onUndo. Redo has no pending text to commit.
        if (mNoteundoManager != null && mNoteundoManager.canRedo()) {
            mNoteundoManager.redo();
            popupLayerView.getNotePopover().getNoteAdapter().notifyDataSetChanged();
            if (popupLayerView.getNotePopover().getSelectedNote() != null) {
                if (popupLayerView.getNotePopover().getSelectedNote().getNoteType() == NoteType.Todos) {
                    popupLayerView.getNotePopover().refreshToDoPopOver();
                }
            }
        } else if (undoManager.canRedo()) {
            glmPictureDrawView.deselectObjectModels();
            glmPictureDrawView.deselectNote();
            undoManager.redo();
            currentPictureModel.invalidateAllWallCorners();
            glmPictureDrawView.invalidate();
        }
        menuUndoButton.setEnabled(popupLayerView.getNotePopover().isVisible() ? mNoteundoManager.canUndo() : undoManager.canUndo());
        menuRedoButton.setEnabled(popupLayerView.getNotePopover().isVisible() ? mNoteundoManager.canRedo() : undoManager.canRedo());
        menuDeleteButton.setEnabled(glmPictureDrawView.canDelete());
        if (glmPictureDrawView != null) {
            glmPictureDrawView.invalidate();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Retaking the photo starts capture again and closes the details panel.
            case R.id.btn_retake_photo:
                createPlanImage();
                onShowOverview(false, true);
                break;
            case R.id.btn_save:
                // After saving details, the title is refreshed using the thermal name fallback.
                if (!currentPictureModel.isThermalPicture()) {
                    setNavTitle(currentPictureModel.getName());
                } else {
                    setNavTitle(currentPictureModel.getThermalName() == null || currentPictureModel.getThermalName().isEmpty() ? currentPictureModel.getName() : currentPictureModel.getThermalName());
                }
                onShowOverview(false, true);
                glmPictureDetailsFragment.setEditMode(false);
                break;
            case R.id.menu_undo:
                onUndo();
                break;
            case R.id.menu_redo:
                onRedo();
                break;
            case R.id.menu_delete:
                // Closes the details panel before deleting the selected object.
                onShowOverview(false, true);
                onDelete(view);
                break;
            default:
                break;
        }
    }

    @Override
    protected void actionBarClick(View view) {
        // Action bar buttons share the same undo, redo and delete handling as onClick.
        switch (view.getId()) {
            case R.id.menu_undo:
                onUndo();
                break;
            case R.id.menu_redo:
                onRedo();
                break;
            case R.id.menu_delete:
                onShowOverview(false, true);
                onDelete(view);
                break;
            default:
                break;
        }
        super.actionBarClick(view);
    }


    /**
     * While a note is selected, the buttons follow the note undo manager. noteChanged becomes true
     * whenever that manager has any history.
     */
    @Override
    public void onNoteTextChanged() {
        if (currentPictureModel != null) {
            if(menuUndoButton!=null&&menuRedoButton!= null){
            if (glmPictureDrawView.getSelectedNote() != null) {
                UndoManager undoManager = currentPictureModel.getNoteUndoManager();
                menuUndoButton.setEnabled(undoManager.canUndo());
                menuRedoButton.setEnabled(undoManager.canRedo());
                noteChanged = undoManager.canUndo() || undoManager.canRedo();
            }
            }
        }
    }

    @Override
    public void onNotePopupShowOrHide(UndoManager mynoteUndoManager) {
        // Sets the buttons from the undo manager of the note whose popover was shown or hidden.
        if (menuUndoButton != null && menuRedoButton != null) {
            menuUndoButton.setEnabled(mynoteUndoManager.canUndo());
            menuRedoButton.setEnabled(mynoteUndoManager.canRedo());
        }
    }

    @Override
    public void didReceiveGISMeasurement(ThermoMeasurement measurement) {

    }

    @Override
    public void didReceiveGLMMeasurement(final DistanceMeasurement measurement, boolean isWDistChanged) {
        // Measurements are applied on the UI thread because they change views. The base class also
        // gets the result.
        if (measurement != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onMeasurement(measurement);
                }
            });
            super.onMeasurementResult(measurement);
        }

    }


    /**
     * Applies a device result to the selected shape by result type. It shows an error toast when
     * the type does not fit the selection, then repositions, saves and redraws.
     */
    private void onMeasurement(DistanceMeasurement measurement) {

        if (measurement.getResultType() == 1 || measurement.getResultType() == 7 || measurement.getResultType() == 8 || measurement.getResultType() == 9 || measurement.getResultType() == 6 || measurement.getResultType() == 14) {
            // Length results arrive in meters and are stored in millimeters.
            float len1 = measurement.getResultValue().floatValue() * 1000.0f;
            if (glmPictureDrawView.getSelectedWallLine() != null) {
                // The popup selection is cleared and set again around the update, so the popup
                // reads the new values.
                popupLayerView.setSelectedWallLine(null, false);
                glmPictureDrawView.getSelectedWallLine().setMeasureLength1(len1, measurement);
                glmPictureDrawView.getSelectedWallLine().setMeasurementType(measurement.getResultType());
                popupLayerView.setSelectedWallLine(glmPictureDrawView.getSelectedWallLine(), false);
                popupLayerView.setMeasureValue(len1);
                popupLayerView.invalidate();
            } else if (glmPictureDrawView.getSelectedAngleModel() != null) {
                popupLayerView.setSelectedWallAngle(null, false);
                // For angle shapes, the touched side picks which length gets the value, first or
                // second. Any other side shows an error.
                if (glmPictureDrawView.getSelectedAngleModel().getSideSelection() == AngleTypeSelection.STATE_TOUCH_LINE_ONE_TWO) {
                    glmPictureDrawView.getSelectedAngleModel().setMeasureLength1(len1, measurement);
                } else if (glmPictureDrawView.getSelectedAngleModel().getSideSelection() == AngleTypeSelection.STATE_TOUCH_LINE_TWO_THREE) {
                    glmPictureDrawView.getSelectedAngleModel().setMeasureLength2(len1, measurement);
                } else {
                    showMeasurementInvalidErrorToast(false);
                }
                popupLayerView.setSelectedWallAngle(glmPictureDrawView.getSelectedAngleModel(), false);
            } else {
                showMeasurementInvalidErrorToast(false);
            }
        } else if (measurement.getResultType() == 2 || measurement.getResultType() == 10 || measurement.getResultType() == 3) {
            if (glmPictureDrawView.getSelectedWallRect() != null) {
                WallRectModel tempWallRect;
                // Types 2 and 10 are multiplied by 1,000,000, and any other area type by
                // 1,000,000,000. For example, 2.5 becomes 2,500,000 or 2,500,000,000. The
                // rectangle stores the result as a non-manual entry.
                float area = (measurement.getResultType() != 2 && measurement.getResultType() != 10 ? measurement.getResultValue().floatValue() * 1000.0f : measurement.getResultValue().floatValue()) * 1000.0f * 1000.0f;
                DistanceMeasurement distanceMeasurement = new DistanceMeasurement();
                distanceMeasurement.setResultValue(area);
                distanceMeasurement.setResultType(measurement.getResultType());
                distanceMeasurement.setResultManual(false);
                popupLayerView.setSelectedWallRect(null, false);
                tempWallRect = glmPictureDrawView.getSelectedWallRect();
                tempWallRect.setResultMeasurement(distanceMeasurement, measurement, area, false);
                glmPictureDrawView.getSelectedWallRect().setMeasureLength1(area);
                glmPictureDrawView.getSelectedWallRect().setMeasurementType(measurement.getResultType());
                glmPictureDrawView.getSelectedWallRect().setIsManualEntry(false);
                popupLayerView.setSelectedWallRect(glmPictureDrawView.getSelectedWallRect(), false);
                popupLayerView.setMeasureValue(area);
            } else {
                showMeasurementInvalidErrorToast(false);
            }
        } else if (measurement.getResultType() == 4) {
            if (glmPictureDrawView.getSelectedAngleModel() != null) {
                // An angle value is accepted only when one of the three angle points is selected.
                if (glmPictureDrawView.getSelectedAngleModel().getSideSelection() == AngleTypeSelection.Point1 || glmPictureDrawView.getSelectedAngleModel().getSideSelection() == AngleTypeSelection.Point2 || glmPictureDrawView.getSelectedAngleModel().getSideSelection() == AngleTypeSelection.Point3) {
                    float angle = measurement.getResultValue().floatValue();
                    popupLayerView.setSelectedWallAngle(null, false);
                    glmPictureDrawView.getSelectedAngleModel().setMeasureAngle(angle, measurement);
                    popupLayerView.setSelectedWallAngle(glmPictureDrawView.getSelectedAngleModel(), false);
                    popupLayerView.setMeasureValue(angle);
                } else {
                    showMeasurementInvalidErrorToast(false);
                }
            } else {
                showMeasurementInvalidErrorToast(false);
            }
        } else if (measurement.getResultType() == 22) {
            // Type 22 only shows the inclination hint while an angle is selected.
            if (glmPictureDrawView.getSelectedAngleModel() != null) {
                showMeasurementInvalidErrorToast(true);
            }
        }
        if (glmPictureDrawView.getSelectedWallLine() != null || glmPictureDrawView.getSelectedAngleModel() != null || glmPictureDrawView.getSelectedWallRect() != null) {
            repositionShape(glmPictureDrawView.getSelectedWallLine(), glmPictureDrawView.getSelectedWallRect(), glmPictureDrawView.getSelectedAngleModel(), glmPictureDrawView.getSelectedHighlighter());
        }
        savePlan();
        glmPictureDrawView.invalidate();
    }

    /**
     * Shows the error only when a shape is selected, so results that arrive with nothing selected
     * stay silent.
     */
    private void showMeasurementInvalidErrorToast(boolean isInclination) {
        if (glmPictureDrawView != null && glmPictureDrawView.isShapeSelected()) {
            if (isInclination) {
                Toast.makeText(PictureActivity.this, R.string.please_turn_glm_for_inclination, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PictureActivity.this, R.string.invalid_measurement_assignment, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSelectedWallAngelChanged(WallDrawAngleModel wallAngleModel) {
        // Selecting an angle deselects markers, lines, rectangles and highlighters, then refocuses
        // the view on the angle.
        if (wallAngleModel != null) {
            glmPictureDrawView.deselectCirlceMarker();
            glmPictureDrawView.deselectWallLines();
            glmPictureDrawView.deselectWallRect();
            glmPictureDrawView.deselectHighlighters();
        }
        if (popupLayerView != null) {
            popupLayerView.setSelectedWallAngle(wallAngleModel, false);
            repositionShape(null, null, wallAngleModel, null);
            if (menuDeleteButton != null) {
                menuDeleteButton.setEnabled(glmPictureDrawView.canDelete());
            }
        }
    }

    /**
     * Phones in portrait only. With a popover open, it zooms and pans so the selected shape is
     * centred in the area above the popover. Once nothing is selected, it restores the zoom and
     * offset saved before the popup opened.
     */
    private void repositionShape(WallLineModel wallLineModel, WallRectModel wallRectModel, WallDrawAngleModel wallDrawAngleModel, HighlighterModel highlighterModel) {

        if (!DeviceUtils.isLandscape(this) && !DeviceUtils.isTablet(this)) {
            float newZoomScale = 0;
            boolean findNewPlacement = false;
            CGPoint highlightPoint = null;
            newZoomScale = currentPictureModel.getZoomScale();
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            if (popupLayerView != null && popupLayerView.getSelectedPopover() != null && popupLayerView.getSelectedPopover().isVisible()) {
                currentPictureModel.setScreenScaleOld(currentPictureModel.getZoomScale());
                glmPictureDrawView.setTranslationDxOld(glmPictureDrawView.getTranslationDx());
                glmPictureDrawView.setTranslationDyOld(glmPictureDrawView.getTranslationDy());

                // Half of the screen height minus the action bar and the popover height. For
                // example, (1920 - 112 - 800) / 2 = 504.
                float popOverHeight = size.y - getResources().getDimension(R.dimen.action_bar_height) - (popupLayerView.getSelectedPopover() == null ? 0 : popupLayerView.getSelectedPopover().getViewHeight());
                popOverHeight = popOverHeight / 2; //This will be centre of popover
                if (wallLineModel != null && wallLineModel.isSelected()) {
                    CGPoint startPoint = wallLineModel.getStartPoint().getPosition();
                    CGPoint endPoint = wallLineModel.getEndPoint().getPosition();
                    double len = Screen.getDistance(startPoint, endPoint);
                    // Each shape kind gives its own size to scaleTheShape: line length,
                    // highlighter height, longest rectangle side or longest angle arm. Its
                    // midpoint becomes the centre to show.
                    newZoomScale = scaleTheShape(popOverHeight, currentPictureModel.getZoomScale(), len, glmPictureDrawView, currentPictureModel.getZoomScale());
                    highlightPoint = Screen.getLineMidpoint(startPoint, endPoint);
                    findNewPlacement = true;

                } else if (highlighterModel != null && highlighterModel.isSelected()) {
                    newZoomScale = scaleTheShape(popOverHeight, newZoomScale, highlighterModel.getHighlighterBounds().height(), glmPictureDrawView, currentPictureModel.getZoomScale());
                    highlightPoint = Screen.getHighlighterMidPoint(highlighterModel);
                    findNewPlacement = true;

                } else if (wallRectModel != null && wallRectModel.isSelected()) {
                    double l1 = MathUtils.DistanceBetweenPoints(wallRectModel.getPoint1().getPosition(), wallRectModel.getPoint2().getPosition());
                    double l2 = MathUtils.DistanceBetweenPoints(wallRectModel.getPoint2().getPosition(), wallRectModel.getPoint3().getPosition());
                    double l3 = MathUtils.DistanceBetweenPoints(wallRectModel.getPoint3().getPosition(), wallRectModel.getPoint4().getPosition());
                    double l4 = MathUtils.DistanceBetweenPoints(wallRectModel.getPoint4().getPosition(), wallRectModel.getPoint1().getPosition());
                    double maxLen = Math.max(Math.max(Math.max(l1, l2), l3), l4);
                    newZoomScale = scaleTheShape(popOverHeight, newZoomScale, maxLen, glmPictureDrawView, currentPictureModel.getZoomScale());
                    highlightPoint = Screen.getRectangleMidPoint(wallRectModel.getPoint1(), wallRectModel.getPoint2(), wallRectModel.getPoint3(), wallRectModel.getPoint4());
                    findNewPlacement = true;

                } else if (wallDrawAngleModel != null && wallDrawAngleModel.isSelected()) {
                    double l1 = MathUtils.DistanceBetweenPoints(wallDrawAngleModel.getPoint1().getPosition(), wallDrawAngleModel.getPoint2().getPosition());
                    double l2 = MathUtils.DistanceBetweenPoints(wallDrawAngleModel.getPoint2().getPosition(), wallDrawAngleModel.getPoint3().getPosition());
                    double maxLen = Math.max(l1, l2);
                    newZoomScale = scaleTheShape(popOverHeight, newZoomScale, maxLen, glmPictureDrawView, currentPictureModel.getZoomScale());
                    highlightPoint = Screen.getAngleMidPoint(wallDrawAngleModel.getPoint1(), wallDrawAngleModel.getPoint2(), wallDrawAngleModel.getPoint3());
                    findNewPlacement = true;
                }
            } else {
                // With no shape passed and a popup still marked open, the old zoom and translation
                // come back and the flag is cleared.
                if (wallLineModel == null && wallRectModel == null && wallDrawAngleModel == null && highlighterModel == null) {
                    if (currentPictureModel.isPopUpOpen()) {
                        glmPictureDrawView.setMaxHeightOffset(0);
                        glmPictureDrawView.setTranslation(currentPictureModel.getScreenScaleOld(), glmPictureDrawView.getTranslationDxOld(), glmPictureDrawView.getTranslationDyOld());
                        setDraftViewTranslation(currentPictureModel.getScreenScaleOld(), glmPictureDrawView.getTranslationDxOld(), glmPictureDrawView.getTranslationDyOld());
                        currentPictureModel.setPopUpOpen(false);
                    }
                }
            }
            // The point is mapped through the screen matrix, then shifted so it lands at the
            // centre. For example, width 1080, x 300 and scale 2 give 540 - 600 = -60. y 200 at
            // scale 2 gives 504 - 400 = 104.
            if (findNewPlacement && highlightPoint != null) {
                currentPictureModel.setPopUpOpen(true);
                if (popupLayerView != null && popupLayerView.getSelectedPopover() != null) {
                    glmPictureDrawView.setMaxHeightOffset(popupLayerView.getSelectedPopover().getViewHeight());
                }
                float points[] = new float[]{highlightPoint.x, highlightPoint.y};
                glmPictureDrawView.getScreenMatrix().mapPoints(points);
                float newOffsetX = size.x / 2.0f - (points[0] * newZoomScale);
                float popOverheight = (size.y - getResources().getDimension(R.dimen.action_bar_height) - (popupLayerView.getSelectedPopover() == null ? 0 : popupLayerView.getSelectedPopover().getViewHeight()));
                float newOffsetY = (popOverheight / 2.0f) - (points[1] * newZoomScale);
                glmPictureDrawView.setTranslation(newZoomScale, newOffsetX, newOffsetY);
                setDraftViewTranslation(newZoomScale, newOffsetX, newOffsetY);
                glmPictureDrawView.invalidate();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves state only when a picture is loaded.
        if (currentPictureModel != null) {
            bundle.putBoolean("isAlertDialogOpen", isAlertDialogOpen);
            bundle.putBoolean("OPTIONS_ALERT_OPEN", isOptionsAlertDialogOpen);
            bundle.putBoolean("camera_open", cameraOpen);
            bundle.putBoolean("IS_SEND_COMMAND", glmPictureDrawView.getIsSendCommand());
            bundle.putInt("MEASUREMENT_TYPE", glmPictureDrawView.getPreviousMeasurementMode());
            // Reads the current tool state from the menu handler so onCreate can highlight the
            // same icon and tool again.
            selectedToolId = menuHandler.getHighlightedMenu();
            activeIcon = menuHandler.getHighlightedMenu();
            activeTool = menuHandler.getHighlightedTool(activeIcon);
            tool = menuHandler.getIntValueForActionMode(menuHandler.getPlanActionMode());
            isToolbarOpen = menuHandler.getToolBarOpen();
            saveNoteTextWithoutSpace();
            bundle.putInt("SELECTED_ID", selectedToolId);
            bundle.putInt("ACTIVE_ICON", activeIcon);
            bundle.putInt("ACTIVE_TOOL", activeTool);
            bundle.putInt("TOOL", tool);
            bundle.putBoolean("TOOLBAR_OPEN", isToolbarOpen);
            // The content offset is zeroed before saving.
            currentPictureModel.getContentOffset().x = 0;
            currentPictureModel.getContentOffset().y = 0;
            if (glmPictureDrawView.getSelectedNote() != null) {
                bundle.putString("NOTE_POP_UP_OPEN", glmPictureDrawView.getSelectedNote().getIdentifier());
            }
            // Stores the import path only while an import is pending, so the new instance does not
            // start capture.
            if (selectedPicturePath != null && mImageFile != null && mImageFile.toString() != null) {
                selectedPicturePath = mImageFile.toString();
                bundle.putString("PICTURE_PATH", selectedPicturePath);
            }
            // This instance clears its own flag, so its onDestroy still saves, while the bundle
            // tells the new instance it was recreated.
            if (!cameraFlag) {
                isOrientationChanged = false;
                bundle.putBoolean("ORIENTATION_CHANGE", true);
            }
            if (DeviceUtils.isTablet(this)) {
                bundle.putBoolean("DETAILS_FRAGMENT_IS_OPEN", (detailsSlideIn.getVisibility() == View.VISIBLE));
                bundle.putBoolean("DETAILS_FRAGMENT", glmPictureDetailsFragment.getDetailsMode());
                bundle.putString("PLAN_NAME", glmPictureDetailsFragment.getPlanName());
                if (!cameraFlag)
                    bundle.putBoolean("DETAILS_FRAGMENT", glmPictureDetailsFragment.getDetailsMode());
                // On tablets, the name typed in the details panel is copied into the model, so an
                // unsaved rename survives recreation.
                currentPictureModel.setName(glmPictureDetailsFragment.getEditText(R.id.plan_name_edit_text));
            }
            bundle.putInt("SELECTED_MENU_ITEM_POSITION", popupLayerView.getMenuItemPosition());
            // Shapes that still exist in the model are deselected, so the recreated instance
            // starts without a shape selection.
            if (glmPictureDrawView.getSelectedWallLine() != null && currentPictureModel.getWallLineById(glmPictureDrawView.getSelectedWallLine().getIdentifier()) != null) {
                glmPictureDrawView.deselectWallLines();
            }
            if (glmPictureDrawView.getSelectedHighlighter() != null && currentPictureModel.getHighlighterById(glmPictureDrawView.getSelectedHighlighter().getIdentifier()) != null) {
                glmPictureDrawView.deselectHighlighters();
            }
            if (glmPictureDrawView.getSelectedWallRect() != null && currentPictureModel.getWallRectById(glmPictureDrawView.getSelectedWallRect().getIdentifier()) != null) {
                glmPictureDrawView.deselectWallRect();
            }
            if (glmPictureDrawView.getSelectedCircleRectModel() != null && currentPictureModel.getCircleMarkerById(glmPictureDrawView.getSelectedCircleRectModel().getIdentifier()) != null) {
                glmPictureDrawView.deselectCirlceMarker();
            }
            if (glmPictureDrawView.getSelectedAngleModel() != null && currentPictureModel.getWallAngleById(glmPictureDrawView.getSelectedAngleModel().getIdentifier()) != null) {
                glmPictureDrawView.deselectWallAngle();
            }
            bundle.putBoolean("PDF_ALERT_OPEN", isPDFDialogOpen);
            if (exportPDFChooserDialog != null) {
                if (exportPDFChooserDialog.isVisible()) {
                    exportPDFChooserDialog.store();
                }
            }
            bundle.putBoolean("KEY_NOTE_ATTACHED_SUCCESS", isNoteAttachedSuccessfully);
            bundle.putBoolean("KEY_NOTE_MODIFIED", noteChanged);
        }
    }

    /**
     * Tablet only. It shows the PDF export dialog with this activity as exporter and dismiss
     * listener.
     */
    private void initializePDFExportDialog() {
        if (DeviceUtils.isTablet(getApplicationContext())) {
            exportPDFChooserDialog = ExportDialogFragment.newInstance(this, getString(R.string.plan_export));
            if (exportPDFChooserDialog.getDialog() != null)
                DeviceUtils.updateSystemUiVisibility(exportPDFChooserDialog.getDialog().getWindow().getDecorView());
            exportPDFChooserDialog.setPdfExporter(this);
            exportPDFChooserDialog.setPdfListner(this);
            exportPDFChooserDialog.show(getFragmentManager(), ExportDialogFragment.class.getName());
            isPDFDialogOpen = true;
        }
    }

    /**
     * These exporter hooks return false. PDF creation goes through exportPdf(ExportSettings)
     * instead.
     */
    @Override
    public boolean renderPdf(IPdfRenderer renderer, ExportSettings exportSettings) {
        return false;
    }

    @Override
    public boolean renderPdfMaterial(IPdfRenderer renderer, ExportSettings exportSettings, ArrayList<String> arrayList, ArrayList<String> arrayList1, ArrayList<String> arrayList2, boolean flag) {
        return false;
    }

    @Override
    public boolean sendPdf(Activity activity, IPdfRenderer pdfDocument) {
        return false;
    }

    /**
     * Maps a tool menu id to its help text. Unknown ids fall back to the select help.
     */
    private String returnCorrespondingHelpText(int id) {
        switch (id) {
            case R.id.menu_create:
                return getResources().getString(R.string.select_draw_line);
            case R.id.menu_select:
                return getResources().getString(R.string.help_thermo_select);
            case R.id.menu_rectangle:
                return getResources().getString(R.string.select_draw_rectangle);
            case R.id.menu_create_rectangle:
                return getResources().getString(R.string.select_draw_rectangle);
            case R.id.menu_highlighter:
                return getResources().getString(R.string.select_draw_highlighter);
            case R.id.menu_angle:
                return getResources().getString(R.string.select_draw_angle);
            case R.id.menu_text:
                return getResources().getString(R.string.help_thermo_textlabel);
            case R.id.menu_emissivity:
                return getResources().getString(R.string.help_emissivity);
            case R.id.menu_feedback_note:
                return getResources().getString(R.string.help_thermo_notes);
            case R.id.menu_create_marker:
                return getResources().getString(R.string.select_draw_marker);
            case R.id.menu_create_line:
                return getResources().getString(R.string.select_draw_line);
            case R.id.menu_feedback_todo:
                return getResources().getString(R.string.help_thermo_todo);
            case R.id.menu_create_circle:
                return getResources().getString(R.string.select_draw_circle);
            case R.id.menu_feedback:
                return getResources().getString(R.string.help_add_note);
            default:
                return getResources().getString(R.string.help_thermo_select);
        }
    }

    /**
     * Returns the launching intent with the merged note id and picture id as RESULT_OK.
     */
    private void setResultForIntent() {
        Intent returnIntent = getIntent();
        returnIntent.putExtra("EXTRA_KEY_NOTE_ID", newGeneratedId);
        returnIntent.putExtra("EXTRA_KEY_ATTACHED_ID", currentPictureModel.getIdentifier());
        setResult(RESULT_OK, returnIntent);
    }

    private void setResultForIntentDeleted() {
        Intent returnIntent = getIntent();
        // Result code 1 is distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
        // tell that the note no longer exists.
        setResult(1, returnIntent);
    }

    /**
     * Starts PDF creation in a background service. The result arrives in mReceiverPDF, which
     * releases the dialog and the orientation lock set here.
     */
    @Override
    public void exportPdf(ExportSettings exportSettings) {
        progress = ProgressDialog.show(PictureActivity.this, "",
                getString(R.string.exporting_to_pdf), true);
        DeviceUtils.updateSystemUiVisibility(progress.getWindow().getDecorView());
        Configuration configuration = new Configuration();
        // For the listed locales, the export switches to English and the default language key. The
        // previous key goes into savedLanguageKey and is restored once the PDF arrives.
        if (appSettings.getLocale().toString().equals(getResources().getString(R.string.lang_thai_export)) || appSettings.getLocale().toString().equals(getResources().getString(R.string.lang_arabic_export)) || appSettings.getLocale().toString().equals(getResources().getString(R.string.lang_farsi_export)) || appSettings.getLocale().toString().equals(getResources().getString(R.string.lang_ko))) {
            Locale locale = new Locale(getResources().getString(R.string.lang_en));
            Locale.setDefault(locale);
            configuration.locale = locale;
            savedLanguageKey = appSettings.getLanguageKey();
            appSettings.setLanguageKey(getResources().getString(R.string.default_language));
            getResources().updateConfiguration(configuration, null);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        // Thermal pictures use the thermal PDF service and all others the picture PDF service.
        // Both get the project id, plan id and language.
        Intent pdfServiceIntent = new Intent(this, (currentPictureModel.isThermalPicture())?GTCThermalPdfExportService.class:GLMPicturePdfExportService.class);
        pdfServiceIntent.putExtra("ProjectID", currentProject.getIdentifier());
        pdfServiceIntent.putExtra("PlanId", planID);
        pdfServiceIntent.putExtra("language", appSettings.getLocale().getLanguage());
        startService(pdfServiceIntent);

    }

    @Override
    public void exportPdf(Activity activity, ExportSettings exportSettings, ArrayList<String> arrayList, ArrayList<String> arrayList1, ArrayList<String> arrayList2, ArrayList<String> arrayList3, ArrayList<String> notes, ArrayList<String> todos, ArrayList<String> angles, Boolean notesCheck, Boolean todosCheck, Boolean anglesCheck, ArrayList<String> arrayList9, ArrayList<String> arrayList10, ArrayList<String> arrayList11) {

    }

    @Override
    public void exportPdfMaterial(ExportSettings exportSettings) {

    }

    @Override
    public void onStop() {
        // Export settings go back to their earlier values whenever the activity stops, using the
        // phone or tablet variant.
        super.onStop();
        if (!DeviceUtils.isTablet(getApplicationContext())) {
            setPreviousExportSettings();
        } else {
            setPreviousExportSettingsForTablet();
        }

    }

    @Override
    public void onSettingsChanged(AppSettings appSettings) {
        // A settings change closes popups and selections, unless the instance was recreated or the
        // note popover is open. All picture thumbnails are dropped.
        if (!isOrientationChanged && !popupLayerView.getNotePopover().isVisible()) {
            popupLayerView.hideAllPopups();
            glmPictureDrawView.deselectObjectModels();
        }
        if (currentProject != null) {
            if (currentProject.hasPictures()) {
                for (int i = 0; i < currentProject.getPictures().size(); i++) {
                    currentProject.getPictures().get(i).setThumbImage(null);
                }
            }
        }
        ExportSettings exportSettings = getExportSettings();
        // On tablets, the current export settings are recorded as the values to restore later.
        if (exportSettings != null && DeviceUtils.isTablet(this)) {
            notesCheckPrev = exportSettings.isExportNotes();
            todoCheckPrev = exportSettings.isExportTodos();
            anglesCheckPrev = exportSettings.isExportAngles();
            selfMeasuredCheck = exportSettings.isExportOnlySelfMeasured();
            unitPrev = exportSettings.getUnit();
            positionPrev = exportSettings.getDecimalPlaces();
        }
    }

    /**
     * If the user did not change the export settings, the recorded values are written back and
     * stored. Otherwise the changed values become the new previous values. Either way, the changed
     * flag is reset.
     */
    private void setPreviousExportSettingsForTablet() {
        ExportSettings exportSettings = getExportSettings();
        if (exportSettings != null && !exportSettings.isSettingsChanged()) {
            exportSettings.setExportNotes(notesCheckPrev);
            exportSettings.setExportTodos(todoCheckPrev);
            exportSettings.setExportAngles(anglesCheckPrev);
            exportSettings.setExportOnlySelfMeasured(selfMeasuredCheck);
            exportSettings.setDecimalPlaces(positionPrev);
            exportSettings.setUnit(unitPrev);
            exportSettings.store();
        } else {
            if (exportSettings.isSettingsChanged()) {
                notesCheckPrevious = exportSettings.isExportNotes();
                todoCheckPrevious = exportSettings.isExportTodos();
                anglesCheckPrevious = exportSettings.isExportAngles();
                selfMeasuredCheckPrevious = exportSettings.isExportOnlySelfMeasured();
                unitPrevious = exportSettings.getUnit();
                positionPrevious = exportSettings.getDecimalPlaces();
            }
        }
        exportSettings.setSettingsChanged(false);
    }

    /**
     * Maps a tool menu id to its help icon. Unknown ids fall back to the select icon.
     */
    int getImageForHelpText(int id) {
        switch (id) {
            case R.id.menu_create:
                return R.drawable.ic_create;
            case R.id.menu_select:
                return R.drawable.ic_select;
            case R.id.menu_rectangle:
                return R.drawable.ic_rectangle;
            case R.id.menu_create_rectangle:
                return R.drawable.ic_rectangle;
            case R.id.menu_highlighter:
                return R.drawable.ic_highlighter;
            case R.id.menu_angle:
                return R.drawable.ic_angle_infobar;
            case R.id.menu_text:
                return R.drawable.ic_textlabel_infobar;
            case R.id.menu_emissivity:
                return R.drawable.ic_emissivity;
            case R.id.menu_feedback_note:
                return R.drawable.ic_notes_infobar;
            case R.id.menu_create_marker:
                return R.drawable.ic_marker;
            case R.id.menu_create_line:
                return R.drawable.ic_create;
            case R.id.menu_feedback_todo:
                return R.drawable.ic_checkmark_infobar;
            case R.id.menu_create_circle:
                return R.drawable.ic_circle;
            case R.id.menu_feedback:
                return R.drawable.ic_create;
            default:
                return R.drawable.ic_select;
        }
    }


    @Override
    public void gtcZoomInOut(float scale, float translationDx, float translationDy) {


    }

    /**
     * Login and refresh-token states start the sign-in activity with request 300. An authenticated
     * state goes straight to folder selection. Any other state does nothing.
     */
    private void onExportPlanToProcore() {
        String authenticationState = ProcoreOAuthUtil.getPrcoreAuthenticationState(this);
        if (authenticationState.equals("procore_auth_login")) {
            startOAuth2ProcoreActivity();
        } else if (authenticationState.equals("procore_auth_refresh_token")) {
            startOAuth2ProcoreActivity();
        } else if (authenticationState.equals("procore_auth_authenticated")) {
            selectProcoreTargetFolder();
        }
    }

    private void selectProcoreTargetFolder() {
        // Tablets pick the folder in a dialog fragment that calls targetFolderSelectedEvent.
        // Phones use an activity answering to request 301.
        if (DeviceUtils.isTablet(getApplicationContext())) {
            procoreTargetFolderFragment = ProcoreTargetFolderFragment.newInstance(this, "Procore-target-folder");
            procoreTargetFolderFragment.setProcoreTargetFolderDismissListner(this);
            procoreTargetFolderFragment.show(getFragmentManager(), ExportDialogFragment.class.getName());
        } else {
            Intent procoreConnectIntent = new Intent(this, ProcoreTargetFolderActivity.class);
            procoreConnectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(procoreConnectIntent, 301);
        }

    }

    private void startOAuth2ProcoreActivity() {
        Intent procoreConnectIntent = new Intent(this, OAuth2ProcoreActivity.class);
        procoreConnectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(procoreConnectIntent, 300);
    }

    /**
     * Refreshes the audio icon, then updates the undo buttons like a text change.
     */
    @Override
    public void onNoteAudioChanged() {
        if (popupLayerView != null) {
            if (popupLayerView.getNotePopover() != null) {
                popupLayerView.getNotePopover().refreshAudioIcon();
            }
        }
        onNoteTextChanged();
    }

    /**
     * Copies the pending undo text into the note element when it is non-empty and does not end
     * with a space, then sets it to " ". A second call therefore changes nothing. For example,
     * "Door" is committed and the pending text becomes " ".
     */
    private void saveNoteTextWithoutSpace() {
        if (popupLayerView != null) {
            if (popupLayerView.getNotePopover() != null) {
                NoteElementModel noteElement = popupLayerView.getNotePopover().getNoteElement();
                if (noteElement != null && noteElement.getNoteUndoText() != null && !(noteElement.getNoteUndoText().endsWith(" ")) && !noteElement.getNoteUndoText().isEmpty()) {
                    popupLayerView.getNotePopover().getNoteElement().setElementText(noteElement.getNoteUndoText());
                    noteElement.setNoteUndoText(" ");
                    onNoteTextChanged();
                }
            }
        }
    }

    @Override
    public void updateActionBar(boolean isActionBArRemoved) {
        if (getActionBar() != null) {
            if (isActionBArRemoved)
                getActionBar().hide();
            else
                getActionBar().show();
        }
    }

    /**
     * Phones in landscape, normal pictures only. A closed popup keeps the layer right of the left
     * menu and below the hint bar, while an open popup clears both anchors so it fills the parent.
     */
    @Override
    public void updatePopupOnLandscape(boolean isPopUpOpen) {
        if (!DeviceUtils.isTablet(this)) {
            if (DeviceUtils.isLandscape(this)) {
                if (currentPictureModel != null && !currentPictureModel.isThermalPicture()) {
                    RelativeLayout.LayoutParams paramsForPopupLaout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    if (!isPopUpOpen) {
                        paramsForPopupLaout.addRule(RelativeLayout.RIGHT_OF, R.id.picture_LeftLLView);
                        paramsForPopupLaout.addRule(RelativeLayout.BELOW, R.id.picture_hintLayoutContainer);
                        popupLayerView.setLayoutParams(paramsForPopupLaout);
                    } else {
                        paramsForPopupLaout.addRule(RelativeLayout.RIGHT_OF, 0);
                        paramsForPopupLaout.addRule(RelativeLayout.BELOW, 0);
                        popupLayerView.setLayoutParams(paramsForPopupLaout);
                    }
                }
            }
        }

    }

    /**
     * Phones in portrait. A visible note popup puts the layer below the hint bar with a bottom
     * margin, and a hidden one drops the margin.
     */
    @Override
    public void updatePopupOnNoteSelected(boolean notePopupVisible) {
        if (!DeviceUtils.isTablet(this)) {
            if (!DeviceUtils.isLandscape(this)) {
                if (currentPictureModel != null) {
                    RelativeLayout.LayoutParams paramsForPopupLaout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    if (!notePopupVisible) {
                        paramsForPopupLaout.bottomMargin = getResources().getDimensionPixelSize(R.dimen.pad_0dp);
                        popupLayerView.setLayoutParams(paramsForPopupLaout);
                    } else {
                        paramsForPopupLaout.bottomMargin = getResources().getDimensionPixelSize(R.dimen.pad_50px);
                        paramsForPopupLaout.addRule(RelativeLayout.BELOW, R.id.picture_hintLayoutContainer);
                        popupLayerView.setLayoutParams(paramsForPopupLaout);
                    }
                }
            }
        }
    }

    @Override
    public void onTodoUpdate() {
        onNoteTextChanged();
    }

    /**
     * Needs the company, project and folder ids in the JSON. A missing name field throws
     * JSONException, which is only logged, so no export starts. On success, the previous folder is
     * emptied before the export dialog opens.
     */
    @Override
    public void targetFolderSelectedEvent(String targetFolderJsonData) {

        JSONObject targetFolderIdJson;
        try {
            targetFolderIdJson = new JSONObject(targetFolderJsonData);
            if (targetFolderIdJson.has("companyId") && targetFolderIdJson.has("projectId") && targetFolderIdJson.has("folderId")) {
                emptyJsonObject(targetFolder);
                targetFolder.put("companyId", targetFolderIdJson.get("companyId"));
                targetFolder.put("projectId", targetFolderIdJson.get("projectId"));
                targetFolder.put("folderId", targetFolderIdJson.get("folderId"));
                targetFolder.put("companyName", targetFolderIdJson.get("companyName"));
                targetFolder.put("projectName", targetFolderIdJson.get("projectName"));
                targetFolder.put("folderName", targetFolderIdJson.get("folderName"));
                onExportPlan();

            } else
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.target_folder_selection_error), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
