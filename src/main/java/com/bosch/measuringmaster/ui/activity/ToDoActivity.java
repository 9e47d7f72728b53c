/*
 * Shows one to-do note of the current project as two lists, open items and completed items, and
 * lets the user add, toggle and remove items. The note is saved through the project manager when
 * the user pauses or leaves the screen. onCreate finds the note from the to-do id and owner id in
 * the intent or saved state. It looks either in the project's own to-do list or in the plan,
 * picture, thermo or wall the note is attached to. On tablets a details fragment slides down from
 * the top, and an attach icon opens a popup listing project items or the current owner; phones are
 * locked to portrait and use an options menu instead. Screens launched from here use request code
 * 2000 and come back through onActivityResult, which finds the note again or closes the screen,
 * while refreshToDoPopOver keeps headers, list visibility and both adapters in step with the
 * note's items.
 */
package com.bosch.measuringmaster.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.NoteTodoModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.ToDoAttachModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.adapter.NotesTodoAttachmentListAdapter;
import com.bosch.measuringmaster.ui.adapter.TodoAdapter;
import com.bosch.measuringmaster.ui.fragment.ToDoDetailsFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.TodoDialogFragment;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.CustomListView;
import com.bosch.measuringmaster.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToDoActivity extends AbstractBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra keys: KEY_TODO_ID and KEY_ATTACHED_ID are read in onCreate, KEY_TODO_CREATED in
     * unwrapProperties, and KEY_PROJECT_ID is passed on to the thermo and picture screens opened
     * from the attach popup.
     */
    public static final String KEY_ATTACHED_ID = "com.bosch.measuringmaster.ui.activity.KEY_ATTACHED_ID";
    public static final String KEY_PROJECT_ID = "com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID";
    public static final String KEY_TODO_CREATED = "com.bosch.measuringmaster.ui.activity.KEY_TODO_CREATED";
    public static final String KEY_TODO_ID = "com.bosch.measuringmaster.ui.activity.KEY_TODO_ID";
    /**
     * Milliseconds used both for the details panel's slide animation and for the nav arrow's
     * rotation, so the two movements end together.
     */
    private static final int MENU_ANIMATION_DURATION = 450;
    private DrawerLayout mDrawerLayout;
    private EditText mTodoInput;
    private Button mAddToDo;
    private CustomListView mTodoList;
    private TodoAdapter mTodoAdapter;
    private TextView mTodoHeader;
    private TextView mTodoCompletedHeader;
    private CustomListView mTodoCompletedList;
    private TodoAdapter mTodoCompletedListAdapter;
    /**
     * Assigned only on tablets in onCreate; on phones it stays null, which is why the reads in
     * onBackPressed and onActionBarItemClick check DeviceUtils.isTablet first.
     */
    private View detailsSlideIn;
    /**
     * Set true in onSaveInstanceState and restored from the saved bundle in onCreate; while true,
     * onDestroy skips its save and the delayed focus handler does not open the details panel for a
     * new note.
     */
    private boolean isOrientationChanged = false;
    /**
     * Read from KEY_TODO_CREATED in unwrapProperties and cleared by the first delayed focus
     * callback, so the edit-on-create behaviour runs at most once per activity instance.
     */
    private boolean todoCreatedFlag;
    private boolean firstFocus;

    private ToDoDetailsFragment todoDetailsFragment;

    /**
     * The note being edited; its items fill both lists, and every change made here marks it
     * modified before saveTodo writes it through the project manager.
     */
    private NoteModel todoModel;

    /**
     * Owner id of the note; the existing "0" check in onCreate separates project-level notes from
     * attached ones. It is saved in the instance state and can be replaced by a result from a
     * launched screen.
     */
    private String attachedID;
    /**
     * Identifier of the note; saved in the instance state, replaced by EXTRA_KEY_NOTE_ID results,
     * and passed to the screens opened from the attach popup.
     */
    private String todoID;
    private ProjectModel currentProject;
    /**
     * These five lists are filled only by openAttachList for an unattached note; onItemClick
     * indexes them by the clicked row position, so their order must match the adapters built from
     * them.
     */
    private List<PlanModel> plansList = null;
    private List<PlanModel> sketchList = null;
    private List<WallModel> wallList = null;
    private List<ThermoModel> thermoList = null;
    private List<PictureModel> pictureList = null;
    private PopupWindow popupWindowTodo;
    /**
     * True while the attach popup is showing; saved on tablets so the popup is reopened after the
     * activity is recreated.
     */
    private boolean mIsAttachPopupOpen = false;
    /**
     * Loaded once from the settings manager by getExportSettings and reused afterwards.
     */
    private ExportSettings exportSettings;


    @Override
    public void onBackPressed() {
        // On tablets the back key first closes an open details panel (toggleOverview hides it,
        // because it is visible) and stays on this screen; only otherwise is the note saved, the
        // title stored and the screen left.
        if (DeviceUtils.isTablet(this) && detailsSlideIn.getVisibility() == View.VISIBLE) {
            toggleOverview(true);
        } else {
            saveTodo();
            saveTextTitle();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Save button of the details fragment: the nav title takes the note's possibly renamed
            // name, then the panel slides away, which also calls the fragment's cancel in
            // onShowOverview.
            case R.id.btn_save:
                setNavTitle(todoModel.getName());
                onShowOverview(false, true);
                break;
            case R.id.activity_note_todo_add_button:
                addToDo();
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // firstFocus is only cleared here when focus first arrives.
        if (firstFocus && hasFocus) {
            firstFocus = false;

        }

        if (hasFocus) {
            // Runs 500 ms after each focus gain. On tablets a freshly created note gets the
            // details panel opened in edit mode, except when the activity was recreated. The flag
            // is cleared on both device types, so later focus changes do nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DeviceUtils.isTablet(ToDoActivity.this)) {
                        if (todoCreatedFlag) {
                            // The fragment is told about first-time editing even after a
                            // recreation, though the panel itself is only opened when no
                            // orientation change happened.
                            todoDetailsFragment.setEditForFirstTime(todoCreatedFlag);
                            todoCreatedFlag = false;
                            if (!isOrientationChanged) {
                                onShowOverview(true, true);   
                                todoDetailsFragment.onEdit();
                            }
                        }
                    } else {
                        if (todoCreatedFlag) {
                            todoCreatedFlag = false;
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Shows or hides the tablet details panel, optionally with a slide; on phones the call does
     * nothing.
     */
    private void onShowOverview(boolean show, boolean animated) {
        if (DeviceUtils.isTablet(ToDoActivity.this)) {

            final View menuView = detailsSlideIn;
            int visibility = menuView.getVisibility();
            // Returns early when the panel is already in the requested state, e.g. show=true while
            // VISIBLE, so repeated calls neither restart the animation nor call cancel twice.
            if (show == (visibility == View.VISIBLE)) {
                return;
            }

            // Hiding calls the fragment's cancel before the panel leaves.
            if (!show) {
                todoDetailsFragment.cancel();
            }

            if (animated) {
                // The slide covers exactly the panel's own measured height: showing moves it from
                // -h to 0, hiding from 0 to -h. With h = 300 px, showing animates the y offset
                // from -300 to 0.
                final int measuredHeight = menuView.getMeasuredHeight();
                TranslateAnimation slideup = new TranslateAnimation(0, 0, show ? -measuredHeight : 0, show ? 0 : -measuredHeight);
                slideup.setDuration(MENU_ANIMATION_DURATION);
                // Fill is disabled, so after the animation the view sits at its layout position
                // and only the visibility set by the listener decides whether it is seen.
                slideup.setFillAfter(false);
                slideup.setFillEnabled(false);
                slideup.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Made visible at the start, so the panel is drawn while it slides in.
                        if (show) {
                            menuView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Set to GONE only at the end, so the panel stays drawn while it slides
                        // out.
                        if (!show) {
                            menuView.setVisibility(View.GONE);
                        }
                    }
                });
                menuView.startAnimation(slideup);
            } else {
                // Without animation the visibility flips at once and no listener is involved.
                menuView.setVisibility(show ? View.VISIBLE : View.GONE);

            }

            View arrow = getIconNavArrow();
            // The nav arrow points down at 0 degrees when closed and turns 180 degrees when open,
            // with the same duration as the slide.
            arrow.animate().setDuration(MENU_ANIMATION_DURATION).rotation(show ? 180 : 0);

        }
    }

    /**
     * Persists the note within the current project; it does nothing when onCreate could not
     * resolve a project or a note.
     */
    private void saveTodo() {
        if (currentProject != null && todoModel != null) {
            MeasuringMasterApp.getProjectManager(this).saveTodo(currentProject, todoModel);
        }
    }

    /**
     * Null is ignored, so a failed lookup keeps whatever note onCreate already found.
     */
    private void setTodoModel(NoteModel todoModel) {
        if (todoModel != null) {

            // Stores the current orientation as a string in a shared constant before taking the
            // note.
            if (DeviceUtils.isLandscape(this)) {
                ConstantsUtils.CURRENT_ORIENTATION = "LANDSCAPE";    
            } else {
                ConstantsUtils.CURRENT_ORIENTATION = "PORTRAIT";    
            }

            this.todoModel = todoModel;

            // Only tablets have a details fragment to update with the new note.
            if (DeviceUtils.isTablet(this)) {
                if (todoDetailsFragment != null) {
                    todoDetailsFragment.setCurrentTodo(currentProject, this.todoModel);
                }
            }

            ArrayList<NoteModel> allTodoNotes = new ArrayList<>();
            for (NoteModel noteModel : currentProject.getTodo()) {
                if (noteModel != todoModel) {
                    allTodoNotes.add(noteModel);
                }
            }
            Collections.sort(allTodoNotes);
        }
    }

    /**
     * Inverts the panel's current visibility: visible leads to hiding, gone leads to showing.
     */
    private void toggleOverview(boolean animated) {
        onShowOverview(detailsSlideIn.getVisibility() != View.VISIBLE, animated);
    }

    /**
     * Looks up KEY_TODO_ID only in the project's own to-do list. Attached notes are not found
     * there, and setTodoModel then keeps the note onCreate resolved from the owner.
     */
    private void unwrapProperties() {
        Intent intent = getIntent();
        String todoModel_id = intent.getStringExtra(KEY_TODO_ID);
        todoCreatedFlag = intent.getBooleanExtra(KEY_TODO_CREATED, false);

        if (currentProject != null) {
            NoteModel todoModel = currentProject.getTodoById(todoModel_id);
            setTodoModel(todoModel);
        }
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Phones only; tablets keep the base menu and use action-bar icons instead.
        if (!DeviceUtils.isTablet(this)) {
            getMenuInflater().inflate(R.menu.menu_to_do, menu);
            MenuItem item1 = menu.getItem(0);
            ImageSpan span1 = new ImageSpan(this,
                    R.drawable.ic_menu_more_edit);
            // Each of the first three titles gets six leading spaces, and an ImageSpan replaces
            // the first space with an icon. The icon therefore appears left of the text with a
            // gap, and the menu resource's item order decides which icon lands on which item.
            String wholetext = "      " + item1.getTitle();
            SpannableString spanexttext1 = new SpannableString(wholetext);
            
            spanexttext1.setSpan(span1, 0, 1, 0);
            
            item1.setTitle(spanexttext1);

            MenuItem item2 = menu.getItem(1);
            ImageSpan span2 = new ImageSpan(this,
                    R.drawable.ic_popover_settings);
            String wholetext2 = "      " + item2.getTitle();
            SpannableString spanexttext2 = new SpannableString(wholetext2);
            spanexttext2.setSpan(span2, 0, 1, 0);
            item2.setTitle(spanexttext2);

            MenuItem item3 = menu.getItem(2);
            ImageSpan span3 = new ImageSpan(this,
                    R.drawable.ic_menu_more_converttoplan);
            String wholetext3 = "      " + item3.getTitle();
            SpannableString spanexttext3 = new SpannableString(wholetext3);
            spanexttext3.setSpan(span3, 0, 1, 0);
            item3.setTitle(spanexttext3);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_rename_plan) {
            editTodo();
            return true;
        } else if (id == R.id.action_settings) {
            startNextActivity(SettingsActivity.class);
            return true;
        } else if (id == R.id.img_attached) {
            Intent attachtodo = new Intent(this, ToDoAttachActivity.class);
            attachtodo.putExtra("com.bosch.measuringmaster.ui.activity.KEY_TODO_ATTACHED_ID",
                    attachedID);
            attachtodo.putExtra("com.bosch.measuringmaster.ui.activity.KEY_TODO_ID_TO_BE_ATTACHED",
                    todoID);
            attachtodo.putExtra(KEY_TODO_ID,
                    todoModel.getIdentifier());
            attachtodo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(attachtodo,
                    2000);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_rename_plan) {
            editTodo();
            return true;
        } else if (id == R.id.action_settings) {
            startNextActivity(SettingsActivity.class);
            return true;
        } else if (id == R.id.img_attached) {
            Intent attachtodo = new Intent(this, ToDoAttachActivity.class);
            attachtodo.putExtra("com.bosch.measuringmaster.ui.activity.KEY_TODO_ATTACHED_ID",
                    attachedID);
            attachtodo.putExtra("com.bosch.measuringmaster.ui.activity.KEY_TODO_ID_TO_BE_ATTACHED",
                    todoModel.getIdentifier());
            attachtodo.putExtra(KEY_TODO_ID,
                    todoModel.getIdentifier());
            attachtodo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(attachtodo,
                    2000);
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Shows the edit dialog for the current note under the tag "planDialog" in a fresh
     * transaction; onResume later copies the note's name back to the title on phones.
     */
    private void editTodo() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        TodoDialogFragment todoEditDialog = TodoDialogFragment.newInstance(
                this, false);
        todoEditDialog.setCurrentToDo(currentProject, todoModel);
        todoEditDialog.show(fragmentTransaction, "planDialog");
    }

    @Override
    public void onActionBarItemClick(View view) {

        switch (view.getId()) {
            // Toggles the navigation drawer at the start edge.
            case R.id.icon_nav_menu:
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
                break;
            // Back in the action bar hides the keyboard, stores the export title and finishes; the
            // note itself is saved by onPause on the way out.
            case R.id.text_nav_back:
                closeSoftKeyboard();
                saveTextTitle();
                finish();
                break;
            case R.id.icon_nav_arrow:
                toggleOverview(true);
                break;
            case R.id.text_nav_menu:
                // The menu text closes the panel without animation.
                onShowOverview(false, false);
                break;
        }
        // On tablets any other action-bar click also closes an open panel. The arrow is excluded
        // because it has just toggled the panel itself, and after text_nav_menu the panel is
        // already gone, so the early return in onShowOverview applies.
        if (DeviceUtils.isTablet(ToDoActivity.this) && view.getId() != R.id.icon_nav_arrow && detailsSlideIn.getVisibility() == View.VISIBLE) {
            onShowOverview(false, true);
        }
        super.onActionBarItemClick(view);
    }

    /**
     * Phones only: sets the export title to the to-do list string resource and persists it.
     */
    private void saveTextTitle() {
        if (!DeviceUtils.isTablet(getApplicationContext())) {
            ExportSettings settings = getExportSettings();
            if (settings != null) {
                settings.setTitleName(getResources().getString(R.string.to_do_list));
                settings.store();
            }
        }

    }

    /**
     * Loads the export settings on first use and returns the cached instance afterwards.
     */
    private ExportSettings getExportSettings() {
        if (exportSettings == null) {
            exportSettings = MeasuringMasterApp.getSettingsManager(this).getExportSettings();
        }
        return exportSettings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without storage permission the activity restarts and builds no views; onPause, onDestroy
        // and onResume repeat the permission check before touching state.
        if (!DeviceUtils.checkStoragePermission(this)) {
            restartActivity(this);
        } else {
            currentProject = getCurrentProject();
            View activity_to_do = View.inflate(this, R.layout.activity_to_do, null);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The intent extras must be present, since both ids are read from them
            // unconditionally.
            Bundle dataBundle = getIntent().getExtras();
            todoID = dataBundle.getString(KEY_TODO_ID);
            attachedID = dataBundle.getString(KEY_ATTACHED_ID);

            // Saved state overrides the intent ids, so a recreated activity keeps ids that an
            // attach result may have changed.
            if (savedInstanceState != null) {
                todoID = savedInstanceState.getString("NOTE_TODO_ID");
                attachedID = savedInstanceState.getString("ATTACHED_ID");
            }

            // "0" marks a to-do that is not attached to any plan, wall, thermo or picture
            if (attachedID.equals("0")) {
                if (currentProject != null) {
                    if (currentProject.getTodo().size() > 0) {
                        for (NoteModel model : currentProject.getTodo()) {
                            if (model.getIdentifier().equals(todoID)) {
                                todoModel = model;
                            }
                        }
                    }
                }
            } else {
                // For an attached note each owner kind is probed with attachedID in turn: plans,
                // pictures, thermo, then walls. A later match overwrites an earlier one, and the
                // matching owner is marked modified so it is saved with the note.
                if (currentProject != null) {
                    if (currentProject.hasPlans()) {
                        if (currentProject.getPlanById(attachedID) != null) {
                            todoModel = currentProject.getPlanById(attachedID).getNoteById(todoID);
                            currentProject.getPlanById(attachedID).setModified(true);
                        }
                    }
                    if (currentProject.hasPictureList()) {
                        if (currentProject.getPictureModelById(attachedID) != null) {
                            todoModel = currentProject.getPictureModelById(attachedID).getNoteById(todoID);
                            currentProject.getPictureModelById(attachedID).setModified(true);
                        }
                    }
                    if (currentProject.hasThermoMeasuring()) {
                        if (currentProject.getThermoById(attachedID) != null) {
                            todoModel = currentProject.getThermoById(attachedID).getNoteById(todoID);
                            currentProject.getThermoById(attachedID).setModified(true);
                        }
                    }

                    if (currentProject.hasWalls()) {
                        if (currentProject.getWallById(attachedID) != null) {
                            todoModel = currentProject.getWallById(attachedID).getNoteById(todoID);
                            currentProject.getWallById(attachedID).setModified(true);
                        }
                    }
                }
            }
            setContentView(activity_to_do);

            firstFocus = true;
            if (DeviceUtils.isTablet(this)) {

                
                // Tablet setup: the details fragment is placed into its frame and receives the
                // intent extras and the current note.
                detailsSlideIn = findViewById(R.id.todo_details_slide_in);

                todoDetailsFragment = ToDoDetailsFragment.newInstance();

                todoDetailsFragment.setOnClickListener(this);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.todo_details_frame, todoDetailsFragment);
                fragmentTransaction.commit();
                todoDetailsFragment.setArguments(dataBundle);

                todoDetailsFragment.setCurrentTodo(currentProject, todoModel);

                // Called after the fragment exists, so setTodoModel can hand the note to it.
                unwrapProperties();

                setupActionBar(false, ConstantsUtils.DEFAULT_HEADER);
                setNavTitle(todoModel != null ? todoModel.getName() : "");
                setActionBarMode(20);
                // Tablets show the attach icon and the line next to it in the action bar.
                iconAttachedTodo.setVisibility(View.VISIBLE);
                iconNavBluetoothLine.setVisibility(View.VISIBLE);

                iconAttachedTodo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Tapping the attach icon closes an open details panel, hides the keyboard
                        // and builds a fresh popup.
                        if (detailsSlideIn.getVisibility() == View.VISIBLE) {
                            onShowOverview(false, true);
                            
                        }
                        
                        ((InputMethodManager) ToDoActivity.this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                        openAttachList();
                    }
                });

            } else {
                // Phones are locked to portrait and get the notes header and the options menu.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setupActionBar(true, ConstantsUtils.NOTES_HEADER);
                setActionBarMode(17);
                unwrapProperties();
                setTitle(todoModel != null ? todoModel.getName() : "");

            }


            // Restores the tablet panel in its saved mode with the name being edited, and reopens
            // the attach popup if it was showing.
            if (savedInstanceState != null) {
                isOrientationChanged = savedInstanceState.getBoolean("ORIENTATION_CHANGE");
                if (DeviceUtils.isTablet(this)) {
                    boolean isFrag = savedInstanceState.getBoolean("DETAILS_FRAGMENT_IS_OPEN");
                    boolean isListDisp = savedInstanceState.getBoolean("STATE_ATTACH_POPUP_OPEN");

                    if (isFrag) {
                        boolean isDetail = savedInstanceState.getBoolean("DETAILS_FRAGMENT");
                        onShowOverview(true, true);
                        todoDetailsFragment.setDetailsMode(isDetail);
                        String plan_name = savedInstanceState.getString("TODO_NAME");
                        todoDetailsFragment.setEditPlanName(plan_name, true);
                    }
                    if (isListDisp) {
                        openAttachList();
                    }

                }
            }

            // Two adapters share one row layout; the boolean separates the completed list's
            // adapter from the open one. Both get the full item list in refreshToDoPopOver, and
            // row clicks go to onItemClick.
            mTodoAdapter = new TodoAdapter(this, R.layout.list_item_todo, false);
            mTodoAdapter.setOnItemClickListener(this);
            mTodoList = (CustomListView) activity_to_do.findViewById(R.id.activity_note_todo_list);
            mTodoList.setAdapter(mTodoAdapter);

            mTodoCompletedListAdapter = new TodoAdapter(this, R.layout.list_item_todo, true);
            mTodoCompletedListAdapter.setOnItemClickListener(this);
            mTodoCompletedList = (CustomListView) activity_to_do.findViewById(R.id.activity_note_todo_list_completed);
            mTodoCompletedList.setAdapter(mTodoCompletedListAdapter);

            mAddToDo = (Button) activity_to_do.findViewById(R.id.activity_note_todo_add_button);
            mAddToDo.setOnClickListener(this);
            // The add button starts disabled; the text watcher enables it once there is input.
            mAddToDo.setEnabled(false);

            // Loads a regular font from the app assets for the input field.
            Typeface typefaceSfRegular = Typeface.createFromAsset(getBaseContext()
                    .getAssets(), "fonts/boschsans_regular.ttf");
            mTodoInput = (EditText) activity_to_do.findViewById(R.id.activity_note_todo_input);
            mTodoInput.setOnEditorActionListener(this);
            mTodoInput.setTypeface(typefaceSfRegular);
            mTodoInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    // Only non-blank text enables the button: "  " keeps it disabled with the
                    // inactive icon, while " a" enables it.
                    if (s.toString().trim().length() > 0) {

                        mAddToDo.setBackgroundResource(R.drawable.ic_add_active);
                        mAddToDo.setEnabled(true);
                    } else {

                        mAddToDo.setBackgroundResource(R.drawable.ic_add);
                        mAddToDo.setEnabled(false);
                    }
                }
            });

            mTodoHeader = (TextView) activity_to_do.findViewById(R.id.activity_note_todo_count);
            mTodoCompletedHeader = (TextView) activity_to_do.findViewById(R.id.activity_note_completed_header);
            // First fill of headers and lists from the resolved note.
            refreshToDoPopOver();
        }
    }

    /**
     * Fetches the selected project through the app-wide project manager and also stores it in
     * currentProject.
     */
    private ProjectModel getCurrentProject() {
        currentProject = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID());
        return currentProject;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saves the note and export title on every pause once permission is granted, covering
        // exits that skip onBackPressed.
        if (DeviceUtils.checkStoragePermission(this)) {
            saveTodo();
            saveTextTitle();
            
        }
    }

    @Override
    protected void onDestroy() {
        if (DeviceUtils.checkStoragePermission(this)) {
            // After onSaveInstanceState has flagged a recreation, the save is skipped here;
            // onPause has already saved by then.
            if (!isOrientationChanged) {
                saveTodo();
            }
        }
        // A popup still showing is dismissed so it does not remain attached to a destroyed window.
        if (popupWindowTodo != null && popupWindowTodo.isShowing()) {
            popupWindowTodo.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceUtils.checkStoragePermission(this)) {
            // On phones the title is refreshed from the note, which the edit dialog may have
            // renamed.
            if (!DeviceUtils.isTablet(this)) {
                if (todoModel != null) setTitle(todoModel.getName());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // The flag is written as true on every save of instance state, whatever caused it, and the
        // field is also set so a following onDestroy skips its save.
        outState.putBoolean("ORIENTATION_CHANGE", true);
        outState.putString("ATTACHED_ID", attachedID);
        outState.putString("NOTE_TODO_ID", todoID);
        isOrientationChanged = true;

        // Tablet-only UI state: panel open, details mode, the name typed in the fragment, and
        // whether the attach popup is open.
        if (DeviceUtils.isTablet(this)) {
            boolean isOpen = detailsSlideIn.getVisibility() == View.VISIBLE;
            outState.putBoolean("DETAILS_FRAGMENT_IS_OPEN", isOpen);
            outState.putBoolean("DETAILS_FRAGMENT", todoDetailsFragment.getDetailsMode());
            outState.putString("TODO_NAME", todoDetailsFragment.getTodoName());
            outState.putBoolean("STATE_ATTACH_POPUP_OPEN", mIsAttachPopupOpen);
        }

    }


    
    @Override
    public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
        // Both the IME Done action and a hardware Enter key add the typed item. Returning false
        // leaves the event unconsumed, so default editor handling still runs.
        if (v == mTodoInput && actionId == EditorInfo.IME_ACTION_DONE) {
            addToDo();
        } else if (v == mTodoInput && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            addToDo();
        }
        return false;
    }

    /**
     * One listener serves both to-do lists and the six popup lists; the branch is chosen by the
     * parent's view id.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // For the to-do lists the adapter reports the id of the clicked child view as the item id
        if (parent != null && parent.getId() == R.id.activity_note_todo_list) {
            NoteTodoModel item = mTodoAdapter.getItem(position);
            if (item != null) {
                // A click on the row's done view removes the item, while a click on the detail
                // view flips its done state. Either way the note is marked modified for saving.
                if (id == R.id.popover_todo_item_done) {
                    todoModel.removeTodo(item);
                    todoModel.setModified(true);
                } else if (id == R.id.popover_todo_item_detail) {
                    todoModel.setTodo(item, !item.isDone());
                    todoModel.setModified(true);
                }
                // Returns early, so the popup dismissal at the end is not reached for to-do list
                // clicks.
                refreshToDoPopOver();
                return;
            }
        }

        if (parent != null && parent.getId() == R.id.activity_note_todo_list_completed) {
            NoteTodoModel item = mTodoCompletedListAdapter.getItem(position);
            if (item != null) {
                if (id == R.id.popover_todo_item_done) {
                    todoModel.removeTodo(item);
                    todoModel.setModified(true);
                } else if (id == R.id.popover_todo_item_detail) {
                    todoModel.setTodo(item, !item.isDone());
                    todoModel.setModified(true);
                }
                refreshToDoPopOver();
                return;
            }
        }
        if (parent != null && parent.getId() == R.id.plan_list) {
            PlanModel plan = plansList.get(position);
            Intent navigationIntent = new Intent(getApplicationContext(), PlanActivity.class);
            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", plan.getIdentifier());
            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", todoID);
            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY", true);
            startActivityForResult(navigationIntent, 2000);
            popupWindowTodo.dismiss();

        }
        if (parent != null && parent.getId() == R.id.sketch_list) {
            PlanModel plan = sketchList.get(position);
            Intent navigationIntent = new Intent(getApplicationContext(), PlanActivity.class);
            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", plan.getIdentifier());
            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", todoID);
            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY", true);
            startActivityForResult(navigationIntent, 2000);
            popupWindowTodo.dismiss();

        }
        // Walls use their own key names and also pass the project id.
        if (parent != null && parent.getId() == R.id.wall_list) {
            WallModel wall = wallList.get(position);
            Intent navigationIntent = new Intent(getApplicationContext(), WallViewActivity.class);
            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_WALL_ID", wall.getIdentifier());
            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_PROJECT_ID", currentProject.getIdentifier());
            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_NOTE_ID", todoID);
            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.TODO_ACTIVITY", true);
            startActivityForResult(navigationIntent, 2000);
            popupWindowTodo.dismiss();
        }

        if (parent != null && parent.getId() == R.id.thermo_list) {
            ThermoModel thermo = thermoList.get(position);
            Intent navigationIntent = new Intent(getApplicationContext(), ThermoActivity.class);
            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", thermo.getIdentifier());
            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", todoID);
            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY", true);
            navigationIntent.putExtra(KEY_PROJECT_ID, currentProject.getIdentifier());
            startActivityForResult(navigationIntent, 2000);
            popupWindowTodo.dismiss();
        }
        // Picture and thermal picture rows share one source list, and getPictureAt maps the row
        // position within its own kind. The screen class follows the picture's thermal flag.
        if (parent != null && (parent.getId() == R.id.picture_list || parent.getId() == R.id.thermal_picture_list)) {
            PictureModel picture = getPictureAt(parent.getId() == R.id.thermal_picture_list, position);
            Class<?> clazz = picture.isThermalPicture() ? ThermalActivity.class : PictureActivity.class;
            Intent navigationIntent = new Intent(getApplicationContext(), clazz);
            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", picture.getIdentifier());
            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", todoID);
            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY", true);
            navigationIntent.putExtra(KEY_PROJECT_ID, currentProject.getIdentifier());
            startActivityForResult(navigationIntent, 2000);
            popupWindowTodo.dismiss();
        }

        // Any click that reaches this point, including the popup branches above, leaves the popup
        // closed.
        popupWindowTodo.dismiss();

    }

    /**
     * Counts only pictures whose thermal flag matches, mirroring how openAttachList split the two
     * adapters. With the list [N0, T0, N1, T1], thermal position 1 gives T1 and normal position 1
     * gives N1; a position past the end gives null.
     */
    private PictureModel getPictureAt(boolean thermal, int position) {
        int index = 0;
        for (PictureModel picture : pictureList) {
            if (picture.isThermalPicture() == thermal) {
                if (index == position) {
                    return picture;
                }
                index++;
            }
        }
        return null;
    }

    private void addToDo() {
        // The text is read before the field is cleared; clearing happens even for blank input,
        // which adds nothing. The stored text keeps its surrounding spaces, since only the check
        // trims.
        String todoString = mTodoInput.getText().toString();
        mTodoInput.getText().clear();
        if (todoString != null && todoString.trim().length() > 0) {
            NoteTodoModel todo = new NoteTodoModel(todoString);
            todoModel.addTodo(todo);
            todoModel.setModified(true);
            refreshToDoPopOver();
        }
    }

    private void refreshToDoPopOver() {
        if (todoModel != null) {
            // The open-items header shows the count with a singular or plural word: 1 open gives
            // "1" plus the space and to_do strings, 3 open give the to_dos string.
            if (todoModel.getAllOpenTodos().size() > 0) {
                mTodoHeader.setVisibility(View.VISIBLE);
                mTodoList.setVisibility(View.VISIBLE);
                if (todoModel.getAllOpenTodos().size() == 1)
                    mTodoHeader.setText(todoModel.getAllOpenTodos().size() + getResources().getString(R.string.space) + getResources().getString(R.string.to_do));
                else
                    mTodoHeader.setText(todoModel.getAllOpenTodos().size() + getResources().getString(R.string.space) + getResources().getString(R.string.to_dos));
            } else {
                mTodoHeader.setVisibility(View.GONE);
                mTodoList.setVisibility(View.GONE);
            }
            
            // Completed count is total minus open, e.g. 5 items with 3 open leaves 2, so the
            // completed header and list are shown.
            if ((todoModel.getTodos().size() - todoModel.getAllOpenTodos().size()) > 0) {
                mTodoCompletedHeader.setVisibility(View.VISIBLE);
                mTodoCompletedList.setVisibility(View.VISIBLE);
                
            } else {
                mTodoCompletedHeader.setVisibility(View.GONE);
                mTodoCompletedList.setVisibility(View.GONE);
            }

            // Both adapters receive the full item list and are notified of the change.
            mTodoAdapter.set(todoModel.getTodos());
            mTodoAdapter.notifyDataSetChanged();

            mTodoCompletedListAdapter.set(todoModel.getTodos());
            mTodoCompletedListAdapter.notifyDataSetChanged();

            // Each list is resized to fit all its rows after the data change.
            DeviceUtils.adjustListViewHeightForChildren(mTodoList);
            DeviceUtils.adjustListViewHeightForChildren(mTodoCompletedList);
        }
    }

    @Override
    public void onUserLeaveHint() {
        
        // Saves when the user leaves through the home key or a similar action, before the activity
        // goes to the background.
        saveTodo();
        super.onUserLeaveHint();
    }

    /**
     * Builds a new popup on every call and marks it open. For an unattached note it lists project
     * items by kind; for an attached note it shows only the owner's name as a link.
     */
    private void openAttachList() {
        mIsAttachPopupOpen = true;
        ArrayList<ToDoAttachModel> toDoAttachModelListplans = new ArrayList<>();
        ArrayList<ToDoAttachModel> toDoAttachModelListSketches = new ArrayList<>();
        ArrayList<ToDoAttachModel> toDoAttachModelListwalls = new ArrayList<>();
        ArrayList<ToDoAttachModel> toDoAttachModelListThermo = new ArrayList<>();
        ArrayList<ToDoAttachModel> toDoAttachModelListPicuter = new ArrayList<>();
        ArrayList<ToDoAttachModel> toDoAttachModelListThermalPicture = new ArrayList<>();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.bg_attach_popup_window, (ViewGroup) findViewById(R.id.attach_list_popup));
        TextView textPlan = (TextView) popupView.findViewById(R.id.text_plan);
        TextView textWall = (TextView) popupView.findViewById(R.id.text_wall);
        TextView textSketch = (TextView) popupView.findViewById(R.id.text_sketch);
        TextView textThermo = (TextView) popupView.findViewById(R.id.text_thermo);
        TextView textPicture = (TextView) popupView.findViewById(R.id.text_picture);
        TextView textThermalPicture = (TextView) popupView.findViewById(R.id.text_thermal_picture);
        ListView listPlans = (ListView) popupView.findViewById(R.id.plan_list);
        ListView listWalls = (ListView) popupView.findViewById(R.id.wall_list);
        ListView listSketches = (ListView) popupView.findViewById(R.id.sketch_list);
        ListView listThermo = (ListView) popupView.findViewById(R.id.thermo_list);
        ListView picturesList = (ListView) popupView.findViewById(R.id.picture_list);
        ListView thermalPicturesList = (ListView) popupView.findViewById(R.id.thermal_picture_list);
        final TextView attachedNameText = (TextView) popupView.findViewById(R.id.plan_attached_name);
        // Width and height come from integer resources in dp converted to pixels; the popup is
        // focusable.
        popupWindowTodo = new PopupWindow(
                popupView, (int) DeviceUtils.dpToPixel(this, getResources().getInteger(R.integer.bt_connection_popup_width)),
                (int) DeviceUtils.dpToPixel(this, getResources().getInteger(R.integer.bt_connection_popup_height)), true);

        popupWindowTodo.setBackgroundDrawable(new ColorDrawable());

        // Showing is posted to popUpWindowHandler, so it runs after the current work, anchored
        // below the attach icon with offsets from resources.
        popUpWindowHandler.post(new Runnable() {
            @Override
            public void run() {
                popupWindowTodo.showAsDropDown(iconAttachedTodo, getResources().getInteger(R.integer.todo_popup_offset_x), getResources().getInteger(R.integer.todo_popup_offset_y));    
            }
        });

        ImageView imgClose = (ImageView) popupView.findViewById(R.id.image_close_popup);

        // The close icon and the dismiss listener both reset mIsAttachPopupOpen, so any way of
        // closing keeps the saved state correct.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                popupWindowTodo.dismiss();
                mIsAttachPopupOpen = false;
            }
        });

        popupWindowTodo.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIsAttachPopupOpen = false;
            }
        });
        LinearLayout mTodoLayout = (LinearLayout) popupView.findViewById(R.id.layout_list_todo);
        RelativeLayout mNotodoLayout = (RelativeLayout) popupView.findViewById(R.id.layout_no_list);
        // Unattached note: plans are split into full plans and quick sketches, and walls, thermo
        // items and pictures are taken straight from the project.
        if (attachedID.equals("0")) {
            if (currentProject != null) {
                List<PlanModel> planModelList = currentProject.getPlans();
                plansList = new ArrayList<>();
                sketchList = new ArrayList<>();
                wallList = currentProject.getWalls();
                thermoList = currentProject.getThermoList();
                pictureList = currentProject.getPictures();
                for (PlanModel model : planModelList) {
                    if (!model.isQuickSketch()) {
                        plansList.add(model);
                    } else {
                        sketchList.add(model);
                    }
                }
            }

            // A missing project or all five lists empty hides the lists and shows the no-items
            // text.
            if (currentProject == null || (plansList.isEmpty() && wallList.isEmpty() && sketchList.isEmpty() && thermoList.isEmpty() && pictureList.isEmpty())) {
                mTodoLayout.setVisibility(View.GONE);
                mNotodoLayout.setVisibility(View.VISIBLE);
                attachedNameText.setText(getResources().getString(R.string.no_items_found));
            } else {
                // Each section with entries gets one name row per item; an empty section hides its
                // header and list.
                if (plansList.size() > 0) {
                    for (PlanModel model : plansList) {
                        ToDoAttachModel toDoAttachModel = new ToDoAttachModel();
                        toDoAttachModel.setName(model.getName());
                        toDoAttachModelListplans.add(toDoAttachModel);
                    }
                } else {
                    textPlan.setVisibility(View.GONE);
                    listPlans.setVisibility(View.GONE);
                }
                if (sketchList.size() > 0) {
                    for (PlanModel model : sketchList) {
                        ToDoAttachModel sketchesMadel = new ToDoAttachModel();
                        sketchesMadel.setName(model.getName());
                        toDoAttachModelListSketches.add(sketchesMadel);
                    }
                } else {
                    textSketch.setVisibility(View.GONE);
                    listSketches.setVisibility(View.GONE);
                }
                if (wallList.size() > 0) {
                    for (WallModel wallModel : wallList) {
                        ToDoAttachModel toDoAttachModelwalls = new ToDoAttachModel();
                        toDoAttachModelwalls.setName(wallModel.getName());
                        toDoAttachModelListwalls.add(toDoAttachModelwalls);
                    }
                } else {
                    textWall.setVisibility(View.GONE);
                    listWalls.setVisibility(View.GONE);
                }
                if (thermoList.size() > 0) {
                    for (ThermoModel thermoModel : thermoList) {
                        ToDoAttachModel attachModel = new ToDoAttachModel();
                        attachModel.setName(thermoModel.getName());
                        toDoAttachModelListThermo.add(attachModel);
                    }
                } else {
                    textThermo.setVisibility(View.GONE);
                    listThermo.setVisibility(View.GONE);
                }

                // The picture section holds only non-thermal pictures, so row positions count
                // normal pictures alone, which matches getPictureAt.
                if (pictureList.size() > 0) {
                    for (PictureModel picture : pictureList) {
                        ToDoAttachModel attachModel = new ToDoAttachModel();
                        if (!picture.isThermalPicture()) {
                            attachModel.setName(picture.getName());
                            toDoAttachModelListPicuter.add(attachModel);
                        }
                    }
                } else {
                    textPicture.setVisibility(View.GONE);
                    picturesList.setVisibility(View.GONE);
                }

                // The thermal section's visibility comes from the project's hasThermalList, and
                // its rows hold only thermal pictures from the same list.
                if (currentProject.hasThermalList()) {
                    for (PictureModel picture : pictureList) {
                        ToDoAttachModel attachModel = new ToDoAttachModel();
                        if (picture.isThermalPicture()) {
                            attachModel.setName(picture.getName());
                            toDoAttachModelListThermalPicture.add(attachModel);
                        }
                    }
                } else {
                    textThermalPicture.setVisibility(View.GONE);
                    thermalPicturesList.setVisibility(View.GONE);
                }

                // Every list gets a name adapter and this activity as its click listener, and is
                // then sized to its rows.
                NotesTodoAttachmentListAdapter planAdapter = new NotesTodoAttachmentListAdapter(
                        toDoAttachModelListplans, this);
                listPlans.setAdapter(planAdapter);
                listPlans.setOnItemClickListener(this);
                DeviceUtils.adjustListViewHeightForChildren(listPlans);

                NotesTodoAttachmentListAdapter sketchAdapter = new NotesTodoAttachmentListAdapter(
                        toDoAttachModelListSketches, this);
                listSketches.setAdapter(sketchAdapter);
                listSketches.setOnItemClickListener(this);
                DeviceUtils.adjustListViewHeightForChildren(listSketches);

                NotesTodoAttachmentListAdapter wallAdapter = new NotesTodoAttachmentListAdapter(
                        toDoAttachModelListwalls, this);
                listWalls.setAdapter(wallAdapter);
                listWalls.setOnItemClickListener(this);
                DeviceUtils.adjustListViewHeightForChildren(listWalls);

                NotesTodoAttachmentListAdapter thermoAdapter = new NotesTodoAttachmentListAdapter(
                        toDoAttachModelListThermo, this);
                listThermo.setAdapter(thermoAdapter);
                listThermo.setOnItemClickListener(this);
                DeviceUtils.adjustListViewHeightForChildren(listThermo);

                NotesTodoAttachmentListAdapter pictureAdapter = new NotesTodoAttachmentListAdapter(
                        toDoAttachModelListPicuter, this);
                picturesList.setAdapter(pictureAdapter);
                picturesList.setOnItemClickListener(this);
                DeviceUtils.adjustListViewHeightForChildren(picturesList);

                NotesTodoAttachmentListAdapter thermalPictureAdapters = new NotesTodoAttachmentListAdapter(
                        toDoAttachModelListThermalPicture, this);
                thermalPicturesList.setAdapter(thermalPictureAdapters);
                thermalPicturesList.setOnItemClickListener(this);
                DeviceUtils.adjustListViewHeightForChildren(thermalPicturesList);
            }

        } else {
            // Attached note: the lists are hidden and the owner's name is shown in the text view
            // instead.
            mTodoLayout.setVisibility(View.GONE);
            mNotodoLayout.setVisibility(View.VISIBLE);

            if (currentProject != null) {
                // The owner is probed as plan, wall, thermo, then picture by the note's attached
                // identifier. Each match marks the owner modified and sets the text and click
                // handler, so a later match would replace an earlier one.
                final PlanModel plan = currentProject.getPlanById(todoModel.getAttachedIdentifier());
                if (plan != null) {
                    
                    currentProject.getPlanById(todoModel.getAttachedIdentifier()).setModified(true);
                    attachedNameText.setText(getResources().getString(R.string.added_to) + " \"" + plan.getName() + "\"");
                    attachedNameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Clicking the name dismisses the popup and opens the plan screen with
                            // the note's id under request code 2000.
                            popupWindowTodo.dismiss();
                            if (!plan.isQuickSketch()) {
                                Intent navigationIntent = new Intent(getApplicationContext(), PlanActivity.class);
                                navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", plan.getIdentifier());
                                navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", todoModel.getIdentifier());
                                navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY", true);
                                startActivityForResult(navigationIntent, 2000);
                            } else {
                                Intent navigationIntent = new Intent(getApplicationContext(), PlanActivity.class);
                                navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", plan.getIdentifier());
                                navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", todoModel.getIdentifier());
                                navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY", true);
                                startActivityForResult(navigationIntent, 2000);
                            }
                        }
                    });
                }


                final WallModel wall = currentProject.getWallById(todoModel.getAttachedIdentifier());
                if (wall != null) {
                    
                    currentProject.getWallById(todoModel.getAttachedIdentifier()).setModified(true);
                    attachedNameText.setText(getResources().getString(R.string.added_to) + " \"" + wall.getName() + "\" ");

                    attachedNameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Opens the wall screen with the wall, project and note ids.
                            popupWindowTodo.dismiss();
                            Intent navigationIntent = new Intent(getApplicationContext(), WallViewActivity.class);
                            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_WALL_ID", wall.getIdentifier());
                            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_PROJECT_ID", currentProject.getIdentifier());
                            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_NOTE_ID", todoModel.getIdentifier());
                            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.TODO_ACTIVITY", true);
                            startActivityForResult(navigationIntent, 2000);
                        }
                    });
                }

                final ThermoModel thermo = currentProject.getThermoById(todoModel.getAttachedIdentifier());
                if (thermo != null) {
                    
                    currentProject.getThermoById(todoModel.getAttachedIdentifier()).setModified(true);
                    attachedNameText.setText(getResources().getString(R.string.added_to) + " \"" + thermo.getName() + "\"");

                    attachedNameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Opens the thermo screen with the thermo item, note and project ids.
                            popupWindowTodo.dismiss();
                            Intent navigationIntent = new Intent(getApplicationContext(), ThermoActivity.class);
                            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", thermo.getIdentifier());
                            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", todoModel.getIdentifier());
                            navigationIntent.putExtra(KEY_PROJECT_ID, currentProject.getIdentifier());
                            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY", true);
                            startActivityForResult(navigationIntent, 2000);
                        }
                    });
                }

                final PictureModel picture = currentProject.getPictureModelById(todoModel.getAttachedIdentifier());
                if (picture != null) {
                    
                    currentProject.getPictureModelById(todoModel.getAttachedIdentifier()).setModified(true);
                    attachedNameText.setText(getResources().getString(R.string.added_to) + " \"" + picture.getName() + "\"");

                    attachedNameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Opens the thermal or normal picture screen, depending on the
                            // picture's thermal flag.
                            popupWindowTodo.dismiss();
                            Class<?> clazz = picture.isThermalPicture() ? ThermalActivity.class : PictureActivity.class;
                            Intent navigationIntent = new Intent(getApplicationContext(), clazz);
                            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", picture.getIdentifier());
                            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", todoModel.getIdentifier());
                            navigationIntent.putExtra(KEY_PROJECT_ID, currentProject.getIdentifier());
                            navigationIntent.putExtra("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY", true);
                            startActivityForResult(navigationIntent, 2000);
                        }
                    });
                }

            }

        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 2000 carries new note and owner ids. The note is resolved
        // again with the same owner probing as onCreate, and the owner is marked modified.
        if (resultCode == RESULT_OK && requestCode == 2000) {
            todoID = data.getStringExtra("EXTRA_KEY_NOTE_ID");
            attachedID = data.getStringExtra("EXTRA_KEY_ATTACHED_ID");
            if (todoID != null && attachedID != null) {
                if (currentProject != null) {
                    if (currentProject.hasPlans()) {
                        if (currentProject.getPlanById(attachedID) != null) {
                            todoModel = currentProject.getPlanById(attachedID).getNoteById(todoID);
                            currentProject.getPlanById(attachedID).setModified(true);
                        }
                    }
                    if (currentProject.hasPictureList()) {
                        if (currentProject.getPictureModelById(attachedID) != null) {
                            todoModel = currentProject.getPictureModelById(attachedID).getNoteById(todoID);
                            currentProject.getPictureModelById(attachedID).setModified(true);
                        }
                    }
                    if (currentProject.hasThermoMeasuring()) {
                        if (currentProject.getThermoById(attachedID) != null) {
                            todoModel = currentProject.getThermoById(attachedID).getNoteById(todoID);
                            currentProject.getThermoById(attachedID).setModified(true);
                        }
                    }

                    if (currentProject.hasWalls()) {
                        if (currentProject.getWallById(attachedID) != null) {
                            todoModel = currentProject.getWallById(attachedID).getNoteById(todoID);
                            currentProject.getWallById(attachedID).setModified(true);
                        }
                    }
                }
                // With a resolved note and built views the lists are refreshed; otherwise there is
                // nothing to show and the screen closes.
                if (mTodoAdapter != null && todoModel != null) {
                    refreshToDoPopOver();
                } else {
                    finish();
                }
            }
        } else if (resultCode == 1) {
            // A result code of 1 closes this screen as well.
            finish();
        } else {
            if (todoID != null) {
                // Close the screen when the attached to-do no longer exists in its owner
                if (!todoModel.getAttachedIdentifier().equals("0")) {
                    // Only the first owner found by the attached id is checked. If no owner of any
                    // kind exists, isPresent stays false and the screen closes too.
                    boolean isPresent = false;
                    if (currentProject.getPlanById(todoModel.getAttachedIdentifier()) != null) {
                        isPresent = currentProject.getPlanById(todoModel.getAttachedIdentifier()).getAllNotes().contains(todoModel);
                    } else if (currentProject.getWallById(todoModel.getAttachedIdentifier()) != null) {
                        isPresent = currentProject.getWallById(todoModel.getAttachedIdentifier()).getAllNotes().contains(todoModel);
                    } else if (currentProject.getPictureModelById(todoModel.getAttachedIdentifier()) != null) {
                        isPresent = currentProject.getPictureModelById(todoModel.getAttachedIdentifier()).getAllNotes().contains(todoModel);
                    } else if (currentProject.getThermoById(todoModel.getAttachedIdentifier()) != null) {
                        isPresent = currentProject.getThermoById(todoModel.getAttachedIdentifier()).getAllNotes().contains(todoModel);
                    }
                    if (!isPresent) {
                        finish();
                    }
                }
            }
        }
    }
}
