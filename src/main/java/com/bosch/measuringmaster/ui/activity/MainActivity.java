/*
 * Shows the saved projects as a searchable grid and routes the user to project creation, project
 * opening, data import, settings and the help and legal pages. onCreate builds the views, reads
 * back dialog flags written by onSaveInstanceState, shows the license agreement until it is
 * accepted and may start an import. Each onResume checks storage permission, enables or dims the
 * import button and rebuilds the grid through refreshProjectList, which also creates
 * projectAdapter. On tablets creation, imprint, privacy and license pages open as dialog
 * fragments; on phones they open as separate activities with portrait locked. The dialog fragments
 * report back through the listener methods at the end, which clear the matching open flags.
 */
package com.bosch.measuringmaster.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.Session;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.app.TealiumHelper;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.adapter.ProjectListAdapter;
import com.bosch.measuringmaster.ui.fragment.EntryCustomerDataTablet;
import com.bosch.measuringmaster.ui.fragment.ImportDataDialogFragment;
import com.bosch.measuringmaster.ui.fragment.LicenseInfoFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.AnalyticsConsentDialogFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.EULADialogFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.ImportDataMessageDialogFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.ImprintFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.LegalPopupDialogFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.PrivacyFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.UserInterviewDialogFragment;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DateUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.DialogUtils;
import com.tealium.library.Tealium;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This MainActivity is an entry point for the application.
 * <p>
 * This main screen class is responsible for:
 * <ul>
 * <li>Project Overview Naivgation
 * <li>Project Deletion
 * <li>Project Creation
 * <li>Project Import
 * <li>Settings
 * <li> FAQ,Contact Us,License Information
 * </ul>
 */
public class MainActivity extends AbstractBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, EntryCustomerDataTablet.OnFragmentChangedListener,
		SearchView.OnQueryTextListener, ProjectListAdapter.DeleteListener, ImportDataDialogFragment.ImportDataDialogListener, UserInterviewDialogFragment.UserInterviewDialogListener, ImportDataMessageDialogFragment.ImportMessageDialogListener, LegalPopupDialogFragment.LegalPopupDialogListener, EULADialogFragment.EULADialogListener {

	private GridView gridViewProjects;
	private SearchView search_view;
	private ProjectListAdapter projectAdapter;
	/**
	 * Last search text, taken in onPause and onItemClick and reapplied as the adapter filter by
	 * refreshProjectList; set to null after a create or delete so the next list is unfiltered.
	 */
	private volatile String searchQuery;
	/**
	 * Selected project; refreshProjectList also uses this field as its loop variable, so after a
	 * refresh it holds the last project in the manager's list.
	 */
	private ProjectModel currentProject;
	private RelativeLayout relativeLayoutNoProjects, relativeLayoutWithProjects;
	private TextView txtCreateProject;
	private TextView searchText;
	private ImageButton imgCreateProject;
	/**
	 * Request code for the phone creation screen; onActivityResult compares it with the result
	 * code it receives.
	 */
	private static final int CREATE_PROJECT_REQUEST = 99;
	/**
	 * Delete confirmation dialog; onSaveInstanceState checks whether it is showing so the dialog
	 * can be rebuilt after recreation.
	 */
	private AlertDialog alertDialog;
	private boolean isDeleteDialogOpen = false;
	private boolean isImportDialogOpen = false;
	private boolean isUserInterviewDialogOpen = false;
	private boolean isEULAPopUpOpen;
	private ProgressDialog mProgressDialog;
	/**
	 * Identifier of the project in the delete dialog, saved as "deleteProjectId" so the tablet
	 * branch of onCreate can reopen the same dialog.
	 */
	private String projectId;
	private ImportDataDialogFragment importFragment;
	private UserInterviewDialogFragment mUserInterviewDialogFragment;
	private AnalyticsConsentDialogFragment mAnalyticsConsentDialogFragment;
	/**
	 * Set from the "FIRST_TIME" intent extra or saved state; openUserInterviewDialog clears it, so
	 * the interview offer runs only once per first launch.
	 */
	private Boolean mIsFirstTime = false;
	/**
	 * Mirrors the visibility of the no-results text so it survives recreation.
	 */
	private Boolean searchTextVisible = false;
	private boolean isLegalPopupDialogOpen = false;
	private LegalPopupDialogFragment legalPopupDialogFragment;
	private EULADialogFragment eulaDialogFragment;
	private ExportSettings exportSettings;
	/**
	 * prefs and editor are handed to DialogUtils.showUpdatePopUp, which receives both the reader
	 * and the writer for the same default preferences.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	private LinearLayout bannerImpInformation;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		imgCreateProject = (ImageButton) findViewById(R.id.imgBtnCreateNewProject);
		imgCreateProject.setOnClickListener(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = prefs.edit();

		// Setup the Information banner starts
		bannerImpInformation = (LinearLayout) findViewById(R.id.imp_information);
		// The banner starts hidden. It is shown only when the selected language is not Italian and
		// DateUtils reports the system date past the "OVERVIEW" release point; then the popup
		// opens at once with false, while a banner tap opens it with true.
		bannerImpInformation.setVisibility(View.GONE);

		if (!MeasuringMasterApp.isSelectedLanguageItalian(this)) {
			if (DateUtils.isSystemDateAfterRelease("OVERVIEW")) {
				bannerImpInformation.setVisibility(View.VISIBLE);
				DialogUtils.showUpdatePopUp(this, false, "OVERVIEW", editor, prefs);
			}
		}

		bannerImpInformation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtils.showUpdatePopUp(MainActivity.this, true, "OVERVIEW", editor, prefs);
			}
		});
		// Setup the Information banner ends

		gridViewProjects = (GridView) findViewById(R.id.grid_view_projects);
		gridViewProjects.setOnItemClickListener(MainActivity.this);

		relativeLayoutNoProjects = (RelativeLayout) findViewById(R.id.relativeLayoutCreateProjectListEmpty);
		relativeLayoutWithProjects = (RelativeLayout) findViewById(R.id.relativeLayoutWithProjects);

		txtCreateProject = (TextView) findViewById(R.id.txtCreateNewProject);
		relativeLayoutNoProjects.setOnClickListener(this);

		// Keys here must match those written in onSaveInstanceState; a missing key reads as false.
		if (savedInstanceState != null) {
			this.isImportDialogOpen = savedInstanceState.getBoolean("IMPORT_POPUP_OPEN");
			this.isUserInterviewDialogOpen = savedInstanceState.getBoolean("USER_INTERVIEW_POPUP_OPEN");
			this.mIsFirstTime = savedInstanceState.getBoolean("FIRST_TIME");
			this.isLegalPopupDialogOpen = savedInstanceState.getBoolean("IS_LEGAL_POPUP_OPEN");
			this.isEULAPopUpOpen = savedInstanceState.getBoolean("IS_EULA_POPUP_OPEN");
			this.searchTextVisible = savedInstanceState.getBoolean("SEARCH_TEXT_VISIBLE");
		}

		searchText = (TextView) findViewById(R.id.search_result_text);
		// INVISIBLE rather than GONE keeps the space of the no-results text in the layout.
		if (searchTextVisible) {
			searchText.setVisibility(View.VISIBLE);
		} else {
			searchText.setVisibility(View.INVISIBLE);
		}

		Intent i = getIntent();
		if (i != null) {
			// Millisecond timestamp of the "don't show" choice; 0 means none is stored.
			long dontShowDialogStatusInterval = Session.getSession().getDontShowDialogStatus(MainActivity.this);
			boolean isFirstTime = i.getBooleanExtra("FIRST_TIME", false);
			boolean startedFromOldApp = i.getBooleanExtra("LAUNCH_FROM_OLD_APP", false);
			if (isFirstTime) {
				this.mIsFirstTime = isFirstTime;
			}

			// The stored time plus 14 days is the cutoff; once now is past it the flag is reset to
			// 0. Example: stamp at day 0 noon gives a cutoff at day 14 noon, so a launch at day 14
			// 12:01 clears it.
			Date date = new Date(dontShowDialogStatusInterval);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.DAY_OF_YEAR, 14);
			Date afterAddingFourteenDays = calendar.getTime();
			Date currentDate = new Date();
			if (currentDate.after(afterAddingFourteenDays) && (dontShowDialogStatusInterval != 0)) {
				Session.getSession().setDontShowDialogStatus(MainActivity.this, 0);
			}

			// If EULA Dialog get recreated upon re rotation when it is already opened
			if (isEULAPopUpOpen || !Session.getSession().getEULAPopupDialogStatus(MainActivity.this)) {
				if (isFirstTime) {
					Session.getSession().setEULACheckBoxStatus(MainActivity.this, false);
				}
				openEULAPopup();
			}
			// Import is offered only after the agreement is accepted, either when launched with
			// the old-app extra or when the import dialog was open before recreation.
			if (Session.getSession().getEULAPopupDialogStatus(MainActivity.this)) {
				if (startedFromOldApp || isImportDialogOpen) {
					importData();
				}
			}

			// An unknown analytics consent defaults to consented for the "analytics" category.
			if (TealiumHelper.getConsentManager().getUserConsentStatus().equals("unknown")) {
				TealiumHelper.getConsentManager().setUserConsentStatusWithCategories("consented", new String[]{"analytics"});
			}
			// Clearing the extras keeps a recreation with the same intent from repeating the
			// first-time and old-app handling.
			i.putExtra("FIRST_TIME", false);
			i.putExtra("LAUNCH_FROM_OLD_APP", false);
		}

		// Tablet branch: restores the search text and, if a delete dialog was open, reopens it.
		// refreshProjectList must run first because setCurrentProject uses projectAdapter, which
		// only refreshProjectList creates.
		if (DeviceUtils.isTablet(MainActivity.this)) {
			setupActionBar(false, ConstantsUtils.DEFAULT_HEADER);
			setActionBarMode(1);
			if (savedInstanceState != null) {
				searchQuery = savedInstanceState.getString("queryValue");
				isDeleteDialogOpen = savedInstanceState.getBoolean("DELETE_POPUP_OPEN");
			}
			if (isDeleteDialogOpen) {
				if (savedInstanceState.getString("deleteProjectId") != null) {
					refreshProjectList();
					setCurrentProject(MeasuringMasterApp.getProjectManager(this).getProjectById(savedInstanceState.getString("deleteProjectId")));
					callDelete(currentProject);
				}
			}

		} else {

			// Phone branch: portrait only, with action bar mode 2.
			setupActionBar(true, ConstantsUtils.MAINACTIVITY_HEADER);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setActionBarMode(2);

			// Uses reflection to set the private sHasPermanentMenuKey of this ViewConfiguration to
			// false, so the overflow menu is shown even on devices with a hardware menu key; any
			// failure is only logged.
			try {
				ViewConfiguration config = ViewConfiguration.get(this);
				Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
				if (menuKeyField != null) {
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			} catch (Exception ex) {
				Log.e("AbstractBaseActivity", "Exception ", ex);
			}

		}

		// Disconnect WiFi activity
		WifiManager wifiManager = (WifiManager) this.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// When WiFi is on and the "WifiFTP" preferences hold ftpClose = true, the current network
		// is disabled and the configuration saved.
		if (wifiManager.isWifiEnabled() &&
				getSharedPreferences("WifiFTP", Context.MODE_PRIVATE).getBoolean("ftpClose", false)) {
			wifiManager.disableNetwork(wifiManager.getConnectionInfo()
					.getNetworkId());
			wifiManager.saveConfiguration();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stored under "queryValue"; only the tablet branch of onCreate reads it back.
		if (this.search_view != null) {
			outState.putString("queryValue", this.search_view.getQuery().toString());
		}

		// The project id is saved only while the delete dialog is actually showing.
		if (this.alertDialog != null) {
			if (this.alertDialog.isShowing()) {
				outState.putBoolean("DELETE_POPUP_OPEN", true);
				outState.putString("deleteProjectId", projectId);
			}
		}

		// Each visible fragment both sets its field flag and writes the key that onCreate reads
		// back.
		if (this.importFragment != null) {
			if (this.importFragment.isVisible()) {
				this.isImportDialogOpen = true;
				outState.putBoolean("IMPORT_POPUP_OPEN", true);
			}
		}

		if (this.mUserInterviewDialogFragment != null) {
			if (this.mUserInterviewDialogFragment.isVisible()) {
				this.isUserInterviewDialogOpen = true;
				outState.putBoolean("USER_INTERVIEW_POPUP_OPEN", true);
			}
		}

		if (this.searchText != null) {
			if (searchText.getVisibility() == View.VISIBLE) {
				this.searchTextVisible = true;
				outState.putBoolean("SEARCH_TEXT_VISIBLE", true);
			}
		}

		outState.putBoolean("FIRST_TIME", mIsFirstTime);
		if (this.legalPopupDialogFragment != null) {
			if (this.legalPopupDialogFragment.isVisible()) {
				this.isLegalPopupDialogOpen = true;
				outState.putBoolean("IS_LEGAL_POPUP_OPEN", true);
			}
		}

		if (this.eulaDialogFragment != null) {
			if (this.eulaDialogFragment.isVisible()) {
				this.isEULAPopUpOpen = true;
				outState.putBoolean("IS_EULA_POPUP_OPEN", true);
			}
		}
		outState.putBoolean("FIRST_TIME", mIsFirstTime);
	}

	@Override
	public void onClick(View v) {
		// All four creation views open the same creation flow.
		switch (v.getId()) {
			case R.id.imgBtnCreateNewProject:
			case R.id.imgBtnCreateNewProject2:
			case R.id.relativeLayoutCreateProjectListEmpty:
			case R.id.relativeLayoutCreateProjectContainer:
				createCustomerData();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// checkStoragePermission does nothing until the agreement is accepted.
		checkStoragePermission();
		// Import is enabled only when at least one of the three companion packages is installed;
		// otherwise the button is disabled and dimmed to 40% opacity.
		if (!(DeviceUtils.isPackageInstalled("com.bosch.glm100C", this)) && !(DeviceUtils.isPackageInstalled("com.bosch.gis1000", this)) && !(DeviceUtils.isPackageInstalled("com.bosch.floorplan", this))) {
			btnNavImport.setEnabled(false);
			btnNavImport.setAlpha((float) 0.4);
		} else {
			btnNavImport.setEnabled(true);
			btnNavImport.setAlpha((float) 1.0);
		}
		// Rebuilding on every resume picks up projects changed on other screens and reapplies the
		// saved search.
		refreshProjectList();
		saveTitleText();
		getTotalProjectCount();
	}

	private void checkStoragePermission() {
		if (Session.getSession().getEULAPopupDialogStatus(MainActivity.this)) {
			// Only API 23 and above ask at runtime. A request is made only when neither read nor
			// write is granted; otherwise the create controls are enabled.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					requestStoragePermission();
				} else {
					imgCreateProject.setEnabled(true);
					relativeLayoutNoProjects.setEnabled(true);
				}
			}
		}
	}

	private void saveTitleText() {
		// On phones the export title name is blanked and stored on every resume.
		if (!DeviceUtils.isTablet(getApplicationContext())) {
			ExportSettings settings = getExportSettings();
			if (settings != null) {
				settings.setTitleName("");
				settings.store();
			}
		}
	}

	private ExportSettings getExportSettings() {
		// Loaded once from the settings manager and cached for later calls.
		if (this.exportSettings == null) {
			this.exportSettings = MeasuringMasterApp.getSettingsManager(this).getExportSettings();
		}
		return this.exportSettings;
	}

	private void requestStoragePermission() {
		// Creation stays disabled until onRequestPermissionsResult grants access.
		imgCreateProject.setEnabled(false);
		relativeLayoutNoProjects.setEnabled(false);
		// When no rationale is due for either permission (first request, or "don't ask again"), an
		// explanation dialog is shown first and its OK sends the request; otherwise the request
		// goes out directly. Code 42 is matched in onRequestPermissionsResult.
		if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			showMessageOKCancel(getString(R.string.request_storage_permission), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 42);
				}
			});
		} else {
			requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 42);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a still-showing import progress dialog before the window goes away.
		if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
			this.mProgressDialog.cancel();
		}
		System.gc();
	}

	private void createCustomerData() {
		// Tablets remove any fragment tagged "dialog" and show a non-cancelable creation dialog,
		// which reports through onProjectCreate; phones start the creation activity for a result.
		if (DeviceUtils.isTablet(MainActivity.this)) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();

			// Create and show the dialog.
			Fragment prev = getFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			DialogFragment newFragment = EntryCustomerDataTablet.newInstance(MainActivity.this, getResources().getString(R.string.create_a_new_project));
			newFragment.show(ft, "dialog");
			newFragment.setCancelable(false);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Intent newIntent = new Intent(this, EntryCustomerDataPhone.class);
			startActivityForResult(newIntent, CREATE_PROJECT_REQUEST);
		}

	}

	/**
	 * The Cancel button has no listener, so it only dismisses the dialog.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(MainActivity.this)
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok), okListener)
				.setNegativeButton(getString(R.string.cancel), null)
				.create()
				.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 42:
				// Only the first result, the read permission, decides. An empty array, as from an
				// interrupted request, counts as a denial and shows the toast.
				if (grantResults != null && grantResults.length > 0
						&& grantResults[0]
						== PackageManager.PERMISSION_GRANTED) {
					imgCreateProject.setEnabled(true);
					relativeLayoutNoProjects.setEnabled(true);
					refreshProjectList();
				} else {
					imgCreateProject.setEnabled(false);
					relativeLayoutNoProjects.setEnabled(false);
					Toast.makeText(MainActivity.this, getString(R.string.storage_permission_denied), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Matches the result code, not the request code, against 99; on a match it records
		// "navigation_drawer_learned" and opens RetrieveCustomerData.
		if (resultCode == CREATE_PROJECT_REQUEST) {
			// Remember that the user already knows about the navigation drawer.
			final SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			preferences.edit().putBoolean(
					"navigation_drawer_learned", true).apply();

			Intent in = new Intent(MainActivity.this,
					RetrieveCustomerData.class);
			startActivity(in);
		}
	}

	@Override
	public void onActionBarItemClick(View currentView) {
		// The base class handles the click first; the cases here add this screen's actions.
		super.onActionBarItemClick(currentView);

		switch (currentView.getId()) {
			case R.id.btn_nav_import:
				importData();
				break;
			case R.id.icon_nav_contact_us:
				createContactUs();
				break;
			case R.id.icon_nav_video:
				createVideoTutorial();
				break;
			case R.id.icon_nav_menu:
				// Tablets have no options menu: the menu item offers its entries.
				PopupMenu menu = new PopupMenu(this, currentView);
				menu.inflate(R.menu.menu_main);
				menu.getMenu().findItem(R.id.action_import_data).setEnabled(btnNavImport.isEnabled());
				menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return onOptionsItemSelected(item);
					}
				});
				menu.show();
				break;

		}
	}

	private void navigateToProjectOverviewScreen(ProjectModel project) {
		Intent intent = new Intent(MainActivity.this,
				RetrieveCustomerData.class);
		// The selection is recorded (adapter, field, app-wide id) before the overview screen
		// starts.
		setCurrentProject(project);
		startActivity(intent);
	}

	@Override
	protected void onPause() {

		// Store current searchquery
		if (search_view != null) {

			// Snapshot of the search text, reapplied by refreshProjectList on the next resume.
			searchQuery = search_view.getQuery().toString();
		}

		super.onPause();
	}

	@Override
	public void onProjectCreate(ProjectModel project) {
		// The new project is saved and selected first; clearing the search keeps it from being
		// hidden by an old filter when the user returns.
		onNewProject(project);
		if (search_view != null) {
			search_view.setQuery("", true);
			search_view.clearFocus();
			search_view.setFocusable(false);
			searchQuery = null;
		}
		navigateToProjectOverviewScreen(project);
	}

	public ProjectModel getCurrentProject() {
		return this.currentProject;
	}

	private void onNewProject(ProjectModel project) {
		IProjectManager manager = MeasuringMasterApp.
				getProjectManager(MainActivity.this);
		// The creation date is stamped here, at the moment of saving, not when the form was
		// filled.
		project.setCreatedDate(new Date());
		manager.saveProject(project);
		setCurrentProject(project);
	}

	/**
	 * a common method to call everywhere in this activity to refresh list.
	 */
	private void refreshProjectList() {
		IProjectManager manager = MeasuringMasterApp.getProjectManager(this);
		List<ProjectModel> projectModels = manager.getProjects();
		// Sends an OWN_LOGO_UPLOADED event with 1 or 0 on every refresh, depending on the export
		// setting.
		if (getExportSettings().isShouldUseOwnLogo()) {
			Map<String, Object> properties = new HashMap<>(1);
			properties.put("OWN_LOGO_UPLOADED", 1);
			Tealium.getInstance("main").trackEvent("OWN_LOGO_UPLOADED", properties);
		} else {
			Map<String, Object> properties = new HashMap<>(1);
			properties.put("OWN_LOGO_UPLOADED", 0);
			Tealium.getInstance("main").trackEvent("OWN_LOGO_UPLOADED", properties);
		}
		// The project count is sent as two views that share one property map.
		Map<String, Object> properties = new HashMap<>(1);
		properties.put("NUMBER_OF_PROJECTS", manager.getProjects().size());
		Tealium.getInstance("main").trackView("PROJECT_LIST_VIEW", properties);
		Tealium.getInstance("main").trackView("NUMBER_OF_PROJECTS", properties);
		// Roles 1, 7 and 8 get the thermal-images checkbox only if the project has a thermal list;
		// every other role gets it set. Example: role 7 without a thermal list gives false, role 2
		// gives true.
		for (int i = 0; i < manager.getProjects().size(); i++) {
			currentProject = manager.getProjects().get(i);
			if ((currentProject.getUserRole() == 1) || (currentProject.getUserRole() == 7) || (currentProject.getUserRole() == 8)) {
				if ((currentProject.hasThermalList())) {
					currentProject.setCheckboxThermalImages(true);
				} else {
					currentProject.setCheckboxThermalImages(false);
				}
			} else {
				currentProject.setCheckboxThermalImages(true);
			}
		}
		// With no projects the empty layout shows; the search view is wired only when projects
		// exist, so search_view stays null until then.
		if (projectModels.size() == 0) {
			relativeLayoutNoProjects.setVisibility(View.VISIBLE);
			txtCreateProject.setVisibility(View.VISIBLE);
			relativeLayoutWithProjects.setVisibility(View.GONE);

		} else {
			relativeLayoutWithProjects.setVisibility(View.VISIBLE);
			relativeLayoutNoProjects.setVisibility(View.GONE);
			txtCreateProject.setVisibility(View.GONE);
			search_view = (SearchView) findViewById(R.id.search_view);
			search_view.setOnQueryTextListener(this);
			search_view.clearFocus();
			search_view.setFocusable(false);

			// White background for the search field
			int searchPlateId = this.search_view.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
			View searchPlate = this.search_view.findViewById(searchPlateId);
			if (searchPlate != null) {
				searchPlate.setBackgroundColor(Color.WHITE);
			}
		}


		// Copies the list, sorts it with comparator 3 and inserts null at index 0; onItemClick
		// ignores that null entry.
		List<ProjectModel> models = new ArrayList<ProjectModel>(projectModels);

		Collections.sort(models, ProjectModel.getComparator(3));
		// Extra entry at the top of the list.
		models.add(0, null);
		// If the gridview is null return from here
		if (gridViewProjects != null) {
			// A new adapter is built on each refresh, so the saved search must be reapplied as the
			// filter.
			projectAdapter = new ProjectListAdapter(this, models);
			projectAdapter.setOnClickListener(this);
			gridViewProjects.setAdapter(projectAdapter);

			projectAdapter.getFilter().filter(searchQuery);
		}
	}

	/**
	 * Set current selected project in two places.
	 *
	 * @param projectModel current project model
	 */
	private void setCurrentProject(ProjectModel projectModel) {
		// Needs a non-null projectAdapter and projectModel; the id is also saved app-wide through
		// MeasuringMasterApp.
		projectAdapter.setSelectedItem(projectModel);
		currentProject = projectModel;
		MeasuringMasterApp.saveSelectedProjID(projectModel.getIdentifier());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Phones only; tablets get an empty options menu and use the popup from
		// onActionBarItemClick.
		if (!DeviceUtils.isTablet(MainActivity.this)) {
			getMenuInflater().inflate(R.menu.menu_main, menu);

			// Menu items are reached by position 0 to 8, so this order must match menu_main. Each
			// title gets six leading spaces; the ImageSpan replaces the first one with the icon,
			// and the other five pad the text.
			MenuItem item0 = menu.getItem(0);
			ImageSpan imgSettings = new ImageSpan(MainActivity.this, R.drawable.ic_popover_settings);
			String title0 = "      " + item0.getTitle();
			SpannableString settings = new SpannableString(title0);
			settings.setSpan(imgSettings, 0, 1, 0);
			item0.setTitle(settings);

			MenuItem item1 = menu.getItem(1);
			ImageSpan imgFAQ = new ImageSpan(MainActivity.this, R.drawable.ic_nav_faq);
			String title1 = "      " + item1.getTitle();
			SpannableString faq = new SpannableString(title1);
			faq.setSpan(imgFAQ, 0, 1, 0);
			item1.setTitle(faq);

			MenuItem item2 = menu.getItem(2);
			ImageSpan imgImprint = new ImageSpan(MainActivity.this, R.drawable.ic_nav_info);
			String title2 = "      " + item2.getTitle();
			SpannableString imprint = new SpannableString(title2);
			imprint.setSpan(imgImprint, 0, 1, 0);
			item2.setTitle(imprint);

			MenuItem item3 = menu.getItem(3);
			ImageSpan imgPrivacy = new ImageSpan(MainActivity.this, R.drawable.ic_nav_privacy);
			String title3 = "      " + item3.getTitle();
			SpannableString privacy = new SpannableString(title3);
			privacy.setSpan(imgPrivacy, 0, 1, 0);
			item3.setTitle(privacy);

			MenuItem licenseAgreement = menu.getItem(4);
			ImageSpan imgLicenseAgreement = new ImageSpan(MainActivity.this, R.drawable.ic_license_agreement);
			String titleLicenseAgreement = "      " + licenseAgreement.getTitle();
			SpannableString spannableTitleLicenseAgreement = new SpannableString(titleLicenseAgreement);
			spannableTitleLicenseAgreement.setSpan(imgLicenseAgreement, 0, 1, 0);
			licenseAgreement.setTitle(spannableTitleLicenseAgreement);

			MenuItem item4 = menu.getItem(5);
			ImageSpan imgLicence = new ImageSpan(MainActivity.this, R.drawable.ic_nav_licence);
			String title4 = "      " + item4.getTitle();
			SpannableString licence = new SpannableString(title4);
			licence.setSpan(imgLicence, 0, 1, 0);
			item4.setTitle(licence);
			item4.setEnabled(true);

			MenuItem item5 = menu.getItem(6);
			ImageSpan imgContactUs = new ImageSpan(MainActivity.this, R.drawable.ic_nav_contact_us);
			String title5 = "      " + item5.getTitle();
			SpannableString contactus = new SpannableString(title5);
			contactus.setSpan(imgContactUs, 0, 1, 0);
			item5.setTitle(contactus);

			MenuItem item6 = menu.getItem(7);
			ImageSpan imgVideo = new ImageSpan(MainActivity.this, R.drawable.ic_nav_video);
			String title6 = "      " + item6.getTitle();
			SpannableString video = new SpannableString(title6);
			video.setSpan(imgVideo, 0, 1, 0);
			item6.setTitle(video);

			MenuItem item7 = menu.getItem(8);
			ImageSpan imgImportData = new ImageSpan(MainActivity.this, R.drawable.ic_nav_import_data);
			String title7 = "      " + item7.getTitle();
			SpannableString importData = new SpannableString(title7);
			importData.setSpan(imgImportData, 0, 1, 0);

			// With none of the companion packages installed, the import item is disabled, its icon
			// set to alpha 130 and its text greyed; otherwise it gets alpha 255 and white text.
			if (!(DeviceUtils.isPackageInstalled("com.bosch.glm100C", this)) && !(DeviceUtils.isPackageInstalled("com.bosch.gis1000", this)) && !(DeviceUtils.isPackageInstalled("com.bosch.floorplan", this))) {
				// Disable menu item import data
				item7.setEnabled(false);
				// Set image to disabled
				imgImportData.getDrawable().setAlpha(130);

				importData.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MainActivity.this, R.color.bg_menu_text_alpha)), 0, importData.length(), 0);
				item7.setTitle(importData);

			} else {
				// Enable menu item import data
				item7.setEnabled(true);
				// Set image to enabled
				imgImportData.getDrawable().setAlpha(255);
				importData.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MainActivity.this, R.color.white)), 0, importData.length(), 0);
				item7.setTitle(importData);
			}
		}
		return true;
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Re-evaluated each time the menu opens, since packages may be installed or removed while
		// the screen stays open.
		if (!DeviceUtils.isTablet(MainActivity.this)) {
			MenuItem item7 = menu.getItem(8);
			ImageSpan imgImportData = new ImageSpan(MainActivity.this, R.drawable.ic_nav_import_data);
			SpannableString importData = new SpannableString(item7.getTitle());

			if (!(DeviceUtils.isPackageInstalled("com.bosch.glm100C", this)) && !(DeviceUtils.isPackageInstalled("com.bosch.gis1000", this)) && !(DeviceUtils.isPackageInstalled("com.bosch.floorplan", this))) {
				// Disable menu item import data
				item7.setEnabled(false);
				// Set image to disabled
				imgImportData.getDrawable().setAlpha(130);
				importData.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MainActivity.this, R.color.bg_menu_text_alpha)), 0, importData.length(), 0);
				item7.setTitle(importData);
			} else {
				// Enable menu item import data
				item7.setEnabled(true);
				// Set image to enabled
				imgImportData.getDrawable().setAlpha(255);
				importData.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MainActivity.this, R.color.white)), 0, importData.length(), 0);
				item7.setTitle(importData);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Handles a subset of the menu ids directly; license agreement and import data go to the
		// superclass.
		switch (item.getItemId()) {
			case R.id.action_settings:
				startNextActivity(SettingsActivity.class);
				return true;
			case R.id.action_imprint:
				return createImprint();
			case R.id.action_faq:
				return createFaq();
			case R.id.action_contact_us:
				return createContactUs();
			case R.id.action_video_tutorial:
				return createVideoTutorial();
			case R.id.action_license_info:
				return createLicenseInfo(item.getItemId());
			case R.id.action_privacy_statement:
				return createPrivacy();
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Full set of menu actions, also reached from the tablet popup; both license ids share
		// createLicenseInfo, which tells them apart by id.
		switch (item.getItemId()) {
			case R.id.action_settings:
				startNextActivity(SettingsActivity.class);
				return true;
			case R.id.action_imprint:
				return createImprint();
			case R.id.action_license_agreement:
				return createLicenseInfo(item.getItemId());
			case R.id.action_faq:
				return createFaq();
			case R.id.action_contact_us:
				return createContactUs();
			case R.id.action_video_tutorial:
				return createVideoTutorial();
			case R.id.action_license_info:
				return createLicenseInfo(item.getItemId());
			case R.id.action_privacy_statement:
				return createPrivacy();
			case R.id.action_import_data:
				return importData();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

		// A null parent maps to 0, which matches no case.
		int parentId = parent != null ? parent.getId() : 0;
		switch (parentId) {
			case R.id.grid_view_projects:
				// Position 0 holds the null entry added in refreshProjectList, so it is ignored.
				ProjectModel project = projectAdapter.getItem(position);
				if (project != null) {

					// Store current searchquery
					if (search_view != null) {

						searchQuery = search_view.getQuery().toString();
					}

					Intent intent = new Intent(MainActivity.this,
							RetrieveCustomerData.class);
					setCurrentProject(project);
					startActivity(intent);
				}
				break;
		}
	}

	private boolean importData() {

		// Phones lock portrait; onImportMessageDialogDismiss later restores sensor orientation.
		if (!DeviceUtils.isTablet(MainActivity.this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Any visible import dialog is dismissed before a new one is shown under the "dialog" tag.
		if (importFragment != null && importFragment.isVisible()) {
			importFragment.dismiss();
		}

		// DialogFragment.show() will take care of adding the fragment
		// in a transaction.  We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		importFragment = ImportDataDialogFragment.newInstance(this);
		importFragment.setListener(this);
		importFragment.show(ft, "dialog");

		// Always true, so the menu click counts as handled.
		return true;
	}

	private void openUserInterviewDialog() {
		// Runs only on a first launch or when the dialog was open before recreation, and clears
		// mIsFirstTime so it is offered once.
		if (mIsFirstTime || this.isUserInterviewDialogOpen) {
			this.mIsFirstTime = false;
			if (!DeviceUtils.isTablet(MainActivity.this)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			if (mUserInterviewDialogFragment != null && mUserInterviewDialogFragment.isVisible()) {
				mUserInterviewDialogFragment.dismiss();
			}

			// DialogFragment.show() will take care of adding the fragment
			// in a transaction.  We also want to remove any currently showing
			// dialog, so make our own transaction and take care of that here.
			if (((Resources.getSystem().getConfiguration().locale.getLanguage().equalsIgnoreCase(Locale.GERMAN.getLanguage())) || ((Resources.getSystem().getConfiguration().locale.getLanguage().equalsIgnoreCase(Locale.UK.getLanguage()) && (Resources.getSystem().getConfiguration().locale.getCountry().equalsIgnoreCase("GB"))) || (Resources.getSystem().getConfiguration().locale.getLanguage().equalsIgnoreCase(Locale.FRENCH.getLanguage())) || (Resources.getSystem().getConfiguration().locale.getLanguage().equalsIgnoreCase("NB"))))) {

				// Uses the system locale, not the app's, and requires German, English with country
				// GB, French or "NB". It also requires that the user has not opted out and that
				// isConditionSatisfied holds.
				if (!Session.getSession().getDontShowInterviewDialogStatus(MainActivity.this)) {
					if (isConditionSatisfied()) {
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						this.mUserInterviewDialogFragment = UserInterviewDialogFragment.newInstance(this);
						this.mUserInterviewDialogFragment.setListener(this);
						mUserInterviewDialogFragment.show(ft, "user_interview_dialog");
					}
				}
			}
		}
	}

	private void openLegalPopup() {
		if (!DeviceUtils.isTablet(MainActivity.this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// A visible legal dialog is replaced by a new one under the "legal_dialog" tag; its result
		// comes through the LegalPopupDialogListener methods.
		if (legalPopupDialogFragment != null && legalPopupDialogFragment.isVisible()) {
			legalPopupDialogFragment.dismiss();
		}
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction.  We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		this.legalPopupDialogFragment = LegalPopupDialogFragment.newInstance(this);
		this.legalPopupDialogFragment.setListener(this);
		legalPopupDialogFragment.show(ft, "legal_dialog");
	}

	private void openEULAPopup() {
		if (!DeviceUtils.isTablet(MainActivity.this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// A visible agreement dialog is replaced by a new one; acceptance comes back through
		// onAgreeLicense.
		if (eulaDialogFragment != null && eulaDialogFragment.isVisible()) {
			eulaDialogFragment.dismiss();
		}
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction.  We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		this.eulaDialogFragment = EULADialogFragment.newInstance(this);
		this.eulaDialogFragment.setListener(this);
		eulaDialogFragment.show(ft, "eula_dialog");
	}

	private boolean isConditionSatisfied() {
		int count = 0;
		IProjectManager manager = MeasuringMasterApp
				.getProjectManager(MainActivity.this);
		// A null manager or no projects leaves the count at 0, which gives false.
		if (manager != null && manager.getProjects().size() > 0) {
			for (int i = 0; i < manager.getProjects().size(); i++) {
				count += countOfThermoElements(manager.getProjects().get(i));
			}
		}

		// Needs at least 3 thermal and thermo items across all projects. Example: one project with
		// 1 thermal and 2 thermo identifiers gives 3, which is true.
		if (count >= 3) {
			return true;
		} else {
			return false;
		}
	}

	private int countOfThermoElements(ProjectModel project) {
		// Sum of both identifier lists for one project.
		return project.getThermalIdentifiers().size() + project.getThermoIdentifiers().size();
	}

	private boolean checkIfAtleastOneElementPresent(ProjectModel project) {
		int elementCount = 0;
		// Counts element kinds present, not elements: each kind with at least one entry adds 1.
		int imageCount = project.getPlanCount().size();
		if (imageCount > 0) {
			elementCount++;
		}
		// Remove images from "identifiers" which are "planCount" to avoid duplicates
		int drawingCount = project.getPlanIdentifiers().size() - project.getPlanCount().size();
		if (drawingCount > 0) {
			elementCount++;
		}
		int wallCount = project.getWallIdentifiers().size();
		if (wallCount > 0) {
			elementCount++;
		}
		// Remove images from "pictureIdentifiers" which are "thermalIdentifiers" to avoid duplicates
		int pictureCount = project.getPictureIdentifiers().size() - project.getThermalIdentifiers().size();
		if (pictureCount > 0) {
			elementCount++;
		}
		int calculatorCount = project.getCalculatorIdentifiers().size();
		if (calculatorCount > 0) {
			elementCount++;
		}
		if (elementCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	private boolean createImprint() {

		// Uses the inherited wifiManager. When online and the SSID does not contain "GTC", the
		// imprint URL opens in a browser, and a missing browser is only logged. Otherwise a local
		// copy is shown: an activity on phones, a dialog fragment on tablets.
		wifiInfo = wifiManager.getConnectionInfo();
		if (DeviceUtils.isDeviceConnectedToInternet(MainActivity.this) && (wifiInfo == null || !(wifiInfo.getSSID().contains("GTC")))) {
			if (!DeviceUtils.isTablet(MainActivity.this)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_imprint_mm))));
			} catch (ActivityNotFoundException os) {
				Log.e("AbstractBaseActivity", "ActivityNotFoundException ", os);
			}
		} else {
			if (!DeviceUtils.isTablet(MainActivity.this)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				startActivity(new Intent(MainActivity.this, ImprintActivity.class));
			} else {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ImprintFragment.newInstance(this).show(ft, "dialog");
			}
		}

		return true;
	}

	private boolean createPrivacy() {

		// Same online and SSID test as createImprint, choosing between the privacy URL and a local
		// copy.
		wifiInfo = wifiManager.getConnectionInfo();
		if (DeviceUtils.isDeviceConnectedToInternet(MainActivity.this) && (wifiInfo == null || !(wifiInfo.getSSID().contains("GTC")))) {
			if (!DeviceUtils.isTablet(MainActivity.this)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_privacy_mm))));
			} catch (ActivityNotFoundException ex) {
				Log.e("AbstractBaseActivity", "ActivityNotFoundException ", ex);
			}
		} else {
			if (!DeviceUtils.isTablet(MainActivity.this)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
			} else {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				PrivacyFragment.newInstance(this).show(ft, "dialog");
			}
		}
		return true;
	}


	/**
	 * Open Licence information activity
	 *
	 * @param id id of menu item selected
	 * @return true
	 */
	private boolean createLicenseInfo(int id) {

		// True only for the agreement item; the flag goes to the phone activity as an extra and to
		// the tablet fragment as an argument.
		boolean isLicenseAgreement = id == R.id.action_license_agreement;

		if (!DeviceUtils.isTablet(MainActivity.this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Intent intent = new Intent(MainActivity.this, LicenseInfoActivity.class);
			intent.putExtra("com.bosch.measuringmaster.ui.activity.IS_LICENSE_AGREEMENT", isLicenseAgreement);
			startActivity(intent);
		} else {
			FragmentTransaction ft = getFragmentManager().beginTransaction();

			LicenseInfoFragment.newInstance(this, id == R.id.action_license_agreement).show(ft, "dialog");
		}

		return true;
	}


	/**
	 * Show contact us activity
	 *
	 * @return boolean
	 */
	private boolean createContactUs() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// Reads this app's own version name for the mail body.
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String appVersion = packageInfo.versionName;

		String manufactureDev = android.os.Build.MANUFACTURER;
		String modelNumber = Build.MODEL;
		String subject = getResources().getString(R.string.app_name);
		String measuringMasterTitle = getResources().getString(R.string.app_version);
		String model = getResources().getString(R.string.model);
		String mobileModel = getResources().getString(R.string.model_no);
		String osTitle = getResources().getString(R.string.os_version);
		String countryTitle = getResources().getString(R.string.country);
		// The country comes from the app's chosen locale, not the system locale.
		String naCountry = appSettings.getLocale().getDisplayCountry();
		String osVersion = android.os.Build.VERSION.RELEASE;

		if (!DeviceUtils.isTablet(MainActivity.this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The body has five lines of "label: value": app version, manufacturer, model, OS release
		// and country.
		String body = measuringMasterTitle + ": " + appVersion + "\n"
				+ model + ": " + manufactureDev + "\n"
				+ mobileModel + ": " + modelNumber
				+ "\n" + osTitle + ": "
				+ osVersion + "\n" + countryTitle + ": " + naCountry;
		sendEmail(packageManager, subject, body);
		return true;
	}

	private void sendEmail(PackageManager packageManager, String subject, String body) {
		// Uri.encode percent-encodes subject and body so spaces and newlines survive in the mailto
		// URI (space as %20, newline as %0A).
		Uri uri = Uri.parse("mailto:" + getResources().getString(R.string.contact_us_mail_address) + "?subject=" + Uri.encode(subject) + "&body=" +  Uri.encode(body));
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(uri);
		// When no app can handle SENDTO, a toast is shown instead of the chooser.
		if (intent.resolveActivity(packageManager) != null) {
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.email_header)));
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_email_app), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Show video tutorial
	 *
	 * @return boolean
	 */
	private boolean createVideoTutorial() {
		if (!DeviceUtils.isTablet(MainActivity.this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		try {
			// A device with no browser only logs the error; the method still returns true.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.video-tutorial.example/tutorial.html")));
		} catch (ActivityNotFoundException ex) {
			Log.e("AbstractBaseActivity", "ActivityNotFoundException ", ex);
		}
		return true;
	}

	/**
	 * Show FAQ activity
	 *
	 * @return boolean
	 */
	private boolean createFaq() {
		// Locks portrait on tablets too, unlike the other page openers.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		startActivity(new Intent(this, FaqActivity.class));
		return true;
	}

	/**
	 * Logs the total number of projects.
	 */
	private void getTotalProjectCount() {

		IProjectManager manager = MeasuringMasterApp.getProjectManager(this);
		// Only logs the count; nothing is returned.
		manager.getProjects();
		Log.d("AbstractBaseActivity", "getTotalProjectCount: " + manager.getProjects().size());

	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// Filtering runs asynchronously; the listener gets the match count. A count of 0 shows the
		// no-results text and records it for onSaveInstanceState.
		if (!newText.isEmpty() && !newText.equals(null)) {
			projectAdapter.getFilter().filter(newText, new Filter.FilterListener() {

				@Override
				public void onFilterComplete(int count) {
					if (count == 0) {
						searchText.setVisibility(View.VISIBLE);
						searchTextVisible = true;
					} else {
						searchText.setVisibility(View.INVISIBLE);
						searchTextVisible = false;
					}
				}
			});
		} else {
			projectAdapter.getFilter().filter(newText, new Filter.FilterListener() {

				@Override
				public void onFilterComplete(int count) {
					// Show the warning when there is no result, also for a blank search string.
					if (count == 0) {
						searchText.setVisibility(View.VISIBLE);
						searchTextVisible = true;
					} else {
						searchText.setVisibility(View.INVISIBLE);
						searchTextVisible = false;
					}
				}
			});
		}

		// Returning false lets the SearchView do its default handling.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		return false;
	}

	@Override
	public void callDelete(final ProjectModel currentProject) {
		// A null project is ignored. The project is selected first so the adapter highlights it
		// while the dialog is open.
		if (currentProject != null) {
			setCurrentProject(currentProject);

			final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setMessage(getResources().getString(R.string.sure_you_want_to_delete) + " " + "\"" + currentProject.getName().trim() + "\"?");
			builder.setTitle(R.string.delete_header);
			builder.setCancelable(true);

			// Delete
			builder.setPositiveButton(R.string.delete,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// After deleting, the search is cleared so the rebuilt list is not
							// filtered by the old query.
							IProjectManager projectManager = MeasuringMasterApp.getProjectManager(MainActivity.this);
							if (projectManager != null) {
								projectManager.deleteProject(currentProject);
							}
							// Search view work around
							if (search_view != null) {
								search_view.setQuery("", true);
								search_view.clearFocus();
								search_view.setFocusable(false);
								searchQuery = null;
							}

							refreshProjectList();
							isDeleteDialogOpen = false;
						}
					});

			// Cancel
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							isDeleteDialogOpen = false;
						}
					});

			alertDialog = builder.create();
			alertDialog.show();
			// Flag and id are recorded after show so onSaveInstanceState can restore the dialog.
			isDeleteDialogOpen = true;
			projectId = currentProject.getIdentifier();
		}
	}

	@Override
	public void onStartImport() {


		// May be called off the UI thread, so the work is posted; a showing progress dialog is
		// replaced by a new non-cancelable one, which onImportSuccess dismisses.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				mProgressDialog = ProgressDialog.show(MainActivity.this, "", getResources().getString(R.string.import_progress_msg), true);
				mProgressDialog.setCancelable(false);
			}

		});

	}

	@Override
	public void onImportSuccess(final boolean isDataModified, final String appName) {

		// Cleared at once so a recreation does not reopen the import dialog.
		this.isImportDialogOpen = false;

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Only a changed import shows the result message with the source app name and
				// reloads the grid; otherwise the progress dialog is just dismissed.
				if (isDataModified) {
					if (!(getApplicationContext() == null)) {
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						ImportDataMessageDialogFragment mImportDataMessageDialogFragment = ImportDataMessageDialogFragment.newInstance(appName, true);
						mImportDataMessageDialogFragment.setListener(MainActivity.this);
						mImportDataMessageDialogFragment.show(ft, "import_dialog");
						refreshProjectList();
					}
				}
			}

		});

	}

	@Override
	public void onUserConfirmation() {
		this.isUserInterviewDialogOpen = false;
		// Opens the mail chooser with the interview subject and text through sendEmail.
		sendEmail(getPackageManager(), getResources().getString(R.string.interview_popup_mail_subject), getResources().getString(R.string.interview_popup_mail_content));
	}

	@Override
	public void onUserDismiss() {
		this.isUserInterviewDialogOpen = false;
	}

	@Override
	public void onImportDialogDismiss() {
	}

	@Override
	public void onImportMessageDialogDismiss() {
		// Restores sensor orientation on the activity returned by MeasuringMasterApp, undoing the
		// portrait lock set before the import.
		MeasuringMasterApp.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	public void onYesButtonClicked() {
		// Both answers set consent for the "analytics" category only.
		TealiumHelper.getConsentManager().setUserConsentStatusWithCategories("consented", new String[]{"analytics"});
	}

	@Override
	public void onNoButtonClicked() {
		TealiumHelper.getConsentManager().setUserConsentStatusWithCategories("notConsented", new String[]{"analytics"});
	}

	@Override
	public void onAgreeLicense() {
		this.isEULAPopUpOpen = false;
		// Stores acceptance, then runs the storage check that checkStoragePermission skipped
		// before acceptance.
		Session.getSession().setEULAPopupDialogStatus(MainActivity.this, true);
		checkStoragePermission();
	}

	@Override
	public void onOpenLicense() {
		// Opens the license agreement variant, not the license information page.
		createLicenseInfo(R.id.action_license_agreement);
	}
}
