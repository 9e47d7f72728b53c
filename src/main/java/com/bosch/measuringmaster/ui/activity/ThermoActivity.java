/*
 * Drives the thermal picture editor, which shows a background photo in draftView under a
 * ThermoDrawView holding cross-hairs, highlighters and notes, with a ThermoPopupLayerView of
 * popovers on top. onCreate finds the project and the shared static ThermoModel from intent
 * extras. A plan with no picture yet starts a capture, and the result passes through
 * onActivityResult, createSketch and the SKETCH_CREATE_OK broadcast before the model is saved.
 * Incoming measurements and pictures go through processReceivedMeasurement, which either assigns
 * them to the selected cross-hair or opens the assignment chooser. Undo is split between a plan
 * undo manager and a note undo manager. Export either starts a PDF service whose answer comes back
 * by broadcast or writes JPEG files locally.
 */
package com.bosch.measuringmaster.ui.activity;

import android.annotation.SuppressLint;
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
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.DisplayMode;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.model.NoteElementModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.NoteTextBoxModel;
import com.bosch.measuringmaster.model.NoteTodoModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.crosshair.CrossHairModel;
import com.bosch.measuringmaster.model.crosshair.CrossHairType;
import com.bosch.measuringmaster.model.measurement.ThermoMeasurement;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.service.project.ThermoExportService;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.adapter.NoteAdapter;
import com.bosch.measuringmaster.ui.fragment.ExportDialogFragment;
import com.bosch.measuringmaster.ui.fragment.TextNoteDialogFragment;
import com.bosch.measuringmaster.ui.fragment.ThermoDetailsFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.CrossHairOptionsChooserFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.ExpandGISPictureFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.MeasurementAssignmentOptionChooserFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.ThermoDialogFragment;
import com.bosch.measuringmaster.ui.pdf.IPdfExporter;
import com.bosch.measuringmaster.ui.pdf.IPdfRenderer;
import com.bosch.measuringmaster.ui.popover.MenuGISPictureView;
import com.bosch.measuringmaster.ui.view.SketchOrientationHandler;
import com.bosch.measuringmaster.ui.view.ThermoDrawView;
import com.bosch.measuringmaster.ui.view.ThermoPopupLayerView;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.FileUtils;
import com.bosch.measuringmaster.utils.KeyboardUtils;
import com.bosch.measuringmaster.utils.OnMenuSelectedListener;
import com.bosch.measuringmaster.utils.Screen;
import com.bosch.measuringmaster.utils.ThermoMenuModulHandler;
import com.bosch.measuringmaster.utils.ThermoUtils;
import com.bosch.measuringmaster.utils.UndoManager;
import com.tealium.library.Tealium;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Implements many delegate interfaces so that the draw view, the popup layer, the option chooser
 * fragments, the undo manager, the export dialog, the app settings and the note adapter all call
 * back into this one activity. The activity then keeps them in step through the shared fields
 * below, so a callback usually reads state that another callback wrote.
 */
public class ThermoActivity extends BasePictureActivity implements View.OnClickListener,
                                                                   ThermoPopupLayerView.ThermoPopupLayerDelegate,
                                                                   MenuGISPictureView.MenuSelectGISPictureDelegate,
                                                                   OnMenuSelectedListener,
                                                                   ThermoDrawView.DrawPlanViewDelegate,
                                                                   MeasurementAssignmentOptionChooserFragment.MeasurementOptionSelection,
                                                                   UndoManager.UndoManagerDidCloseUndoGroupNotification,
                                                                   CrossHairOptionsChooserFragment.CrossHairOptionSelection,
                                                                   DialogInterface.OnDismissListener,
                                                                   IPdfExporter,
                                                                   ExportDialogFragment.onPDFDismissListner,
                                                                   AppSettings.OnSettingsChangedListener,
                                                                   NoteAdapter.OnTextChangedListener,
                                                                   NoteAdapter.OnAudioChangedListener,
                                                                   NoteModel.OnTodoChangedListener {

    // Public constant for other classes; Color.WHITE is the opaque white ARGB value 0xFFFFFFFF.
    public static final int WALL_COLOR = Color.WHITE;

    // Tag for the Log.e calls made from this activity's error paths.
    private static final String TAG = "ThermoActivity";

    // The model being edited is static, so the static getPlan(), every instance of this activity
    // and setCurrentPlan all share one object. It keeps its last value after the activity is
    // destroyed and after a recreation, which is why onDestroy can skip saving after
    // onSaveInstanceState.
    private static ThermoModel thermo;
    // True while a picture is expected for the next cross-hair. It is set when
    // didReceiveGISPicture gets no data and while a received picture is being written. It is
    // cleared when a plain measurement arrives or after displayGISpicture has assigned the
    // picture.
    private static boolean sIsGISPictureTransferMode = false;
    // Set by onOverrideSelectedMeasurementPoint. assignTriggerMeasurement reads it to choose which
    // confirmation branch to take, and the dialog buttons clear it again.
    private static boolean sIsOverRideThermoMeasurementMode = false;
    // Set when the user chooses to create a new point. onCrossHairAdded then gives the pending
    // measurement to the new cross-hair and clears the flag.
    private static boolean sIsCreateNewThermoMeasurementMode = false;
    // Set when the user chooses to pick an existing point. The next onSelectedCrossHairChanged
    // gives the pending measurement to the tapped cross-hair and clears the flag.
    private static boolean sIsChooseThermoMeasurementMode = false;
    // Set to true by the edit option of the cross-hair long-tap menu. It is exposed through
    // getCanAssignNewThermoMeasurement.
    private static boolean sIsCanAssignNewThermoMeasurement = false;
    // Public static gate for the text box dialog. onSelectedNoteChanged opens
    // TextNoteDialogFragment only while this is true and sets it to false right after showing. The
    // flag therefore has to be set back to true before another text box dialog can open.
    public static boolean showNoteDialog = true;
    private static String newGeneratedId;
    // Path of the last exported PDF. It is static so that onActivityResult can still offer the
    // file by mail when the viewer returns with RESULT_CANCELED.
    private static String filePath;

    // Current tool mode. It is pushed into thermoDrawView, thermoPopupLayerView and menuHandler
    // whenever it changes, and onCreate chooses it from how the screen was opened.
    private PlanActionMode actionMode;
    private DrawerLayout mDrawerLayout;
    private TextView toolsHelpText;
    private ImageView toolsHelpIcon;
    private RelativeLayout toolsHelpLayout;
    // selectedToolId through tool hold the menu state. onSaveInstanceState captures it and
    // onCreate reads it back to restore the highlighted icon, the active tool and whether the
    // toolbar is open.
    private int selectedToolId;
    private int activeIcon;
    private int activeTool;
    private int positionPrev;
    private int tool;
    private MeasurementAssignmentOptionChooserFragment measurementOptionChooserFragment;
    private CrossHairOptionsChooserFragment crossHairOptionChooserFragment;
    private ExpandGISPictureFragment showExpandedView;
    private String planID;
    private ExportDialogFragment exportPDFChooserDialog;
    private ThermoDetailsFragment thermoDetailsFragment;
    private View detailsSlideIn;
    // Shared progress dialog used by picture loading, PDF export and JPEG writing. Several paths
    // dismiss it, so it is null until one of them has shown it.
    private ProgressDialog progress;
    private View menuDraft;
    private boolean anglesCheckPrev = true;
    private IProjectManager projectController;
    private Unit unitPrev;
    private ThermoPopupLayerView thermoPopupLayerView;
    private View menuLeft;
    private View menuBottom;
    // True until the first window focus after onCreate, so the one-time layout work in
    // onWindowFocusChanged runs once per instance.
    private boolean firstFocus;
    // Mirrors the draw view's cross-hair edit state for the measurement flows. The third branch of
    // assignTriggerMeasurement depends on it.
    private boolean isCrossHairEditMode = false;
    // Set once the background picture write has finished. displayGISpicture reads it and then
    // clears it.
    private boolean isFilePathSaved = false;
    // Path of the imported picture. While it is non-null, onCreate and onResume do not start a new
    // capture.
    private String selectedPicturePath = null;
    private CrossHairType crossHairType;
    private ThermoMenuModulHandler menuHandler;
    private String selectedCrosshairId;
    private boolean isToolbarOpen = false;
    // Set in onSaveInstanceState and restored from the bundle. While it is true, onDestroy skips
    // saving and clearing history, and onDismiss leaves the cross-hair options alone.
    private boolean isOrientationChanged = false;
    // Pending measurement that is waiting for a cross-hair. It survives recreation through
    // onRetainCustomNonConfigurationInstance and is set to null when the chooser is dismissed.
    private ThermoMeasurement tm;
    // Written on the background thread by the picture save task and read on the UI thread by
    // displayGISpicture. A null value means the write failed or the chooser was dismissed during
    // the write.
    private String pathToGISPicture = null;
    // Set when the measurement chooser is dismissed. The picture save task checks it to drop the
    // path it just wrote, and it is kept across recreation.
    private boolean isDialogDismissed = false;
    private boolean isNoteAttachedSuccessfully = false;
    // Entry flags from the intent. They choose Note mode and the highlighted feedback tool both in
    // onCreate and in the delayed menu setup in showDetailsFragment.
    private boolean openedFromNote;
    private String openedNoteId;
    // Set when the note this screen was opened for (openedNoteId) is deleted here. deletedNoteId
    // holds the identifier of the last deleted note.
    private boolean isNoteDeletedSuccessfully;
    private String deletedNoteId;
    // True while the selected note has undo or redo history. savePlan uses it to mark the model
    // modified even when the plan undo stack is empty.
    private boolean noteChanged;
    // True when the caller has just created this plan. savePlan marks the model modified once and
    // then clears it, and the tablet details open in edit mode while it is set.
    private boolean planCreatedFlag;
    private boolean openedFromTodo;
    // Tracks the tablet export dialog so it can be reopened after recreation. onDialogDismiss
    // updates it.
    private boolean isPDFDialogOpen = false;
    // True when the PDF being viewed came from a single plan export. Cancelling the viewer then
    // names the mail after the project and the plan.
    private boolean mIsIndividualPlan = false;
    // The text box note waiting for its first text. onCreateNote adds the typed text to it.
    private NoteModel noteModelForTextBox;
    // Language key replaced for an export in exportPdf. handleShareFileCreated restores it and
    // sets this back to null.
    private String savedLanguageKey = null;
    // Snapshots of the tablet export settings taken in onSettingsChanged.
    // setPreviousExportSettingsForTablet writes them back.
    private boolean notesCheckPrev = true;
    private boolean todoCheckPrev = true;
    private String noteIdToBeAttached;
    private boolean selfMeasuredCheck = true;
    // Set by deletePlanAndExit so that onWindowFocusChanged does not show the loading dialog while
    // the activity is finishing.
    private boolean isBackPressed = false;
    // Last JPEG written by createJpegImage. The method also returns it.
    private File file = null;

    // Receives the result of the sketch creation started by createSketch. onResume registers it
    // for both action strings and onPause unregisters it, and the action tells success from
    // failure.
    private final BroadcastReceiver mSketchCreationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // re-enable sensor orientation after the sketch is created
            ThermoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // On success, the loading dialog is closed and projects/<project id>/thermos/<thermo
            // id>/images is prepared under the data directory and attached to the model.
            if ("SKETCH_CREATE_OK".equals(intent.getAction())) {
                if (progress != null) {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                }
                // create a new folder for each plan containing it's own sketch
                File root = FileUtils.getDirectory("projects" + "/" + currentProject.getIdentifier());
                File thermoFolderPath = new File(root, "thermos" + "/" + thermo.getIdentifier());
                if (!thermoFolderPath.exists()) {
                    thermoFolderPath.mkdir();
                }
                File imagesFolder = new File(thermoFolderPath, "images");
                // An existing images folder means the picture is being replaced, so the old draft
                // image file is deleted first. Only a first picture opens the details view.
                // Calling mkdir on an existing folder just returns false.
                if (imagesFolder.exists()) {
                    getPlan().deleteDraftImageFile();
                    imagesFolder.mkdir();
                } else {
                    imagesFolder.mkdir();
                    showDetailsFragment();
                }
                // The rotation angle comes from the broadcast and overwrites the one createSketch
                // stored; a missing extra gives 0.
                thermo.setRotationAngle(intent.getIntExtra("ORIENTATION_ANGLE", 0));
                thermo.setImagesFolder(imagesFolder);
                thermo.setPathToPicture(imagesFolder.getAbsolutePath());
                // The order matters here. The picture path is set before it is loaded into the
                // draft view, and the project and plan are saved last so that they include the new
                // folder.
                projectController.setThermoPictureImage(getPlan(), new File(FileUtils.getDataDir().toString()));
                onImportBackgroundImage(Uri.parse(getPlan().getPathToPicture()), 0.0f);
                createProject();
                savePlan();
            } else if ("SKETCH_CREATE_ERROR".equals(intent.getAction())) {
                Toast.makeText(ThermoActivity.this, getResources().getString(R.string.import_picture_problem), Toast.LENGTH_SHORT).show();
                if (thermo.getPathToPicture() == null) {
                    deletePlanAndExit();
                }
            }
        }

    };
    // Answers the export started in exportPdf. It is registered for PROJECT_PDF_CREATED in
    // onResume. Both branches unlock the orientation and close the progress dialog, and any other
    // action counts as a failed export.
    private final BroadcastReceiver mReceiverPDF = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            ThermoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            if ("PROJECT_PDF_CREATED".equals(intent.getAction())) {
                if (progress != null) {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                }
                if (intent != null) {
                    // After the PDF has been handled, the export settings are rolled back to the
                    // values kept before the export. Phones and tablets keep those values in
                    // different fields.
                    handleShareFileCreated(intent);
                    if (!DeviceUtils.isTablet(getApplicationContext())) {
                        setPreviousExportSettings();
                    } else {
                        setPreviousExportSettingsForTablet();
                    }
                }
            } else {
                if (progress != null) {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                }
                Toast.makeText(getApplicationContext(), R.string.pdf_create_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    // Ignores a repeated delivery of the same measurement object, compared by reference. Otherwise
    // it stores the measurement as pending, leaves picture-transfer mode and tries to assign it
    // with no picture path.
    @Override
    public void didReceiveGISMeasurement(ThermoMeasurement gisMeasurement) {
        if (tm == gisMeasurement) {
            return;
        }
        tm = gisMeasurement;
        setGISPictureTransferMode(false);
        processReceivedMeasurement(null, tm);
    }

    // A non-empty byte array is written to the images folder as <saving measurement id>.jpeg in
    // the background. A null or empty array only switches on picture-transfer mode, so the picture
    // is attached later through displayGISpicture. The measurement is stored as pending in both
    // cases.
    @Override
    public void didReceiveGISPicture(ThermoMeasurement gisMeasurement, byte[] gisPictureData) {
        tm = gisMeasurement;
        if (gisPictureData != null && gisPictureData.length != 0) {

            if (gisMeasurement != null) {
                String fileName = gisMeasurement.getSavingMeasurementID();
                // The selected cross-hair goes along so the saved picture can be shown on it once
                // written. When nothing is selected, the task only sets transfer mode.
                saveImageToExternalStorageAsync(thermoDrawView.getSelectedCrossHair(), gisPictureData, fileName + ".jpeg");
            }
        } else {
            setGISPictureTransferMode(true);
        }
    }

    @Override
    public void onGISPictureProgress(int progress) {
        // -1 is the only progress value acted on here. It hides a visible selected popover on the
        // UI thread and shows the transfer error toast, and every other value is ignored.
        if (progress == -1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (thermoPopupLayerView != null) {
                        if (thermoPopupLayerView.getSelectedPopover().isVisible()) {
                            thermoPopupLayerView.getSelectedPopover().hidePopup();
                        }
                    }
                }
            });
            Toast.makeText(this, getString(R.string.picture_transfer_error), Toast.LENGTH_LONG).show();
        }
    }




    // Keeps the draft image and the popup layer in step with the draw view while scrolling. y goes
    // into the same argument slot where onDragging passes getTranslationScale().
    @Override
    public void doScrolling(float y) {
        updateTranslation(y, thermoDrawView, draftView, null,
                getPlan().getDraftOffset(), getPlan().getDraftScale(), null);
        thermoPopupLayerView.setTranslation(thermoDrawView.getScreenScale(), y, thermoDrawView.getTranslationDx(),
                thermoDrawView.getTranslationDy());
    }


    // Same alignment as doScrolling, applied once more with the final value when scrolling ends.
    @Override
    public void endScrolling(float y) {
        updateTranslation(y, thermoDrawView, draftView, null,
                getPlan().getDraftOffset(), getPlan().getDraftScale(), null);
        thermoPopupLayerView.setTranslation(thermoDrawView.getScreenScale(), y, thermoDrawView.getTranslationDx(),
                thermoDrawView.getTranslationDy());
    }

    @Override
    public void onUserTouchEnable(boolean enable) {
        // On tablets both menu frames get the same alpha: alpha and alphaReversed both come out as
        // 0.1 when enable is true and 1.0 when it is false. Starting a touch also closes an open
        // details panel.
        if (DeviceUtils.isTablet(ThermoActivity.this)) {
            final float alpha = enable ? 0.1f : 1.0f;
            final float alphaReversed = !enable ? 1.0f : 0.1f;
            findViewById(R.id.frame_menu_left).setAlpha(alpha);
            findViewById(R.id.frame_menu_bottom).setAlpha(alphaReversed);
            if (detailsSlideIn.getVisibility() == View.VISIBLE && enable) {
                toggleOverview(true);
            }
        } else {
            // On phones the bottom bar, the left bar and the hint container all drop to 0.1 alpha
            // while enable is true and return to 1.0 afterwards.
            findViewById(R.id.thermo_bootomLLView).setAlpha(enable ? 0.1f : 1.0f);
            findViewById(R.id.thermo_LeftLLView).setAlpha(enable ? 0.1f : 1.0f);
            findViewById(R.id.hintLayoutContainer).setAlpha(!enable ? 1.0f : 0.1f);
        }
    }

    @Override
    public void onBackPressed() {
        // On tablets the first back press only closes an open details panel and goes no further.
        if (DeviceUtils.isTablet(ThermoActivity.this)) {
            if (detailsSlideIn.getVisibility() == View.VISIBLE) {
                toggleOverview(true);
                return;
            }
        }
        // Before leaving, the undo stack, the cross-hair selection and the model flags are
        // cleared. The current zoom and translation are kept as the old values that
        // repositionShape restores from.
        if (thermo != null) {
            thermo.clearUndoStack();
            thermoDrawView.deselectCrossHair();
            thermo.resetFlags();
            thermo.setScreenScaleOld(thermo.getZoomScale());
            thermoDrawView.setTranslationDxOld(thermoDrawView.getTranslationDx());
            thermoDrawView.setTranslationDyOld(thermoDrawView.getTranslationDy());
        }
        saveNoteTextWithoutSpace();
        // A picture zoomed in beyond scale 1 counts as a change, so savePlan stores it.
        if (getPlan().getZoomScale() > 1) {
            thermo.setModified(true);
        }
        savePlan();

        // History is dropped only after savePlan, which has already read canUndo and canRedo to
        // decide whether the model was modified.
        thermo.getUndoManager().removeAllActions();
        thermo.getNoteUndoManager().removeAllActions();
        if (isNoteAttachedSuccessfully) {
            if (thermo.getNoteById(newGeneratedId) != null) {
                setResultForIntent();
                finish();
            }
            if (isNoteAttachedSuccessfully && thermo.getNoteById(newGeneratedId) == null
                && currentProject.getNoteById(openedNoteId) == null
                && currentProject.getTodoById(openedNoteId) == null) {
                setResultForIntentDeleted();
                finish();
            }
        }
        // Dialogs, the stored title text and the keyboard are handled before the default back
        // handling finishes the activity.
        closeAllDialogs();
        saveTitleText("" + getResources().getString(R.string.thermo_measuring));
        closeSoftKeyboard();
        super.onBackPressed();
    }

    // Handles clicks from the tablet buttons registered in setupUIViewElements and from the
    // details fragment, which also gets this activity as its click listener.
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {

            // Retaking a photo starts a new capture and slides the details panel away. The result
            // arrives in onActivityResult.
            case R.id.btn_retake_photo:
                createPlanImage();
                onShowOverview(false, true);
                break;

            // Saving the details shows the possibly renamed thermo name in the title and takes the
            // fragment out of edit mode.
            case R.id.btn_save:
                setNavTitle(thermo.getName());
                onShowOverview(false, true);
                thermoDetailsFragment.setEditMode(false);
                break;


            case R.id.menu_undo:
                onUndo();
                break;

            case R.id.menu_delete:
                onShowOverview(false, true);
                onDelete(v);
                break;

            case R.id.menu_redo:
                onRedo();
                break;

            default:
                break;
        }

    }

    // Same undo, redo and delete dispatch as onClick, but for action bar views. The base class
    // handling runs afterwards for every id.
    @Override
    protected void actionBarClick(View view) {
        final int id = view.getId();

        switch (id) {
            case R.id.menu_undo:
                onUndo();
                break;

            case R.id.menu_delete:
                onShowOverview(false, true);
                onDelete(view);
                break;

            case R.id.menu_redo:
                onRedo();
                break;

            default:
                break;
        }

        super.actionBarClick(view);
    }

    @Override
    public void onDraftActivationChanged(boolean isDraftActivated) {

        // The base class switches the draw view between draft handling and CrossHair mode
        // according to the current mode. The flag is stored only after that.
        draftActivationChanged(thermoDrawView, PlanActionMode.CrossHair, actionMode, isDraftActivated);
        this.isDraftActivated = isDraftActivated;

    }

    // A finished drag may have moved an object, so the note selection is dropped and the undo,
    // redo and delete buttons are refreshed.
    @Override
    public void onDragEnded() {
        if (thermoDrawView != null) {
            thermoDrawView.deselectNote();
            didChangeUndoStack();
        }
    }

    // Copies the draw view's current transform to the popup layer and the draft image so all three
    // layers stay aligned. onWindowFocusChanged, onSofKeyboardChanged and onNotePopop call it to
    // re-sync, and note popups are hidden because their anchor moves.
    @Override
    public void onDragging() {
        thermoPopupLayerView.setTranslation(thermoDrawView.getScreenScale(),
                thermoDrawView.getTranslationScale(),
                thermoDrawView.getTranslationDx(),
                thermoDrawView.getTranslationDy());
        updateTranslation(thermoDrawView.getTranslationScale(), thermoDrawView, draftView, null,
                getPlan().getDraftOffset(), getPlan().getDraftScale(), null);
        if (thermoPopupLayerView != null) {
            thermoPopupLayerView.hideNotePopups();
        }
    }

    // Clears every popover selection and closes the menus before a drag, so no popup stays
    // attached to a point that is about to move.
    @Override
    public void onDragStarted() {
        if (thermoPopupLayerView != null) {
            thermoPopupLayerView.hideColorPopup();
            thermoPopupLayerView.getSelectedPopover().hidePopup();
            thermoPopupLayerView.setSelectedNote(null);
            thermoPopupLayerView.setSelectedCrossHair(null);
            thermoPopupLayerView.setSelectedHighlighter(null);
        }

        menuHandler.closeAllMenus();
    }

    // Puts the placeholder in place first. The uri is only tested for null: the base class then
    // loads the background from the plan itself, otherwise the background is removed.
    private void onImportBackgroundImage(Uri imageUri, float draftScale) {
        setPlaceHolderForBgImage(getPlan(), draftScale);

        if (imageUri != null) {
            setBackgroundImage(null, thermoDrawView, draftView, null, getPlan());
            selectedPicturePath = null;
        } else {
            removeBackgroundImage(draftView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    // The popup passes in whichever undo manager applies now, note or plan, and the undo and redo
    // buttons follow it.
    @Override
    public void onNotePopupShowOrHide(UndoManager undoManager) {
        if (menuUndoButton != null && menuRedoButton != null) {
            menuUndoButton.setEnabled(undoManager.canUndo());
            menuRedoButton.setEnabled(undoManager.canRedo());
        }
    }

    // While a note is selected, the buttons follow the note undo manager, and noteChanged records
    // whether that manager has any history so savePlan marks the model modified.
    @Override
    public void onNoteTextChanged() {
        if (thermo != null && menuUndoButton != null && menuRedoButton != null) {
            if (thermoDrawView.getSelectedNote() != null) {
                UndoManager noteUndoManager = thermo.getNoteUndoManager();
                menuUndoButton.setEnabled(noteUndoManager.canUndo());
                menuRedoButton.setEnabled(noteUndoManager.canRedo());
                noteChanged = noteUndoManager.canUndo() || noteUndoManager.canRedo();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus is the earliest point where the views have their sizes, so the layers
        // are aligned here. A plan still without a picture shows a loading dialog and locks the
        // orientation until the sketch receiver re-enables the sensor.
        if (firstFocus && hasFocus) {
            firstFocus = false;
            onDragging();
            if (thermo.getPathToPicture() == null && !isBackPressed) {
                progress = ProgressDialog.show(this, "", getString(R.string.loading), true);
                // SCREEN_ORIENTATION_LOCKED exists from API 18 (JELLY_BEAN_MR2). Older versions
                // fall back to the sensor variant of the current orientation.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                } else {
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                }
            }
        }
        DeviceUtils.updateSystemUiVisibility(getWindow().getDecorView());
        // In cross-hair mode, or when a cross-hair id is waiting, the selection and the tablet
        // details panel are applied 500 ms later on the main thread.
        if (hasFocus && (actionMode == PlanActionMode.CrossHair || selectedCrosshairId != null)) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (selectedCrosshairId != null) {
                        selectCrossHairById(selectedCrosshairId);
                    }
                    if (DeviceUtils.isTablet(ThermoActivity.this)) {
                        onShowOverview(true, true);
                    }
                }
            }, 500);
        }
    }

    // Clears the waiting id first, so it is applied at most once even when no cross-hair matches.
    // The first cross-hair whose identifier matches is selected after the old selection is
    // removed.
    private void selectCrossHairById(@Nullable String identifier) {
        selectedCrosshairId = null;
        if (identifier == null) {
            return;
        }
        if (getPlan() != null) {
            for (CrossHairModel c : getPlan().getAllCrossHairs()) {
                if (identifier.equals(c.getIdentifier())) {
                    thermoDrawView.deselectCrossHair();
                    thermoDrawView.selectCrossHair(c);
                    return;
                }
            }
        }
    }

    // Undo manager notification. The button updates are posted to the UI thread because they touch
    // views. A visible note popover decides whether the buttons reflect the note undo manager or
    // the plan undo manager.
    @Override
    public void didChangeUndoStack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UndoManager undoManager = thermo.getUndoManager();
                UndoManager noteUndoManager = thermo.getNoteUndoManager();
                menuUndoButton.setEnabled(thermoPopupLayerView.getNotePopover().isVisible() ? noteUndoManager.canUndo() : undoManager.canUndo());
                menuRedoButton.setEnabled(thermoPopupLayerView.getNotePopover().isVisible() ? noteUndoManager.canRedo() : undoManager.canRedo());
                menuDeleteButton.setEnabled(thermoDrawView.canDelete());

                thermoDrawView.invalidate();
            }
        });
    }

    // Deletes the selected note first. Then it deletes the selected cross-hair, or the selected
    // highlighter when no cross-hair is selected. Deleting the note this screen was opened for
    // sets isNoteDeletedSuccessfully for the back result.
    private void onDelete(View v) {
        if (thermoDrawView.getSelectedNote() != null) {
            deletedNoteId = thermoDrawView.getSelectedNote().getIdentifier();
            thermo.removeNote(thermoDrawView.getSelectedNote());
            thermoDrawView.deselectNote();
            if (openedNoteId != null) {
                if (deletedNoteId.equals(openedNoteId)) {
                    isNoteDeletedSuccessfully = true;
                }
            }
        }
        if (thermoDrawView.getSelectedCrossHair() != null) {
            thermo.removeCrossHair(thermoDrawView.getSelectedCrossHair());
            thermoDrawView.deselectCrossHair();
        } else if (thermoDrawView.getSelectedHighlighter() != null) {
            final HighlighterModel highlighter = thermoDrawView.getSelectedHighlighter();
            thermo.removeHighlighter(highlighter);
            thermoDrawView.deselectObjectModels();
        }
    }

    private void onRedo() {
        UndoManager undoManager = thermo.getUndoManager();
        UndoManager noteUndoManager = thermo.getNoteUndoManager();
        if (noteUndoManager != null && noteUndoManager.canRedo()) {
            noteUndoManager.redo();
            thermoPopupLayerView.getNotePopover().getNoteAdapter().notifyDataSetChanged();
            if (thermoPopupLayerView.getNotePopover().getSelectedNote() != null) {
                if (thermoPopupLayerView.getNotePopover().getSelectedNote().getNoteType() == NoteType.Todos) {
                    thermoPopupLayerView.getNotePopover().refreshToDoPopOver();
                }
            }
        } else if (undoManager.canRedo() && thermo != null) {
            thermoDrawView.setSelectedCrossHair(null);
            thermoDrawView.deselectNote();
            thermoDrawView.deselectObjectModels();
            undoManager.redo();
            thermoDrawView.invalidate();
        }
        // Button states are recomputed from whichever manager the visible popover selects, because
        // the redo may have emptied either stack.
        menuUndoButton.setEnabled(thermoPopupLayerView.getNotePopover().isVisible() ? noteUndoManager.canUndo() : undoManager.canUndo());
        menuRedoButton.setEnabled(thermoPopupLayerView.getNotePopover().isVisible() ? noteUndoManager.canRedo() : undoManager.canRedo());
        menuDeleteButton.setEnabled(thermoDrawView.canDelete());
    }

    // Mirror of onRedo. Text typed into the open note element is committed by
    // saveNoteTextWithoutSpace before the note undo runs, so the undo acts on the committed text.
    private void onUndo() {
        UndoManager undoManager = thermo.getUndoManager();
        UndoManager noteUndoManager = thermo.getNoteUndoManager();
        if (noteUndoManager != null && noteUndoManager.canUndo()) {
            saveNoteTextWithoutSpace();
            noteUndoManager.undo();
            thermoPopupLayerView.getNotePopover().getNoteAdapter().notifyDataSetChanged();
            if (thermoPopupLayerView.getNotePopover().getSelectedNote() != null) {
                if (thermoPopupLayerView.getNotePopover().getSelectedNote().getNoteType() == NoteType.Todos) {
                    thermoPopupLayerView.getNotePopover().refreshToDoPopOver();
                }
            }
        } else if (undoManager.canUndo() && thermo != null) {
            thermoDrawView.deselectCrossHair();
            thermoDrawView.deselectNote();
            thermoDrawView.deselectObjectModels();
            undoManager.undo();
            thermoDrawView.invalidate();
        }
        menuUndoButton.setEnabled(thermoPopupLayerView.getNotePopover().isVisible() ? noteUndoManager.canUndo() : undoManager.canUndo());
        menuRedoButton.setEnabled(thermoPopupLayerView.getNotePopover().isVisible() ? noteUndoManager.canRedo() : undoManager.canRedo());
        menuDeleteButton.setEnabled(thermoDrawView.canDelete());
    }

    /**
     * Centers the drawing and, in cross-hair mode, opens the details view and selects the starting tool
     */
    private void showDetailsFragment() {
        final float screenWidth = getContainerWidth();
        final float screenHeight = getContainerHeight();
        final float contentWidth = thermoDrawView.getWidth();
        final float contentHeight = thermoDrawView.getHeight();
        // dx and dy are negated half differences that center the content. For example, a 1000 px
        // wide container and an 800 px wide view give dx = (1000 - 800) / -2 = -100, and the
        // content offset stores the positive 100.
        final float dx = (screenWidth - contentWidth) / -2.0f;
        final float dy = (screenHeight - contentHeight) / -2.0f;

        thermoDrawView.setTranslation(getPlan().getZoomScale(), dx, dy);
        getPlan().getContentOffset().set(-dx, -dy);

        if (this.actionMode == PlanActionMode.CrossHair) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DeviceUtils.isTablet(ThermoActivity.this)) {
                        toolsHelpLayout.setVisibility(View.GONE);
                        thermoDetailsFragment.setEditMode(true);
                        onShowOverview(true, true);
                        if (openedFromNote) {
                            menuHandler.setHighlightedTool(R.id.menu_feedback, R.id.menu_feedback_note);
                            menuHandler.setActionMode(PlanActionMode.Note, true);
                        } else if (openedFromTodo) {
                            menuHandler.setHighlightedTool(R.id.menu_feedback, R.id.menu_feedback_todo);
                            menuHandler.setActionMode(PlanActionMode.Note, true);
                        } else {
                            menuHandler.setActionMode(PlanActionMode.CrossHair, true);
                        }
                    } else {
                        if (openedFromNote) {
                            menuHandler.setHighlightedTool(R.id.menu_feedback, R.id.menu_feedback_note);
                            menuHandler.setActionMode(PlanActionMode.Note, true);
                        } else if (openedFromTodo) {
                            menuHandler.setHighlightedTool(R.id.menu_feedback, R.id.menu_feedback_todo);
                            menuHandler.setActionMode(PlanActionMode.Note, true);
                        } else {
                            menuHandler.setActionMode(PlanActionMode.CrossHair, true);
                        }
                    }
                }
            }, 500);

        }
    }

    private void savePlan() {
        // Returns without saving while either the project or the model has not been found.
        if (currentProject == null || thermo == null) {
            return;
        }

        final IProjectManager projectController = MeasuringMasterApp.getProjectManager(this);

        // Any of these means there are changes: a captured image file, a freshly created plan,
        // plan undo or redo history, or note history. The thumbnail is cleared so it is built
        // again, and planCreatedFlag counts only once.
        if (mImageFile != null || planCreatedFlag || thermo.getUndoManager().canUndo()
                || thermo.getUndoManager().canRedo() || noteChanged) {
            thermo.setModified(true);
            thermo.setThumbImage(null);
            planCreatedFlag = false;
        }

        // without an images folder the project is not marked as modified
        if (thermo.getImagesFolder() == null) {
            currentProject.setModified(false);
        }

        // The undo stack is cleared right after saving. Callers that depend on canUndo must
        // therefore read it before calling this method.
        projectController.saveThermoModel(currentProject, getPlan());
        thermo.clearUndoStack();
    }

    // Applies a scale and an offset to the draft image together with the plan's draft offset and
    // draft scale, so the picture lines up with the draw view's transform.
    private void setDraftViewTranslation(float scale, float dx, float dy) {
        setViewTranslation(scale, dx, dy, thermoDrawView, draftView, null,
                getPlan().getDraftOffset(), getPlan().getDraftScale(), null);
    }

    @Override
    public void updatePopupOnNoteSelected(Boolean selected) {
        // Phone portrait only. A selected note moves the popup layer below the hint bar with the
        // pad_50px bottom margin, and deselection restores full size with the pad_0dp margin.
        if (!DeviceUtils.isTablet(ThermoActivity.this) && !DeviceUtils.isLandscape(ThermoActivity.this)) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            if (!selected) {
                lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.pad_0dp);
                thermoPopupLayerView.setLayoutParams(lp);
            } else {
                lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.pad_50px);
                lp.addRule(RelativeLayout.BELOW, R.id.thermo_hintLayoutContainer);
                thermoPopupLayerView.setLayoutParams(lp);
            }
        }
    }

    private void setPlan(ThermoModel thermoModel) {
        // Does nothing until both the draw view and a model exist.
        if (thermoDrawView == null || thermoModel == null) {
            return;
        }
        thermoDrawView.setThermo(thermoModel);
        // A stored screen scale of 0 means none was saved, so a scale derived from the screen is
        // used and 4.0f is passed with it. Otherwise the saved scale is restored.
        if (thermoModel.getScreenScale() == 0.0f) {
            final float defaultScale = getDynamicScreenScale();
            thermoDrawView.setScreenScale(defaultScale, 4.0f);
        } else {
            thermoDrawView.setScreenScale(thermoModel.getScreenScale());
        }
        // The popup layer gets the same model and the current mode before the draw view switches
        // to Drawing.
        thermoPopupLayerView.setPlan(thermoModel, true);
        thermoPopupLayerView.setActionMode(actionMode);
        thermoDrawView.setDisplayMode(DisplayMode.Drawing);

        // With a stored picture path, the draft image is shown with draft visibility 0.0 and draft
        // scale 1.0 and aligned at the current zoom with no translation.
        if (getPlan().getPathToPicture() != null && getPlan().getPathToPicture().length() > 0) {
            Uri photoUri = Uri.parse(getPlan().getPathToPicture());
            getPlan().setDraftVisibility(0.0f);
            getPlan().setDraftScale(1.0f);

            if (photoUri != null) {
                draftView.setVisibility(View.VISIBLE);
                getPlan().displayDraftImage(photoUri.toString(), draftView);
                setDraftViewTranslation(getPlan().getZoomScale(), 0, 0);
            } else {
                draftView.setVisibility(View.GONE);
                draftView.setImageResource(0);
            }
        }
    }

    /**
     * @param crosshair   : CrossHairModel Object
     * @param highlighter : HighlighterModel Object
     *                    Scrolls the selected crosshair or highlighter into the area left free by an
     *                    open popup (phone portrait only)
     */
    private void repositionShape(@Nullable CrossHairModel crosshair, @Nullable HighlighterModel highlighter) {
        if (DeviceUtils.isLandscape(this) || DeviceUtils.isTablet(this)) {
            return;
        }
        // scale starts as the plan zoom. scaleTheShape can change it for a highlighter so that its
        // height fits the free area.
        float scale = ThermoActivity.thermo.getZoomScale();
        boolean shouldReposition = false;
        CGPoint position = null;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // While the selected popover or the color popover is visible, the current transform is
        // kept as the old one and the shape is centered in the space that the popover leaves free.
        if ((thermoPopupLayerView != null) &&
                ((thermoPopupLayerView.getSelectedPopover() != null && (thermoPopupLayerView.getSelectedPopover().isVisible())) ||
                        ((thermoPopupLayerView.getColorPopover() != null) && (thermoPopupLayerView.getColorPopover().isVisible())))) {

            //save the old scroll values
            thermo.setScreenScaleOld(thermo.getZoomScale());
            thermoDrawView.setTranslationDxOld(thermoDrawView.getTranslationDx());
            thermoDrawView.setTranslationDyOld(thermoDrawView.getTranslationDy());

            float actionBarHeight = getResources().getDimension(R.dimen.action_bar_height);
            float popOverViewHeight = (thermoPopupLayerView.getSelectedPopover() == null) ? 0 :
                    thermoPopupLayerView.getSelectedPopover().getViewHeight();
            // center is the middle of the free height. For example, a 1920 px screen, a 112 px
            // action bar and a 600 px popover give (1920 - 112 - 600) / 2 = 604.
            float center = (size.y - actionBarHeight - popOverViewHeight) / 2;
            if (crosshair != null) {
                position = crosshair.getPosition();
                shouldReposition = true;
            } else if (highlighter != null) {
                // A highlighter is repositioned only while it is selected, using the midpoint of
                // its bounds.
                if (highlighter.isSelected()) {
                    //Checking if height of high lighter is in the bounds of view
                    scale = scaleTheShape(center, scale, highlighter.getHighlighterBounds().height(), thermoDrawView, thermo.getZoomScale());
                    position = Screen.getHighlighterMidPoint(highlighter);
                    shouldReposition = true;
                }
            }
        } else if ((crosshair == null || crosshair.getThermoMeasurement() == null) && highlighter == null
                && thermo.isPopUpOpen()) {
            // return to the scroll values saved when the popup was opened
            thermoDrawView.setMaxHeightOffset(0f);
            thermoDrawView.setTranslation(thermo.getScreenScaleOld(),
                    thermoDrawView.getTranslationDxOld(),
                    thermoDrawView.getTranslationDyOld());
            setDraftViewTranslation(thermo.getScreenScaleOld(), thermoDrawView.getTranslationDxOld(),
                    thermoDrawView.getTranslationDyOld());
            thermo.setPopUpOpen(false);
        }
        // The shape position is mapped through the screen matrix, then translated so it lands at
        // the horizontal center and at the vertical center of the free area.
        if (shouldReposition && position != null) {
            thermo.setPopUpOpen(true);
            float actionBarHeight = getResources().getDimension(R.dimen.action_bar_height);
            float[] xPosition = {position.x, position.y};
            float notePopupHeight = thermoPopupLayerView.getSelectedPopover() == null ? 0 : thermoPopupLayerView.getSelectedPopover().getViewHeight();
            float pointScale = scale;
            // For a highlighter the color popover's height is used, and the point is scaled by the
            // screen scale times the zoom.
            if (highlighter != null) {
                notePopupHeight = thermoPopupLayerView.getColorPopover() != null ? thermoPopupLayerView.getColorPopover().getViewHeight() :
                        0;
                pointScale = thermoDrawView.getScreenScale() * scale;
            }

            thermoDrawView.setMaxHeightOffset(notePopupHeight);

            thermoDrawView.getScreenMatrix().mapPoints(xPosition);

            // Example: a 1080 px wide screen and a mapped x of 300 at pointScale 2 give dx = 540 -
            // 600 = -60.
            float dx = (size.x / 2f) - (xPosition[0] * pointScale);
            float dy = ((size.y - actionBarHeight - notePopupHeight) / 2) - (xPosition[1] * pointScale);
            thermoDrawView.setTranslation(scale, dx, dy);

            setDraftViewTranslation(scale, dx, dy);
            thermoDrawView.invalidate();
        }

    }

    private void setHintTextForEditMode() {
        // Shows the measure tool hint. returnCorrespondingHelpText also turns cross-hair editing
        // on in the draw view for this id.
        toolsHelpText.setText(returnCorrespondingHelpText(R.id.menu_measure));
        toolsHelpIcon.setImageResource(getImageForHelpText(R.id.menu_measure));
    }

    private void setupUIViewElements(Bundle savedInstanceState) {
        // Nothing can be bound until onCreate has found the model.
        if (thermo == null) {
            return;
        }

        // Tablets bind the undo, redo and delete buttons to this activity and host
        // ThermoDetailsFragment in the details frame. Phones only set the plan header action bar.
        // Both start with the buttons disabled, and didChangeUndoStack corrects them at the end.
        if (DeviceUtils.isTablet(ThermoActivity.this)) {
            menuUndoButton = (ImageView) findViewById(R.id.menu_undo);
            menuUndoButton.setOnClickListener(this);
            menuUndoButton.setEnabled(false);

            menuRedoButton = (ImageView) findViewById(R.id.menu_redo);
            menuRedoButton.setOnClickListener(this);
            menuRedoButton.setEnabled(false);

            menuDeleteButton = (ImageView) findViewById(R.id.menu_delete);
            menuDeleteButton.setEnabled(false);
            menuDeleteButton.setOnClickListener(this);

            findViewById(R.id.menu_calculator).setOnClickListener(this);
            detailsSlideIn = findViewById(R.id.thermo_details_slide_in);
            thermoDetailsFragment = ThermoDetailsFragment.newInstance();
            thermoDetailsFragment.setOnClickListener(this);
            // The fragment is configured after the transaction is scheduled. planCreatedFlag opens
            // it in edit mode and marks the picture as created for a new plan.
            getFragmentManager().beginTransaction().replace(R.id.thermo_details_frame, thermoDetailsFragment).commitAllowingStateLoss();
            thermoDetailsFragment.setArguments(savedInstanceState);
            thermoDetailsFragment.setCurrentPlan(this.currentProject, thermo);
            thermoDetailsFragment.setIsPictureCreated(planCreatedFlag);
            thermoDetailsFragment.setEditMode(planCreatedFlag);
            thermoDetailsFragment.setEditForFirstTime(planCreatedFlag);
            setupActionBar(false, ConstantsUtils.DEFAULT_HEADER);
            setNavTitle(thermo.getName());
            setActionBarMode(4);
        } else {
            setupActionBar(true, ConstantsUtils.PLAN_HEADER);
            setActionBarMode(13);
            setNavTitle(thermo.getName());
        }
        didChangeUndoStack();
    }

    @Override
    protected void onPause() {
        // Mirrors the permission check in onResume, because only then were the receivers
        // registered that are unregistered here.
        if (DeviceUtils.checkStoragePermission(this)) {

            if (progress != null) {
                progress.dismiss();
            }
            unregisterReceiver(mReceiverPDF);

            unregisterReceiver(mSketchCreationReceiver);

            // A note being edited may have the keyboard open, so the keyboard is closed when the
            // input method is accepting text.
            if (thermoDrawView.getSelectedNote() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean accepting = imm.isAcceptingText();
                if (accepting) {
                    imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0); // close keyboard
                }
            }

            if (appSettings != null) {
                appSettings.removeOnSettingsChangedListener(this);
            }
            saveTitleText("" + getResources().getString(R.string.thermo_measuring));
        }
        super.onPause();

    }

    // Saves when the user leaves through home or an app switch. Clearing selectedPicturePath lets
    // onResume start a new capture if the plan still has no picture.
    @Override
    public void onUserLeaveHint() {
        selectedPicturePath = null;
        savePlan();
        super.onUserLeaveHint();
    }

    private void initializePDFExportDialog() {
        // Tablet only. It opens the export fragment with this activity as exporter and dismiss
        // listener and records it in isPDFDialogOpen. onCreate calls it to reopen the dialog after
        // recreation.
        if (DeviceUtils.isTablet(getApplicationContext())) {
            exportPDFChooserDialog = ExportDialogFragment.newInstance(this, getString(R.string.plan_export));
            exportPDFChooserDialog.setPdfExporter(this);
            exportPDFChooserDialog.setPdfListner(this);
            String tag = ExportDialogFragment.class.getName();
            exportPDFChooserDialog.show(getFragmentManager(), tag);
            isPDFDialogOpen = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        DeviceUtils.setDeviceFullScreenMode(getWindow());
        super.onCreate(savedInstanceState);
        // Without storage permission the activity is restarted and none of the setup below runs.
        // onResume and onPause repeat the same check, and the last block tests thermoDrawView.
        if (!DeviceUtils.checkStoragePermission(this)) {
            restartActivity(this);
        } else {
            SketchOrientationHandler.fromFloorPlan = false;
            final Intent intent = getIntent();
            final Bundle extras = intent.getExtras();

            planID = extras.getString("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID");
            openedNoteId = extras.getString("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID");
            openedFromNote = extras.getBoolean("com.bosch.measuringmaster.ui.activity.NOTE_ACTIVITY");
            openedFromTodo = extras.getBoolean("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY");
            final String projectId = extras.getString("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID");
            planCreatedFlag = extras.getBoolean("com.bosch.measuringmaster.ui.activity.KEY_PLAN_CREATED", false);

            this.projectController = MeasuringMasterApp.getProjectManager(this);

            View view = View.inflate(this, R.layout.activity_thermo_picture, null);
            setContentView(view);
            firstFocus = true;

            thermoDrawView = (ThermoDrawView) findViewById(R.id.thermo_draw_view);
            thermoDrawView.addDrawPlanViewDelegate(this);

            thermoPopupLayerView = (ThermoPopupLayerView) view.findViewById(R.id.thermo_popup_layer);
            thermoPopupLayerView.setThermoPopupLayerDelegate(this);

            draftView = (ImageView) findViewById(R.id.thermo_draft_view);
            menuBottom = findViewById(R.id.frame_menu_bottom);
            menuHandler = new ThermoMenuModulHandler(view, this);
            menuLeft = view.findViewById(R.id.frame_menu_left);

            // The project lookup ignores case, and if ids repeat the last match wins.
            for (int i = 0; i < projectController.getProjects().size(); i++) {
                if (projectController.getProjects().get(i).getIdentifier()
                                     .equalsIgnoreCase(projectId)) {
                    currentProject = projectController.getProjects().get(i);
                }

            }
            if (currentProject != null) {
                // loadProjectPicture runs only for a project that has no thermo measuring yet.
                if (!currentProject.hasThermoMeasuring()) {
                    MeasuringMasterApp.getProjectManager(this).loadProjectPicture(currentProject, getDynamicScreenScale());
                }
                // Finds the thermo by id, ignoring case, and setPlan binds it to the views. If no
                // id matches, the static model keeps its previous value.
                for (int i = 0; i < currentProject.getThermoList().size(); i++) {
                    if (currentProject.getThermoList().get(i).getIdentifier()
                                      .equalsIgnoreCase(planID)) {
                        thermo = currentProject.getThermoList().get(i);
                        setPlan(thermo);
                    }
                }
            }

            setupUIViewElements(extras);
            // Phones tell the menu handler whether they are in landscape or portrait, and tablets
            // pass 3.
            if (!DeviceUtils.isTablet(ThermoActivity.this)) {
                if (DeviceUtils.isLandscape(getApplicationContext()))
                    menuHandler.setOrientation(ConstantsUtils.ORIENTATION_LANDSCAPE);
                else {
                    menuHandler.setOrientation(ConstantsUtils.ORIENTATION_PORTRAIT);
                }
            } else {
                menuHandler.setOrientation(3);
            }
            if (openedFromNote) {
                actionMode = PlanActionMode.Note;
                menuHandler.setHighlightedTool(R.id.menu_feedback, R.id.menu_feedback_note);
            } else if (openedFromTodo) {
                actionMode = PlanActionMode.Note;
                menuHandler.setHighlightedTool(R.id.menu_feedback, R.id.menu_feedback_todo);
            } else {
                actionMode = PlanActionMode.CrossHair;
            }
            toolsHelpLayout = (RelativeLayout) findViewById(R.id.thermo_hintLayoutContainer);
            toolsHelpText = (TextView) findViewById(R.id.txtHelpName);
            toolsHelpIcon = (ImageView) findViewById(R.id.imgHintIcon);
            toolsHelpLayout.setVisibility(View.GONE);
            menuHandler.setOnToolSelectedListener(this);
            menuHandler.setActionMode(this.actionMode, true);

            // Created in advance so that onSaveInstanceState can ask whether the expanded picture
            // is visible.
            showExpandedView = ExpandGISPictureFragment.newInstance(this);

            // Both chooser fragments are built once with this activity as listener and reused by
            // the measurement and long-press flows.
            if (measurementOptionChooserFragment == null) {
                measurementOptionChooserFragment = MeasurementAssignmentOptionChooserFragment.newInstance(ThermoActivity.this);
                measurementOptionChooserFragment.setMeasurementAssignmentOptionListner(ThermoActivity.this);
            }
            if (crossHairOptionChooserFragment == null) {
                crossHairOptionChooserFragment = CrossHairOptionsChooserFragment.newInstance(ThermoActivity.this);
                crossHairOptionChooserFragment.setCrossHairOptionListner(ThermoActivity.this);
            }
            // In phone landscape the popup layer sits to the right of the left bar and below the
            // hint bar.
            if (!DeviceUtils.isTablet(ThermoActivity.this) && DeviceUtils.isLandscape(this)) {
                RelativeLayout.LayoutParams notePopoverLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                notePopoverLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.thermo_LeftLLView);
                notePopoverLayoutParams.addRule(RelativeLayout.BELOW, R.id.thermo_hintLayoutContainer);
                thermoPopupLayerView.setLayoutParams(notePopoverLayoutParams);
            }

            // Sets a baseline transform that repositionShape can return to after a popup closes.
            thermo.setScreenScaleOld(thermo.getZoomScale());
            thermoDrawView.setTranslationDxOld(thermoDrawView.getTranslationDx());
            thermoDrawView.setTranslationDyOld(thermoDrawView.getTranslationDy());

            if (savedInstanceState != null) {
                // State restore order: the export dialogs reopen first, then the tool and toolbar
                // state, then the selected highlighter, cross-hair, note, details panel and PDF
                // dialog.
                isAlertDialogOpen = savedInstanceState.getBoolean("isAlertDialogOpen", false);
                isOptionsAlertDialogOpen = savedInstanceState.getBoolean("OPTIONS_ALERT_OPEN", false);

                if (isAlertDialogOpen) {
                    onExportThermo();
                }

                if (isOptionsAlertDialogOpen) {
                    jpegExport();
                }

                // The pending measurement survives recreation through the object returned by
                // onRetainCustomNonConfigurationInstance.
                try {
                    tm = (ThermoMeasurement) getLastCustomNonConfigurationInstance();
                } catch (NullPointerException ne) {
                    Log.e(TAG, "NullPointerException ", ne);
                }
                selectedPicturePath = savedInstanceState.getString("PICTURE_PATH");
                isOrientationChanged = savedInstanceState.getBoolean("ORIENTATION_CHANGE");
                isDialogDismissed = savedInstanceState.getBoolean("DIALOG_DISMISSED");
                noteChanged = savedInstanceState.getBoolean("KEY_NOTE_MODIFIED");
                selectedToolId = savedInstanceState.getInt("SELECTED_ID");
                activeIcon = savedInstanceState.getInt("ACTIVE_ICON");
                activeTool = savedInstanceState.getInt("ACTIVE_TOOL");
                tool = savedInstanceState.getInt("TOOL");
                isToolbarOpen = savedInstanceState.getBoolean("TOOLBAR_OPEN");
                boolean iscrosshairEditmode = savedInstanceState.getBoolean("IS_CROSSHAIR_EDIT_MODE");
                // An activeTool of 0, which is also the default when the key is missing, means no
                // sub-tool was highlighted, so the mode comes from the saved TOOL value. Otherwise
                // the icon and tool are applied again and the mode is derived from the tool.
                if (activeTool == 0) {
                    actionMode = menuHandler.getActionModeForSavedId(tool);
                } else {
                    actionMode = menuHandler.getActionModeForId(activeTool);
                    final ImageView activeView;
                    if (!DeviceUtils.isTablet(ThermoActivity.this)) {
                        activeView = (ImageView) menuHandler.getChild().findViewById(activeIcon);
                    } else {
                        activeView = (ImageView) menuLeft.findViewById(activeIcon);
                    }
                    menuHandler.setToolBarOpen(isToolbarOpen);
                    menuHandler.setActiveTool(activeView, activeTool);
                    menuHandler.setHighlightedTool(activeIcon, activeTool);
                }
                // Cross-hair edit mode restores the measure hint. Otherwise only the saved menu
                // icon is highlighted again.
                if (iscrosshairEditmode) {
                    setHintTextForEditMode();
                } else {
                    menuHandler.setMenuIconHighlighted(activeIcon);
                }
                menuHandler.setActionMode(actionMode, isToolbarOpen);

                final String selectedWallId = savedInstanceState.getString("WALL_SELECTED_ID");
                if (selectedWallId != null) {
                    HighlighterModel highlighterModel = thermo.getHighlighterById(selectedWallId);
                    if (thermoDrawView != null && highlighterModel != null) {
                        thermoDrawView.selectHighlighter(highlighterModel);
                        repositionShape(null, highlighterModel);
                    }
                }
                final String selectedCrossHairId = savedInstanceState.getString("SELECTED_CROSSHAIR_ID");
                if (selectedCrossHairId != null) {
                    CrossHairModel crossHairModel = thermo.getCrossHairById(selectedCrossHairId);
                    if (crossHairModel != null) {
                        thermoDrawView.selectCrossHair(crossHairModel);
                        int position = savedInstanceState.getInt("SELECTED_MENU_ITEM_POSITION");
                        thermoPopupLayerView.setMenuPopoverSelectedItemPosition(position);
                        repositionShape(crossHairModel, null);
                    }
                }

                boolean GISPictureDisplay = savedInstanceState.getBoolean("IS_GIS_PICTURE_OPEN");

                // Reopens the expanded picture of the selected cross-hair when it was visible and
                // the cross-hair has a stored picture path.
                if (GISPictureDisplay && thermoDrawView.getSelectedCrossHair().getPathToGISPicture() != null) {
                    onGISPictureSelected(thermoDrawView.getSelectedCrossHair().getPathToGISPicture());
                }

                final String selectedNoteId = savedInstanceState.getString("NOTE_POP_UP_OPEN");
                if (selectedNoteId != null) {
                    onNotePopop(selectedNoteId);
                }

                // On tablets the details panel gets back its edit mode and is slid open again if
                // it was visible.
                if (DeviceUtils.isTablet(ThermoActivity.this)) {
                    boolean isDetailsViewOpen = savedInstanceState.getBoolean("DETAILS_FRAGMENT_IS_OPEN");
                    boolean isEditMode = savedInstanceState.getBoolean("DETAILS_FRAGMENT");
                    thermoDetailsFragment.setEditMode(isEditMode);
                    if (isDetailsViewOpen) {
                        onShowOverview(true, true);
                    }
                }

                boolean isPDFAlertDialogOpen = savedInstanceState.getBoolean("PDF_ALERT_OPEN");
                if (isPDFAlertDialogOpen) {
                    initializePDFExportDialog();
                }
            }
            // When the system bars change, the draft image is moved up by half the navigation bar
            // height if getNavigationBarSize reports 0 height, and it is not moved otherwise. For
            // example, a 96 px bar gives an offset of -48.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    Point navigationBarSize = DeviceUtils.getNavigationBarSize(getApplicationContext());
                    int navigationBarHeight = DeviceUtils.getNavigationBarHeight(getApplicationContext());
                    getPlan().setDraftOffset(0, (navigationBarSize.y == 0) ? -navigationBarHeight / 2f : 0);
                    setDraftViewTranslation(getPlan().getZoomScale(), thermoDrawView.getTranslationDx(), thermoDrawView.getTranslationDy());
                }
            });
            // One-shot pre-draw listener: it records the draft view's measured size the first time
            // the view is drawn and then removes itself.
            draftView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            draftView.getViewTreeObserver().removeOnPreDrawListener(this);
                            getPlan().setDraftViewHeight(draftView.getMeasuredHeight());
                            getPlan().setDraftViewWidth(draftView.getMeasuredWidth());
                            return true;
                        }
                    });

            // A plan with no picture, no camera in progress and no imported path starts a capture
            // right away. onResume repeats the same check.
            if (getPlan().getPathToPicture() == null && !cameraFlag && selectedPicturePath == null) {
                createPlanImage();
            }

            if (savedInstanceState != null) {
                isNoteAttachedSuccessfully = savedInstanceState.getBoolean("KEY_NOTE_ATTACHED_SUCCESS");
                // Open chooser dialogs are dismissed if they are still visible and then opened
                // again.
                boolean isGISOptionsGroupOpen = savedInstanceState.getBoolean("IS_GIS_MEASUREMENTS_OPTION_OPEN");
                if (isGISOptionsGroupOpen) {
                    if (measurementOptionChooserFragment != null && measurementOptionChooserFragment.isVisible()) {
                        measurementOptionChooserFragment.dismiss();
                    }
                    showMeasurementAssignmentOptions();
                }

                boolean isCrossHairOptionOpen = savedInstanceState.getBoolean("IS_CROSSHAIR_OPTION_OPEN");
                if (isCrossHairOptionOpen) {
                    if (crossHairOptionChooserFragment != null && crossHairOptionChooserFragment.isVisible()) {
                        crossHairOptionChooserFragment.dismiss();
                    }
                    onCrossHairLongPress(thermoDrawView.getSelectedCrossHair());
                }
            }
            // After a successful attach the note id is not read again, so a recreation does not
            // attach the same note a second time.
            if (!isNoteAttachedSuccessfully) {
                noteIdToBeAttached = extras.getString("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", null);
            }
            if (noteIdToBeAttached != null) {
                NoteModel attachedNote = null;
                if (currentProject != null) {
                    if (currentProject.getNote().size() > 0) {
                        for (NoteModel note : currentProject.getNote()) {
                            if (note.getIdentifier().equals(noteIdToBeAttached)) {
                                attachedNote = note;
                            }
                        }
                    }
                }
                if (currentProject != null) {
                    if (currentProject.getTodo().size() > 0) {
                        for (NoteModel note : currentProject.getTodo()) {
                            if (note.getIdentifier().equals(noteIdToBeAttached)) {
                                attachedNote = note;
                            }
                        }
                    }
                }
                if (attachedNote != null) {

                    actionMode = PlanActionMode.Note;
                    menuHandler.setMenuIconHighlighted(R.id.menu_feedback);
                    menuHandler.setNoteType(attachedNote.getNoteType());

                    noteIdToBeAttached = extras.getString("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", null);
                }
            }
            // When the default locale's language equals the lang_ja resource string,
            // setTemperatureUnit(false) is applied to the app settings.
            Locale currentLocale = Locale.getDefault();
            String jaCode = getResources().getString(R.string.lang_ja);
            if (currentLocale.getLanguage().equals(jaCode)) {
                appSettings.setTemperatureUnit(false);
            }
        }
        // These run only when the draw view was set up.
        if (thermoDrawView != null) {
            thermoDrawView.createStates();
            thermoDrawView.initLongTapGesture();
        }

    }

    @Override
    protected void onDestroy() {
        // Dialogs are always closed and the undo listener removed. Saving and clearing history are
        // skipped after onSaveInstanceState because the static model stays in use by the recreated
        // activity.
        if (thermo != null) {
            closeAllDialogs();
            if (!isOrientationChanged) {
                savePlan();
                thermo.getUndoManager().removeAllActions();
                thermo.getNoteUndoManager().removeAllActions();
            }
            thermo.getUndoManager().removeDidCloseUndoGroupNotification(this);
        }
        super.onDestroy();
    }

    // Opens the exported PDF in a viewer when one exists, using request code 10 which
    // onActivityResult checks. Without a viewer it falls back to mail. A PLAN_ID extra marks a
    // single plan export, which names the mail <project>_<plan>.
    private void handleShareFileCreated(Intent intent) {
        if (progress != null) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
        if (intent != null) {

            filePath = intent.getStringExtra("PDF_FILE_PATH");
            String id = intent.getStringExtra("PLAN_ID");
            try {
                if (filePath != null) {
                    final File file = new File(filePath);
                    Intent target = null;
                    if (file.exists()) {
                        target = new Intent(Intent.ACTION_VIEW);
                        target.setType("application/pdf");
                        PackageManager packageManager = getPackageManager();
                        List<ResolveInfo> intentActivities = packageManager.queryIntentActivities(target,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        if (intentActivities.size() > 0) {
                            target.setDataAndType(FileUtils.getFileURI(file), "application/pdf");

                            // From Android N a file is shared as a URI from FileUtils.getFileURI,
                            // and the viewer needs the read grant flag to open it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            if (id != null) {
                                mIsIndividualPlan = true;
                            }
                            startActivityForResult(target, 10);
                        } else {
                            Toast.makeText(this, R.string.pdf_preview_not_present, Toast.LENGTH_LONG).show();
                            if (id != null) {
                                exportPdfViaMail(filePath, currentProject.getName() + "_" + thermo.getName());
                            } else {
                                exportPdfViaMail(filePath, currentProject.getName());
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.pdf_create_error, Toast.LENGTH_SHORT).show();
                }
                // Restores the language key that exportPdf replaced for the export.
                if (savedLanguageKey != null) {
                    appSettings.setLanguageKey(savedLanguageKey);
                    savedLanguageKey = null;
                }
                // Removes the export answer as a sticky broadcast, so it is not delivered again on
                // the next registerReceiver.
                removeStickyBroadcast(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "ActivityNotFoundException ", e);
            }
        }
    }

    private void createPlanImage() {
        // The base class starts the capture and returns the target file. A non-null mImageFile
        // later makes savePlan mark the model modified.
        mImageFile = createBackgroundImage();

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Registers what onPause removes, under the same permission check.
        if (DeviceUtils.checkStoragePermission(this)) {

            registerReceiver(mReceiverPDF, new IntentFilter("PROJECT_PDF_CREATED"));
            DeviceUtils.updateSystemUiVisibility(getWindow().getDecorView());
            if (getPlan() != null) {
                // Both sketch actions go to the same receiver, which tells them apart by action.
                registerReceiver(mSketchCreationReceiver, new IntentFilter("SKETCH_CREATE_OK"));
                registerReceiver(mSketchCreationReceiver, new IntentFilter("SKETCH_CREATE_ERROR"));
                thermoDrawView.invalidate();
            }
            if (thermo != null) {
                // Sends a THERMO_VIEW event to Tealium with the plan name, modified date, number
                // of objects (cross-hairs plus highlighters) and number of notes.
                Map data = new HashMap(4);
                data.put("NAME", thermo.getName());
                data.put("LAST_MODIFIED_DATE", thermo.getModifiedDate());
                data.put("NUMBER_OF_OBJECTS", thermo.getAllCrossHairs().size() + thermo.getAllHighlighters().size());
                data.put("NUMBER_OF_NOTES", thermo.getAllNotes().size());
                Tealium.getInstance("main").trackView("THERMO_VIEW", data);
                UndoManager undoManager = thermo.getUndoManager();
                UndoManager noteUndoManager = thermo.getNoteUndoManager();
                menuUndoButton.setEnabled(thermoPopupLayerView.getNotePopover().isVisible() ? noteUndoManager.canUndo() : undoManager.canUndo());
                menuRedoButton.setEnabled(thermoPopupLayerView.getNotePopover().isVisible() ? noteUndoManager.canRedo() : undoManager.canRedo());
                // Listens for closed undo groups; onDestroy removes this listener.
                undoManager.registerDidCloseUndoGroupNotification(this);
                thermoDrawView.invalidate();
            }
            // An open note popup reloads its adapter, because notes may have changed while the
            // activity was paused.
            if (thermoPopupLayerView != null && thermoPopupLayerView.isNotePopupVisible()) {
                thermoPopupLayerView.getNotePopover().refreshNoteAdapter();
            }
            if (appSettings != null) {
                appSettings.addOnSettingsChangedListener(this);
            }
            if (getPlan() != null) {
                if (getPlan().getPathToPicture() == null && !cameraFlag && selectedPicturePath == null) {
                    createPlanImage();
                }
            }
        }
    }

    private void deletePlanAndExit() {
        // Deletes the plan from the project and finishes. isBackPressed keeps onWindowFocusChanged
        // from showing the loading dialog meanwhile.
        isBackPressed = true;
        projectController.deleteThermoModel(currentProject, thermo, false);
        finish();
    }

    private void createSketch(final String importPath) {
        // getRotation returns one of the Surface.ROTATION_* constants, and it is stored before the
        // sketch is built. The result arrives as SKETCH_CREATE_OK or SKETCH_CREATE_ERROR, and the
        // success handler replaces the angle with the broadcast's value.
        final int orientationAngle = getWindowManager().getDefaultDisplay().getRotation();
        thermo.setRotationAngle(orientationAngle);
        createPictureSketch(orientationAngle, thermo, importPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // cameraFlag is cleared first so that the capture checks in onCreate and onResume can run
        // again.
        cameraFlag = false;
        if (requestCode == PICTURE_IMPORT_REQUEST && resultCode == RESULT_OK) {

            // Camera or gallery: with no data the camera is assumed. An intent without an action
            // counts as camera only when it has no data URI. With an action, ACTION_IMAGE_CAPTURE
            // or inline-data mean camera.
            boolean useCamera = true;
            if (data != null) {
                String action = data.getAction();
                if (action == null) {
                    useCamera = data.getData() == null;
                } else {
                    useCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (!useCamera) {
                        useCamera = action.equals("inline-data");
                    }
                }
            }
            if (useCamera) {
                // A camera result is read from plan.jpeg in the data directory unless the capture
                // already set mImageFile. A gallery pick is copied by chooseImageFromGallery under
                // the same name.
                if (mImageFile == null) {
                    File path = new File(FileUtils.getDataDir().toString());
                    if (!path.exists()) {
                        path.mkdir();
                    }
                    mImageFile = new File(path, "plan.jpeg");
                }
            } else {
                mImageFile = FileUtils.chooseImageFromGallery(this, data, "plan.jpeg");
            }
            // A usable file is kept as the original picture, turned into a sketch and has its
            // capture rotation saved. Anything else shows the import error and deletes the plan.
            if (mImageFile != null && mImageFile.toString() != null && mImageFile.toString().length() > 0) {

                selectedPicturePath = mImageFile.toString();
                saveOriginalPictureOnImport(mImageFile, projectController, thermo, thermo.getIdentifier(), currentProject);
                createSketch(mImageFile.toString());
                saveCapturedImageRotation(mImageFile.toString(), thermo);
            } else {
                showPictureImportErrorToast();
                deletePlanAndExit();
            }
        } else if (requestCode == 10 && resultCode == RESULT_CANCELED) {
            if (filePath != null) {
                if (mIsIndividualPlan) {
                    exportPdfViaMail(filePath, currentProject.getName() + "_" + thermo.getName());
                    mIsIndividualPlan = false;
                } else {
                    exportPdfViaMail(filePath, currentProject.getName());
                }
            } else {
                Toast.makeText(this, getString(R.string.pdf_create_error), Toast.LENGTH_SHORT).show();
            }

        } else if (thermo.getPathToPicture() == null) {
            deletePlanAndExit();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createProject() {
        // Marks the current project modified and saves it after a new sketch, so the stored
        // project includes the thermo.
        final IProjectManager projectController = MeasuringMasterApp.getProjectManager(this);
        getCurrentProject().setModified(true);
        projectController.saveThermoProject(currentProject);
    }

    // Static accessor for the shared model. It returns null until onCreate has found a plan, so
    // the early callbacks check the model first.
    private static ThermoModel getPlan() {
        return thermo;
    }

    // Replaces the shared model for every instance of this activity.
    public void setCurrentPlan(ThermoModel newPlan) {
        thermo = newPlan;
    }

    private boolean isFilePathSaved() {
        return isFilePathSaved;
    }

    private void setFilePathSaved(boolean filePathSaved) {
        isFilePathSaved = filePathSaved;
    }

    private void showPictureImportErrorToast() {
        // The toast is followed by finish, so callers leave the screen right after it.
        Toast.makeText(this, R.string.import_picture_problem, Toast.LENGTH_LONG).show();
        finish();
    }

    private void onShowOverview(boolean show, boolean animated) {
        // Tablet only, and it does nothing when the panel is already in the requested state.
        // Hiding cancels the details edit and falls back to CrossHair mode when no tool is active.
        // Showing closes the menus.
        if (DeviceUtils.isTablet(ThermoActivity.this)) {
            final View slideView = detailsSlideIn;

            if ((show == (slideView.getVisibility() == View.VISIBLE))) {
                return;
            }
            if (!show) {
                thermoDetailsFragment.cancel();
                if (actionMode == PlanActionMode.None) {
                    menuHandler.setActionMode(PlanActionMode.CrossHair, true);
                }
            } else {
                menuHandler.closeAllMenus();
            }

            // Slides the panel in from -h, its measured height, to 0, or out from 0 to -h. Showing
            // sets VISIBLE at the start of the animation and hiding sets GONE at its end, so the
            // panel stays visible during the slide.
            if (animated) {
                int h = slideView.getMeasuredHeight();

                TranslateAnimation animation = new TranslateAnimation(0, 0, show ? -h : 0, show ? 0 : -h);
                animation.setDuration(MENU_ANIMATION_DURATION);
                animation.setFillAfter(false);
                animation.setFillEnabled(false);

                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (show) {
                            slideView.setVisibility(View.VISIBLE);
                            toolsHelpLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!show) {
                            slideView.setVisibility(View.GONE);
                            if (actionMode != PlanActionMode.None) {
                                toolsHelpLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                slideView.startAnimation(animation);
            } else {
                // Without animation the visibility is switched immediately.
                slideView.setVisibility(!show ? View.GONE : View.VISIBLE);
            }
            // The nav arrow turns 180 degrees while the panel is open and back to 0 when it
            // closes.
            getIconNavArrow().animate().setDuration(MENU_ANIMATION_DURATION).rotation(show ? 180.0f : 0.0f);
        }

    }

    private void toggleOverview(boolean animated) {
        // Leaves edit mode first, then flips the panel according to its current visibility.
        thermoDetailsFragment.setEditMode(false);
        boolean show = (detailsSlideIn.getVisibility() != View.VISIBLE);
        onShowOverview(show, animated);
    }

    @Override
    protected void onSofKeyboardChanged(boolean soft) {
        // Menus are hidden while the soft keyboard is shown. When it closes, onDragging aligns the
        // layers again.
        showMenus(!soft);
        super.onSofKeyboardChanged(soft);

        if (!soft) {
            onDragging();
        }
    }

    // Animates the left, bottom and draft menus together.
    private void showMenus(boolean show) {
        showViewAnimated(menuLeft, show);
        showViewAnimated(menuBottom, show);
        showViewAnimated(menuDraft, show);
    }

    @Override
    public void onMenuSelected(int id) {
        // Applies the chosen tool. It closes the details, shows the hint, and pushes the mode and
        // note type to both layers. A selected shape is centered again for the popups of the new
        // tool.
        onShowOverview(false, true);
        if (thermoDrawView != null) {
            toolsHelpLayout.setVisibility(View.VISIBLE);
            thermoDrawView.deselectNote();
            actionMode = menuHandler.getActionModeForId(id);
            selectedToolId = id;
            // An id of 0 keeps the previous hint text and icon.
            if (id != 0) {
                toolsHelpText.setText(returnCorrespondingHelpText(id));
                toolsHelpIcon.setImageResource(getImageForHelpText(id));
            }
            thermoDrawView.setActionMode(actionMode);
            thermoPopupLayerView.setActionMode(actionMode);
            thermoDrawView.setDisplayMode(DisplayMode.Drawing);
            NoteType noteType = menuHandler.getNoteTypeForId(id);
            thermoDrawView.setNoteType(noteType);
            if (thermoDrawView.getSelectedCrossHair() != null || thermoDrawView.getSelectedHighlighter() != null) {
                repositionShape(thermoDrawView.getSelectedCrossHair(), thermoDrawView.getSelectedHighlighter());
            }
        }
        thermoDrawView.createStates();
    }

    // Besides choosing the text, the select and measure ids turn cross-hair editing off and on in
    // the draw view, so asking for the text also changes the edit state. Unknown ids fall back to
    // the select hint.
    private String returnCorrespondingHelpText(int menuId) {
        String helpText;
        switch (menuId) {
            case R.id.menu_select:
                thermoDrawView.setCrossHairEditEnabled(false);
                helpText = getResources().getString(R.string.help_thermo_select);
                break;
            case R.id.menu_create:
                helpText = getResources().getString(R.string.help_thermo_add);
                break;
            case R.id.menu_measure:
                thermoDrawView.setCrossHairEditEnabled(true);
                helpText = getResources().getString(R.string.measure_gis_info);
                break;
            case R.id.menu_text:
                helpText = getResources().getString(R.string.help_thermo_textlabel);
                break;
            case R.id.menu_highlighter:
                helpText = getResources().getString(R.string.select_draw_highlighter);
                break;
            case R.id.menu_feedback_note:
                helpText = getResources().getString(R.string.help_thermo_notes);
                break;
            case R.id.menu_feedback_todo:
                helpText = getResources().getString(R.string.help_thermo_todo);
                break;
            case R.id.menu_feedback:
                helpText = getResources().getString(R.string.help_thermo_notes);
                break;
            default:
                helpText = getResources().getString(R.string.help_thermo_select);
                break;
        }

        return helpText;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Phones only. Each of the first three items gets its icon drawn over the first of six
        // leading spaces through an ImageSpan. This relies on menu_thermo listing rename, settings
        // and export in that order. Tablets use the base menu.
        if (!DeviceUtils.isTablet(ThermoActivity.this)) {
            getMenuInflater().inflate(R.menu.menu_thermo, menu);
            MenuItem mi_renamePlan = menu.getItem(0);
            ImageSpan icon_RenamePlan = new ImageSpan(this, R.drawable.ic_menu_more_edit);
            String title_NamePlan = "      " + mi_renamePlan.getTitle();
            SpannableString ss_NamePlan = new SpannableString(title_NamePlan);
            ss_NamePlan.setSpan(icon_RenamePlan, 0, 1, 0);
            mi_renamePlan.setTitle(ss_NamePlan);

            MenuItem mi_settings = menu.getItem(1);
            ImageSpan icon_Settings = new ImageSpan(this, R.drawable.ic_popover_settings);
            String title_Settings = "      " + mi_settings.getTitle();
            SpannableString ss_Settings = new SpannableString(title_Settings);
            ss_Settings.setSpan(icon_Settings, 0, 1, 0);
            mi_settings.setTitle(ss_Settings);

            MenuItem mi_export = menu.getItem(2);
            ImageSpan icon_shareSpan = new ImageSpan(this, R.drawable.ic_nav_share);
            String share_title = "      " + mi_export.getTitle();
            SpannableString ss_Share = new SpannableString(share_title);
            ss_Share.setSpan(icon_shareSpan, 0, 1, 0);
            mi_export.setTitle(ss_Share);


            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The system UI is hidden again because opening the menu can reveal it.
        DeviceUtils.updateSystemUiVisibility(getWindow().getDecorView());
        final int id = item.getItemId();
        if (id == R.id.action_rename_plan) {
            editPlan();
            return true;
        } else if (id == R.id.action_settings) {
            startNextActivity(SettingsActivity.class);
            return true;
        } else if (id == R.id.action_export) {
            onExportThermo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the export dialog with the PDF and JPEG options
     */
    private void onExportThermo() {
        // The dismiss listener keeps isAlertDialogOpen accurate, so onCreate reopens the dialog
        // after recreation only while it is showing.
        mAlertDialog = new AlertDialog.Builder(this).create();
        final Window window = mAlertDialog.getWindow();
        DeviceUtils.updateSystemUiVisibility(window.getDecorView());
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                isAlertDialogOpen = false;

            }
        });
        final View PDFchooserView = getLayoutInflater().inflate(R.layout.alertdialog_picture_export, null);
        mAlertDialog.setView(PDFchooserView);
        mAlertDialog.show();
        isAlertDialogOpen = true;
        final LinearLayout lyt_export_pdf = (LinearLayout) PDFchooserView.findViewById(R.id.lyt_export_pdf);
        final LinearLayout lyt_export_jpeg = (LinearLayout) PDFchooserView.findViewById(R.id.lyt_export_jpeg);
        // Without a project no choices are wired up. Otherwise the plan is saved first so that the
        // export reads the current data.
        if (currentProject == null) {
            return;
        }
        savePlan();
        // PDF goes through exportPdf with the current export settings. JPEG opens the size chooser
        // in jpegExport.
        lyt_export_pdf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exportPdf(exportSettings);
                isAlertDialogOpen = false;
                mAlertDialog.dismiss();
                closeSoftKeyboard();
            }
        });
        lyt_export_jpeg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isAlertDialogOpen = false;
                mAlertDialog.dismiss();
                closeSoftKeyboard();
                jpegExport();
            }
        });
    }

    private void jpegExport() {
        // Builds two bitmaps of the thermo, one from plan.jpeg and one from original-picture.jpeg.
        // Each is compressed into memory only to show its size, and a file is written only when
        // the user picks an option.
        mOptionAlertDialog = new AlertDialog.Builder(this).create();
        final Window window = mOptionAlertDialog.getWindow();
        DeviceUtils.updateSystemUiVisibility(window.getDecorView());
        final View optionLayoutView = getLayoutInflater().inflate(R.layout.alertdialog_jpg_picture_export_options, null);
        mOptionAlertDialog.setView(optionLayoutView);
        mOptionAlertDialog.show();
        isOptionsAlertDialogOpen = true;

        mOptionAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                isOptionsAlertDialogOpen = false;
                closeSoftKeyboard();
            }
        });
        final LinearLayout lyt_export_small = (LinearLayout) optionLayoutView.findViewById(R.id.lyt_export_small);
        final LinearLayout lyt_export_original = (LinearLayout) optionLayoutView.findViewById(R.id.lyt_export_original);
        TextView txt_small_size = (TextView) optionLayoutView.findViewById(R.id.txt_small_size);
        TextView txt_original_fileSize = (TextView) optionLayoutView.findViewById(R.id.txt_org_size);

        final Bitmap smallPicture = ThermoUtils
                .generateThermoJpegImage(getApplicationContext(), thermo, exportSettings, this, "plan.jpeg");

        final Bitmap originalPicture = ThermoUtils
                .generateThermoJpegImage(getApplicationContext(), thermo, exportSettings, this, "original-picture.jpeg");

        ByteArrayOutputStream compressedJpegImage = new ByteArrayOutputStream();
        // Quality 70 for the small file and 100 for the original, the same values createJpegImage
        // uses, so the sizes shown match the written files.
        smallPicture.compress(Bitmap.CompressFormat.JPEG, 70, compressedJpegImage);
        int smallImageSize = compressedJpegImage.toByteArray().length;
        // reset empties the buffer so that the second size is measured on its own.
        compressedJpegImage.reset();

        originalPicture.compress(Bitmap.CompressFormat.JPEG, 100, compressedJpegImage);
        int originalImageSize = compressedJpegImage.toByteArray().length;

        txt_small_size.setText(FileUtils.formatFileSize(smallImageSize));
        txt_original_fileSize.setText(FileUtils.formatFileSize(originalImageSize));

        if (currentProject == null) {
            return;
        }

        lyt_export_small.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOptionAlertDialog.dismiss();
                File file = createJpegImage(smallPicture, "plan.jpeg");
                if (file != null) {
                    exportJpegImage(file, getPlan().getName());
                }
            }
        });
        lyt_export_original.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOptionAlertDialog.dismiss();
                File file = createJpegImage(originalPicture, "original-picture.jpeg");
                if (file != null) {
                    exportJpegImage(file, getPlan().getName());
                }
            }
        });
    }

    // Writes to Pictures/<app name>/ as <project>_<plan><random UUID>.jpeg, with path separators
    // in the names replaced by underscores. The original picture uses quality 100 and any other
    // name 70, and the file is also kept in the field file.
    private File createJpegImage(Bitmap bitmap, String imageName) {

        FileOutputStream fileOutputStream = null;
        try {
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File myDir = new File(root, getResources().getString(R.string.app_name));
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            file = new File(myDir, (currentProject.getName() + "_" + getPlan().getName()).replace(File.separatorChar, '_') + UUID.randomUUID()
                                                                                              .toString() + ".jpeg");
            fileOutputStream = new FileOutputStream(file);
            if (imageName.equals("original-picture.jpeg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            }

            fileOutputStream.flush();
            fileOutputStream.close();
            fileOutputStream = null;
            // From KitKat the media scanner is asked to index this one file. Older versions
            // receive ACTION_MEDIA_MOUNTED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                intent.setData(contentUri);
                sendBroadcast(intent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory() + file)));
            }
            progress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException closeError) {
                    Log.e(TAG, "IOException ", closeError);
                }
                file.delete();
                file = null;
            }
        }

        return file;

    }

    @Override
    public void onDialogDismiss(boolean isDialogOpen) {
        isPDFDialogOpen = isDialogOpen;
    }

    private void editPlan() {
        // Opens ThermoDialogFragment for the current project and thermo under the tag
        // thermoDialog.
        final FragmentManager manager = getFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        final ThermoDialogFragment thermoDialogFragment = ThermoDialogFragment.newInstance(this,
                false);
        thermoDialogFragment.setCurrentPlan(currentProject, thermo);
        thermoDialogFragment.show(transaction, "thermoDialog");
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_rename_plan) {
            editPlan();
            return true;
        } else if (id == R.id.action_export) {
            onExportThermo();
            return true;
        } else if (id == R.id.action_settings) {
            startNextActivity(SettingsActivity.class);
            return true;
        }


        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onActionBarItemClick(View view) {
        final int id = view.getId();
        switch (id) {

            case R.id.icon_nav_menu:
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
                break;

            case R.id.icon_nav_arrow:
                toggleOverview(true);
                break;

            case R.id.btn_nav_share:
                onExportThermo();
                break;

            case R.id.text_nav_menu:
                onShowOverview(false, false);
                break;

            case R.id.text_nav_back:
                // Runs the full back handling and then finishes.
                onBackPressed();
                finish();
                break;

            default:
                break;
        }
        super.onActionBarItemClick(view);
    }

    @Override
    public ThermoMeasurement onRetainCustomNonConfigurationInstance() {
        return tm;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Copies the menu state from menuHandler into the fields and the bundle. selectedToolId
        // and activeIcon get the same value.
        selectedToolId = menuHandler.getHighlightedMenu();
        activeIcon = menuHandler.getHighlightedMenu();
        activeTool = menuHandler.getHighlightedTool(activeIcon);
        tool = menuHandler.getIntValueForActionMode(menuHandler.getPlanActionMode());
        isToolbarOpen = menuHandler.getToolBarOpen();
        saveNoteTextWithoutSpace();
        outState.putBoolean("isAlertDialogOpen", isAlertDialogOpen);
        outState.putBoolean("OPTIONS_ALERT_OPEN", isOptionsAlertDialogOpen);
        outState.putInt("SELECTED_ID", selectedToolId);
        outState.putInt("ACTIVE_ICON", activeIcon);
        outState.putInt("ACTIVE_TOOL", activeTool);
        outState.putInt("TOOL", tool);
        outState.putBoolean("TOOLBAR_OPEN", isToolbarOpen);
        outState.putBoolean("IS_CROSSHAIR_EDIT_MODE", ThermoDrawView.isCrossHairEditEnabled());
        outState.putBoolean("IS_GIS_PICTURE_OPEN", showExpandedView.isVisible());
        // The shared model's content offset is reset to 0,0 before the final save.
        thermo.getContentOffset().x = 0;
        thermo.getContentOffset().y = 0;
        if (measurementOptionChooserFragment != null && measurementOptionChooserFragment.isVisible()) {
            outState.putBoolean("IS_GIS_MEASUREMENTS_OPTION_OPEN", measurementOptionChooserFragment.isVisible());
        }
        if (crossHairOptionChooserFragment != null && crossHairOptionChooserFragment.isVisible()) {
            outState.putBoolean("IS_CROSSHAIR_OPTION_OPEN", crossHairOptionChooserFragment.isVisible());
        }
        // The picture path is saved only when one was already selected and mImageFile exists, and
        // it is replaced by mImageFile's path.
        if (selectedPicturePath != null) {
            if (mImageFile != null && mImageFile.toString() != null) {
                selectedPicturePath = mImageFile.toString();
                outState.putString("PICTURE_PATH", selectedPicturePath);
            }
        }
        if (thermoDrawView.getSelectedNote() != null) {
            outState.putString("NOTE_POP_UP_OPEN", thermoDrawView.getSelectedNote().getIdentifier());
        }
        if (thermoDrawView.getSelectedHighlighter() != null) {
            outState.putString("WALL_SELECTED_ID", thermoDrawView.getSelectedHighlighter().getIdentifier());
        }
        // From here on, onDestroy and onDismiss treat the teardown as a recreation.
        isOrientationChanged = true;
        outState.putBoolean("ORIENTATION_CHANGE", true);
        outState.putBoolean("DIALOG_DISMISSED", isDialogDismissed);
        outState.putInt("SELECTED_MENU_ITEM_POSITION", thermoPopupLayerView.getMenuItemPosition());
        if (DeviceUtils.isTablet(ThermoActivity.this)) {
            outState.putBoolean("DETAILS_FRAGMENT_IS_OPEN", detailsSlideIn.getVisibility() == View.VISIBLE);
            if (!cameraFlag) {
                outState.putBoolean("DETAILS_FRAGMENT", thermoDetailsFragment.getDetailsMode());
            }
            // On tablets the name typed in the details is copied into the model before the save
            // below.
            thermo.setName(thermoDetailsFragment.getEditText(R.id.plan_name_edit_text));
        }
        if (thermoDrawView.getSelectedCrossHair() != null) {
            outState.putString("SELECTED_CROSSHAIR_ID", thermoDrawView.getSelectedCrossHair().getIdentifier());
        }
        outState.putBoolean("PDF_ALERT_OPEN", isPDFDialogOpen);
        if (exportPDFChooserDialog != null && exportPDFChooserDialog.isVisible()) {
            exportPDFChooserDialog.store();
        }
        outState.putBoolean("KEY_NOTE_ATTACHED_SUCCESS", isNoteAttachedSuccessfully);
        outState.putBoolean("KEY_NOTE_MODIFIED", noteChanged);
        // Saves last, so that the stored model includes every change made above.
        savePlan();
    }

    private void onNotePopop(String id) {
        // Aligns the layers, selects the note by id in both the draw view and the popup layer, and
        // opens its popover centered.
        onDragging();
        thermoDrawView.selectNote(thermo.getNoteById(id));
        thermoPopupLayerView.setSelectedNote(thermo.getNoteById(id));
        thermoPopupLayerView.showPopoverAtCenterPoint(false, true);
    }

    @Override
    public void setPlanActionMode(PlanActionMode actionMode) {
        // Forwards a mode set from the popup layer to the menu handler and rebuilds the draw
        // view's states.
        if (menuHandler != null) {
            menuHandler.setActionMode(actionMode, false);
        }
        thermoDrawView.createStates();
    }

    @Override
    public void onSelectedNoteChanged(NoteModel newNote, @Nullable NoteModel deselectedNote) {

        // Moving to another note drops the note undo history, which belonged to the note being
        // left.
        if (deselectedNote != null) {
            if (newNote != deselectedNote) {
                if (ThermoActivity.thermo != null) {
                    thermo.getNoteUndoManager().removeAllActions();
                }
            }
        }
        if (noteIdToBeAttached != null) {
            NoteModel attachedNote = null;
            if (currentProject != null) {
                if (currentProject.getNote().size() > 0) {
                    for (NoteModel note : currentProject.getNote()) {
                        if (note.getIdentifier().equals(noteIdToBeAttached)) {
                            attachedNote = note;
                        }
                    }
                }
            }
            if (currentProject != null) {
                if (currentProject.getTodo().size() > 0) {
                    for (NoteModel note : currentProject.getTodo()) {
                        if (note.getIdentifier().equals(noteIdToBeAttached)) {
                            attachedNote = note;
                        }
                    }
                }
            }
            if (attachedNote != null) {
                if (attachedNote.getNoteType() == NoteType.Text) {
                    if (attachedNote != null) {
                        newNote.resetNoteElements();
                        newNote.getUndoManager().beginUndoGrouping();
                        for (NoteElementModel element : attachedNote.getNoteElements()) {
                            if (element != null) {
                                if (element.hasImage()) {
                                    element.setImage(this, newNote.getImagesFolder(), element.getImageFile().getPath());
                                }
                            }
                            newNote.addNoteElement(element);
                        }

                        newNote.setName(attachedNote.getName());
                        IProjectManager projectController = MeasuringMasterApp.getProjectManager(this);
                        currentProject.getNoteById(noteIdToBeAttached).setUndoManager(newNote.getUndoManager());
                        projectController.deleteUnattachedNote(currentProject, currentProject.getNoteById(noteIdToBeAttached));
                        newNote.getUndoManager().endUndoGrouping();
                        newGeneratedId = newNote.getIdentifier();
                        isNoteAttachedSuccessfully = true;
                    }
                } else {
                    if (attachedNote != null) {
                        newNote.getUndoManager().beginUndoGrouping();
                        for (NoteTodoModel todoModel : attachedNote.getTodos()) {
                            newNote.addTodo(todoModel);
                        }
                        newNote.setName(attachedNote.getName());
                        IProjectManager projectController = MeasuringMasterApp.getProjectManager(this);
                        currentProject.getTodoById(noteIdToBeAttached).setToDoUndoManager(getPlan().getUndoManager());
                        projectController.deleteTodo(currentProject, currentProject.getTodoById(noteIdToBeAttached));
                        newNote.getUndoManager().endUndoGrouping();
                        newGeneratedId = newNote.getIdentifier();
                        isNoteAttachedSuccessfully = true;
                    }
                }
            }
        }
        //Create the text box
        if (newNote != null && newNote.getNoteType().equals(NoteType.TextBox)) {
            noteModelForTextBox = newNote;

            FragmentManager manager = getFragmentManager();
            android.app.FragmentTransaction transaction = manager.beginTransaction();
            final Fragment fragment = manager.findFragmentByTag("noteDialog");
            thermoPopupLayerView.setSelectedNote(null);
            // A text box opens TextNoteDialogFragment only when no noteDialog fragment exists and
            // showNoteDialog is true. Existing text goes in as textBox so that the dialog edits
            // it.
            if (fragment == null && (showNoteDialog)) {
                Bundle bundle = new Bundle();
                TextNoteDialogFragment textNoteDialogFragment = TextNoteDialogFragment.newInstance(this);
                bundle.putString("mEmptyIdentifier", newNote.getIdentifier());
                bundle.putString("ACTIVITY_NAME", "THERMO_ACTIVITY");
                if (newNote.getNoteTextBoxElements() != null) {
                    if (!newNote.getNoteTextBoxElements().isEmpty()) {
                        if (newNote.getNoteTextBoxElements().get(0) != null) {
                            bundle.putString("noteId", newNote.getIdentifier());
                            bundle.putString("textBox",
                                    newNote.getNoteTextBoxElements().get(0).getText());
                        }
                    }
                }
                textNoteDialogFragment.setArguments(bundle);
                textNoteDialogFragment.show(transaction, "noteDialog");
                showNoteDialog = false;
            }
        } else if (thermoPopupLayerView != null) {
            saveNoteTextWithoutSpace();
            closeSoftKeyboard();
            thermoPopupLayerView.hideNotePopups();
            thermoPopupLayerView.hideColorPopup();
            thermoPopupLayerView.setSelectedNote(newNote);
        }
        if (newNote != null && newNote.getNoteElements() != null
                && newNote.getNoteElements().get(0) != null && ThermoActivity.thermo != null) {
            newNote.getNoteElements().get(0).setNoteElementUndoManager(ThermoActivity.thermo.getNoteUndoManager());
        } else if (newNote != null && ThermoActivity.thermo != null) {
            newNote.setTodoListener(ThermoActivity.this);
            newNote.setToDoUndoManager(ThermoActivity.thermo.getNoteUndoManager());
        }
        if (menuDeleteButton != null) {
            menuDeleteButton.setEnabled(thermoDrawView.canDelete());
        }
    }

    @Override
    public void onSelectedHighlighterChanged(@Nullable HighlighterModel selectedHighlighter) {
        // Selecting a highlighter deselects any cross-hair. All popups are hidden, the highlighter
        // goes to the popup layer, and the view is centered on it.
        if (selectedHighlighter != null) {
            thermoDrawView.deselectCrossHair();
        }
        if (menuDeleteButton != null) {
            menuDeleteButton.setEnabled(thermoDrawView.canDelete());
        }
        if (thermoPopupLayerView != null) {
            thermoPopupLayerView.hideNotePopups();
            thermoPopupLayerView.hideColorPopup();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (thermoPopupLayerView.getSelectedPopover().isVisible()) {
                        thermoPopupLayerView.getSelectedPopover().hidePopup();
                    }
                }
            });
            thermoPopupLayerView.setSelectedHighlighter(selectedHighlighter);
            repositionShape(null, selectedHighlighter);
        }
    }

    public void onEditNote(String id, String enteredText) {
        // Called back from the text note dialog. Blank or whitespace-only text leaves the first
        // text box element unchanged, but the keyboard still closes and the view redraws.
        if ((enteredText != null) && (enteredText.trim().length() > 0)) {
            NoteModel notes = thermo.getNoteById(id);
            if (notes != null) {
                if (notes.getNoteTextBoxElements() != null) {
                    if (!notes.getNoteTextBoxElements().isEmpty()) {
                        if (notes.getNoteTextBoxElements().get(0) != null) {
                            notes.getNoteTextBoxElements().get(0).setText(enteredText);
                        }
                    }
                }
            }
        }
        closeSoftKeyboard();
        thermoDrawView.invalidate();
    }

    public void onDeleteNote(String identifier) {
        // Deletes only when the id refers to the note that is currently selected. Deleting the
        // note the screen was opened for is flagged.
        NoteModel notes = thermo.getNoteById(identifier);
        if (thermoDrawView.getSelectedNote() != null) {
            if (notes == thermoDrawView.getSelectedNote()) {
                deletedNoteId = thermoDrawView.getSelectedNote().getIdentifier();
                thermo.removeNote(thermoDrawView.getSelectedNote());
                thermoDrawView.deselectNote();
                if (openedNoteId != null) {
                    if (deletedNoteId.equals(openedNoteId)) {
                        isNoteDeletedSuccessfully = true;
                    }
                }
            }
        }
    }

    public void onDeleteEmptyNote(String identifier) {
        // Empty text box notes are removed with removeTextNote, and the delete button is refreshed
        // because nothing is selected afterwards.
        NoteModel notes = thermo.getNoteById(identifier);
        if (thermoDrawView.getSelectedNote() != null) {
            if (notes == thermoDrawView.getSelectedNote()) {
                deletedNoteId = thermoDrawView.getSelectedNote().getIdentifier();
                thermo.removeTextNote(thermoDrawView.getSelectedNote());
                thermoDrawView.deselectNote();

                if (menuDeleteButton != null) {
                    menuDeleteButton.setEnabled(thermoDrawView.canDelete());
                }
            }
        }
    }

    public void onCreateNote(String identifier, String enteredText) {
        // Adds the text as a new text box element to the note kept in noteModelForTextBox when the
        // ids match. The element records its changes in the plan undo manager.
        if ((enteredText != null) && (enteredText.trim().length() > 0)) {
            if (noteModelForTextBox.getIdentifier().equals(identifier)) {
                NoteTextBoxModel textBox = new NoteTextBoxModel(enteredText, thermo.getUndoManager());
                thermo.saveEmptyNote(noteModelForTextBox);
                noteModelForTextBox.addNoteTextBoxElement(textBox);
                noteModelForTextBox.setModified(true);
            }
        }
        closeSoftKeyboard();
        thermoDrawView.invalidate();
    }

    public void onTexNoteDialogDismiss() {
        // Closing the text dialog drops the note selection.
        if (thermoDrawView.getSelectedNote() != null) {
            thermoDrawView.deselectNote();
        }
    }

    @Override
    public void onCrossHairAdded(CrossHairModel crossHair) {

        // A new cross-hair starts in edit mode with the measure hint. In create-new mode the
        // pending picture or measurement is assigned to it, and then edit and create modes end.
        unSelectCrossHair();
        onShowOverview(false, true);
        thermoDrawView.setCrossHairEditEnabled(true);
        setCrossHairEditMode(true);
        thermoDrawView.setSelectedCrossHair(crossHair);
        setHintTextForEditMode();
        if (isCreateNewThermoMeasurementMode()) {
            if (isGISPictureTransferMode()) {
                displayGISpicture(crossHair);
            } else {
                processReceivedMeasurement(null, tm);
            }
            thermoDrawView.setCrossHairEditEnabled(false);
            setCreateNewThermoMeasurementMode(false);
        }
    }

    private boolean isCrossHairEditMode() {
        return isCrossHairEditMode;
    }

    private void setCrossHairEditMode(boolean crossHairEditMode) {
        isCrossHairEditMode = crossHairEditMode;
    }

    @Override
    public void onViewSpaceTapRelease() {
        // A tap on empty space closes the cross-hair options, deselects the cross-hair and hides
        // the keyboard.
        if (thermoDrawView != null) {
            thermoPopupLayerView.setCrossHairOptionsVisible(false);
            thermoDrawView.deselectCrossHair();
        }
        KeyboardUtils.hideKeyBoard(thermoPopupLayerView, this);
    }

    @Override
    public void onCrossHairLongPress(CrossHairModel crossHair) {
        // Closes the measurement chooser first. The options fragment gets the selected
        // cross-hair's id and its measurement id (an empty string when there is none) and is shown
        // only if it is not already visible.
        if (measurementOptionChooserFragment != null && measurementOptionChooserFragment.isVisible()) {
            measurementOptionChooserFragment.dismiss();
        }
        if (crossHair != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            Bundle args = new Bundle();
            args.putString("crosshair_id", thermoDrawView.getSelectedCrossHair().getIdentifier());
            args.putString("measurementid",
                    thermoDrawView.getSelectedCrossHair().getThermoMeasurement() != null ?
                            thermoDrawView.getSelectedCrossHair().getThermoMeasurement().getSavingMeasurementID() : "");
            crossHairOptionChooserFragment.setArguments(args);
            crossHairOptionChooserFragment.setSelectedCrossHair(thermoDrawView.getSelectedCrossHair());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (thermoPopupLayerView != null) {
                        if (thermoPopupLayerView.getSelectedPopover().isVisible()) {
                            thermoPopupLayerView.getSelectedPopover().hidePopup();
                        }
                    }
                }
            });
            thermoPopupLayerView.setCrossHairOptionsVisible(true);
            if (crossHairOptionChooserFragment != null) {
                if (!crossHairOptionChooserFragment.isVisible()) {
                    crossHairOptionChooserFragment.show(getFragmentManager(), "dialog");
                }
            } else {
                crossHairOptionChooserFragment = CrossHairOptionsChooserFragment.newInstance(this);
                crossHairOptionChooserFragment.show(ft, "dialog");
            }
        }
        // Centering runs even for a null cross-hair; repositionShape then restores the transform
        // saved earlier.
        repositionShape(crossHair, null);
    }

    @Override
    public void onSelectedCrossHairChanged(@Nullable CrossHairModel selectedCrossHair, @Nullable CrossHairModel deselectedCrossHair) {
        // Selecting a cross-hair clears the highlighters and the selected popover. The popup layer
        // gets the cross-hair and the view is centered on it.
        thermoDrawView.deselectHighlighters();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (thermoPopupLayerView != null) {
                    if (thermoPopupLayerView.getSelectedPopover().isVisible()) {
                        thermoPopupLayerView.getSelectedPopover().hidePopup();
                    }
                }
            }
        });
        if (thermoPopupLayerView != null) {
            thermoPopupLayerView.hideColorPopup();
            thermoPopupLayerView.setSelectedCrossHair(selectedCrossHair);
            repositionShape(selectedCrossHair, null);
        }
        if (menuDeleteButton != null) {
            menuDeleteButton.setEnabled(thermoDrawView.canDelete());
        }

        // In choose mode the tapped cross-hair receives the pending picture or measurement, and
        // then edit mode and choose mode end.
        if (isChooseThermoMeasurementMode()) {
            thermoDrawView.setCrossHairEditEnabled(true);
            setCrossHairEditMode(true);
            if (isGISPictureTransferMode()) {
                displayGISpicture(selectedCrossHair);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (thermoPopupLayerView != null) {
                            if (thermoPopupLayerView.getSelectedPopover().isVisible()) {
                                thermoPopupLayerView.getSelectedPopover().hidePopup();
                            }
                        }
                    }
                });
                processReceivedMeasurement(null, tm);
            }
            thermoDrawView.setCrossHairEditEnabled(false);
            thermoDrawView.invalidate();
            setChooseThermoMeasurementMode(false);
        }
    }

    @Override
    public void onGISPictureSelected(String imagePath) {
        // Each call builds a new ExpandGISPictureFragment for the path. setRetainInstance keeps it
        // across recreation, and the dialog tag takes the place of an earlier dialog fragment.
        showExpandedView = ExpandGISPictureFragment.newInstance(this);
        Bundle args = new Bundle();
        showExpandedView.setPathToDisplayPicture(imagePath);
        showExpandedView.setArguments(args);
        showExpandedView.setRetainInstance(true);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        if (showExpandedView != null) {
            if (!showExpandedView.isVisible()) {
                showExpandedView.show(getFragmentManager(), "dialog");
            }
        } else {
            showExpandedView = ExpandGISPictureFragment.newInstance(this);
            showExpandedView.show(ft, "dialog");
        }
    }

    private void unSelectCrossHair() {
        // Resets the cross-hair state: no drag, CrossHairType.None, drawing mode, no selection and
        // menu position 0.
        if (thermoDrawView != null) {
            thermoDrawView.setActionMode(actionMode);
            thermoDrawView.setCrossHairDragEnabled(false);
            crossHairType = CrossHairType.None;
            thermoDrawView.setCrossHairType(crossHairType);
            thermoDrawView.setDisplayMode(DisplayMode.Drawing);
            thermoDrawView.setSelectedCrossHair(null);
            thermoPopupLayerView.setMenuPopoverSelectedItemPosition(0);
        }
    }

    @Override
    public void onTapOnCrossHair() {
        // Shows the hint of the tool last chosen in onMenuSelected.
        toolsHelpText.setText(returnCorrespondingHelpText(selectedToolId));
        toolsHelpIcon.setImageResource(getImageForHelpText(selectedToolId));
    }

    // Accessors for the static mode flags, so every read and write goes to the shared static
    // fields.
    private boolean isGISPictureTransferMode() {
        return sIsGISPictureTransferMode;
    }

    private void setGISPictureTransferMode(boolean flag) {
        sIsGISPictureTransferMode = flag;
    }

    private boolean isOverRideThermoMeasurementMode() {
        return sIsOverRideThermoMeasurementMode;
    }

    private void setOverRideThermoMeasurementMode(boolean flag) {
        sIsOverRideThermoMeasurementMode = flag;
    }

    private boolean isCreateNewThermoMeasurementMode() {
        return sIsCreateNewThermoMeasurementMode;
    }

    private void setCreateNewThermoMeasurementMode(boolean flag) {
        sIsCreateNewThermoMeasurementMode = flag;
    }

    private boolean isChooseThermoMeasurementMode() {
        return sIsChooseThermoMeasurementMode;
    }

    private void setChooseThermoMeasurementMode(boolean flag) {
        sIsChooseThermoMeasurementMode = flag;
    }

    private void processReceivedMeasurement(String gisPicturePath, ThermoMeasurement tm) {
        // Assigns directly only when a cross-hair is selected and the draw view is in cross-hair
        // edit mode. Otherwise the user is asked through the chooser.
        if (thermoDrawView.getSelectedCrossHair() != null && ThermoDrawView.isCrossHairEditEnabled()) {
            final CrossHairModel crossHair = thermoDrawView.getSelectedCrossHair();
            if (crossHair != null && crossHair.getIdentifier() != null) {
                // An existing picture file of the cross-hair is deleted first, because the new
                // assignment replaces its path.
                if (crossHair.getPathToGISPicture() != null && crossHair.getPathToGISPicture()
                                                                        .trim()
                                                                        .length() > 0) {
                    // delete the previous file path if exists to override it with change in the measurement
                    // value
                    FileUtils.deleteFile(crossHair.getPathToGISPicture());
                }
                thermoDrawView.setSelectedCrossHair(crossHair);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        thermoPopupLayerView.getSelectedPopover().hidePopup();
                    }
                });
                assignTriggerMeasurement(crossHair, tm, gisPicturePath);
                // After the assignment, openMeasurementPopup leaves the draw view in Select mode.
                openMeasurementPopup();
            }
        } else {
            showMeasurementAssignmentOptions();
        }
    }

    private void openMeasurementPopup() {
        // Sets CrossHair and then Select, each on the draw view and through setPlanActionMode, so
        // the last mode applied is Select.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                actionMode = PlanActionMode.CrossHair;
                thermoDrawView.setActionMode(actionMode);
                setPlanActionMode(actionMode);
                actionMode = PlanActionMode.Select;
                thermoDrawView.setActionMode(actionMode);
                setPlanActionMode(actionMode);
            }
        });
    }

    private void showMeasurementAssignmentOptions() {
        // Hides the popovers and the cross-hair options, removes a leftover
        // MEASUREMENT_OPTION_DIALOG and shows the chooser with three flags. Override needs a
        // selected point with a measurement, next free needs some point without one, and choose
        // needs any point.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                thermoPopupLayerView.getSelectedPopover().hidePopup();
            }
        });

        if (crossHairOptionChooserFragment != null && crossHairOptionChooserFragment.isVisible()) {
            crossHairOptionChooserFragment.dismiss();
        }

        try {


            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            Fragment prev = manager.findFragmentByTag("MEASUREMENT_OPTION_DIALOG");
            if (prev != null) {
                transaction.remove(prev);
                transaction.commit();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (thermoPopupLayerView != null) {
                        if (thermoPopupLayerView.getSelectedPopover().isVisible()) {
                            thermoPopupLayerView.getSelectedPopover().hidePopup();
                        }
                    }
                    CrossHairModel selectedCrossHair = thermoDrawView.getSelectedCrossHair();
                    thermoDrawView.setSelectedCrossHair(selectedCrossHair);
                    repositionShape(selectedCrossHair, null);
                    if (measurementOptionChooserFragment != null) {
                        if (!measurementOptionChooserFragment.isVisible()) {

                            // init is called before show so the chooser offers only the options
                            // that apply now.
                            measurementOptionChooserFragment.init(canOverrideMeasurement(),
                                    canAssignToFreePoint(), canChooseMeasurement());
                            try {
                                measurementOptionChooserFragment.show(getFragmentManager(),
                                        "MEASUREMENT_OPTION_DIALOG");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        measurementOptionChooserFragment = MeasurementAssignmentOptionChooserFragment.newInstance(ThermoActivity.this);
                        measurementOptionChooserFragment.init(canOverrideMeasurement(),
                                canAssignToFreePoint(), canChooseMeasurement());
                        measurementOptionChooserFragment.show(getFragmentManager().beginTransaction(),
                                "MEASUREMENT_OPTION_DIALOG");
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception in Showing Measurement Assignment Options", e);
        }
    }

    @Override
    public void onOverrideSelectedMeasurementPoint() {
        // Runs only when the selected cross-hair already has a measurement. It sets override mode
        // and assigns the pending picture or measurement, and assignTriggerMeasurement then asks
        // for confirmation.
        if (thermoDrawView.getSelectedCrossHair() != null && thermoDrawView.getSelectedCrossHair()
                                                                           .getThermoMeasurement() != null) {
            setOverRideThermoMeasurementMode(true);
            final CrossHairModel selectedCrossHair = thermoDrawView.getSelectedCrossHair();
            thermoDrawView.setSelectedCrossHair(selectedCrossHair);
            repositionShape(selectedCrossHair, null);
            thermoDrawView.setCrossHairEditEnabled(true);
            setCrossHairEditMode(true);
            if (isGISPictureTransferMode()) {
                displayGISpicture(selectedCrossHair);
            } else {
                processReceivedMeasurement(null, tm);
            }
            thermoDrawView.setCrossHairEditEnabled(false);
            setCrossHairEditMode(false);
            // A cross-hair left without a picture returns the menu popover to position 0.
            if (thermoDrawView.getSelectedCrossHair() != null && thermoDrawView.getSelectedCrossHair()
                                                                                .getPathToGISPicture() == null) {
                thermoPopupLayerView.setMenuPopoverSelectedItemPosition(0);
            }
        }
    }

    @Override
    public void onAssignToNextFreeMeasurementPoint() {
        // Picks the newest free cross-hair. With none, the selection becomes null and, outside
        // picture mode, processReceivedMeasurement opens the chooser again.
        CrossHairModel crossHair =
                getLatestCrossHairToAssignMeasurement();
        thermoDrawView.setSelectedCrossHair(crossHair);
        thermoDrawView.setCrossHairEditEnabled(true);
        if (thermoPopupLayerView != null) {
            thermoPopupLayerView.setSelectedCrossHair(crossHair);
            repositionShape(crossHair, null);
        }
        setCrossHairEditMode(true);
        if (isGISPictureTransferMode()) {
            displayGISpicture(crossHair);
        } else {
            processReceivedMeasurement(null, tm);
        }
        thermoDrawView.setCrossHairEditEnabled(false);
    }

    @Override
    public void onChooseMeasurementPoint() {
        // Choose mode waits for the next cross-hair tap in onSelectedCrossHairChanged.
        setChooseThermoMeasurementMode(true);
        unSelectCrossHair();
    }

    @Override
    public void onCreateNewMeasurementPoint() {
        // Create mode waits for onCrossHairAdded after the new point is placed.
        setCreateNewThermoMeasurementMode(true);
        createNewMeasurementPoint();
    }

    @Override
    public void onDismiss() {
        // Dismissing the chooser drops the pending measurement and sets isDialogDismissed, so that
        // a picture still being written is discarded.
        if (measurementOptionChooserFragment != null) {
            isDialogDismissed = true;
            tm = null;
            measurementOptionChooserFragment.dismiss();
        }
    }

    public boolean getCanAssignNewThermoMeasurement() {
        return sIsCanAssignNewThermoMeasurement;
    }

    private void setCanAssignNewThermoMeasurement(boolean state) {
        sIsCanAssignNewThermoMeasurement = state;
    }

    // True when the plan has at least one cross-hair.
    private boolean canChooseMeasurement() {
        if (getPlan().getAllCrossHairs() != null) {
            return getPlan().getAllCrossHairs().size() > 0;
        }
        return false;
    }

    // True when at least one cross-hair has no measurement yet.
    private boolean canAssignToFreePoint() {
        final List<CrossHairModel> crossHairs = getPlan().getAllCrossHairs();
        if (crossHairs != null) {
            for (CrossHairModel c : crossHairs) {
                if (c.getThermoMeasurement() == null) {
                    return true;
                }
            }
        }

        return false;
    }

    // True when the selected cross-hair already holds a measurement.
    private boolean canOverrideMeasurement() {
        return (getPlan().getAllCrossHairs() != null && thermoDrawView.getSelectedCrossHair() != null &&
                thermoDrawView.getSelectedCrossHair().getThermoMeasurement() != null);
    }

    private void createNewMeasurementPoint() {
        // Prepares placing a new Text-type cross-hair in edit mode. onCrossHairAdded finishes the
        // assignment.
        if (thermoDrawView != null) {
            thermoDrawView.deselectCrossHair();
            actionMode = PlanActionMode.CrossHair;
            thermoDrawView.setActionMode(actionMode);
            setPlanActionMode(actionMode);
            thermoDrawView.setCrossHairEditEnabled(true);
            setCrossHairEditMode(true);
            crossHairType = CrossHairType.Text;
            thermoDrawView.setCrossHairType(crossHairType);
            thermoDrawView.setDisplayMode(DisplayMode.Drawing);
        }
    }

    // Returns the free cross-hair with the latest creation date. The first free one starts the
    // search and a tie keeps the earlier index. For example, free points at indexes 0, 2 and 3
    // created at times 5, 9 and 7 give index 2.
    private CrossHairModel getLatestCrossHairToAssignMeasurement() {
        final List<CrossHairModel> allCrossHairs = getPlan().getAllCrossHairs();
        CrossHairModel crToAssignMeasurement = null;
        if (allCrossHairs != null) {
            final int size = getPlan().getAllCrossHairs().size();
            Date freePointDate = null;
            boolean isInitial = true;
            for (int i = 0; i < size; i++) {
                CrossHairModel cr = getPlan().getAllCrossHairs().get(i);
                if (cr.getThermoMeasurement() == null) {
                    if (isInitial) {
                        freePointDate = cr.getCreationDate();
                        crToAssignMeasurement = cr;
                        isInitial = false;
                    }
                    Date dateToCompare = cr.getCreationDate();
                    if (dateToCompare.after(freePointDate)) {
                        freePointDate = dateToCompare;
                        crToAssignMeasurement = cr;
                    }
                }
            }
        }
        return crToAssignMeasurement;
    }

    private void assignTriggerMeasurement(@NonNull final CrossHairModel cr, ThermoMeasurement thermoMeasurement, String gisPicturePath) {
        if (cr != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (thermoPopupLayerView != null) {
                        if (thermoPopupLayerView.getSelectedPopover().isVisible()) {
                            thermoPopupLayerView.getSelectedPopover().hidePopup();
                        }
                    }
                }
            });
            // A free cross-hair outside override mode gets the measurement right away.
            if ((cr.getThermoMeasurement() == null) && !isOverRideThermoMeasurementMode()) {
                saveCrosshairMeasurement(cr, thermoMeasurement, gisPicturePath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        thermoDrawView.selectCrossHair(cr);
                    }
                });
            } else if ((cr.getThermoMeasurement() == null) && isOverRideThermoMeasurementMode()) {
                final AlertDialog.Builder overrideBuilder = new AlertDialog.Builder(ThermoActivity.this)
                        .setMessage(getResources().getString(R.string.override_measurement_warning))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        saveCrosshairMeasurement(cr, thermoMeasurement, gisPicturePath);
                                        dialog.cancel();
                                        setOverRideThermoMeasurementMode(false);
                                        thermoDrawView.selectCrossHair(cr);
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        setOverRideThermoMeasurementMode(false);
                                    }
                                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog overrideDialog = overrideBuilder.create();
                        DeviceUtils.updateSystemUiVisibility(overrideDialog.getWindow().getDecorView());
                        overrideDialog.show();
                    }
                });
            } else if ((cr.getThermoMeasurement() == thermoMeasurement) && isCrossHairEditMode) {
                saveCrosshairMeasurement(cr, thermoMeasurement, gisPicturePath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        thermoPopupLayerView.getSelectedPopover().hidePopup();
                        thermoDrawView.setSelectedCrossHair(cr);
                        repositionShape(cr, null);
                    }
                });
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.override_measurement_warning))
                       .setCancelable(false)
                       .setPositiveButton(getResources().getString(R.string.ok),
                               new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                       saveCrosshairMeasurement(cr, thermoMeasurement, gisPicturePath);
                                       dialog.cancel();
                                       runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               thermoPopupLayerView.getSelectedPopover().hidePopup();
                                               thermoDrawView.selectCrossHair(cr);
                                               setOverRideThermoMeasurementMode(false);
                                           }
                                       });
                                   }
                               })
                       .setNegativeButton(getResources().getString(R.string.cancel),
                               new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                       dialog.cancel();
                                       runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               thermoPopupLayerView.getSelectedPopover().hidePopup();

                                           }
                                       });
                                       setOverRideThermoMeasurementMode(false);
                                   }
                               });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alertDialog = builder.create();
                        final Window window = alertDialog.getWindow();
                        DeviceUtils.updateSystemUiVisibility(window.getDecorView());
                        alertDialog.show();
                    }
                });
            }
        }
    }

    private void saveCrosshairMeasurement(CrossHairModel cr, @Nullable ThermoMeasurement tm, String filePath) {
        // With a measurement, it stores the measurement, the picture path as both image and
        // picture path, and the measurement's modified date, or the current time when that is
        // null. The cross-hair is then added to the plan and edit mode ends.
        if (tm != null) {
            cr.setThermoMeasurement(tm);
            cr.setImage(filePath);
            cr.setPathToGISPicture(filePath);
            cr.setMeasurementDate(tm.getModifiedDate() != null ? tm.getModifiedDate() :
                    new Date());
        }
        getPlan().addCrossHair(cr);
        thermoDrawView.setCrossHairEditEnabled(false);
    }

    @SuppressLint("StaticFieldLeak")
    private void saveImageToExternalStorageAsync(@Nullable final CrossHairModel crossHair, final byte[] gisPictureData, final String fileName) {
        new AsyncTask<byte[], String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // A cross-hair in edit mode is selected and transfer mode switches on; with no
                // cross-hair only transfer mode switches on.
                if ((crossHair != null) && (isCrossHairEditMode())) {
                    setGISPictureTransferMode(true);
                    thermoDrawView.setSelectedCrossHair(crossHair);
                } else if (crossHair == null) {
                    setGISPictureTransferMode(true);
                }
            }

            @Override
            protected String doInBackground(byte[]... data) {
                FileOutputStream outputStream = null;

                final File imagesFolder = new File(getPlan().getImagesFolder().getAbsolutePath());
                if (!imagesFolder.exists()) {
                    imagesFolder.mkdirs();
                }
                File jpgImage = new File(imagesFolder, fileName);
                if (jpgImage.exists()) {
                    jpgImage.delete();
                }
                try {
                    outputStream = new FileOutputStream(jpgImage.getPath());
                    outputStream.write(data[0]);
                    outputStream.close();
                    pathToGISPicture = jpgImage.getPath();
                } catch (IOException ignored) {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException closeError) {
                            Log.e(TAG, "IOException ", closeError);
                        }
                    }
                    pathToGISPicture = null;
                    setFilePathSaved(false);
                }
                // If the chooser was dismissed during the write, the path is dropped and the flag
                // is reset.
                if (isDialogDismissed) {
                    isDialogDismissed = false;
                    pathToGISPicture = null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Marked saved even after a failed write. displayGISpicture then finds a null path
                // and shows the import error.
                setFilePathSaved(true);
                if (crossHair != null) {
                    displayGISpicture(crossHair);
                }
            }
        }.execute(gisPictureData);
    }

    private void displayGISpicture(CrossHairModel crossHair) {
        try {
            // Once the file is saved and has a path, the cross-hair is selected on menu position
            // 1, gets the measurement with the picture, and edit and transfer modes end. Before
            // the file is saved it is only selected in edit mode so that the later call can
            // finish.
            if (isFilePathSaved()) {
                if (pathToGISPicture != null) {
                    thermoPopupLayerView.setMenuPopoverSelectedItemPosition(1);
                    thermoDrawView.setSelectedCrossHair(crossHair);
                    repositionShape(crossHair, null);
                    thermoDrawView.setCrossHairEditEnabled(true);
                    setCrossHairEditMode(true);
                    processReceivedMeasurement(pathToGISPicture, tm);
                    if (isGISPictureTransferMode()) {
                        setGISPictureTransferMode(false);
                        setCrossHairEditMode(false);
                    }
                    thermoDrawView.setCrossHairEditEnabled(false);
                    setCrossHairEditMode(false);
                } else {
                    Toast.makeText(ThermoActivity.this, getResources().getString(R.string.import_picture_problem),
                            Toast.LENGTH_SHORT).show();
                }
                setFilePathSaved(false);
            } else {
                thermoDrawView.setSelectedCrossHair(crossHair);
                repositionShape(crossHair, null);
                thermoDrawView.setCrossHairEditEnabled(true);
                setCrossHairEditMode(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in assigning GIS picture", e);
            Toast.makeText(ThermoActivity.this, getResources().getString(R.string.import_picture_problem),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void setResultForIntent() {
        // Returns the caller's own intent with the new note id and this thermo's id under
        // RESULT_OK.
        Intent intent = getIntent();
        intent.putExtra("EXTRA_KEY_NOTE_ID", newGeneratedId);
        intent.putExtra("EXTRA_KEY_ATTACHED_ID", thermo.getIdentifier());
        setResult(Activity.RESULT_OK, intent);
    }

    private void setResultForIntentDeleted() {
        // Result code 1 tells the caller that the attached note was removed.
        Intent intent = getIntent();
        setResult(1, intent);
    }

    @Override
    public void onCrossHairLongTapOptionEditCrosshair(String crossHairId, String measurementId, CrossHairModel crossHair) {

        // The edit option puts the cross-hair into edit mode with the measure hint, so that the
        // next measurement can be assigned to it.
        if (crossHair != null) {
            setHintTextForEditMode();
            thermoPopupLayerView.setCrossHairOptionsVisible(false);
            setCanAssignNewThermoMeasurement(true);
            thermoDrawView.setCrossHairEditEnabled(true);
            setCrossHairEditMode(true);
            thermoDrawView.setSelectedCrossHair(crossHair);
            thermoDrawView.invalidate();
        }
    }

    @Override
    public void onCrossHairLongTapOptionMovable(String crossHairId, String measurementId, CrossHairModel crossHair) {
        if (crossHair != null) {
            thermoPopupLayerView.setCrossHairOptionsVisible(false);
            thermoDrawView.setSelectedCrossHair(crossHair);
            thermoDrawView.invalidate();
        }
        // Drag is enabled even when no cross-hair was passed.
        thermoDrawView.setCrossHairDragEnabled(true);
    }

    @Override
    public void onColorChanged(int newColor) {
        // A color change only needs a redraw, because the model already holds the new color.
        thermoDrawView.invalidate();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Ignored after onSaveInstanceState. Otherwise closing a dialog hides and dismisses the
        // cross-hair options.
        if (!isOrientationChanged) {
            thermoPopupLayerView.setCrossHairOptionsVisible(false);
            if (crossHairOptionChooserFragment != null) {
                crossHairOptionChooserFragment.dismiss();
            }
        }
    }

    // Starts the export service for this plan. For the Thai, Arabic, Farsi and Korean settings the
    // export runs in English: the previous language key is kept in savedLanguageKey and restored when the
    // PDF arrives. Orientation is locked until the export receiver answers.
    @Override
    public void exportPdf(ExportSettings exportSettings) {
        String locale;
        progress = ProgressDialog.show(ThermoActivity.this, "", getString(R.string.exporting_to_pdf), true);
        Configuration configuration = new Configuration();
        // For example, a locale string equal to lang_thai_export switches the resources to lang_en
        // and the app language key to default_language until handleShareFileCreated restores the
        // key.
        if (appSettings.getLocale().toString().equals(getResources().getString(R.string.lang_thai_export)) ||
                appSettings.getLocale().toString().equals(getResources().getString(R.string.lang_arabic_export)) ||
                appSettings.getLocale().toString().equals(getResources().getString(R.string.lang_farsi_export)) ||
                appSettings.getLocale().toString().equals(getResources().getString(R.string.lang_ko))) {

            locale = getResources().getString(R.string.lang_en);
            Locale loc = new Locale(locale);
            Locale.setDefault(loc);
            configuration.locale = loc;
            savedLanguageKey = appSettings.getLanguageKey();
            appSettings.setLanguageKey(getResources().getString(R.string.default_language));
            getResources().updateConfiguration(configuration, null);
        }
        // Orientation stays locked until mReceiverPDF sets it back to the sensor, with the same
        // pre-API-18 fallback as onWindowFocusChanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }


        // The export service gets the project id, the plan id and the language of the possibly
        // replaced locale.
        final Intent intent = new Intent(this, ThermoExportService.class);
        intent.putExtra("ProjectID", currentProject.getIdentifier());
        intent.putExtra("PlanId", planID);
        intent.putExtra("language", appSettings.getLocale().getLanguage());
        startService(intent);
    }

    @Override
    public void onMeasurementsSelected() {
    }

    @Override
    protected void onStop() {
        // Every stop rolls back the export settings in the same way the PDF receiver does.
        super.onStop();

        if (!DeviceUtils.isTablet(getApplicationContext())) {
            setPreviousExportSettings();
        } else {
            setPreviousExportSettingsForTablet();
        }
    }

    @Override
    public void onSettingsChanged(AppSettings changed) {
        // Tablet only. It keeps the current export settings as the values that
        // setPreviousExportSettingsForTablet writes back later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ExportSettings exportSettings = getExportSettings();
                if (exportSettings != null) {
                    if (DeviceUtils.isTablet(ThermoActivity.this)) {
                        notesCheckPrev = exportSettings.isExportNotes();
                        todoCheckPrev = exportSettings.isExportTodos();
                        anglesCheckPrev = exportSettings.isExportAngles();
                        selfMeasuredCheck = exportSettings.isExportOnlySelfMeasured();
                        unitPrev = exportSettings.getUnit();
                        positionPrev = exportSettings.getDecimalPlaces();
                    }
                }
            }
        });
    }

    private void setPreviousExportSettingsForTablet() {
        // Settings not changed by the user get the snapshot written back and stored. Changed
        // settings become the base class's previous values instead. In both cases the changed flag
        // is then reset.
        ExportSettings exportSettings_ = getExportSettings();
        if (exportSettings_ != null && !exportSettings_.isSettingsChanged()) {
            exportSettings_.setExportNotes(notesCheckPrev);
            exportSettings_.setExportTodos(todoCheckPrev);
            exportSettings_.setExportAngles(anglesCheckPrev);
            exportSettings_.setExportOnlySelfMeasured(selfMeasuredCheck);
            exportSettings_.setDecimalPlaces(positionPrev);
            exportSettings_.setUnit(unitPrev);
            exportSettings_.store();
        } else if (exportSettings_.isSettingsChanged()) {
            notesCheckPrevious = exportSettings_.isExportNotes();
            todoCheckPrevious = exportSettings_.isExportTodos();
            anglesCheckPrevious = exportSettings_.isExportAngles();
            selfMeasuredCheckPrevious = exportSettings_.isExportOnlySelfMeasured();
            unitPrevious = exportSettings_.getUnit();
            positionPrevious = exportSettings_.getDecimalPlaces();
        }
        exportSettings_.setSettingsChanged(false);
    }

    @Override
    public void exportPdf(Activity activity, ExportSettings exportSettings, ArrayList<String> listOfPlanPaths, ArrayList<String> listOfproject_plan_ifc_names, ArrayList<String> listOfRoomIds, final ArrayList<String> textNotes, ArrayList<String> audioPath, ArrayList<String> todopaths, ArrayList<String> fullPaths, final Boolean isNotes, final Boolean isTodos, Boolean istextNoteOptions, ArrayList<String> listOfMeasurementIds, ArrayList<String> listOfMeasurementNames, ArrayList<String> measurementPdfPath) {
    }


    @Override
    public void exportPdfMaterial(ExportSettings exportSettings) {
    }

    @Override
    public boolean renderPdf(@NonNull IPdfRenderer renderer, ExportSettings exportSettings
    ) {
        return false;

    }

    @Override
    public boolean renderPdfMaterial(IPdfRenderer renderer, ExportSettings exportSettings, ArrayList<String> listOfMaterialAudioPaths, ArrayList<String> listOfSaveIds, ArrayList<String> listOfMaterialNames, boolean filterMaterial
    ) {
        return false;

    }

    @Override
    public boolean sendPdf(@NonNull Activity activity, IPdfRenderer renderer
    ) {
        return false;

    }

    @Override
    public void onViewSpaceFlingLeft() {
    }

    @Override
    public void onViewSpaceFlingRight() {
    }

    @Override
    public void onNoteAudioChanged() {

        // Refreshes the audio icon of the note popover, then the undo buttons and noteChanged.
        if (thermoPopupLayerView != null && thermoPopupLayerView.getNotePopover() != null) {
            thermoPopupLayerView.getNotePopover().refreshAudioIcon();
        }
        onNoteTextChanged();
    }

    private void saveNoteTextWithoutSpace() {
        // Copies the open note element's pending undo text into its text unless the text is empty
        // or ends with a space, then sets the pending text to a single space. Because of the
        // trailing-space check, a second call does nothing.
        if (thermoPopupLayerView != null && thermoPopupLayerView.getNotePopover() != null) {
            NoteElementModel noteElement = thermoPopupLayerView.getNotePopover().getNoteElement();
            if (noteElement != null && noteElement.getNoteUndoText() != null) {
                if (!noteElement.getNoteUndoText().endsWith(" ")) {
                    if (!noteElement.getNoteUndoText().isEmpty()) {
                        thermoPopupLayerView.getNotePopover().getNoteElement().setElementText(noteElement.getNoteUndoText());
                        noteElement.setNoteUndoText(" ");
                        onNoteTextChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onTodoUpdate() {
        onNoteTextChanged();
    }

    // Maps tool ids to hint icons. Create and measure share one icon, and unknown ids, including
    // menu_feedback and menu_select, get the select icon.
    private int getImageForHelpText(int id) {
        int helpImage;
        switch (id) {
            case R.id.menu_feedback_note:
                helpImage = R.drawable.ic_notes_infobar;
                break;
            case R.id.menu_create:
                helpImage = R.drawable.ic_thermo_infobar;
                break;
            case R.id.menu_measure:
                helpImage = R.drawable.ic_thermo_infobar;
                break;
            case R.id.menu_text:
                helpImage = R.drawable.ic_textlabel_infobar;
                break;
            case R.id.menu_highlighter:
                helpImage = R.drawable.ic_highlighter;
                break;
            case R.id.menu_feedback_todo:
                helpImage = R.drawable.ic_checkmark_infobar;
                break;
            default:
                helpImage = R.drawable.ic_select;
                break;
        }

        return helpImage;
    }
}
