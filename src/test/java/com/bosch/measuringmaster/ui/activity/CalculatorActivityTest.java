/*
 * Drives CalculatorActivity and the project screen's calculator list through their views under
 * Robolectric. The tests check totals, unit changes, input from a measuring device over Bluetooth,
 * renaming, PDF export and deletion against what the project manager stores. setUp selects a fresh
 * project with area calculators enabled and sets metres with two decimals, so values typed on the
 * keypad are in metres. The helpers build on one another: open the list, create a calculator from
 * its create tile, add a group, open a field's number popup and type into it. Posted work runs
 * through idle() and idleFor(), which move the main looper's clock.
 */
package com.bosch.measuringmaster.ui.activity;

import static com.bosch.measuringmaster.TestSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.model.ItemCalculator;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.project.impl.ProjectManagerImpl;
import com.bosch.measuringmaster.service.project.AreaCalculatorExportService;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.utils.FileUtils;
import com.bosch.mtprotocol.DeviceInfoMessage;
import com.bosch.mtprotocol.device.MeasuringDeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    private Application app;
    private IProjectManager projectManager;
    private ProjectModel project;

    @Before
    public void setUp() {
        TestSetup.clearFileProviderCache();
        app = TestSetup.acceptLicence();
        AppSettings settings = MeasuringMasterApp.getSettingsManager(null).getAppSettings();
        settings.setUnit(Unit.m);
        // Unit and decimal places are app settings, and the area texts checked below are formatted
        // with them.
        settings.setDecimalPlaces(2);
        projectManager = MeasuringMasterApp.getProjectManager(null);
        project = projectManager.createProjectWithName("House");
        // Turns on the area calculator section that openCalculatorList picks in the navigation.
        project.setCheckboxAreaCalulator(true);
        // Makes this the project the screens below open.
        TestSetup.select(project);
    }

    /** Opens the project's screen and picks its area calculators in the navigation. */
    private RetrieveCustomerData openCalculatorList() {
        RetrieveCustomerData screen = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        idle();
        TestSetup.pickInNavigation(screen, R.string.nav_area_calculator);
        return screen;
    }

    /** Creates a calculator with the create tile of the project's calculators. */
    private CalculatorActivity createCalculator() {
        RetrieveCustomerData screen = openCalculatorList();
        // The create tile only records an intent for CalculatorActivity, so the activity is built
        // from that intent below.
        assertTrue(screen.findViewById(R.id.imageCreateIcon).performClick());
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(CalculatorActivity.class.getName(), started.getComponent().getClassName());
        // Window focus is given before the test touches any view of the calculator.
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class, started).setup().windowFocusChanged(true).get();
        idle();
        return calculator;
    }

    /** Adds a group with the list's footer row. */
    private static void addGroup(CalculatorActivity activity) {
        // The footer row is found by its text, so the label must equal the string resource
        // exactly.
        assertTrue(findByText(activity.findViewById(R.id.calculator_group_list), activity.getString(R.string.calculator_add_group)).performClick());
        idle();
    }

    /** Taps a value field of the first row; its number popup opens. */
    private static View popupFor(CalculatorActivity activity, int fieldId) {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.calculator_group_list);
        assertTrue(list.findViewById(fieldId).performClick());
        // 200 ms of looper time lets the popup show before it is read.
        idleFor(200);
        // The application shadow's latest popup window is the one the tapped field opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Types the keys on the popup's keypad and confirms with the tick. */
    private static void type(View popup, String keys) {
        View keypad = popup.findViewById(R.id.cal_keyboard_numeric);
        for (char key : keys.toCharArray()) {
            // Each character must be the label of a key on the keypad. For any other character
            // findByText returns null, and the click then throws.
            assertTrue(findByText(keypad, String.valueOf(key)).performClick());
        }
        // The tick confirms the value. The next tests rely on the popup then moving on to the next
        // field by itself.
        assertTrue(popup.findViewById(R.id.tick_icon).performClick());
        idleFor(200);
    }

    /** Job 24: groups, rows typed in on the keypad, the total, and all of it kept on storage. */
    @Test
    public void typedRowsGiveTheTotalAndAreStored() {
        CalculatorActivity activity = createCalculator();
        addGroup(activity);
        // width, then the popup moves on to height and quantity by itself
        type(popupFor(activity, R.id.valueLabelWidth), "2");
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        type(popup, "3");
        // The third value is the quantity.
        type(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "2");

        // 2 m × 3 m × quantity 2 gives 12 m², shown as "12".
        assertEquals("12", ((TextView) activity.findViewById(R.id.totalArea)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.areaLayout).getVisibility());

        // A new ProjectManagerImpl loads the project again, so the check covers what was stored
        // and not the objects in memory.
        ProjectModel stored = new ProjectManagerImpl().getProjectById(project.getIdentifier(), 20f);
        CalculatorModel calculator = stored.getCalculator().get(0);
        ItemCalculator item = calculator.getItemCalculatorGroups().get(0).getItemCalculators().get(0);
        // Lengths are stored in millimetres: 2 typed with the unit set to metres becomes "2000".
        assertEquals("2000", item.getWidth());
        assertEquals("3000", item.getHeight());
        assertEquals(2.0, item.getQuantity(), 0);
    }

    /** A unit change computes the group's area anew, shown in the new unit. */
    @Test
    public void unitChangeComputesGroupAreaAnew() {
        CalculatorActivity activity = createCalculator();
        addGroup(activity);
        type(popupFor(activity, R.id.valueLabelWidth), "2");
        type(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "3");
        // Quantity 1 this time, so the group's area is just 2 × 3.
        type(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "1");

        // Only the setting changes here, and the open screen must react to it once idle() runs its
        // posted work.
        MeasuringMasterApp.getSettingsManager(null).getAppSettings().setUnit(Unit.cm);
        idle();
        TextView area = (TextView) activity.findViewById(R.id.calculator_group_area);
        // 2 m x 3 m: 6 m², that is 60,000 cm² (with or without a grouping separator)
        assertTrue(area.getText().toString().matches("60[.,\u00A0]?000 cm\u00B2"));
    }

    /** A length of the laser device fills the open field and moves on; other results only warn. */
    @Test
    public void deviceValueFillsTheOpenField() {
        CalculatorActivity activity = createCalculator();
        addGroup(activity);
        // With the width popup open, a device result is aimed at the width.
        popupFor(activity, R.id.valueLabelWidth);

        DistanceMeasurement angle = new DistanceMeasurement();
        angle.setResultType(3);
        angle.setResultValue(45f);
        // A result of type 3 is not taken, so the width stays empty.
        activity.didReceiveGLMMeasurement(angle, true);
        idleFor(200);
        // The item is read through the app's project manager, which the activity updates.
        CalculatorModel calculator = projectManager.getProjectById(project.getIdentifier()).getCalculator().get(0);
        ItemCalculator item = calculator.getItemCalculatorGroups().get(0).getItemCalculators().get(0);
        assertEquals("", item.getWidth());

        DistanceMeasurement length = new DistanceMeasurement();
        length.setResultType(1);
        length.setResultValue(2.5f);
        activity.didReceiveGLMMeasurement(length, true);
        idleFor(200);
        // The type 1 result of 2.5 is stored as "2500", the same millimetre scale as typed values.
        assertEquals("2500", item.getWidth());
        // the height popup is open now
        EditText height = (EditText) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.valueField);
        assertNotNull(height);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /**
     * Job 28 from the action bar: the Bluetooth item searches, the laser picked in the list connects
     * and measures into the open field; after a restart the app connects to it again by itself.
     */
    @Test
    public void laserPickedFromBluetoothItemMeasuresAndReconnects() throws Exception {
        CalculatorActivity activity = createCalculator();
        ImageView bluetooth = (ImageView) activity.getActionBar().getCustomView().findViewById(R.id.icon_nav_bluetooth);
        // The click starts the permission request, then the request to turn Bluetooth on, then
        // discovery.
        assertTrue(bluetooth.performClick());
        // the user grants the permissions and switches Bluetooth on when asked; the search goes on
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The result array holds two grants, one for each permission the test expects to be asked.
        // The activity then asks to turn Bluetooth on.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult switchOn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, switchOn.intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With the adapter enabled and RESULT_OK returned, the activity must start discovery.
        shadowOf(activity).receiveResult(switchOn.intent, Activity.RESULT_OK, null);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice laser = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // A found-device broadcast with a name. The device list dialog shows this device as its
        // first item.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, laser)
                .putExtra(BluetoothDevice.EXTRA_NAME, "Laser"));
        idle();
        // Picking the item starts the connection, and attach waits for it to finish.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        MeasuringDeviceStandIn standIn = attach(laser);
        // Once connected, the action-bar icon shows the ic_nav_bluetooth drawable.
        assertEquals(R.drawable.ic_nav_bluetooth, shadowOf(bluetooth.getDrawable()).getCreatedFromResId());

        addGroup(activity);
        popupFor(activity, R.id.valueLabelWidth);
        standIn.sendResult(1, 2.5f);
        // The result travels over the socket off the main thread. The loop polls up to 300 times
        // at 10 ms, idling between tries, until the width is stored.
        for (int i = 0; i < 300 && !"2500".equals(itemOf().getWidth()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("2500", itemOf().getWidth());

        // the app ends (the connection paired the device); the next start connects by itself
        MeasuringMasterApp.getBTDeviceManager(null).disconnect();
        shadowOf(laser).setBondState(BluetoothDevice.BOND_BONDED);
        ShadowBluetoothDevice.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // attach waits again, this time for the new start to connect on its own.
        attach(laser);
        bluetooth = (ImageView) main.getActionBar().getCustomView().findViewById(R.id.icon_nav_bluetooth);
        assertEquals(R.drawable.ic_nav_bluetooth, shadowOf(bluetooth.getDrawable()).getCreatedFromResId());
    }

    /** Waits for the app to connect to the device, then puts the stand-in on the far end of the socket. */
    private static MeasuringDeviceStandIn attach(BluetoothDevice device) throws Exception {
        // Polls up to 300 times at 10 ms, running main-looper work in between, until the device
        // manager reports a connection.
        for (int i = 0; i < 300 && !MeasuringMasterApp.getBTDeviceManager(null).isConnected(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(MeasuringMasterApp.getBTDeviceManager(null).isConnected());
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        MeasuringDeviceStandIn standIn = new MeasuringDeviceStandIn(DeviceInfoMessage.PROTOCOL_EDC,
                shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        standIn.identify();
        return standIn;
    }

    private ItemCalculator itemOf() {
        // Reads through the app's project manager on every call, so a polling loop sees each
        // update.
        return projectManager.getProjectById(project.getIdentifier()).getCalculator().get(0)
                .getItemCalculatorGroups().get(0).getItemCalculators().get(0);
    }

    /** Rename through the menu, then export the calculator as PDF from the menu. */
    @Test
    public void renamedCalculatorIsExportedAsPdf() throws Exception {
        CalculatorActivity activity = createCalculator();
        addGroup(activity);
        // One row with a width gives the export something to contain.
        type(popupFor(activity, R.id.valueLabelWidth), "4");

        shadowOf(activity).clickMenuItem(R.id.action_rename_plan);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The rename dialog's view is its name field.
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("Floor tiles");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Floor tiles", new ProjectManagerImpl().getProjectById(project.getIdentifier(), 20f)
                .getCalculator().get(0).getName());

        shadowOf(activity).clickMenuItem(R.id.action_export);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AreaCalculatorExportService.class.getName(), service.getComponent().getClassName());
        // The service runs synchronously here, and the mail intent is recorded once idle() has
        // run.
        Robolectric.buildIntentService(AreaCalculatorExportService.class, service).handleIntent();
        idle();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertNotNull(mail);
        // The export folder is the external files directory when external storage is accessible
        // and the internal files directory otherwise, each with an export subfolder.
        File folder = FileUtils.isExternalStorageAccessible() ? activity.getExternalFilesDir(null) : activity.getFilesDir();
        // "House" and "Floor tiles" give "House_Floor_tiles.pdf", with the space turned into an
        // underscore.
        File pdf = new File(folder, "export/House_Floor_tiles.pdf");
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(pdf)) {
            // The read must return all 4 bytes for the header comparison to mean anything.
            assertEquals(4, in.read(head));
        }
        assertEquals("%PDF", new String(head, "US-ASCII"));
    }

    /**
     * Tablets: a new calculator opens its details panel in edit mode, under the project's name; the
     * name saved there is kept.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletDetailsPanelRenamesNewCalculator() {
        CalculatorActivity activity = createCalculator();
        // A second of looper time lets the panel's delayed work finish before its visibility is
        // checked.
        idleFor(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calculator_details_slide_in).getVisibility());
        assertEquals("House", ((TextView) activity.findViewById(R.id.plan_project_name)).getText().toString());
        EditText name = (EditText) activity.findViewById(R.id.plan_name_edit_text);
        // An enabled name field means the panel opened in edit mode.
        assertTrue(name.isEnabled());
        name.setText("Walls");
        assertTrue(activity.findViewById(R.id.btn_save).performClick());
        idleFor(1000);
        assertEquals("Walls", new ProjectManagerImpl().getProjectById(project.getIdentifier(), 20f)
                .getCalculator().get(0).getName());
    }

    /** Deleting the only row of a group leaves an empty row; deleting the group removes it. */
    @Test
    public void lastRowIsReplacedAndGroupIsDeleted() {
        CalculatorActivity activity = createCalculator();
        addGroup(activity);
        type(popupFor(activity, R.id.valueLabelWidth), "5");
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.calculator_group_list);
        assertTrue(list.findViewById(R.id.calculator_item_delete).performClick());
        idle();
        CalculatorModel calculator = projectManager.getProjectById(project.getIdentifier()).getCalculator().get(0);
        // Deleting the only row leaves one row in the group, and its width is empty.
        assertEquals(1, calculator.getItemCalculatorGroups().get(0).getItemCalculators().size());
        assertEquals("", calculator.getItemCalculatorGroups().get(0).getItemCalculators().get(0).getWidth());

        assertTrue(list.findViewById(R.id.calculator_group_delete).performClick());
        idle();
        // A fresh load shows the deleted group is gone from storage as well.
        assertEquals(0, new ProjectManagerImpl().getProjectById(project.getIdentifier(), 20f)
                .getCalculator().get(0).getItemCalculatorGroups().size());
    }

    /** The list's delete icon asks first, then removes the calculator from storage. */
    @Test
    public void calculatorIsDeletedFromTheList() {
        CalculatorModel calculator = CalculatorModel.newInstance("Roof");
        projectManager.saveCalculator(project, calculator);
        RetrieveCustomerData screen = openCalculatorList();
        GridView grid = (GridView) screen.findViewById(R.id.grid_view_calculator);
        // Builds the tile at adapter position 1, where the test expects the calculator saved
        // above.
        View tile = grid.getAdapter().getView(1, null, grid);
        assertTrue(tile.findViewById(R.id.icon_delete_calculator).performClick());
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new ProjectManagerImpl().getProjectById(project.getIdentifier(), 20f).getCalculator().isEmpty());
        // With no calculator left, the empty-list hint is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayoutNoCalculator).getVisibility());
    }

    /**
     * Depth-first search over the view tree, the root included, for the first TextView whose text
     * equals text exactly. It returns null when nothing matches.
     */
    private static View findByText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Advances the main looper's clock by millis and runs everything due by then, delayed posts
     * included.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
