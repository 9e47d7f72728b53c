/*
 * Builds and sends remote-control messages to the connected laser device and maps its numeric
 * reference-level and measurement-mode codes to icons and formatted result strings. sendCommand
 * looks up the device controller through the app's Bluetooth manager and picks EDC messages or a
 * sync message depending on whether the device passes the EDC check. The formatting methods read
 * unit, rounding and decimal settings from AppSettings. openRemoteMeasurementDialog replaces any
 * dialog fragment tagged "dialog" with a new RemoteMeasurementFragment.
 */
package com.bosch.measuringmaster.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.bluetooth.IBTDeviceManager;
import com.bosch.measuringmaster.bluetooth.impl.BluetoothUtils;
import com.bosch.measuringmaster.bluetooth.impl.GLMDeviceController;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.measurementunit.AngleUnit;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.ui.fragment.RemoteMeasurementFragment;
import com.bosch.mtprotocol.glm100C.message.edc.EDCDoRemoteTriggerButtonMessage;
import com.bosch.mtprotocol.glm100C.message.edc.EDCInputMessage;
import com.bosch.mtprotocol.glm100C.message.edc.EDCOutputMessage;
import com.bosch.mtprotocol.glm100C.message.sync.SyncOutputMessage;

/**
 * Util class for sending remote control commands to the laser device
 */
public class RemoteControlCommandsUtils {

    public static void sendCommand(Activity activity, int remoteControl, boolean syncEnabled, boolean isRemoteEnabled, int referenceSyncMode,
                                   int referenceRemoteSyncState, int anglereferenceSyncState) {
        // Any missing link in the manager, controller and device chain makes the method return
        // without sending anything and without reporting why.
        IBTDeviceManager manager = MeasuringMasterApp.getBTDeviceManager(activity);
        if (null != manager) {
            GLMDeviceController controller = manager.getGLMDeviceController();
            if (controller != null && controller.getBTDevice() != null) {
                // EDC-capable devices get EDC messages built from the flags; all other devices get
                // one SyncOutputMessage built from the reference values.
                if (BluetoothUtils.validateEDCDevice(controller.getBTDevice())) {
                    // send  EDC command
                    if (remoteControl == 0) { // Trigger button command
                        // A remoteControl of 0 always sends trigger button 0 and ignores
                        // syncEnabled, isRemoteEnabled and every reference value.
                        EDCDoRemoteTriggerButtonMessage edcDoRemoteTriggerButtonMessage = new EDCDoRemoteTriggerButtonMessage();
                        edcDoRemoteTriggerButtonMessage.setButtonNumber(0);
                        controller.sendCommand(edcDoRemoteTriggerButtonMessage);
                    } else {
                        EDCOutputMessage edcOutputMessage = new EDCOutputMessage();
                        // syncEnabled is checked first, so when both flags are true the sync
                        // branch wins and referenceRemoteSyncState is not used.
                        if (syncEnabled) {
                            edcOutputMessage.setDevMode(60); // Sync mode
                            // The sync reference is passed through
                            // EDCInputMessage.turnSyncModeToEDCMode, because the EDC message uses
                            // its own mode numbering rather than the raw sync mode.
                            edcOutputMessage.setRemoteCtrlData(EDCInputMessage.turnSyncModeToEDCMode(referenceSyncMode));
                        } else if (isRemoteEnabled) {
                            edcOutputMessage.setDevMode(62); // Remote control
                            edcOutputMessage.setRemoteCtrlData(referenceRemoteSyncState);
                        } else {
                            edcOutputMessage.setDevMode(0); // switch off
                            edcOutputMessage.setRemoteCtrlData(0x0);
                        }
                        edcOutputMessage.setKeypadBypass(0);
                        edcOutputMessage.setSyncControl(1);
                        controller.sendCommand(edcOutputMessage);
                    }
                } else {
                    // Send Sync command
                    SyncOutputMessage syncMessage = new SyncOutputMessage();
                    syncMessage.setMode(referenceSyncMode);
                    // Mode 4 is the mode that setMeasurementMode draws with the angle icon; it
                    // fills only the angle reference, and every other mode fills only the distance
                    // reference.
                    if (referenceSyncMode == 4) {
                        syncMessage.setAngleReference(anglereferenceSyncState);
                    } else {
                        syncMessage.setDistReference(referenceRemoteSyncState);
                    }
                    syncMessage.setSyncControl(1);
                    // The caller's remoteControl value goes out unchanged as the switch mode, so 0
                    // reaches the device here, unlike on the EDC path.
                    syncMessage.setSwitchMode(remoteControl);
                    controller.sendCommand(syncMessage);
                }
            }
        }
    }

    /**
     * Values 0 to 3 pick the above, middle, below and distance icons; any other value keeps the
     * middle icon set just above.
     */
    public static void setReferenceLevel(int referencePlaneLevel, ImageView imageView) {
        int imageId = R.drawable.ic_measuremode_middle;
        switch (referencePlaneLevel) {
            case 0:
                imageId = R.drawable.ic_measuremode_above;
                break;
            case 1:
                imageId = R.drawable.ic_measuremode_middle;
                break;
            case 2:
                imageId = R.drawable.ic_measuremode_below;
                break;
            case 3:
                imageId = R.drawable.ic_measuremode_distance;
                break;
        }

        imageView.setImageResource(imageId);
        // setPadding takes pixels, so the 15-pixel left and top offset appears smaller on
        // high-density screens.
        imageView.setPadding(15, 15, 0, 0);
    }

    public static void setMeasurementMode(int measurementMode, ImageView imageViewMeasure, Button buttonMeasurement) {

        // Any mode code without a case, such as 5, falls back to this first distance icon.
        int iconId = R.drawable.ic_distance1;
        switch (measurementMode) {
            case 1:
                iconId = R.drawable.ic_distance1;
                break;
            case 8:
                iconId = R.drawable.ic_distance2;
                break;
            case 7:
                iconId = R.drawable.ic_distance3;
                break;
            case 9:
                iconId = R.drawable.ic_distance4;
                break;
            case 2:
                iconId = R.drawable.ic_area;
                break;
            case 4:
                iconId = R.drawable.ic_angle;
                // Only modes 4 and 22 change the button text; for every other mode the button
                // keeps whatever text it already had.
                buttonMeasurement.setText(R.string.measure);
                break;
            case 22:
                iconId = R.drawable.ic_angle;
                buttonMeasurement.setText(R.string.measure);
                break;
            case 3:
                iconId = R.drawable.ic_volume;
                break;
            case 6:
                iconId = R.drawable.ic_minmax;
                break;
            case 10:
                iconId = R.drawable.ic_wallarea;
                break;
            case 14:
                iconId = R.drawable.ic_trapezoid;
                break;
        }

        imageViewMeasure.setImageResource(iconId);
        imageViewMeasure.setPadding(15, 15, 0, 0);
    }

    public static String getFormattedValue(int measurementMode, float value, boolean isRound, AppSettings appSettings, Context context) {

        // The value is scaled by 1000 before formatting; for example 2.5 reaches the formatter as
        // 2500. This string is the result for every mode without a case and for unrounded
        // non-Taiwanese area and volume.
        String distanceString = appSettings.getFormattedUnitValue(value * 1000, true, true);
        String newValue;
        switch (measurementMode) {
            case 3:
                // The Taiwanese-foot unit is detected by comparing its short name with the
                // localized resource string, not by comparing the enum value.
                if (appSettings.getUnit().getShortName(null).equals(context.getString(R.string.unit_taiwanese_foot))) {
                    if (isRound) {
                        // The Taiwanese volume path passes the unscaled value and then appends the
                        // metre label with a cubed sign itself.
                        newValue = appSettings.getFormattedUnitThaiwaneseAreaAndVolume(value, false, true, null);
                        newValue = newValue + context.getString(R.string.unit_m) + "\u00B3";
                    } else {
                        newValue = appSettings.getFormattedUnitValue(value * 1000, true, true);
                    }
                } else {
                    if (isRound) {
                        // Volume is scaled by 1000 × 1000 here, while area below is scaled by 1000
                        // only. For example, 0.5 reaches the volume formatter as 500000.
                        newValue = appSettings.getFormattedUnitAreaVolume(value * 1000 * 1000, true, true, measurementMode, appSettings.getUnit(), appSettings.getDecimalPlaces());
                        // The superscript is appended for every unit except 坪, so with 坪 the
                        // result carries no superscript.
                        newValue += appSettings.getUnit() != Unit.坪 ? "\u00B3" : "";
                    } else {
                        newValue = "" + distanceString;
                    }
                }
                break;
            case 2:
            case 10:
                if (appSettings.getUnit().getShortName(null).equals(context.getString(R.string.unit_taiwanese_foot))) {
                    if (isRound) {
                        newValue = appSettings.getFormattedUnitAreaVolume(value * 1000, true, true, measurementMode, appSettings.getUnit(), appSettings.getDecimalPlaces());
                        // In rounded Taiwanese area, the Taiwanese-foot label produced by the
                        // formatter is swapped for the square-unit character.
                        newValue = newValue.replace(context.getString(R.string.unit_taiwanese_foot), "\u576a"); // taiwanese unit for square
                    } else {
                        newValue = distanceString.replace(context.getString(R.string.unit_taiwanese_foot), context.getString(R.string.unit_taiwanese_foot));
                    }
                } else {
                    if (isRound) {
                        newValue = appSettings.getFormattedUnitAreaVolume(value * 1000, true, true, measurementMode, appSettings.getUnit(), appSettings.getDecimalPlaces());
                        newValue += appSettings.getUnit() != Unit.坪 ? "\u00B2" : "";
                    } else {
                        newValue = "" + distanceString;
                    }
                }
                break;
            case 4:
                // Angles are always formatted in degrees, whatever angle unit the settings hold.
                newValue = AppSettings.formatAngle(AngleUnit.Degree, value);
                break;
            default:
                newValue = distanceString;
                break;
        }
        return newValue;
    }

    public static String getFormattedValue_Thaiwanese(float value, AppSettings appSettings, Context context) {
        // The value is formatted without the ×1000 scaling used in getFormattedValue, and the
        // metre label with a cubed sign is always appended.
        String formattedValue = appSettings.getFormattedUnitThaiwanese(value, false, true, null);
        return formattedValue + context.getResources().getString(R.string.unit_m) + "\u00B3";
    }

    /*Open the remote measurement dialog based on devices*/
    public static void openRemoteMeasurementDialog(Activity activity, int remoteType) {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The previous dialog is removed in the same transaction that shows the new one, so the
        // "dialog" tag never has two fragments at once.
        Fragment prev = activity.getFragmentManager().findFragmentByTag("dialog");
        if (null != prev) {
            ft.remove(prev);
        }
        // Adding the transaction to the back stack lets Back undo it, which restores whatever
        // removal it made.
        ft.addToBackStack(null);
        DialogFragment dialogFragment = RemoteMeasurementFragment.newInstance(false, remoteType);
        dialogFragment.show(ft, "dialog");
        // Non-cancelable mode is set after show, so on tablets touches outside the dialog and Back
        // do not dismiss it.
        if (DeviceUtils.isTablet(activity)) {
            dialogFragment.setCancelable(false);
        }
    }
}
