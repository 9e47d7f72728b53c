package com.bosch.measuringmaster;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * What the tests set up around the screens they start: the app behind the accepted licence
 * agreement, a project to work in and its part picked in the navigation, the main thread run, and
 * storage the file provider can share from.
 */
public final class TestSetup {

    private TestSetup() {
    }

    /**
     * Grants the storage permissions and the further ones given, and accepts the licence agreement
     * through the app's session, as the user does at the first start.
     *
     * @return the application
     */
    public static Application acceptLicence(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).grantPermissions(permissions);
        Session.getSession().setEULAPopupDialogStatus(app, true);
        return app;
    }

    /**
     * Saves the project and selects it as the one the project screen shows.
     */
    public static void select(ProjectModel project) {
        MeasuringMasterApp.getProjectManager(null).saveProject(project);
        MeasuringMasterApp.saveSelectedProjID(project.getIdentifier());
    }

    /**
     * @return a new project with the name, saved and selected
     */
    public static ProjectModel createProject(String name) {
        ProjectModel project = MeasuringMasterApp.getProjectManager(null).createProjectWithName(name);
        select(project);
        return project;
    }

    /**
     * Runs what the app posted to the main thread.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks the item with the title in the navigation of the project screen, as the user does.
     */
    public static void pickInNavigation(Activity screen, int titleId) {
        ListView navigation = (ListView) screen.findViewById(R.id.navigation_list);
        for (int i = 0; i < navigation.getCount(); i++) {
            if (screen.getString(titleId).equals(navigation.getItemAtPosition(i))) {
                shadowOf(navigation).performItemClick(i);
            }
        }
        idle();
    }

    /**
     * Taps the menu item of the tablet overview's action bar and picks the entry in the menu it shows.
     */
    public static void pickInOverviewMenu(Activity overview, int itemId) {
        View menuItem = overview.getActionBar().getCustomView().findViewById(R.id.icon_nav_menu);
        if (!menuItem.isShown() || !menuItem.performClick()) {
            throw new AssertionError("the overview's action bar shows no menu item");
        }
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    /**
     * Drops the storage roots the file provider kept from an earlier test; each test has new folders.
     */
    public static void clearFileProviderCache() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * Places the external storage around the public Pictures folder, as on a device, so that the
     * file provider shares the files the app writes there (PDF and JPEG exports).
     */
    public static void shareablePictures() {
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        clearFileProviderCache();
    }
}
