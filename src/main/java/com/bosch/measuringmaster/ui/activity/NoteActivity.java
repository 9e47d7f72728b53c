/*
 * Shows one note of the selected project as a list of elements and lets the user add a picture or
 * audio recording to the newest element, rename the note, and open the item the note is attached
 * to or can be attached to. onCreate finds the note among the project's own notes or in the plan,
 * picture, thermo or wall named by the attached id, then binds the list. onActivityResult repeats
 * that lookup when a launched screen returns. Tablets get a sliding details panel and an
 * attachment popup; phones get an options menu and portrait orientation. The note is saved on
 * back, pause, leave hint and destroy.
 */
package com.bosch.measuringmaster.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.NoteElementModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.ToDoAttachModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.adapter.NoteAdapter;
import com.bosch.measuringmaster.ui.adapter.NotesTodoAttachmentListAdapter;
import com.bosch.measuringmaster.ui.fragment.NoteDetailsFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.AudioDialogFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.NoteDialogFragment;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.FileNameUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity for the note screen. It is the click listener for its own buttons and for the details
 * fragment. It is the image importer for the base class's gallery and camera requests, and the
 * item listener for the element list and every attachment list. It also receives adapter text
 * changes and audio dialog results.
 */
public class
NoteActivity extends AbstractBaseActivity implements View.OnClickListener,
        AbstractBaseActivity.ImageImporter, AdapterView.OnItemClickListener, NoteAdapter.OnTextChangedListener,AudioDialogFragment.AudioNoteDialogListener {

    /**
     * Property key definitions for opening this activity.
     */
    public static final String KEY_NOTE_ID = "com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID";
    public static final String KEY_PROJECT_ID = "com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID";
    /**
     * Boolean intent extra, read by unwrapProperties, that marks a newly created note so that
     * tablets open the details panel in edit mode.
     */
    public static final String KEY_NOTE_CREATED = "com.bosch.measuringmaster.ui.activity.KEY_NOTE_CREATED";
    /**
     * Intent extra naming the plan, picture, thermo or wall that holds the note; the string "0"
     * means the note belongs directly to the project.
     */
    public static final String KEY_ATTACHED_ID = "com.bosch.measuringmaster.ui.activity.KEY_ATTACHED_ID";
    /**
     * The note to be presented.
     */
    private NoteModel noteModel;
    /**
     * Identifier of the shown note. It comes from the intent, is replaced by saved state after
     * recreation, and is replaced again by the returned id in onActivityResult.
     */
    private String noteID;
    /**
     * Set from KEY_NOTE_CREATED and cleared the first time the delayed focus check runs, so the
     * automatic edit mode fires at most once per created note.
     */
    private boolean noteCreatedFlag;
    /**
     * Tablet-only details panel, looked up only in the tablet branch of onCreate; phone code paths
     * check DeviceUtils.isTablet before reading it.
     */
    private View detailsSlideIn;
    /**
     * Tablet-only fragment inside the details panel; it receives the current project and note and
     * the edit and cancel requests.
     */
    private NoteDetailsFragment noteDetailsFragment;
    /**
     * Duration in milliseconds shared by the panel slide animation and the nav arrow rotation, so
     * both finish together.
     */
    private static final int MENU_ANIMATION_DURATION = 450;
    private DrawerLayout mDrawerLayout;
    /**
     * Project selected application-wide, looked up in onCreate; it may be null, and the save and
     * lookup paths check for that.
     */
    private ProjectModel currentProject;
    /**
     * Identifier of the item holding the note, or "0". It is passed to the attachment screen and
     * refreshed from that screen's result.
     */
    private String attachedID;
    /**
     * Reference to the last element of the list. It is reassigned before every picture and audio
     * action because those actions always target the newest element.
     */
    private NoteElementModel noteElement;
    private ImageView audioNote;
    /**
     * The adapter and the list are replaced together in refreshNoteAdapter and onActivityResult,
     * so code must read them from these fields rather than keep its own references.
     */
    private NoteAdapter mNoteAdapter;
    private ListView mNoteList;
    /**
     * Attachment popup built by openAttachList; onItemClick dismisses it after launching an item,
     * and onDestroy dismisses it if it is still showing.
     */
    private PopupWindow popupWindow;

    /**
     * True once onSaveInstanceState has run, or when the activity is restored with that flag; it
     * stops onDestroy from saving and stops the focus check from opening the details panel.
     */
    private boolean isOrientationChanged = false;
    /**
     * Tracks whether the attachment popup is open, so onSaveInstanceState can store the state and
     * onCreate can reopen the popup on tablets.
     */
    private boolean mIsAttachPopupOpen = false;
    /**
     * Filled by openAttachList for an unattached note and read by onItemClick with the row
     * position, so the order of these lists must match the rows of the popup lists.
     */
    private List<PlanModel> plansList = null;
    private List<PlanModel> sketchList = null;
    private List<WallModel> wallList = null;
    private List<PictureModel> pictureList = null;
    private List<ThermoModel> thermoList = null;
    /**
     * Loaded lazily by getExportSettings and reused on later calls.
     */
    private ExportSettings exportSettings;
    private boolean firstFocus;

    @Override
    public void onBackPressed() {
        // Phones are forced back to portrait before leaving, matching the orientation set in
        // onCreate.
        if (!DeviceUtils.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // On tablets an open details panel is closed first, so back leaves the screen only when
        // the panel is hidden. In that case the note and the export title are saved before the
        // default back handling finishes the activity.
        if (DeviceUtils.isTablet(this) && detailsSlideIn.getVisibility() == View.VISIBLE) {
            toggleOverview(true);
        } else {
            saveNote();
            saveTextTitle();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Save button of the details fragment: the nav title is taken from the model and the
            // panel slides closed. Closing also cancels the fragment's edit and resets its name
            // field.
            case R.id.btn_save:
                setNavTitle(noteModel.getName());
                onShowOverview(false,true);
                break;
            case R.id.icon_camera:
                openPictureImportOptions();
                break;
            // The audio button acts on the newest element. If that element has a recorded path,
            // the dialog opens the existing file; otherwise it opens in record mode. For an empty
            // list the position is -1, getItemAtPosition returns null for negative positions, and
            // record mode is chosen.
            case R.id.icon_audio:
                 noteElement = (NoteElementModel) mNoteList.getItemAtPosition(mNoteList.getCount() - 1);
                if(noteElement!=null
                && noteElement.getAudioFilePath()!=null
                && !noteElement.getAudioFilePath().isEmpty()) {
                    openAudioPopUp(false);
                }
                else {
                    openAudioPopUp(true);
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstFocus && hasFocus) {
            firstFocus = false;
        }
        // Each time the window gains focus, a check runs 500 ms later. On a tablet with a newly
        // created note it passes the flag to the fragment and clears it. Unless the activity was
        // recreated from saved state, it also slides the details panel open and starts editing. On
        // phones the flag is only cleared.
        if (hasFocus) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DeviceUtils.isTablet(NoteActivity.this)) {
                        if (noteCreatedFlag) {
                            noteDetailsFragment.setEditForFirstTime(noteCreatedFlag);
                            noteCreatedFlag = false;
                            if (!isOrientationChanged) {
                                onShowOverview(true,true);
                                noteDetailsFragment.onEdit();
                            }
                        }
                    } else {
                        if (noteCreatedFlag) {
                            noteCreatedFlag = false;
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Slides the tablet details panel in or out and does nothing on phones. It returns early when
     * the panel already has the requested visibility, so repeated calls have no effect. Hiding
     * cancels any edit in the fragment before the panel moves.
     */
    private void onShowOverview(final boolean show, boolean animated) {
        if (DeviceUtils.isTablet(this)) {
            final View view = detailsSlideIn;
            if (show == (view.getVisibility() == View.VISIBLE)) {
                return;
            }
            if(!show){noteDetailsFragment.cancel();}
            if (animated) {
                // The panel slides vertically by its measured height. With a height of 300 px,
                // showing animates from -300 to 0 and hiding from 0 to -300, so the panel moves
                // down into place and back up out of view.
                int height = view.getMeasuredHeight();

                TranslateAnimation animation = new TranslateAnimation(0, 0, show ? -height : 0, show ? 0 : -height);
                animation.setDuration(MENU_ANIMATION_DURATION);
                // Fill is off, so the view returns to its layout position after the animation.
                // Visibility is therefore set at the start when showing, and only at the end when
                // hiding, so the panel stays visible while it slides out.
                animation.setFillAfter(false);
                animation.setFillEnabled(false);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (show) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!show) {
                            view.setVisibility(View.GONE);
                            // After hiding, the fragment's name field is reset to the model's
                            // name, which drops any text typed but not saved.
                            noteDetailsFragment.setEditText(R.id.plan_name_edit_text, noteModel.getName());
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                view.startAnimation(animation);
            } else {
                // Without animation the visibility switches at once, and hiding applies the same
                // reset of the name field.
                if (show) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                    noteDetailsFragment.setEditText(R.id.plan_name_edit_text, noteModel.getName());
                }
            }
            ImageView imageView = getIconNavArrow();
            // Rotates the nav arrow to 180 degrees while the panel is open and back to 0 when
            // closed.
            imageView.animate().setDuration(MENU_ANIMATION_DURATION).rotation(show ? 180.0f : 0.0f);
        }
    }

    /**
     * Saves the note into the current project through the project manager; does nothing while
     * either the project or the note is null.
     */
    private void saveNote() {
        if (currentProject != null && noteModel != null) {
            MeasuringMasterApp.getProjectManager(this).saveNote(currentProject, noteModel);
        }
    }

    /**
     * Records the current orientation in a shared static string, keeps the note, and on tablets
     * hands it and the project to the details fragment. A null value leaves everything unchanged,
     * which unwrapProperties relies on.
     */
    private void setNoteModel(NoteModel value) {
        if (value != null) {
            if (DeviceUtils.isLandscape(this)) {
                ConstantsUtils.CURRENT_ORIENTATION = "LANDSCAPE";
            } else {
                ConstantsUtils.CURRENT_ORIENTATION = "PORTRAIT";

            }
            noteModel = value;

            if (DeviceUtils.isTablet(this) && noteDetailsFragment != null) {
                noteDetailsFragment.setCurrentNote(currentProject, noteModel);
            }
            List<NoteModel> otherNoteModels = new ArrayList<>();
            List<NoteModel> noteModels = currentProject.getNote();
            for (NoteModel noteModel : noteModels) {
                if (noteModel != value) {
                    otherNoteModels.add(noteModel);
                }
            }

            Collections.sort(otherNoteModels);
        }
    }

    private void toggleOverview(boolean animated) {
        // Requests the opposite of the panel's current visibility.
        onShowOverview(detailsSlideIn.getVisibility() != View.VISIBLE, animated);
    }

    /**
     * Reads the note id, when none is set yet, and the created flag from the launching intent. A
     * note id restored from saved state in onCreate is kept. The note is then looked up among the
     * project's own notes. setNoteModel ignores null, so an attached note resolved earlier in
     * onCreate stays in place when this lookup finds nothing.
     */
    private void unwrapProperties() {
        Intent properties = getIntent();
        if (noteID == null) {
            noteID = properties.getStringExtra(KEY_NOTE_ID);
        }
        noteCreatedFlag = properties.getBooleanExtra(KEY_NOTE_CREATED, false);

        if (currentProject != null) {
            setNoteModel(currentProject.getNoteById(noteID));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Phones only: inflates the notes menu and prefixes the titles of its first three items
        // with six spaces. An ImageSpan on the first character draws an icon inside each title, so
        // the menu resource needs at least three items. Tablets use the default menu.
        if (!DeviceUtils.isTablet(this)) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.menu_notes, menu);


            MenuItem item = menu.getItem(0);
            ImageSpan image = new ImageSpan(this, R.drawable.ic_menu_more_edit);
            String title = "      " + item.getTitle();

            SpannableString sb = new SpannableString(title);
            sb.setSpan(image, 0, 1, 0);
            item.setTitle(sb);

            item = menu.getItem(1);
            image = new ImageSpan(this, R.drawable.ic_popover_settings);
            title = "      " + item.getTitle();

            sb = new SpannableString(title);
            sb.setSpan(image, 0, 1, 0);
            item.setTitle(sb);

            item = menu.getItem(2);
            image = new ImageSpan(this, R.drawable.ic_menu_more_converttoplan);
            title = "      " + item.getTitle();

            sb = new SpannableString(title);
            sb.setSpan(image, 0, 1, 0);
            item.setTitle(sb);

            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Rename opens the note dialog and settings opens the settings screen. The attachment item
        // opens the attachment screen under request code 2000, whose result onActivityResult
        // handles.
        if (id == R.id.action_rename_note) {
            editNote();
            return true;
        } else if (id == R.id.action_settings) {
            startNextActivity(SettingsActivity.class);
            return true;
        }else if(id == R.id.note_attachment_icon) {
            // The attachment screen receives the holder id, the note id field and the model's own
            // identifier. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance
            // of that screen in the task.
            Intent intent = new Intent(NoteActivity.this, NoteAttachActivity.class);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ATTACHED_ID", attachedID);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID_TO_BE_ATTACHED", noteID);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", noteModel.getIdentifier());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 2000);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        // Same three actions as onOptionsItemSelected, with the settings entry matched by the
        // note_settings id.
        if (id == R.id.action_rename_note) {
            editNote();
            return true;
        } else if (id == R.id.note_settings) {
            startNextActivity(SettingsActivity.class);
            return true;
        }else if(id == R.id.note_attachment_icon) {
            Intent intent = new Intent(NoteActivity.this, NoteAttachActivity.class);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ATTACHED_ID", attachedID);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID_TO_BE_ATTACHED", noteID);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", noteModel.getIdentifier());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 2000);
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    private void editNote() {
        // Opens the note dialog on the current project and note under the tag "planDialog"; this
        // dialog handles renaming from the menu.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        NoteDialogFragment dialogFragment = NoteDialogFragment.newInstance(this, false);
        dialogFragment.setCurrentNote(currentProject, noteModel);
        dialogFragment.show(ft, "planDialog");
    }

    @Override
    public void onActionBarItemClick(View view) {
        // The nav arrow toggles the panel with animation, and the menu text hides it at once. The
        // back text hides the keyboard, saves the export title and finishes. The menu icon opens
        // or closes the drawer at the start edge.
        switch (view.getId()) {
            case R.id.icon_nav_arrow:
                toggleOverview(true);
                break;
            case R.id.text_nav_menu:
                onShowOverview(false,false);
                break;
            case R.id.text_nav_back:
                closeSoftKeyboard();
                saveTextTitle();
                finish();
                break;
            case R.id.icon_nav_menu:
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
                break;
        }
        // On tablets, every other action bar click also closes an open details panel.
        if (DeviceUtils.isTablet(this) && view.getId() != R.id.icon_nav_arrow) {
            if (detailsSlideIn.getVisibility() == View.VISIBLE) {
                onShowOverview(false, true);
            }
        }
        super.onActionBarItemClick(view);
    }

    private void saveTextTitle() {
        // Phones only: sets the export title to the localised note string and stores the settings;
        // skipped when no settings object is available.
        if (!DeviceUtils.isTablet(getApplicationContext())) {
            ExportSettings exportSettings = getExportSettings();
            if (exportSettings != null) {
                exportSettings.setTitleName(getResources().getString(R.string.note));
                exportSettings.store();
            }
        }
    }

    private ExportSettings getExportSettings() {
        // Fetches export settings from the settings manager on first use and caches them in the
        // field.
        if (exportSettings == null) {
            exportSettings = MeasuringMasterApp.getSettingsManager(this).getExportSettings();
        }
        return exportSettings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without storage permission the activity is restarted instead of built, so none of the
        // fields below are set; onPause, onResume and onDestroy repeat the permission check for
        // this reason.
        if (!DeviceUtils.checkStoragePermission(this)) {
            restartActivity(this);
        } else {
            currentProject = getCurrentProject();
            View mainXML = View.inflate(this, R.layout.activity_note, null);

            final DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Ids are read from the intent first and overwritten from saved state after
            // recreation, so a note reached through onActivityResult survives rotation.
            final Bundle args = getIntent().getExtras();
            noteID = args.getString(NoteActivity.KEY_NOTE_ID);
            attachedID = args.getString(NoteActivity.KEY_ATTACHED_ID);

            if (savedInstanceState != null) {
                noteID = savedInstanceState.getString("NOTE_TODO_ID");
                attachedID = savedInstanceState.getString("ATTACHED_ID");
            }

            // An attached id of "0" means the note belongs to the project itself. The project's
            // notes are scanned for the id, and with duplicate ids the last match wins.
            if (attachedID.equals("0")) {
                if (currentProject != null && currentProject.getNote().size() > 0) {
                    List<NoteModel> notes = currentProject.getNote();
                    for (NoteModel note : notes) {
                        if (note.getIdentifier().equals(noteID)) {
                            noteModel = note;
                        }
                    }
                }
            } else {
                // Otherwise the holder is searched among plans, pictures, thermo measurements and
                // walls, in that order. Each holder that matches sets the note and is marked
                // modified, so a later match overrides an earlier one.
                if (currentProject != null) {
                    if ((currentProject.hasPlans()) && currentProject.getPlanById(attachedID) != null) {
                        noteModel = currentProject.getPlanById(attachedID).getNoteById(noteID);
                        currentProject.getPlanById(attachedID).setModified(true);
                    }

                    if ((currentProject.hasPictureList()) && currentProject.getPictureModelById(attachedID) != null) {
                        noteModel = currentProject.getPictureModelById(attachedID).getNoteById(noteID);
                        currentProject.getPictureModelById(attachedID).setModified(true);
                    }

                    if ((currentProject.hasThermoMeasuring()) && currentProject.getThermoById(attachedID) != null) {
                        noteModel = currentProject.getThermoById(attachedID).getNoteById(noteID);
                        currentProject.getThermoById(attachedID).setModified(true);
                    }

                    if ((currentProject.hasWalls()) && currentProject.getWallById(attachedID) != null) {
                        noteModel = currentProject.getWallById(attachedID).getNoteById(noteID);
                        currentProject.getWallById(attachedID).setModified(true);
                    }

                }
            }
            setContentView(mainXML);
            firstFocus = true;

            // Tablet: creates the details fragment and passes it the intent extras and the note.
            // It also shows the attachment icon; clicking it closes an open panel, hides the
            // keyboard and opens the attachment popup.
            if (DeviceUtils.isTablet(this)) {
                detailsSlideIn = findViewById(R.id.note_details_slide_in);
                noteDetailsFragment = NoteDetailsFragment.newInstance();
                noteDetailsFragment.setOnClickListener(this);
                getFragmentManager().beginTransaction().replace(R.id.note_details_frame, noteDetailsFragment).commit();

                noteDetailsFragment.setArguments(args);
                noteDetailsFragment.setCurrentNote(currentProject, noteModel);

                // Runs after the fragment exists, so setNoteModel can pass the note it resolves to
                // that fragment.
                unwrapProperties();

                setupActionBar(false, ConstantsUtils.DEFAULT_HEADER);
                if (noteModel != null && noteModel.getName() != null) {
                    setNavTitle(noteModel.getName());
                }
                setActionBarMode(20);

                iconAttachedTodo.setVisibility(View.VISIBLE);
                iconNavBluetoothLine.setVisibility(View.VISIBLE);
                iconAttachedTodo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (detailsSlideIn.getVisibility() == View.VISIBLE) {
                            onShowOverview(false, true);
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        openAttachList();
                    }
                });
            } else {
                // Phones are locked to portrait and get the notes header; the title is the note
                // name, or empty when no note was found.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setupActionBar(true, ConstantsUtils.NOTES_HEADER);
                setActionBarMode(17);

                unwrapProperties();
                setTitle((noteModel != null) ? noteModel.getName() : "");
            }

            // Restores after recreation: on tablets an open panel is shown again with its mode and
            // the name typed before, and an open attachment popup is reopened.
            if (savedInstanceState != null) {
                isOrientationChanged = savedInstanceState.getBoolean("ORIENTATION_CHANGE", false);
                if (DeviceUtils.isTablet(this)) {
                    boolean detailsFraOpen = savedInstanceState.getBoolean("DETAILS_FRAGMENT_IS_OPEN", false);
                    boolean isAttachPopupOpen = savedInstanceState.getBoolean("STATE_ATTACH_POPUP_OPEN", false);
                    if (detailsFraOpen) {
                        boolean detailsFragment = savedInstanceState.getBoolean("DETAILS_FRAGMENT", false);
                        onShowOverview(true, true);
                        noteDetailsFragment.setDetailsMode(detailsFragment);
                        String name = savedInstanceState.getString("NOTE_NAME");
                        noteDetailsFragment.setEditPlanName(name, true);

                    }
                    if (isAttachPopupOpen) {
                        openAttachList();
                    }
                }
            }

            // The element list shows the note's elements; with no note the adapter stays empty.
            mNoteAdapter = new NoteAdapter(this, R.layout.list_item_note);
            mNoteAdapter.setOnItemClickListener(this);
            if (noteModel != null) {
                mNoteAdapter.set(noteModel.getNoteElements());
            }
            mNoteList = (ListView) mainXML.findViewById(R.id.note_elements_list);
            mNoteList.setAdapter(mNoteAdapter);

            ImageView openCamera = (ImageView) mainXML.findViewById(R.id.icon_camera);
            audioNote = (ImageView) mainXML.findViewById(R.id.icon_audio);
          // The audio icon shows whether the newest element already has a recording.
          refreshAudioIcon();
            openCamera.setOnClickListener(this);

            audioNote.setOnClickListener(this);
        }
    }

    /**
     * Shows the play icon when the last element has a non-empty audio path and the record icon
     * otherwise; does nothing before the list exists.
     */
    private void refreshAudioIcon() {
        if(mNoteList!=null) {
            noteElement = (NoteElementModel) mNoteList.getItemAtPosition(mNoteList.getCount() - 1);
            if(noteElement!=null
                    && noteElement.getAudioFilePath()!=null
                    && !noteElement.getAudioFilePath().isEmpty()) {
                audioNote.setImageResource(R.drawable.ic_audio_play_default);
            }
            else {
                audioNote.setImageResource(R.drawable.ic_audio);
            }
        }
    }

    /**
     * Dialog with two choices: index 0 imports from the gallery and index 1 takes a photo. The
     * image comes back through the ImageImporter callbacks.
     */
    private void openPictureImportOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(new String[]{getResources().getString(R.string.import_from_gallery), getResources()
                .getString(R.string.take_photo)}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        addImageFromGallery();
                        break;
                    case 1:
                        addPhoto();
                        break;
                }

            }
        });

        builder.show();
    }

    /**
     * Replaces any dialog tagged "AudioDialog", adds the transaction to the back stack and shows a
     * non-cancelable audio dialog, so it ends through one of the three listener callbacks. For a
     * new file the dialog gets the note's audio folder and false; otherwise it gets the last
     * element's file and true. With no element, no file is set.
     */
    private void openAudioPopUp(boolean newFile){
        FragmentTransaction audioPopUp = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("AudioDialog");
        if (prev != null) {
            audioPopUp.remove(prev);
        }
        audioPopUp.addToBackStack(null);

        // Create and show the dialog.
        AudioDialogFragment audioDialog = AudioDialogFragment.newInstance(getActivity());
        noteElement = (NoteElementModel) mNoteList.getItemAtPosition(mNoteList.getCount() - 1);

        if (noteElement != null) {
           if(newFile){
               audioDialog.setAudioFile(noteModel.getAudioFolder(), false);
           }
           else {
               audioDialog.setAudioFile(new File(noteElement.getAudioFilePath()), true);
           }
        }
        audioDialog.setListener(this);
        audioDialog.setCancelable(false);
        audioDialog.show(audioPopUp, "AudioDialog");
    }

    private ProjectModel getCurrentProject() {
        // Looks up the globally selected project id through the project manager, stores the result
        // in the field and returns it.
        currentProject = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).
                getProjectById(MeasuringMasterApp.getSelectedprojID());
        return currentProject;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the note and the export title each time the activity pauses, as long as storage
        // permission is granted.
        if (DeviceUtils.checkStoragePermission(this)) {
            saveNote();
            saveTextTitle();
        }
    }

    @Override
    protected void onDestroy() {
        // After onSaveInstanceState the save is skipped here, because onPause, which always runs
        // before onDestroy, has already saved. An open popup is dismissed so it does not outlive
        // the activity window.
        if (DeviceUtils.checkStoragePermission(this)) {
            if (!isOrientationChanged) {
                saveNote();
            }
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Refreshes the phone title and the element list when the screen comes back, for example
        // from the picture editor, and updates the audio icon.
        super.onResume();
        if (DeviceUtils.checkStoragePermission(this)) {
            if (!DeviceUtils.isTablet(this)) {
                if(noteModel!=null) {
                    setTitle(noteModel.getName());
                }
            }
            if (mNoteAdapter != null) {
                mNoteAdapter.notifyDataSetChanged();
            }
            refreshAudioIcon();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // ORIENTATION_CHANGE is stored as true every time state is saved, not only on rotation.
        // Setting the field as well keeps onDestroy from saving. On tablets the panel visibility,
        // its mode, the typed name and the popup state are stored for onCreate.
        super.onSaveInstanceState(outState);
        outState.putBoolean("ORIENTATION_CHANGE", true);
        outState.putString("ATTACHED_ID", attachedID);
        outState.putString("NOTE_TODO_ID", noteID);
        isOrientationChanged = true;

        if (DeviceUtils.isTablet(this)) {
            boolean isOpen = detailsSlideIn.getVisibility() == View.VISIBLE;
            outState.putBoolean("DETAILS_FRAGMENT_IS_OPEN", isOpen);
            boolean isDetails = noteDetailsFragment.getDetailsMode();
            outState.putBoolean("DETAILS_FRAGMENT", isDetails);
            String planName = noteDetailsFragment.getNoteName();
            outState.putString("NOTE_NAME", planName);
            outState.putBoolean("STATE_ATTACH_POPUP_OPEN", mIsAttachPopupOpen);
        }
    }

    @Override
    public void onUserLeaveHint() {
        // Saves when the user leaves the activity, for example with the home button.
        saveNote();
        super.onUserLeaveHint();
    }

    private void addImageFromGallery() {
        // Gallery and camera requests go through the base class, with this activity as the
        // importer that receives the image.
        AbstractBaseActivity activity = getActivity();
        if (activity != null) {
            activity.requestImageFromGallery(this);
        }
    }

    private void addPhoto() {
        AbstractBaseActivity activity = getActivity();
        if (activity != null) {
            activity.requestImageFromCamera(this);
        }
    }

    private AbstractBaseActivity getActivity() {
        // Returns this activity typed as the base class.
        if (this instanceof AbstractBaseActivity) {
            return (AbstractBaseActivity) this;
        }
        return null;
    }

    /**
     * See {@link com.bosch.measuringmaster.ui.activity.AbstractBaseActivity.ImageImporter}
     */
    @Override
    public void importFileFromContentUri(Intent imageReturnedIntent) {
        // The imported image is set on the last element with the note's images folder, and the
        // note is flagged modified.
        Uri uri = FileNameUtil.getUri(imageReturnedIntent);
        noteElement = (NoteElementModel) mNoteList.getItemAtPosition(mNoteList.getCount() - 1);
        noteElement.setImage(this, noteModel.getImagesFolder(), uri);
        noteModel.setModified(true);
    }

    @Override
    public void importFileFromPath(Uri path) {
        noteElement = (NoteElementModel) mNoteList.getItemAtPosition(mNoteList.getCount() - 1);
        // From Android 7.0 (API 24) the Uri is passed on directly; on older versions its file path
        // is used, and a null Uri is ignored there. The note is flagged modified in either case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            noteElement.setImage(this, noteModel.getImagesFolder(), path);
        }
        else if(path!=null){
                noteElement.setImage(this, noteModel.getImagesFolder(), path.getPath());
            }
            noteModel.setModified(true);

    }

    @Override
    public void onSaveClick(AudioDialogFragment dialog, File audioFile) {
        // The recorded file and its absolute path are stored on the newest element. The list is
        // rebuilt, the icon is switched, and tablets get sensor-driven rotation back.
        noteElement = (NoteElementModel) mNoteList.getItemAtPosition(mNoteList.getCount() - 1);
        noteElement.setAudioFile(audioFile);
        noteElement.setAudioFilePath(audioFile.getAbsolutePath());
        noteModel.setModified(true);
        refreshNoteAdapter();
        refreshAudioIcon();
        if (DeviceUtils.isTablet(this)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onDeleteClick(AudioDialogFragment dialog) {
        // Deletes the newest element's recording, then refreshes the list, the icon and the
        // orientation as after saving.
        noteElement = (NoteElementModel) mNoteList.getItemAtPosition(mNoteList.getCount() - 1);
        noteElement.deleteAudioFile();
        noteModel.setModified(true);
        refreshNoteAdapter();
        refreshAudioIcon();
        if (DeviceUtils.isTablet(this)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onCancelClick() {
        // Cancel changes no data; it only restores sensor-driven rotation on tablets.
        if (DeviceUtils.isTablet(this)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    private void refreshNoteAdapter() {
        // Builds a fresh adapter over the note's elements and sets it on the list instead of
        // notifying the old adapter. Skipped before the first adapter exists or when there is no
        // note.
        if (mNoteAdapter != null && noteModel != null) {
            mNoteAdapter = new NoteAdapter(this, R.layout.list_item_note);
            mNoteAdapter.setOnItemClickListener(this);
            mNoteAdapter.set(noteModel.getNoteElements());
            mNoteList = (ListView) this.findViewById(R.id.note_elements_list);
            mNoteList.setAdapter(mNoteAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One handler serves the element list and the six popup lists, which are told apart by the
        // parent's view id. In the element list the id argument is compared with view ids: a
        // picture opens the picture editor for that element, note and holder, and an audio entry
        // opens the existing recording.
        if (parent != null && parent.getId() == R.id.note_elements_list) {
            NoteElementModel element = mNoteAdapter.getItem(position);
            String noteElementID = null;
            if (element != null) {
                noteElementID = element.getIdentifier();
            }
            if (id == R.id.note_element_picture) {
                Intent intent = new Intent(getActivity(), EditNotePictureActivity.class);
                intent.putExtra("NOTE_ELEMENT_ID", noteElementID);
                intent.putExtra("NOTE_ID", noteModel.getIdentifier());
                intent.putExtra("ATTACHED_ID", noteModel.getAttachedIdentifier());
                getActivity().startActivity(intent);

            }
            else if (id == R.id.note_element_audio) {

                openAudioPopUp(false);
            }
        }

        // Rows of the plan, sketch, wall and thermo lists follow the order of the lists built in
        // openAttachList, so the position indexes those lists directly. Each launch passes this
        // note's id with the NOTE_ACTIVITY flag under request code 2000 and closes the popup.
        if (parent != null && parent.getId() == R.id.plan_list) {
            PlanModel plan = plansList.get(position);

            Intent intent = new Intent(this.getApplicationContext(), PlanActivity.class);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", plan.getIdentifier());
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", noteID);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.NOTE_ACTIVITY", true);
            this.startActivityForResult(intent, 2000);
            popupWindow.dismiss();
        }
        if (parent != null && parent.getId() == R.id.sketch_list) {
            PlanModel sketch = sketchList.get(position);

            Intent intent = new Intent(this.getApplicationContext(), PlanActivity.class);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", sketch.getIdentifier());
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", noteID);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.NOTE_ACTIVITY", true);
            this.startActivityForResult(intent, 2000);
            popupWindow.dismiss();
        }
        if (parent != null && parent.getId() == R.id.wall_list) {
            WallModel wall = wallList.get(position);

            Intent intent = new Intent(this.getApplicationContext(), WallViewActivity.class);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_WALL_ID", wall.getIdentifier());
            intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_PROJECT_ID", currentProject.getIdentifier());
            intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_NOTE_ID", noteID);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.NOTE_ACTIVITY", true);
            this.startActivityForResult(intent, 2000);
            popupWindow.dismiss();
        }

        if (parent != null && parent.getId() == R.id.thermo_list) {
            ThermoModel thermo = thermoList.get(position);

            Intent intent = new Intent(this.getApplicationContext(), ThermoActivity.class);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", thermo.getIdentifier());
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", noteID);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.NOTE_ACTIVITY", true);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID", currentProject.getIdentifier());
            this.startActivityForResult(intent, 2000);
            popupWindow.dismiss();
        }
        // Pictures are split into a normal list and a thermal list, so getPictureAt maps the row
        // back into the combined picture list. The picture's thermal flag then chooses the thermal
        // screen or the plain picture screen.
        if (parent != null && (parent.getId() == R.id.picture_list || parent.getId() == R.id.thermal_picture_list)) {
            PictureModel picture = getPictureAt(position, parent.getId() == R.id.thermal_picture_list);

            Intent intent = new Intent(this.getApplicationContext(), picture.isThermalPicture() ?
                    ThermalActivity.class : PictureActivity.class);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", picture.getIdentifier());
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", noteID);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.NOTE_ACTIVITY", true);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID", currentProject.getIdentifier());
            this.startActivityForResult(intent, 2000);
            popupWindow.dismiss();
        }


    }

    /**
     * Returns the picture at the given row of the picture or thermal picture list.
     */
    private PictureModel getPictureAt(int position, boolean thermal) {
        // Counts down only over pictures of the requested kind. Example: pictures A normal, B
        // thermal, C normal, and row 1 of the normal list. A lowers the position to 0, B is
        // skipped, and C matches and is returned. A row past the end gives null.
        for (PictureModel pictureModel : pictureList) {
            if (pictureModel.isThermalPicture() == thermal && position-- == 0) {
                return pictureModel;
            }
        }
        return null;
    }

    /**
     * Builds and shows the attachment popup below the attachment icon. For an unattached note it
     * lists the project's plans, sketches, walls, thermo measurements, pictures and thermal
     * pictures. For an attached note it shows only a link to the holder.
     */
    private void openAttachList() {
        mIsAttachPopupOpen = true;
        ArrayList<ToDoAttachModel> todoPlanList = new ArrayList<>();
        ArrayList<ToDoAttachModel> todoSketchList = new ArrayList<>();
        ArrayList<ToDoAttachModel> todoWallList = new ArrayList<>();
        ArrayList<ToDoAttachModel> todoPictureList = new ArrayList<>();
        ArrayList<ToDoAttachModel> todoThermoList = new ArrayList<>();
        ArrayList<ToDoAttachModel> todoThermaPictureList = new ArrayList<>();
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.bg_attach_popup_window, (ViewGroup) findViewById(R.id.attach_list_popup));
        TextView attachedInTextView = (TextView) popupView.findViewById(R.id.txt_attach_todo);
        TextView plansHeading = (TextView) popupView.findViewById(R.id.text_plan);
        TextView wallsHeading = (TextView) popupView.findViewById(R.id.text_wall);
        TextView sketchHeading = (TextView) popupView.findViewById(R.id.text_sketch);
        TextView thermoHeading = (TextView) popupView.findViewById(R.id.text_thermo);
        TextView pictureHeading = (TextView) popupView.findViewById(R.id.text_picture);
        TextView thermalPictureHeading = (TextView) popupView.findViewById(R.id.text_thermal_picture);
        ListView todoPlanListView = (ListView) popupView.findViewById(R.id.plan_list);
        ListView todoWallListView = (ListView) popupView.findViewById(R.id.wall_list);
        ListView todoSketchListView = (ListView) popupView.findViewById(R.id.sketch_list);
        ListView todoThermoListView = (ListView) popupView.findViewById(R.id.thermo_list);
        ListView todoPictureListView = (ListView) popupView.findViewById(R.id.picture_list);
        ListView todoThermalListView = (ListView) popupView.findViewById(R.id.thermal_picture_list);
        LinearLayout ll_list_todo = (LinearLayout) popupView.findViewById(R.id.layout_list_todo);
        RelativeLayout no_list = (RelativeLayout) popupView.findViewById(R.id.layout_no_list);
        NotesTodoAttachmentListAdapter attachmentListAdapter;
        ToDoAttachModel toDoAttachModel;
        TextView textNoList = (TextView) popupView.findViewById(R.id.plan_attached_name);

        attachedInTextView.setText(getResources().getString(R.string.note_attached_in));
        // The popup size comes from integer resources in dp converted to pixels; the true argument
        // makes the popup focusable.
        popupWindow = new PopupWindow(
                popupView,
                (int) DeviceUtils.dpToPixel(this, getResources().getInteger(R.integer.bt_connection_popup_width)),
                (int) DeviceUtils.dpToPixel(this, getResources().getInteger(R.integer.bt_connection_popup_height)),
                true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        // One-element final arrays let the anonymous click listeners below read the holder found
        // for the note.
        final PlanModel[] plan = new PlanModel[1];
        final WallModel[] wall = new WallModel[1];
        final ThermoModel[] thermo = new ThermoModel[1];
        final PictureModel[] picture = new PictureModel[1];
        //SHOW THE POPUP
        popUpWindowHandler.post(new Runnable() {
            public void run() {
                popupWindow.showAsDropDown(iconAttachedTodo, getResources().getInteger(R.integer.todo_popup_offset_x), getResources().getInteger(R.integer.todo_popup_offset_y));
            }
        });
        //CLOSE THE POPUP
        ImageView closePopup = (ImageView) popupView.findViewById(R.id.image_close_popup);
        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                mIsAttachPopupOpen = false;
            }
        });
        // Every dismissal, including a tap outside or launching an item, clears the open flag that
        // onSaveInstanceState stores.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIsAttachPopupOpen = false;
            }
        });
        if (noteModel.getAttachedIdentifier().equals("0")) {     //not attached to any item
            if (currentProject != null) {
                // Plans and quick sketches come from the same project list and are split by
                // isQuickSketch into the plan list and the sketch list.
                List<PlanModel> planModels = currentProject.getPlans();
                plansList = new ArrayList<>();
                sketchList = new ArrayList<>();
                wallList = currentProject.getWalls();
                thermoList = currentProject.getThermoList();
                pictureList = currentProject.getPictures();
                for (PlanModel planModel : planModels) {
                    if (!planModel.isQuickSketch()) {
                        plansList.add(planModel);
                    } else {
                        sketchList.add(planModel);
                    }
                }

            }
            // When all five lists are empty, the list layout is hidden and a no-items message is
            // shown; otherwise each empty category hides its own heading and list.
            if (plansList.isEmpty() && wallList.isEmpty() && sketchList.isEmpty()
                    && thermoList.isEmpty() && pictureList.isEmpty()) {
                ll_list_todo.setVisibility(View.GONE);
                no_list.setVisibility(View.VISIBLE);
                textNoList.setText(getResources().getString(R.string.no_items_found));
            } else {
                if (plansList.size() > 0) {
                    for (PlanModel planModel : plansList) {
                        toDoAttachModel = new ToDoAttachModel();
                        toDoAttachModel.setName(planModel.getName());
                        todoPlanList.add(toDoAttachModel);


                    }
                } else {
                    plansHeading.setVisibility(View.GONE);
                    todoPlanListView.setVisibility(View.GONE);
                }
                if (sketchList.size() > 0) {
                    for (PlanModel planModel : sketchList) {
                        toDoAttachModel = new ToDoAttachModel();
                        toDoAttachModel.setName(planModel.getName());
                        todoSketchList.add(toDoAttachModel);

                    }
                } else {
                    sketchHeading.setVisibility(View.GONE);
                    todoSketchListView.setVisibility(View.GONE);
                }
                if (wallList.size() > 0) {
                    for (WallModel wallModel : wallList) {
                        toDoAttachModel = new ToDoAttachModel();
                        toDoAttachModel.setName(wallModel.getName());
                        todoWallList.add(toDoAttachModel);

                    }
                } else {
                    wallsHeading.setVisibility(View.GONE);
                    todoWallListView.setVisibility(View.GONE);
                }
                if (thermoList.size() > 0) {
                    for (ThermoModel thermoModel : thermoList) {
                        toDoAttachModel = new ToDoAttachModel();
                        toDoAttachModel.setName(thermoModel.getName());
                        todoThermoList.add(toDoAttachModel);

                    }
                } else {
                    thermoHeading.setVisibility(View.GONE);
                    todoThermoListView.setVisibility(View.GONE);
                }
                // Only non-thermal pictures go into the picture list. Thermal pictures get their
                // own section, shown only when the project reports a thermal list.
                if (pictureList.size() > 0) {
                    for (PictureModel pictureModel : pictureList) {
                        toDoAttachModel = new ToDoAttachModel();
                        if(!pictureModel.isThermalPicture()) {
                            toDoAttachModel.setName(pictureModel.getName());
                            todoPictureList.add(toDoAttachModel);
                        }

                    }
                } else {
                    pictureHeading.setVisibility(View.GONE);
                    todoPictureListView.setVisibility(View.GONE);
                }
                if (currentProject.hasThermalList()) {
                    for (PictureModel pictureModel : pictureList) {
                        toDoAttachModel = new ToDoAttachModel();
                        if (pictureModel.isThermalPicture()) {
                            toDoAttachModel.setName(pictureModel.getName());
                            todoThermaPictureList.add(toDoAttachModel);
                        }
                    }

                } else {
                    thermalPictureHeading.setVisibility(View.GONE);
                    todoThermalListView.setVisibility(View.GONE);
                }

                // Each list gets its own adapter, this activity as item listener, and a height
                // fitted to its rows.
                attachmentListAdapter = new NotesTodoAttachmentListAdapter(todoPlanList, this);
                todoPlanListView.setAdapter(attachmentListAdapter);
                todoPlanListView.setOnItemClickListener(this);
                DeviceUtils.adjustListViewHeightForChildren(todoPlanListView);

                NotesTodoAttachmentListAdapter sketchAdapter = new NotesTodoAttachmentListAdapter(todoSketchList, this);
                todoSketchListView.setAdapter(sketchAdapter);
                todoSketchListView.setOnItemClickListener(this);
                DeviceUtils.adjustListViewHeightForChildren(todoSketchListView);

                NotesTodoAttachmentListAdapter wallsAdapter = new NotesTodoAttachmentListAdapter(todoWallList, this);
                todoWallListView.setAdapter(wallsAdapter);
                todoWallListView.setOnItemClickListener(this);
                DeviceUtils.adjustListViewHeightForChildren(todoWallListView);

                NotesTodoAttachmentListAdapter thermoAdapter = new NotesTodoAttachmentListAdapter(todoThermoList, this);
                todoThermoListView.setAdapter(thermoAdapter);
                todoThermoListView.setOnItemClickListener(this);
                DeviceUtils.adjustListViewHeightForChildren(todoThermoListView);

                NotesTodoAttachmentListAdapter pictureAdapter = new NotesTodoAttachmentListAdapter(todoPictureList, this);
                todoPictureListView.setAdapter(pictureAdapter);
                todoPictureListView.setOnItemClickListener(this);
                DeviceUtils.adjustListViewHeightForChildren(todoPictureListView);

                NotesTodoAttachmentListAdapter thermalPictureAdapter = new NotesTodoAttachmentListAdapter(todoThermaPictureList, this);
                todoThermalListView.setAdapter(thermalPictureAdapter);
                todoThermalListView.setOnItemClickListener(this);
                DeviceUtils.adjustListViewHeightForChildren(todoThermalListView);
            }
        } else {
            // Attached note: only the holder text is shown. The holder is looked up as plan, wall,
            // thermo and picture in turn. Each match marks the holder modified and replaces the
            // text and the click listener, so the last match wins.
            ll_list_todo.setVisibility(View.GONE);
            no_list.setVisibility(View.VISIBLE);
            if (currentProject != null) {
                plan[0] = currentProject.getPlanById(noteModel.getAttachedIdentifier());
                if (plan[0] != null) {
                    final PlanModel planModel = plan[0];
                    currentProject.getPlanById(noteModel.getAttachedIdentifier()).setModified(true);
                    textNoList.setText(getResources().getString(R.string.added_to) + " \"" + plan[0].getName() + "\"");

                    textNoList.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                            // Plans and quick sketches open the same plan screen with the same
                            // extras.
                            if (!plan[0].isQuickSketch()) {
                                Intent intent = new Intent(NoteActivity.this.getApplicationContext(), PlanActivity.class);
                                intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", planModel.getIdentifier());
                                intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", noteModel.getIdentifier());
                                intent.putExtra("com.bosch.measuringmaster.ui.activity.NOTE_ACTIVITY", true);
                                NoteActivity.this.startActivityForResult(intent, 2000);

                            } else {
                                Intent intent = new Intent(NoteActivity.this.getApplicationContext(), PlanActivity.class);
                                intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", planModel.getIdentifier());
                                intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", noteModel.getIdentifier());
                                intent.putExtra("com.bosch.measuringmaster.ui.activity.NOTE_ACTIVITY", true);
                                NoteActivity.this.startActivityForResult(intent, 2000);
                            }
                        }
                    });

                }
                wall[0] = currentProject.getWallById(noteModel.getAttachedIdentifier());
                if (wall[0] != null) {
                    final WallModel wallModel1 = wall[0];
                    currentProject.getWallById(noteModel.getAttachedIdentifier()).setModified(true);
                    textNoList.setText(getResources().getString(R.string.added_to) + " \"" + wall[0].getName() + "\"");
                    textNoList.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();


                            Intent intent = new Intent(NoteActivity.this.getApplicationContext(), WallViewActivity.class);
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_WALL_ID", wallModel1.getIdentifier());
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_PROJECT_ID", currentProject.getIdentifier());
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_NOTE_ID", noteModel.getIdentifier());
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.NOTE_ACTIVITY", true);
                            NoteActivity.this.startActivityForResult(intent, 2000);
                        }
                    });
                }
                thermo[0] = currentProject.getThermoById(noteModel.getAttachedIdentifier());
                if (thermo[0] != null) {
                    final ThermoModel thermoModel1 = thermo[0];
                    currentProject.getThermoById(noteModel.getAttachedIdentifier()).setModified(true);
                    textNoList.setText(getResources().getString(R.string.added_to) + " \"" + thermo[0].getName() + "\"");
                    textNoList.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                            Intent intent = new Intent(NoteActivity.this.getApplicationContext(), ThermoActivity.class);
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", thermoModel1.getIdentifier());
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", noteModel.getIdentifier());
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID", currentProject.getIdentifier());
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.NOTE_ACTIVITY", true);
                            NoteActivity.this.startActivityForResult(intent, 2000);
                        }
                    });
                }
                picture[0] = currentProject.getPictureModelById(noteModel.getAttachedIdentifier());
                if (picture[0] != null) {
                    final PictureModel pictureModel = picture[0];
                    currentProject.getPictureModelById(noteModel.getAttachedIdentifier()).setModified(true);
                    textNoList.setText(getResources().getString(R.string.added_to) + " \"" + picture[0].getName() + "\"");
                    textNoList.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                            // A thermal picture opens the thermal screen, any other picture the
                            // plain picture screen.
                            Intent intent = new Intent(NoteActivity.this.getApplicationContext(), pictureModel.isThermalPicture() ?
                                    ThermalActivity.class : PictureActivity.class);
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", pictureModel.getIdentifier());
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", noteModel.getIdentifier());
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID", currentProject.getIdentifier());
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.NOTE_ACTIVITY", true);
                            NoteActivity.this.startActivityForResult(intent, 2000);
                        }
                    });
                }

            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2000 is used for every screen started from here. RESULT_OK with both ids
        // reloads the note from its holder and rebuilds the list, or finishes when no note is
        // found. RESULT_FIRST_USER finishes. Any other result finishes only when the note is
        // attached but no longer in its holder's notes.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 2000) {
            noteID = data.getStringExtra("EXTRA_KEY_NOTE_ID");
            attachedID = data.getStringExtra("EXTRA_KEY_ATTACHED_ID");
            if (noteID != null && attachedID != null) {
                if (currentProject != null) {
                    // Same holder search as in onCreate: plan, picture, thermo, then wall; the
                    // last match wins, and each match is marked modified.
                    if ((currentProject.hasPlans()) && currentProject.getPlanById(attachedID) != null) {
                        noteModel = currentProject.getPlanById(attachedID).getNoteById(noteID);
                        currentProject.getPlanById(attachedID).setModified(true);
                    }

                    if ((currentProject.hasPictureList()) && currentProject.getPictureModelById(attachedID) != null) {
                        noteModel = currentProject.getPictureModelById(attachedID).getNoteById(noteID);
                        currentProject.getPictureModelById(attachedID).setModified(true);
                    }

                    if ((currentProject.hasThermoMeasuring()) && currentProject.getThermoById(attachedID) != null) {
                        noteModel = currentProject.getThermoById(attachedID).getNoteById(noteID);
                        currentProject.getThermoById(attachedID).setModified(true);
                    }

                    if ((currentProject.hasWalls()) && currentProject.getWallById(attachedID) != null) {
                        noteModel = currentProject.getWallById(attachedID).getNoteById(noteID);
                        currentProject.getWallById(attachedID).setModified(true);
                    }
                }

                // The list is rebuilt only when an adapter already exists and a note was found;
                // otherwise the screen closes.
                if (mNoteAdapter != null && noteModel != null) {
                    mNoteAdapter = new NoteAdapter(this, R.layout.list_item_note);
                    mNoteAdapter.setOnItemClickListener(this);
                    mNoteAdapter.set(noteModel.getNoteElements());
                    mNoteList = (ListView) this.findViewById(R.id.note_elements_list);
                    mNoteList.setAdapter(mNoteAdapter);
                } else {
                    finish();
                }
            }
        } else if (resultCode == Activity.RESULT_FIRST_USER) {
            finish();
        } else if (noteID != null && noteModel != null && !noteModel.getAttachedIdentifier().equals("0")) {
            // The holder is checked as plan, wall, picture, then thermo, stopping at the first one
            // that exists. If its notes no longer contain this note, the screen closes.
            boolean attachedTo = false;
            if (currentProject.getPlanById(noteModel.getAttachedIdentifier()) != null) {
                attachedTo = currentProject.getPlanById(noteModel.getAttachedIdentifier()).getAllNotes().contains(noteModel);
            } else if (currentProject.getWallById(noteModel.getAttachedIdentifier()) != null) {
                attachedTo = currentProject.getWallById(noteModel.getAttachedIdentifier()).getAllNotes().contains(noteModel);
            } else if (currentProject.getPictureModelById(noteModel.getAttachedIdentifier()) != null) {
                attachedTo = currentProject.getPictureModelById(noteModel.getAttachedIdentifier()).getAllNotes().contains(noteModel);
            } else if (currentProject.getThermoById(noteModel.getAttachedIdentifier()) != null) {
                attachedTo = currentProject.getThermoById(noteModel.getAttachedIdentifier()).getAllNotes().contains(noteModel);
            }

            if (!attachedTo) {
                finish();
            }
        }
    }

    @Override
    public void onNoteTextChanged() {
        noteModel.setModified(true);
    }
}
