/*
 * Runs the area calculator screen for one calculator of the selected project. The screen has an
 * expandable list of item groups, each row holding a width, a height and a quantity. Values are
 * entered on a custom numeric keypad in a PopupWindow, which also offers stored or Bluetooth
 * measurements, and the calculator can be exported to PDF. The list adapter reports edits through
 * the OnSaveCalculatorChanges callbacks. onEditChildRowItem records the shared fields view,
 * groupPos, childPos and itemType, then opens the keypad. Later keypad steps write into
 * calculatorModel at those indices, and saveCalculator persists the model and recomputes the total
 * area. Closing the keypad moves the edit from width to height to quantity. PDF export runs in a
 * service, and its result returns through a broadcast receiver that is registered in onResume and
 * removed in onPause.
 */
package com.bosch.measuringmaster.ui.activity;

import android.app.Activity;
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.bluetooth.IBTDeviceManager;
import com.bosch.measuringmaster.bluetooth.impl.GLMDeviceController;
import com.bosch.measuringmaster.bluetooth.impl.MTBluetoothDevice;
import com.bosch.measuringmaster.enums.AreaCalculatorItemType;
import com.bosch.measuringmaster.enums.MeasureMode;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.measurement.IMeasurementManager;
import com.bosch.measuringmaster.measurement.impl.MeasurementManagerImpl;
import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.model.Converter;
import com.bosch.measuringmaster.model.ItemCalculator;
import com.bosch.measuringmaster.model.ItemCalculatorGroup;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.service.project.AreaCalculatorExportService;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.adapter.ExpandableListAdapter;
import com.bosch.measuringmaster.ui.adapter.MeasurementAdapter;
import com.bosch.measuringmaster.ui.fragment.CalculatorDetailsFragment;
import com.bosch.measuringmaster.ui.fragment.EditTextDialogFragment;
import com.bosch.measuringmaster.ui.fragment.ExportDialogFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.CalculatorDialogFragment;
import com.bosch.measuringmaster.ui.pdf.IPdfExporter;
import com.bosch.measuringmaster.ui.pdf.IPdfRenderer;
import com.bosch.measuringmaster.ui.widgets.CustomizedNumericKeyboard;
import com.bosch.measuringmaster.ui.widgets.SwipeFrameLayout;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.FileUtils;
import com.bosch.measuringmaster.utils.MathUtils;
import com.bosch.measuringmaster.utils.OnMeasurementsChangedListener;
import com.bosch.measuringmaster.utils.RemoteControlCommandsUtils;
import com.bosch.measuringmaster.utils.Screen;
import com.tealium.library.Tealium;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Activity for the area calculator of a project.
 */

public class CalculatorActivity extends AbstractBaseActivity implements View.OnClickListener, AppSettings.OnSettingsChangedListener,
                                                                        ExpandableListAdapter.OnSaveCalculatorChanges,
                                                                        CustomizedNumericKeyboard.OnValueChangeListener, SwipeFrameLayout.OnDrawerListener,
                                                                        AdapterView.OnItemClickListener, IBTDeviceManager.OnBTDeviceListener,
                                                                        OnMeasurementsChangedListener, IPdfExporter, ExportDialogFragment.onPDFDismissListner,
                                                                        CustomizedNumericKeyboard.OnKeyListener,
                                                                        DialogInterface.OnDismissListener {

    /**
     * Log tag for this screen, taken from the class's canonical name.
     */
    private static final String           TAG                               = CalculatorActivity.class
                                                                                    .getCanonicalName();
    /**
     * Duration in milliseconds of the tablet details slide animation and of the nav arrow rotation
     * started in onShowOverview.
     */
    private static final int              MENU_ANIMATION_DURATION           = 450;
    /**
     * Set to true only when the fraction step of the tick button commits a feet/inch/fraction
     * value, and set to false when the tick moves from the feet or inch label to the next label.
     * The tick handler writes width, height or quantity back to the model only while this is true.
     */
    private boolean                       calculatorModified                = false;
    /**
     * Keypad field that receives key input. It is valueField for plain units and quantities, or
     * valueLabel1, valueLabel2 or valueLabel3 for the split feet, inch and fraction entry.
     * openKeyboardView resets it and setActiveField changes it.
     */
    private EditText                      activeField;

    /**
     * Set by onSaveInstanceState and restored from the saved bundle. While it is true, onDestroy
     * does not save, and onWindowFocusChanged does not reopen the tablet details editor after
     * recreation.
     */
    private boolean                       isOrientationChanged              = false;
    private EditText                      valueField;
    private EditText                      valueLabel1;
    private EditText                      valueLabel2;
    private EditText                      valueLabel3;
    /**
     * Edit text in the list row whose value the keypad is editing. onEditChildRowItem and
     * openKeyboardView set it. saveKeyboardStateFromBluetooth and a dismissal during onDestroy
     * clear it. Most keypad callbacks read it.
     */
    private EditText                      view;
    /**
     * Intent extra keys. Of these, unwrapProperties reads only KEY_CALCULATOR_ID and
     * KEY_CALCULATOR_CREATED. The whole extras bundle is also handed to the tablet details
     * fragment.
     */
    public static final String            KEY_PROJECT_ID                    = "com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID";
    public static final String            KEY_NOTE_ID                       = "com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID";
    public static final String            KEY_CALCULATOR_ID                 = "com.bosch.measuringmaster.ui.activity.KEY_CALCULATOR_ID";
    public static final String            KEY_CALCULATOR_CREATED            = "com.bosch.measuringmaster.ui.activity.KEY_CALCULATOR_CREATED";
    /**
     * Which value of the row the keypad edits: itemWidth, itemHeight or itemQty. The dismiss
     * handler advances it from width to height and from height to quantity before reopening the
     * keypad.
     */
    private AreaCalculatorItemType        itemType;

    private NumberPicker                  numeratorPicker;
    private NumberPicker                  denominatorPicker;
    private RelativeLayout                rl_numeric;
    /**
     * Decimal value of the fraction label. For example, 3 over 8 gives 0.375.
     */
    private double                        valueThree;
    /**
     * Labels currently shown by the numerator picker. updatePickerValues rebuilds them whenever
     * the denominator changes.
     */
    private String[]                      numeratorValues;
    private String                        calculatorID;
    /**
     * True when the intent marks the calculator as newly created. onWindowFocusChanged consumes it
     * once on both phones and tablets.
     */
    private boolean                       calculatorCreatedFlag;
    private CalculatorDetailsFragment     calculatorDetailsFragment;
    private IMeasurementManager           measurementMgr;
    private ProjectModel                  project;
    private CalculatorModel               calculatorModel;
    private ExpandableListView            calculatorListView;
    private RelativeLayout                list_calculater;
    /**
     * Groups of the current calculator as rebuilt by refreshCalculatorList. The field is replaced
     * by a new list on each refresh.
     */
    private List<ItemCalculatorGroup>     itemCalculatorGroups              = new ArrayList<ItemCalculatorGroup>();
    private TextView                      totalAreaLabel;
    private TextView                      totalArea;
    private View                          detailsSlideIn;
    /**
     * Sum of all item areas. computeArea recomputes it from zero, and onCreate builds its first
     * value.
     */
    private double                        totalCalculatorArea               = 0;
    private ExpandableListAdapter         expandableListAdapter;
    /**
     * Group index and child index of the row being edited. Keypad writes, measurement entry and
     * the clear button all address calculatorModel's group groupPos, item childPos.
     */
    private int                           groupPos;
    private int                           childPos;
    /**
     * Unit active while the keypad is open. openKeyboardView and setMeasureValue copy it from
     * appSettings.
     */
    private Converter                     converter;

    /**
     * True when the keypad edits a quantity. Quantities always use the single input box and never
     * the feet/inch/fraction labels.
     */
    private boolean                       isQuantiyField                    = false;
    /**
     * Set in onDestroy when the keypad is still showing. It stops the dismiss handler from
     * reopening the keypad on the next field of the row.
     */
    private boolean                       isKeyBoardOrientationChanged      = false;
    private View                          boxView;
    private View                          boxViewFtInc;
    /**
     * Set by onEditChildRowItem and cleared by a zero-delay post at the end of openKeyboardView.
     * While it is true, a tablet chain reopen (popUpFlag) does not show the popup.
     */
    private boolean                       hasEdittextFocusChanged;
    private LinearLayout                  inputContainer;
    private CustomizedNumericKeyboard     numericKeyboard;
    /**
     * Set through onKeyboardToggle. The delayed display runnable in openKeyboardView skips showing
     * the popup while this is true.
     */
    private boolean                       isSoftKeyboardOpen                = false;
    /**
     * True when the edited field's top lay below half the display height, so the tablet popup was
     * placed above the field. Chain reopens of the next field in the same row reuse this choice.
     */
    private boolean                       displayKeyboardAtBottom;
    private ImageView                     icon_close;
    private LinearLayout                  popover_rect_title;
    /**
     * Checked by the delayed popup runnable so that nothing is shown after onDestroy.
     */
    private boolean                       isActivityDestroyed               = false;
    private PopupWindow                   popupWindowKeyboard;
    /**
     * Screen distance of the edited field from the top. It is compared with half of displayHeight
     * to place the tablet popup, and with height to decide whether the phone list must shift.
     */
    private float                         viewDistanceFromTop;
    private int                           displayHeight;
    /**
     * Display height in pixels read when the keypad opened. The delayed shift check uses it.
     */
    private int                           height;
    /**
     * Language key saved before an export forces English resources. handleShareFileCreated
     * restores and clears it once the PDF result arrives.
     */
    private String                        savedLanguageKey                  = null;
    private ProjectModel                  currentProject;
    /**
     * Set when the export result carries a plan id. onActivityResult then uses the calculator name
     * rather than the project name for the mail fallback, and resets the flag.
     */
    private boolean                       mIsIndividualPlan                 = false;
    private RelativeLayout                areaSumLayout;
    private ProgressDialog                progress;

    private TextView                      swipeText;
    /** The export settings. */
    private ExportSettings                exportSettings;
    private ListView                      measurementList;
    /** The measurement empty. */
    private View                          measurementEmpty;
    /** The measurements adapter. */
    private MeasurementAdapter            measurementAdapter;
    private ImageView                     clearButton1;
    private ImageView                     clearButton2;
    private ImageView                     clearButton3;
    /**
     * Fraction of an inch as a decimal, taken from the pickers or the fraction label.
     */
    private double                        pickerValue;
    private RelativeLayout                boxViewFtInc1;
    private RelativeLayout                boxViewFtInc2;
    private RelativeLayout                boxViewFtInc3;
    /** The layout for measured values **/
    private FrameLayout                   measured_values_layout;
    /**
     * The Remote ToolTip Layout
     */
    private LinearLayout                  remoteText;
    /**
     * When false, the next keypad dismissal does not move on to the next field. The dismiss
     * handler sets it back to true afterwards, so the suppression covers a single dismissal.
     */
    private boolean                       shouldPopupDismiss                = true;
    /**
     * Marks that the value just stored came from a measurement, so evaluateTealiumEvent sends no
     * manual-input event for width or height. It is reset after each evaluation.
     */
    private boolean                       deviceMeasurementFlag             = false;
    /**
     * Width in ems of the phone title view: 7 in portrait and 15 in landscape.
     */
    private static final int              TITLE_LENGTH_PORTRAIT             = 7;
    private static final int              TITLE_LENGTH_LANDSCAPE            = 15;

    private String getNumeratorValue() {
        return numeratorValue;
    }

    private void setNumeratorValue(String numeratorValue) {
        this.numeratorValue = numeratorValue;
    }

    private String getDenominatorValue() {
        return denominatorValue;
    }

    private void setDenominatorValue(String denominatorValue) {
        this.denominatorValue = denominatorValue;
    }

    /**
     * Last numerator and denominator chosen on the pickers, as text. setFractionValue receives
     * them when a picker changes.
     */
    private String            numeratorValue   = "";
    private String            denominatorValue = "";

    /**
     * Receives the PROJECT_PDF_CREATED broadcast sent when the export service finishes.
     * Registration in onResume and removal in onPause are both guarded by the same storage
     * permission check.
     */
    private final BroadcastReceiver mReceiverPDF = new BroadcastReceiver() {

                                                     @Override
                                                     public void onReceive(Context context, Intent intent) {
                                                         // Reset Orientation
                                                         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                                                         String action = intent.getAction();
                                                         // The filter registered in onResume carries only
                                                         // PROJECT_PDF_CREATED. Any other action reaching
                                                         // this receiver is reported as a failed export with
                                                         // a toast.
                                                         if ("PROJECT_PDF_CREATED".equals(action)) {
                                                             if (progress != null && progress.isShowing()) {
                                                                 progress.dismiss();
                                                             }
                                                             // The file is opened or mailed first. Previous
                                                             // export settings are then restored, with separate
                                                             // logic for phones and tablets.
                                                             handleShareFileCreated(intent);
                                                             if (!DeviceUtils
                                                                     .isTablet(getApplicationContext())) {
                                                                 setPreviousExportSettings();
                                                             } else {
                                                                 setPreviousExportSettingsForTablet();
                                                             }
                                                         } else {
                                                             if (progress != null && progress.isShowing()) {
                                                                 progress.dismiss();
                                                             }
                                                             Toast.makeText(CalculatorActivity.this,
                                                                     R.string.pdf_create_error, Toast.LENGTH_SHORT)
                                                                     .show();
                                                         }
                                                     }
                                                 };

    @Override
    public void onBackPressed() {
        // On phones the activity is forced back to portrait before the screen is left.
        if (!DeviceUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // On tablets, a visible details panel is slid closed instead of leaving the screen.
        if (DeviceUtils.isTablet(this) && detailsSlideIn.getVisibility() == View.VISIBLE) {
            toggleOverview();
        } else {

            if (calculatorModel.getItemCalculatorGroups() != null) {

                // Every group is marked open before saving, so the stored calculator has all
                // groups expanded. onUserLeaveHint does the same.
                for (int i = 0; i < calculatorModel.getItemCalculatorGroups().size(); i++) {
                    calculatorModel.getItemCalculatorGroups().get(i).setGroupOpen(true);
                }
            }
            expandableListAdapter.onOrientationChanged();
            closeSoftKeyboard();

            // saveCalculator persists the model, updates the export button and recomputes the
            // total. saveTextTitle then resets the phone export title.
            saveCalculator();
            saveTextTitle();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the four clear buttons zeroes the value being edited. The three split labels
        // switch the keypad to the tapped part. btn_save sets the nav title from the model and
        // animates the tablet details panel closed.
        switch (v.getId()) {
            case R.id.clearButton:
            case R.id.clearButton1:
            case R.id.clearButton2:
            case R.id.clearButton3:
                setValueOnClear();
                break;
            case R.id.valueLabel1:
                setActiveField(valueLabel1);

                break;

            case R.id.valueLabel2:
                setActiveField(valueLabel2);

                break;

            case R.id.valueLabel3:
                setActiveField(valueLabel3);

                break;
            case R.id.btn_save:
                setNavTitle(calculatorModel.getName());
                onShowOverview(false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Writes zero into the model field chosen by itemType, then resets the keypad inputs. Width
     * and height store converTotValue(0), which is 0 formatted as text in the current unit, and
     * quantity stores the number 0. With itemType null, the model is left untouched.
     */
    private void setValueOnClear() {
        if (itemType == AreaCalculatorItemType.itemWidth) {
            calculatorModel.getItemCalculatorGroups().get(groupPos).getItemCalculators().get(childPos).setWidth(converTotValue(0));
        } else if (itemType == AreaCalculatorItemType.itemHeight) {
            calculatorModel.getItemCalculatorGroups().get(groupPos).getItemCalculators().get(childPos).setHeight(converTotValue(0));
        } else if (itemType == AreaCalculatorItemType.itemQty) {
            calculatorModel.getItemCalculatorGroups().get(groupPos).getItemCalculators().get(childPos).setQuantity(0);
        }
        // For fractional units, clearing the feet or inch label also puts "0" in the row field.
        // Clearing the fraction goes through setFractionValue("0", "0"), which rewrites the label
        // and reruns onEnteringKeyValue.
        if (!isQuantiyField && (converter.equals(Unit.ftfractin) || converter.equals(Unit.fractin))) {
            if (activeField == valueLabel1) {
                valueLabel1.setText("0");
                view.setText("0");
            } else if (activeField == valueLabel2) {
                valueLabel2.setText("0");
                view.setText("0");
            } else {
                setFractionValue("0", "0");
            }
        } else {
            activeField.setText("0");
            view.setText("0");
        }
        numericKeyboard.clear();
    }

    /**
     * Replaces the keypad with the numerator and denominator pickers and preselects them from the
     * fraction label, which is split at '/'. For example, "3/8" selects denominator index 2 ("8")
     * and numerator "3". An empty label uses 0 and 1. Because "1" is not in the denominator list,
     * indexOf gives -1, and updatePickerValues then offers only 0 and 1 as numerators.
     */
    private void setFractionalPicker() {
        numericKeyboard.setVisibility(View.INVISIBLE);
        String fractionPeriod = "/";
        // Denominators are the powers of two from 2 to 32. The picker's value is an index into
        // this array, not the denominator itself.
        final String[] denominators = { "2", "4", "8", "16", "32" };
        String value;
        String[] splitedValue = { "0", "1" };
        if (!valueLabel3.getText().toString().isEmpty()) {
            value = valueLabel3.getText().toString().trim();
            splitedValue = value.split(fractionPeriod);
        }
        denominatorPicker.setDisplayedValues(denominators);
        denominatorPicker.setMinValue(0);
        denominatorPicker.setMaxValue(denominators.length - 1);
        denominatorPicker.setWrapSelectorWheel(false);
        int value3 = Arrays.asList(denominators).indexOf(splitedValue[1]);
        denominatorPicker.setValue(value3);
        updatePickerValues(value3);
        // A denominator change rebuilds the numerator range first, so the numerator index is read
        // against the new range. The resulting fraction is then written back through
        // setFractionValue.
        NumberPicker.OnValueChangeListener denominatorListener = new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updatePickerValues(newVal);
                setNumeratorValue(numeratorValues[numeratorPicker.getValue()]);
                setDenominatorValue(denominators[denominatorPicker.getValue()]);
                setFractionValue(getNumeratorValue(), getDenominatorValue());
            }
        };
        denominatorPicker.setOnValueChangedListener(denominatorListener);
        enableNumberPickerManualEditing(denominatorPicker);
        NumberPicker.OnValueChangeListener numeratorListener = new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setNumeratorValue(numeratorValues[numeratorPicker.getValue()]);
                setDenominatorValue(denominators[denominatorPicker.getValue()]);
                setFractionValue(getNumeratorValue(), getDenominatorValue());

            }
        };
        numeratorPicker.setOnValueChangedListener(numeratorListener);
        // numeratorValues was just built by updatePickerValues. The current numerator text picks
        // the index, which is -1 when the text is not in the list.
        if (numeratorValues != null) {
            int value4 = Arrays.asList(numeratorValues).indexOf(splitedValue[0]);
            numeratorPicker.setValue(value4);
        }
        enableNumberPickerManualEditing(numeratorPicker);

        // Slides the picker area up by 300 pixels into its place over 300 ms, and keeps the end
        // position.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 300, 0);
        anim.setDuration(300);
        anim.setFillAfter(true);
        rl_numeric.startAnimation(anim);
    }

    /**
     * Maps a denominator index to the numerators 0 to d-1 for d = 2, 4, 8, 16 or 32. For example,
     * index 3 (16) gives "0" to "15". Index -1 gives the 0 and 1 list. Any other index keeps the
     * labels the numerator picker already shows.
     */
    private void updatePickerValues(int value) {
        if (value == 0) {
            numeratorValues = new String[] { "0", "1" };
        } else if (value == 1) {
            numeratorValues = new String[] { "0", "1", "2", "3" };
        } else if (value == 2) {
            numeratorValues = new String[] { "0", "1", "2", "3", "4", "5", "6", "7" };
        } else if (value == 3) {
            numeratorValues = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15" };
        } else if (value == 4) {
            numeratorValues = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
                                            "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" };
        } else if (value == -1) {
            numeratorValues = new String[] { "0", "1" };
        } else {
            numeratorValues = numeratorPicker.getDisplayedValues();
        }
        numeratorPicker.setMinValue(0);
        numeratorPicker.setWrapSelectorWheel(false);
        // Displayed values are cleared before the range changes and set again after setMaxValue.
        // NumberPicker checks the displayed array against the min-max range, and an old array of a
        // different length would not match the new range.
        numeratorPicker.setDisplayedValues(null);
        if (numeratorValues != null) {
            numeratorPicker.setMaxValue(numeratorValues.length - 1);
            numeratorPicker.setDisplayedValues(numeratorValues);
        }
    }

    /**
     * Writes the fraction text into valueLabel3, joined by the R.string.back_slash separator, and
     * stores its decimal value; for example, 3 and 8 give 0.375. It then reruns onEnteringKeyValue
     * with no key, so the row text and the model follow the picker.
     */
    private void setFractionValue(String numeratorValue, String denominatorValue) {
        String back_slash = getResources().getString(R.string.back_slash);
        valueLabel3.setText(numeratorValue + back_slash + denominatorValue);
        valueThree = parseNumber(numeratorValue) / parseNumber(denominatorValue);
        pickerValue = valueThree;
        onEnteringKeyValue(null, null);
    }

    /**
     * Makes the first EditText child of the picker non-focusable, so the picker text cannot take
     * focus for typing. The loop stops at that first EditText and does not examine later children.
     */
    private static void enableNumberPickerManualEditing(NumberPicker numberPicker) {
        int childCount = numberPicker.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                EditText et = (EditText) child;
                et.setFocusable(false);
                return;
            }
        }
    }

    /**
     * Sets the active field.
     * 
     * @param field
     *            the new active field
     */
    private void setActiveField(EditText field) {
        // Only a change of field rewires the keypad to the new target and resets its buffer, and
        // the fraction field swaps the keypad for the pickers. The layout refresh below runs in
        // every case, so clear buttons and focus backgrounds follow activeField.
        if (activeField.getId() != field.getId()) {
            activeField = field;
            numericKeyboard.setOnValueChangeListener(this, view, field);
            numericKeyboard.setOnKeyListener(this);
            numericKeyboard.clear();
            if (field.getId() == R.id.valueLabel3) {
                onSelectFractionalFields();
                setFractionalPicker();
            } else {
                onSelectNonFractionalFields();
            }
        }
        updateLayoutView();
    }

    /**
     * True from onCreate until the window first gains focus.
     */
    private boolean firstFocus;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstFocus && hasFocus) {
            firstFocus = false;
        }
        // After a 500 ms delay, a newly created calculator on a tablet opens the details panel and
        // its editor, unless the activity was recreated by a rotation. The created flag is cleared
        // on both device types, so this runs once per creation.
        if (hasFocus) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (DeviceUtils.isTablet(CalculatorActivity.this)) {
                        if (calculatorCreatedFlag) {
                            calculatorDetailsFragment.setEditForFirstTime(calculatorCreatedFlag);
                            calculatorCreatedFlag = false;

                            if (!isOrientationChanged) {
                                onShowOverview(true, true);
                                calculatorDetailsFragment.onEdit();
                            }
                        }

                    } else {
                        if (calculatorCreatedFlag) {
                            calculatorCreatedFlag = false;
                        }
                    }

                }
            }, 500);

        }
    }

    /**
     * Tablet-only slide of the details panel in from above or back out, with the nav arrow rotated
     * to 180 degrees while it is shown. The panel becomes visible at animation start and gone at
     * animation end, so it is drawn during both directions of the slide. Hiding first cancels the
     * details fragment, and a request matching the current state returns at once.
     */
    private void onShowOverview(final boolean show, boolean animated) {
        if (DeviceUtils.isTablet(this)) {

            // Nothing to do if the details are already in the requested state
            if (show == (detailsSlideIn.getVisibility() == View.VISIBLE)) {
                return;
            }

            if (!show) {
                calculatorDetailsFragment.cancel();
            }

            if (animated) {
                final View view = detailsSlideIn;

                final int detailsHeight = view.getMeasuredHeight();

                // For a panel measured at 400 px, showing animates y from -400 to 0 and hiding
                // from 0 to -400. Fill is disabled, so after the animation the view sits at its
                // layout position with the visibility set by the listener.
                TranslateAnimation anim = new TranslateAnimation(0, 0, show ? -detailsHeight : 0, show ? 0 : -detailsHeight);
                anim.setDuration(MENU_ANIMATION_DURATION);
                anim.setFillAfter(false);
                anim.setFillEnabled(false);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (show) {
                            view.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!show) {
                            view.setVisibility(View.GONE);
                        }

                    }
                });
                view.startAnimation(anim);

            } else {
                detailsSlideIn.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            // Any change of the panel marks the list's keypad as closed.
            expandableListAdapter.isKeyboardOpen = false;

            getIconNavArrow().animate().setDuration(MENU_ANIMATION_DURATION).rotation(show ? 180 : 0);
        }

    }

    /**
     * Persists the calculator when both project and model exist, enables the export button only
     * while there is at least one group, and recomputes the total area. Each edit callback calls
     * this after changing the model.
     */
    private void saveCalculator() {

        if (project != null && calculatorModel != null) {
            MeasuringMasterApp.getProjectManager(this).saveCalculator(project, calculatorModel);
        }
        if (calculatorModel != null) {
            enableExportButton(calculatorModel.getItemCalculatorGroups().size() > 0);
        }
        computeArea();
    }

    /**
     * On phones, resets the title in the stored export settings to the area calculator string.
     * Tablets keep their title.
     */
    private void saveTextTitle() {
        if (!DeviceUtils.isTablet(getApplicationContext())) {
            ExportSettings exportSettings = getExportSettings();
            if (exportSettings != null) {
                exportSettings.setTitleName(getResources().getString(R.string.area_calculator));
                exportSettings.store();
            }
        }

    }

    /**
     * Gets the export settings.
     * 
     * @return the export settings
     */
    private ExportSettings getExportSettings() {
        // Fetched from the settings manager once and cached in the field.
        if (exportSettings == null) {
            exportSettings = MeasuringMasterApp.getSettingsManager(this).getExportSettings();
        }

        return exportSettings;
    }

    /**
     * Sets the calculator model
     * 
     * @param calculatorModelParam
     *            the new calculator model
     */
    private void setCalculatorModel(final CalculatorModel calculatorModelParam) {
        // A null argument is ignored and the previous model is kept. Otherwise the global
        // orientation string is recorded, the model is replaced, and on tablets the details
        // fragment is pointed at the new model.
        if (calculatorModelParam != null) {
            if (DeviceUtils.isLandscape(this)) {
                ConstantsUtils.CURRENT_ORIENTATION = "LANDSCAPE";
            } else {
                ConstantsUtils.CURRENT_ORIENTATION = "PORTRAIT";
            }
            this.calculatorModel = calculatorModelParam;
            if (DeviceUtils.isTablet(this) && calculatorDetailsFragment != null) {
                calculatorDetailsFragment.setCurrentCalculator(project, this.calculatorModel);
            }

            ArrayList<CalculatorModel> calculators = new ArrayList<CalculatorModel>();
            for (CalculatorModel calculator : project.getCalculator()) {
                if (calculator != calculatorModelParam) {
                    calculators.add(calculator);
                }
            }
            Collections.sort(calculators);
        }
    }

    @Override
    protected void onPause() {
        // Saving the title and unregistering are guarded by the same permission check as the
        // registration in onResume. Unregistering a receiver that was never registered throws.
        if (DeviceUtils.checkStoragePermission(this)) {
            saveTextTitle();
            unregisterReceiver(mReceiverPDF);
        }
        super.onPause();
    }

    /**
     * Toggles the Overview
     */
    private void toggleOverview() {

        onShowOverview(detailsSlideIn.getVisibility() == View.VISIBLE ? false : true, true);
    }

    /**
     * Reads the calculator properties from the intent and loads the project.
     */
    private void unwrapProperties() {
        Intent intent = getIntent();
        // The project id comes from currentProject rather than from the intent. Only the
        // calculator id and the created flag are read from the extras.
        String projectIdParam = currentProject.getIdentifier();
        calculatorID = intent.getStringExtra(KEY_CALCULATOR_ID);
        calculatorCreatedFlag = intent.getBooleanExtra(KEY_CALCULATOR_CREATED, false);

        IProjectManager projectManager = MeasuringMasterApp.getProjectManager(this);
        // Reloads the project at the current screen scale. setCalculatorModel then replaces
        // calculatorModel with the calculator of that id from the reloaded project, unless no such
        // calculator is found.
        project = projectManager.getProjectById(projectIdParam, getDynamicScreenScale());
        if (project != null) {
            setCalculatorModel(project.getCalculatorById(calculatorID));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Phones build a three-item menu, each item with an icon ImageSpan over the first of
        // several leading spaces. The share item at index 2 is enabled only while the calculator
        // has groups: full icon alpha 255 with white text, otherwise alpha 130 with the dimmed
        // text color. Tablets use the base menu.
        if (!DeviceUtils.isTablet(this)) {
            getMenuInflater().inflate(R.menu.menu_calculator, menu);
            final MenuItem item = menu.getItem(0);
            final ImageSpan imageSpan = new ImageSpan(this, R.drawable.ic_menu_more_edit);

            String text = "      " + item.getTitle();
            final SpannableString spannableTitle = new SpannableString(text);
            spannableTitle.setSpan(imageSpan, 0, 1, 0);
            item.setTitle(spannableTitle);

            final MenuItem settings = menu.getItem(1);
            final ImageSpan imageSpan2 = new ImageSpan(this, R.drawable.ic_popover_settings);
            String text2 = "       " + settings.getTitle();
            final SpannableString spannableTitle2 = new SpannableString(text2);
            spannableTitle2.setSpan(imageSpan2, 0, 1, 0);
            settings.setTitle(spannableTitle2);

            final MenuItem item2 = menu.getItem(2);
            final ImageSpan imageSpanShare = new ImageSpan(this, R.drawable.ic_nav_share);
            String textShare = "      " + item2.getTitle();
            final SpannableString spannableShare = new SpannableString(textShare);
            spannableShare.setSpan(imageSpanShare, 0, 1, 0);
            if (calculatorModel != null && calculatorModel.getItemCalculatorGroups().size() > 0) {
                item2.setEnabled(true);
                imageSpanShare.getDrawable().setAlpha(255);
                spannableShare.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), 0, spannableShare
                    .length(), 0);
                item2.setTitle(spannableShare);
            } else {
                item2.setEnabled(false);
                imageSpanShare.getDrawable().setAlpha(130);
                spannableShare.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.bg_menu_text_alpha)), 0, spannableShare
                    .length(), 0);
                item2.setTitle(spannableShare);
            }
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each display of the phone menu, so the share item follows groups added or
        // removed since the menu was built. A list shifted for the keypad is restored first.
        if (!DeviceUtils.isTablet(this)) {
            // update the action bar
            UpdateViewOnActionBarClick();

            final MenuItem item2 = menu.getItem(2);
            final ImageSpan imageSpanShare = new ImageSpan(this, R.drawable.ic_nav_share);
            // The title set in onCreateOptionsMenu already starts with spaces, so the new icon
            // span again covers only its first character.
            SpannableString spannableTitle = new SpannableString(item2.getTitle());
            spannableTitle.setSpan(imageSpanShare, 0, 1, 0);
            if (calculatorModel != null && calculatorModel.getItemCalculatorGroups().size() > 0) {
                item2.setEnabled(true);
                imageSpanShare.getDrawable().setAlpha(255);
                spannableTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), 0, spannableTitle
                    .length(), 0);
                item2.setTitle(spannableTitle);
            } else {
                item2.setEnabled(false);
                imageSpanShare.getDrawable().setAlpha(130);
                spannableTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.bg_menu_text_alpha)), 0, spannableTitle
                    .length(), 0);
                item2.setTitle(spannableTitle);
            }
            return true;
        } else {
            return super.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * On OptionsItemSelected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Rename opens the calculator dialog, settings starts SettingsActivity, and export starts
        // the PDF service. onMenuItemSelected below repeats the same mapping for the panel menu
        // path.
        Integer id = item.getItemId();
        switch (id) {
            case R.id.action_rename_plan:
                editCalculator();
                return true;
            case R.id.action_settings:
                startNextActivity(SettingsActivity.class);
                return true;
            case R.id.action_export:
                onExportAreaCalculator();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        Integer id = item.getItemId();
        switch (id) {
            case R.id.action_rename_plan:
                editCalculator();
                return true;
            case R.id.action_settings:
                startNextActivity(SettingsActivity.class);
                return true;
            case R.id.action_export:
                onExportAreaCalculator();
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    /** Starts the AreaCalculatorExportService; for the Thai, Arabic, Farsi and Korean locales the export uses English */
    private void onExportAreaCalculator() {
        // The indeterminate progress dialog stays up until the receiver or handleShareFileCreated
        // dismisses it.
        progress = ProgressDialog.show(this, "", getString(R.string.exporting_to_pdf), true);

        // For these locales the resources switch to English before the service starts. The
        // previous language key is kept in savedLanguageKey and restored in handleShareFileCreated.
        Configuration configuration = new Configuration();
        if (appSettings.getLocale().toString().equals(getResources().getString(R.string.lang_thai_export))
                || appSettings.getLocale().toString().equals(getResources().getString(R.string.lang_arabic_export))
                || appSettings.getLocale().toString().equals(getResources().getString(R.string.lang_farsi_export))
                || appSettings.getLocale().toString().equals(getResources().getString(R.string.lang_ko))) {
            Locale locale = new Locale(getResources().getString(R.string.lang_en));
            // Locale.setDefault changes the process-wide default locale, and updateConfiguration
            // switches this activity's resources to English. The language key is saved so that
            // handleShareFileCreated can put it back.
            Locale.setDefault(locale);
            configuration.locale = locale;
            savedLanguageKey = appSettings.getLanguageKey();
            appSettings.setLanguageKey(getResources().getString(R.string.default_language));
            getResources().updateConfiguration(configuration, null);
        }

        // Orientation is pinned while the export runs, and the receiver later sets it back to
        // sensor. API 18 and later lock the current orientation. Older versions use the sensor
        // variant of the current landscape or portrait orientation.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        // The service receives the project id, the calculator id as PlanId, QuickSketchFlag false
        // and the language code. Its result comes back as the PROJECT_PDF_CREATED broadcast.
        Intent sintent = new Intent(this, AreaCalculatorExportService.class);
        sintent.putExtra("ProjectID", currentProject.getIdentifier());
        sintent.putExtra("PlanId", calculatorID);
        sintent.putExtra("QuickSketchFlag", false);
        sintent.putExtra("language", appSettings.getLocale().getLanguage());
        startService(sintent);
    }

    @Override
    public boolean sendPdf(Activity activity, IPdfRenderer pdfRenderer) {
        // Shares the rendered PDF through a chooser of ACTION_SEND handlers, with the project name
        // as subject. Returns true only when a handler resolves and the chooser is started. With
        // no handler it shows the no_email_app toast and returns false, and an
        // ActivityNotFoundException is logged and also gives false.
        boolean result = false;
        try {

            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            Uri uriToPdfFile = FileUtils.getFileURI(pdfRenderer.getPdfFile());

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

            // Set the Title
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, currentProject.getName());
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (sharingIntent != null) {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uriToPdfFile);
                // Set the MIME type
                sharingIntent.setType("application/pdf");
                // From Android N on, the URI from FileUtils.getFileURI is sent with a read
                // permission grant, so the receiving app can open it.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                if (sharingIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    activity.startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.email_header)));
                    result = true;
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_email_app), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException ", e);
        }
        return result;
    }

    /**
     * Path of the last exported PDF. It is static, so it is shared by all instances and survives
     * recreation of the activity, and onActivityResult reads it for the mail fallback.
     */
    private static String filePath     = null;
    /**
     * Request code under which the PDF viewer is started, matched again in onActivityResult.
     */
    private static final int REQUEST_TRACK_RESULT = 10;

    /**
     * Handles the export result. If the file exists and some app can view PDFs, the file is opened
     * with startActivityForResult. If none can, a toast is shown and the file is mailed, named
     * after the calculator when a plan id came back, else after the project. A missing path shows
     * the creation error. Afterwards the saved language key is restored and the sticky broadcast
     * removed.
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
                        // MATCH_DEFAULT_ONLY lists only viewers that an implicit ACTION_VIEW
                        // intent can start.
                        List<ResolveInfo> list = getPackageManager()
                                .queryIntentActivities(viewIntent,
                                                       PackageManager.MATCH_DEFAULT_ONLY);
                        int listSize = list.size();
                        if (listSize > 0) {
                            viewIntent.setDataAndType(FileUtils.getFileURI(file),
                                                      "application/pdf");
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            if (planId != null) {

                                mIsIndividualPlan = true;
                            }
                            // A viewer that returns RESULT_CANCELED leads to the mail fallback in
                            // onActivityResult.
                            startActivityForResult(viewIntent, REQUEST_TRACK_RESULT);

                        } else {
                            Toast.makeText(this, R.string.pdf_preview_not_present,
                                           Toast.LENGTH_LONG).show();
                            if (planId != null) {

                                exportPdfViaMail(filePath, calculatorModel.getName());

                            } else {
                                exportPdfViaMail(filePath, currentProject.getName());
                            }
                        }
                    }

                } else {
                    Toast.makeText(this, R.string.pdf_create_error,
                                   Toast.LENGTH_SHORT)
                            .show();
                }

                if (savedLanguageKey != null) {
                    appSettings.setLanguageKey(savedLanguageKey);
                    savedLanguageKey = null;
                }

                // Removes the sticky result so that a later registerReceiver call does not deliver
                // the same export again.
                removeStickyBroadcast(intent);

            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "ActivityNotFoundException ", e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Only RESULT_CANCELED from the PDF viewer is handled. It mails the saved file, named once
        // with the calculator name when mIsIndividualPlan is set and otherwise with the project
        // name. Without a saved path, an error toast tagged ActivityResult is shown.
        switch (requestCode) {
            case REQUEST_TRACK_RESULT:
                if (resultCode == RESULT_CANCELED) {
                    if (filePath != null) {
                        if (mIsIndividualPlan) {
                            exportPdfViaMail(filePath, calculatorModel.getName());
                            mIsIndividualPlan = false;
                        } else {
                            exportPdfViaMail(filePath, currentProject.getName());
                        }

                    } else {
                        String error = getString(R.string.pdf_create_error) + "ActivityResult";

                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();

                    }
                }

                break;
        }
    }

    /** Function call to edit calculator dialog box */
    private void editCalculator() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Shows CalculatorDialogFragment for the current project and calculator under the tag
        // planDialog.
        CalculatorDialogFragment dialog = CalculatorDialogFragment.newInstance(this, false);
        dialog.setCurrentCalculator(currentProject, calculatorModel);
        dialog.show(ft, "planDialog");
    }

    /*
     * This method sets the previous export settings when exported in tablet
     */
    private void setPreviousExportSettingsForTablet() {

        ExportSettings exportSettings = getExportSettings();
        // Unchanged settings get the remembered previous values written back and stored. Changed
        // settings instead become the new remembered values. Either way the changed flag is
        // cleared afterwards, so the next export is compared against a clean state.
        if (exportSettings != null && !exportSettings.isSettingsChanged()) {
            exportSettings.setExportNotes(notesCheckPrevious);
            exportSettings.setExportTodos(todoCheckPrevious);
            exportSettings.setExportAngles(anglesCheckPrevious);
            exportSettings.setExportOnlySelfMeasured(selfMeasuredCheckPrevious);
            exportSettings.setDecimalPlaces(positionPrevious);
            exportSettings.setUnit(unitPrevious);
            exportSettings.store();

        } else if (exportSettings != null && exportSettings.isSettingsChanged()) {
            notesCheckPrevious = exportSettings.isExportNotes();
            todoCheckPrevious = exportSettings.isExportTodos();
            anglesCheckPrevious = exportSettings.isExportAngles();
            selfMeasuredCheckPrevious = exportSettings.isExportOnlySelfMeasured();
            unitPrevious = exportSettings.getUnit();
            positionPrevious = exportSettings.getDecimalPlaces();

        }
        // after storing next time in preference is false.
        exportSettings.setSettingsChanged(false);

    }

    /**
     * The remote-measure button is enabled and fully opaque only when a device is connected, a
     * GLMDeviceController exists and the field is not a quantity. Otherwise it is disabled at 0.4
     * alpha. Nothing happens before the keypad popup has created remoteText.
     */
    private void checkRemotePopUp(boolean qty) {
        IBTDeviceManager btManager = MeasuringMasterApp.getBTDeviceManager(this);
        if (btManager != null && remoteText != null) {
            GLMDeviceController glmController = btManager.getGLMDeviceController();
            remoteText.setEnabled(btManager.isConnected() && glmController != null && !qty);
            remoteText.setAlpha((btManager.isConnected() && glmController != null && !qty) ? 1 : 0.4f);

        }
    }

    @Override
    public void onDeviceConnected(final MTBluetoothDevice device) {
        super.onDeviceConnected(device);
        // The button update is posted with runOnUiThread, and BT_DEVICE_CONNECTED is then
        // broadcast. checkRemotePopUp(false) is called with no quantity check, so the button state
        // does not consider the field type here.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                checkRemotePopUp(false);

            }
        });
        sendBroadcast(new Intent("BT_DEVICE_CONNECTED"));
    }

    @Override
    public void onDeviceDisconnected() {

        super.onDeviceDisconnected();

        // Same UI update after a disconnect, followed by a DEVICE_DISCONNECTED broadcast.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                checkRemotePopUp(false);

            }
        });
        sendBroadcast(new Intent("DEVICE_DISCONNECTED"));

    }

    @Override
    public void onActionBarItemClick(View view) {
        // Each action bar click first marks the soft keyboard as open, and a pending keypad popup
        // is then not shown. Back saves through onBackPressed and finishes. The menu entry hides
        // the tablet panel without animation, the arrow toggles it, and share starts the export.
        onKeyboardToggle(true);
        switch (view.getId()) {
            case R.id.text_nav_back:
                hideSoftKeyboard();
                onBackPressed();
                finish();
                break;

            case R.id.text_nav_menu:
                onShowOverview(false, false);
                break;

            case R.id.icon_nav_arrow:
                toggleOverview();
                break;
            case R.id.btn_nav_share:
                onExportAreaCalculator();
                break;

            default:
                break;

        }
        super.onActionBarItemClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without storage permission the activity restarts itself and skips all setup. onResume,
        // onPause and onDestroy check the same permission before touching the state set up here.
        if (!DeviceUtils.checkStoragePermission(this)) {
            restartActivity(this);
        } else {

            currentProject = getCurrentProject();

            View rootView = View.inflate(this, R.layout.activity_calculator, null);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            Bundle bundle = getIntent().getExtras();

            // calculatorModel is first looked up here by calculatorID. unwrapProperties below sets
            // it again from the project reloaded by id.
            if (currentProject != null) {
                for (int j = 0; j < currentProject.getCalculator().size(); j++) {
                    if (currentProject.getCalculator().get(j).getIdentifier().equals(calculatorID)) {
                        calculatorModel = currentProject.getCalculator().get(j);
                    }
                }
            }
            setContentView(rootView);
            firstFocus = true;

            if (DeviceUtils.isTablet(this)) {

                this.detailsSlideIn = findViewById(R.id.calculator_details_slide_in);
                this.calculatorDetailsFragment = CalculatorDetailsFragment.newInstance();
                calculatorDetailsFragment.setOnClickListener(this);
                getFragmentManager().beginTransaction()
                        .replace(R.id.calculator_details_frame, calculatorDetailsFragment)
                        .commit();

                calculatorDetailsFragment.setArguments(bundle);
                calculatorDetailsFragment.setCurrentCalculator(currentProject, calculatorModel);
                unwrapProperties();
                setupActionBar(false, ConstantsUtils.DEFAULT_HEADER);
                if (calculatorModel != null) {
                    setNavTitle(calculatorModel.getName());
                }
                // The tablet path adds the details fragment, passes it the intent extras and the
                // calculator, and sets the nav title. The phone path instead sets the activity
                // title.
                setActionBarMode(25);
            } else {
                setupActionBar(true, ConstantsUtils.NOTES_HEADER);
                setActionBarMode(19);
                unwrapProperties();
                if (calculatorModel != null) {
                    setTitle(calculatorModel.getName());
                }
            }

            // From here on calculatorModel is dereferenced without a null check, so a calculator
            // must have been found for the given id.
            enableExportButton(calculatorModel.getItemCalculatorGroups().size() > 0);
            areaSumLayout = (RelativeLayout) findViewById(R.id.areaLayout);
            // The area sum row starts hidden. refreshCalculatorList shows it when all group
            // quantities agree.
            areaSumLayout.setVisibility(View.GONE);

            calculatorListView = (ExpandableListView) findViewById(R.id.calculator_group_list);
            list_calculater = (RelativeLayout) findViewById(R.id.list_calculater);
            // Bind the Adapter
            // create ExpandableListAdapter
            expandableListAdapter = new ExpandableListAdapter(calculatorModel, this, appSettings.getUnit()
                    .getShortName(this));
            expandableListAdapter.setOnSaveCalculatorChanges(this);
            calculatorListView.setAdapter(expandableListAdapter);
            calculatorListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // A touch-driven scroll tells the adapter that the list is scrolling.
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) // action hide keyboard
                    {
                        expandableListAdapter.setScrolling(true);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View footerView = inflater.inflate(R.layout.calculator_list_footer_view, null, false);
            // The footer row acts as the add-group button: it appends a group and rebuilds the
            // list.
            calculatorListView.addFooterView(footerView);

            footerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    createNewCalculatorItemGroup();
                    refreshCalculatorList(calculatorListView);
                }
            });

            // Initial total: an item adds its area only when both its width and height text are
            // non-empty, otherwise it adds 0.
            for (ItemCalculatorGroup group : calculatorModel.getItemCalculatorGroups()) {
                for (ItemCalculator calculator : group.getItemCalculators()) {
                    double itemArea = calculator.getWidth().length() > 0 && calculator.getHeight()
                            .length() > 0 ? (MathUtils.calculateArea(calculator, appSettings)) : 0;
                    totalCalculatorArea = totalCalculatorArea + itemArea;
                }
            }

            totalArea = (TextView) findViewById(R.id.totalArea);
            totalAreaLabel = (TextView) findViewById(R.id.totalAreaLabel);

            // When the adapter's shared group view holder exists and there is a group, the total
            // label shows that group's quantity, cut to its first 4 characters when longer.
            // groupPos is still 0 at this point.
            if (expandableListAdapter != null && ExpandableListAdapter.groupViewHolder != null && ExpandableListAdapter.groupViewHolder.quantity != null && calculatorModel
                    .getItemCalculatorGroups().size() > 0) {

                if (calculatorModel.getItemCalculatorGroups().get(0).getQuantity()
                        .length() >= 4) {
                    totalAreaLabel.setText(calculatorModel.getItemCalculatorGroups().get(groupPos)
                            .getQuantity().substring(0, 4));
                } else {
                    totalAreaLabel.setText(calculatorModel.getItemCalculatorGroups().get(groupPos)
                            .getQuantity());
                }

            }

            // On recreation the rotation flag is restored. A tablet that had the details panel
            // open reopens it in the saved details mode.
            if (savedInstanceState != null) {
                isOrientationChanged = savedInstanceState.getBoolean("ORIENTATION_CHANGE");
                if (DeviceUtils.isTablet(this)) {
                    if (savedInstanceState.getBoolean("DETAILS_FRAGMENT_IS_OPEN")) {
                        boolean detailsShowing = savedInstanceState.getBoolean("DETAILS_FRAGMENT");
                        onShowOverview(true, true);
                        calculatorDetailsFragment.setDetailsMode(detailsShowing);
                    }
                }

            }
            // The measurement adapter is created here with no data. onResume fills it from the
            // measurement manager.
            measurementMgr = MeasuringMasterApp.getMeasurementManager(this);
            measurementAdapter = new MeasurementAdapter(this, appSettings);
            measurementAdapter.setOnItemClickListener(this);
            isActivityDestroyed = false;
        }

    }

    private boolean compareQuantity() {
        boolean isQuantityList = false;

        // Returns true only when the model has at least two groups and some neighbouring pair
        // differs in quantity string. A null model, zero groups or a single group gives false. For
        // example, quantities A, A, B give true because the pair at 1 and 2 differs, while A, A, A
        // give false. The loop bound includes size, but the i + 1 < size test restricts it to
        // neighbouring pairs.
        if (calculatorModel == null || calculatorModel.getItemCalculatorGroups().size() <= 0 || calculatorModel.getItemCalculatorGroups().size() != 1) {

            if (calculatorModel != null && calculatorModel.getItemCalculatorGroups().size() > 0) {
                for (int i = 0; i <= calculatorModel.getItemCalculatorGroups()
                        .size(); i++) {

                    if (i + 1 < calculatorModel.getItemCalculatorGroups().size()) {
                        if (calculatorModel.getItemCalculatorGroups().get(i).getQuantity()
                                .compareTo(calculatorModel.getItemCalculatorGroups().get(i + 1)
                                        .getQuantity()) != 0) {
                            isQuantityList = true;
                        }
                    }
                }

            }
        }
        return isQuantityList;
    }

    /*
     * this method is used to update all calculator item groups and the child items in it
     */
    private List<ItemCalculatorGroup> refreshCalculatorList(ExpandableListView calculatorListView) {
        // The old list is cleared before being replaced, so any caller still holding a list
        // returned earlier sees it empty.
        if (itemCalculatorGroups != null) {
            itemCalculatorGroups.clear();
        }
        itemCalculatorGroups = new ArrayList<ItemCalculatorGroup>();
        // get calculator objects and Groups from project
        if (currentProject != null) {

            // Calculators are loaded into the project first if it has none. The groups are then
            // copied from the project's calculator whose id matches calculatorModel.
            if (!currentProject.hasCalculators()) {
                IProjectManager projectManager = MeasuringMasterApp.getProjectManager(this);
                projectManager.loadProjectCalculators(currentProject, 20.0F);
            }

            for (int i = 0; i < currentProject.getCalculator().size(); i++) {
                if (currentProject.getCalculator().get(i) != null && currentProject.getCalculator().get(i)
                        .getIdentifier().equals(calculatorModel.getIdentifier())) {

                    if (currentProject.getCalculator().get(i).getItemCalculatorGroups() != null) {
                        for (int k = 0; k < currentProject.getCalculator().get(i).getItemCalculatorGroups().size(); k++) {
                            itemCalculatorGroups.add(currentProject.getCalculator().get(i)
                                    .getItemCalculatorGroups()
                                    .get(k));
                        }
                    }
                }
            }

            Collections.sort(itemCalculatorGroups, ItemCalculatorGroup.getComparator(1));
            // The sum row is shown only when there is at least one group and compareQuantity is
            // false. compareQuantity reads calculatorModel's groups, not the list just built. The
            // adapter is notified in every case.
            if (!compareQuantity() && itemCalculatorGroups.size() > 0) {
                areaSumLayout.setVisibility(View.VISIBLE);

            } else {
                areaSumLayout.setVisibility(View.GONE);
            }
        }
        expandableListAdapter.notifyDataSetChanged();
        return itemCalculatorGroups;
    }

    /**
     * Adds a group named with the group string and stores the position addCalculatorGroup returns.
     * It toggles that group in the list, marks the model modified and saves the whole project.
     * With more than one group, the name field of the adapter's static group view holder loses
     * focus.
     */
    private void createNewCalculatorItemGroup() {

        IProjectManager projectManager = MeasuringMasterApp.getProjectManager(this);
        ItemCalculatorGroup itemCalculatorGroup = ItemCalculatorGroup
                .newInstance(getResources().getString(R.string.group));

        int groupPosition = calculatorModel.addCalculatorGroup(itemCalculatorGroup);
        itemCalculatorGroup.setGroupPosition(groupPosition);
        onExpandCollapseGroupRow(groupPosition);
        calculatorModel.setModified(true);
        setCalculatorModel(calculatorModel);

        enableExportButton(calculatorModel.getItemCalculatorGroups().size() > 0);

        if (calculatorModel.getItemCalculatorGroups().size() > 1) {
            ExpandableListAdapter.groupViewHolder.groupName.clearFocus();
        }

        projectManager.saveProjectWithCalculator(currentProject);

    }

    /**
     * Gets the current project.
     * 
     * @return the current project
     */
    private ProjectModel getCurrentProject() {
        // Uses the application's selected project id rather than the intent. The result is stored
        // in currentProject as well as returned.
        IProjectManager projectManager = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity());
        currentProject = projectManager
                .getProjectById(MeasuringMasterApp.getSelectedprojID());
        return currentProject;

    }

    /**
     * get Area
     */
    private void computeArea() {

        // Recomputes only when there is at least one group and groupPos is in range; otherwise the
        // old total stays on screen. For example, with 3 groups groupPos 2 qualifies and groupPos
        // 3 does not. An item counts only when width and height are non-empty and its quantity
        // formats to non-empty text. A NumberFormatException from the area makes that item count
        // as 0.
        if (calculatorModel.getItemCalculatorGroups().size() != 0 && (calculatorModel.getItemCalculatorGroups().size() - 1 >= groupPos)) {
            totalCalculatorArea = 0;
            for (ItemCalculatorGroup group : calculatorModel.getItemCalculatorGroups()) {
                for (ItemCalculator calculator : group.getItemCalculators()) {

                    double itemArea = 0;
                    if (calculator.getWidth().length() > 0 && calculator.getHeight().length() > 0 && !MathUtils.formatValue(calculator
                            .getQuantity(), false, appSettings).equals("")) {

                        try {
                            itemArea = MathUtils.calculateArea(calculator, appSettings);
                        } catch (NumberFormatException exception) {
                            Log.e(TAG, "NumberFormatException: ", exception);
                        }
                    }

                    totalCalculatorArea = totalCalculatorArea + itemArea;
                }

            }
            totalArea.setText(MathUtils.formatValue(totalCalculatorArea, appSettings));

            // The total label shows the quantity of group groupPos, cut to its first 3 characters
            // when it has 4 or more. When the shared quantity view still shows the default qty
            // string, that string is shown instead.
            if (expandableListAdapter != null && ExpandableListAdapter.groupViewHolder != null && ExpandableListAdapter.groupViewHolder.quantity != null) {

                if (!ExpandableListAdapter.groupViewHolder.quantity.getText().toString().equals(getResources()
                        .getString(R.string.qty)) && calculatorModel.getItemCalculatorGroups() != null) {

                    if (!calculatorModel.getItemCalculatorGroups().isEmpty() && calculatorModel.getItemCalculatorGroups().size() > 0) {
                        if (calculatorModel.getItemCalculatorGroups().get(groupPos).getQuantity()
                                .length() >= 4) {
                            totalAreaLabel.setText(calculatorModel.getItemCalculatorGroups().get(groupPos)
                                    .getQuantity().substring(0, 3));
                        } else {
                            totalAreaLabel.setText(calculatorModel.getItemCalculatorGroups().get(groupPos)
                                    .getQuantity());
                        }
                    }
                } else {
                    totalAreaLabel.setText(R.string.qty);
                }

            }

        }
    }

    // for home button pressed
    @Override
    public void onUserLeaveHint() {
        // Leaving through home or a task switch opens all groups and saves, like onBackPressed but
        // without resetting the export title.
        if (calculatorModel != null) {
            if (calculatorModel.getItemCalculatorGroups() != null) {

                for (int i = 0; i < calculatorModel.getItemCalculatorGroups().size(); i++) {
                    calculatorModel.getItemCalculatorGroups().get(i).setGroupOpen(true);
                }
            }
        }
        saveCalculator();
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {

        // Saves unless the destruction follows onSaveInstanceState, and detaches the settings and
        // measurement listeners. A still-showing keypad sets isKeyBoardOrientationChanged before
        // it is dismissed, so the dismiss handler does not open the next field. The list shift is
        // then restored.
        isActivityDestroyed = true;
        if (DeviceUtils.checkStoragePermission(this)) {
            // check if the app's orientation is not changed
            if (!isOrientationChanged) {
                saveCalculator();
            }
            if (appSettings != null) {
                appSettings.removeOnSettingsChangedListener(this);
            }
            if (measurementMgr != null) {
                measurementMgr.unregisterChangedNotification(this);
            }

            if (popupWindowKeyboard != null && popupWindowKeyboard.isShowing()) {
                isKeyBoardOrientationChanged = true;
                popupWindowKeyboard.dismiss();
                updateShiftedView(view);
            }

        }

        super.onDestroy();

    }

    @Override
    public void shouldDismissBeCalled(boolean isPopupDissmiss) {

        // false makes the next keypad dismissal skip advancing to the next field. The dismiss
        // handler resets this flag to true afterwards.
        this.shouldPopupDismiss = isPopupDissmiss;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the app settings and listens for changes, registers the PDF receiver, and
        // reloads the measurement list. It sends a Tealium view event with the calculator's name
        // and modified date and fixed zero object and note counts. It then refreshes the titles
        // and the export button, and gives a focused row field its focus background back.
        if (DeviceUtils.checkStoragePermission(this)) {
            // Load settings
            if (this instanceof Activity) {
                appSettings = MeasuringMasterApp.getSettingsManager(this).getAppSettings();
                appSettings.addOnSettingsChangedListener(this);
            }
            // Paired with unregisterReceiver in onPause under the same permission check.
            registerReceiver(mReceiverPDF, new IntentFilter("PROJECT_PDF_CREATED"));

            if (measurementMgr != null) {
                measurementMgr.registerChangedNotification(this);
                // update the view with available measurements
                updateMeasurementList(measurementMgr.getGlobalMeasurementsList());
            }
            if (calculatorModel != null) {

                //Tealium Framework Measure Points -Start
                Map<String, Object> data = new HashMap<String, Object>(4);
                data.put("NAME", calculatorModel.getName());
                data.put("LAST_MODIFIED_DATE", calculatorModel.getModifiedDate());
                //Number of objects in the current plan
                data.put("NUMBER_OF_OBJECTS", 0);
                //Number of notes in the current plan
                data.put("NUMBER_OF_NOTES", 0);

                Tealium tealium = Tealium.getInstance("main");
                tealium.trackView("AREA_CALCULATOR_VIEW", data);
                //Tealium Framework Measure Points -End

                if (currentProject != null) {
                    setTitle(calculatorModel.getName());
                }

                if (!DeviceUtils.isTablet(this)) {
                    setCalculatorTitleForPhone(calculatorModel);
                }

                enableExportButton(calculatorModel.getItemCalculatorGroups().size() > 0);

            }
            if (view != null && view.isFocused()) {
                view.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_textbox_focus));
            }
        }
    }

    /** Function to set calculator title for Phone */
    private void setCalculatorTitleForPhone(CalculatorModel calculatorParam) {
        if (calculatorParam != null) {
            TextView textViewPlanTitle = (TextView) findViewById(R.id.area_calculator_title);
            textViewPlanTitle.setText(calculatorParam.getName());
            if (!DeviceUtils.isLandscape(this)) {
                textViewPlanTitle.setEms(TITLE_LENGTH_PORTRAIT);
            } else {
                textViewPlanTitle.setEms(TITLE_LENGTH_LANDSCAPE);
            }
        }
    }

    private void setCalculatorList() {

        // Rebuilds the group list, then binds a new adapter built from calculatorModel with the
        // current unit's short name, so every row is recreated with that unit. Finally the total
        // is recomputed.
        refreshCalculatorList(calculatorListView);
        // Bind the Adapter
        if (calculatorListView != null) {
            expandableListAdapter = new ExpandableListAdapter(calculatorModel, this, appSettings.getUnit()
                    .getShortName(this));
            expandableListAdapter.setOnSaveCalculatorChanges(this);
            calculatorListView.setAdapter(expandableListAdapter);

        }

        // area display method
        computeArea();
    }

    @Override
    public void UpdateViewOnActionBarClick() {

        // On a phone in portrait with the list shifted for the keypad, the list margin is restored
        // after 50 ms, and the edited field is unselected and given the unfocused background.
        if (popupWindowKeyboard != null && (!DeviceUtils.isTablet(getApplicationContext()) && !DeviceUtils.isLandscape(getApplicationContext()) && isShifted)) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    updateShiftedView(view);
                    if (view != null) {
                        view.setSelected(false);
                        view.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_keyboard_focus));
                    }
                }
            }, 50);

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag set here, which is also saved as ORIENTATION_CHANGE, makes onDestroy skip
        // saving during the recreation. Tablets also save whether the details panel is open and
        // its mode, and copy the name typed in the fragment into the model.
        outState.putBoolean("ORIENTATION_CHANGE", true);
        isOrientationChanged = true;
        expandableListAdapter.onOrientationChanged();
        refreshCalculatorList(calculatorListView);
        if (DeviceUtils.isTablet(this)) {
            outState.putBoolean("DETAILS_FRAGMENT_IS_OPEN", detailsSlideIn.getVisibility() == View.VISIBLE ? true : false);
            outState.putBoolean("DETAILS_FRAGMENT", calculatorDetailsFragment.getDetailsMode());
            calculatorModel.setName(calculatorDetailsFragment.getEditText(R.id.plan_name_edit_text));
        }
    }

    @Override
    public void saveCalculatorGroupArea(int groupPosition, double quantity) {

        // Stores the group area, saves, and binds a new adapter so that all rows are rebuilt.
        calculatorModel.getItemCalculatorGroups().get(groupPosition).setGroupArea(quantity);
        saveCalculator();
        if (calculatorListView != null) {
            expandableListAdapter = new ExpandableListAdapter(calculatorModel, this, appSettings.getUnit()
                    .getShortName(this));
            expandableListAdapter.setOnSaveCalculatorChanges(this);
            calculatorListView.setAdapter(expandableListAdapter);
        }
    }

    @Override
    public void onDeleteCalculatorGroupRow(int groupPosition) {

        // The soft keyboard is hidden and a shifted list restored before the group is removed. If
        // groupPos then points past the last group, computeArea leaves the total unchanged.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        }
        // update  the action the bar
        UpdateViewOnActionBarClick();
        calculatorModel.getItemCalculatorGroups().remove(groupPosition);
        calculatorModel.setModified(true);
        saveCalculator();
        setCalculatorList();
    }

    @Override
    public void onExpandCollapseGroupRow(int groupPosition) {
        // update the action bar for group
        UpdateViewOnActionBarClick();
        // Toggles the group in the list view and records its open state in the model, so the state
        // is saved with the calculator.
        if (!calculatorListView.isGroupExpanded(groupPosition)) {

            calculatorListView.expandGroup(groupPosition, true);
            calculatorModel.getItemCalculatorGroups().get(groupPosition).setGroupOpen(true);
        } else {

            calculatorListView.collapseGroup(groupPosition);
            calculatorModel.getItemCalculatorGroups().get(groupPosition).setGroupOpen(false);
        }
    }

    @Override
    public void onEditGroupName(List<ItemCalculatorGroup> list, int groupPos, String name) {

        // update the action bar for group
        UpdateViewOnActionBarClick();
        // groupPos here is the parameter, which shadows the field. The name is trimmed before it
        // is stored in the adapter's list.
        list.get(groupPos).setGroupName(name.trim());
        calculatorModel.setModified(true);
        saveCalculator();
    }

    @Override
    public void onEditChildItemName(List<ItemCalculatorGroup> list, final int groupPos, final int childPos, String name) {

        list.get(groupPos).getItemCalculators().get(childPos).setName(name.trim());
        calculatorModel.setModified(true);
        saveCalculator();

        // After saving, a shifted list is restored only when the keypad popup is showing while
        // itemType is none of width, height or quantity, for example still null.
        if (expandableListAdapter.isKeyboardOpen) {
            if (popupWindowKeyboard != null && popupWindowKeyboard.isShowing()) {
                if (itemType != AreaCalculatorItemType.itemWidth && itemType != AreaCalculatorItemType.itemHeight && itemType != AreaCalculatorItemType.itemQty) {
                    updateShiftedView(view);
                }
            }
        }
    }

    @Override
    public void onEditQuantity(EditText et, String name, String userDefinedQuantity, int groupPos, ItemCalculatorGroup itemCalculatorGroup) {
        // Stores the quantity text and the user-defined text on the group at groupPos, and copies
        // the trimmed text back into a non-empty field. A non-empty user-defined text is shown in
        // the adapter's static quantity editor. Saving and refreshing afterwards updates whether
        // the sum row is visible.
        calculatorModel.getItemCalculatorGroups().get(groupPos).setQuantity(name);
        calculatorModel.getItemCalculatorGroups().get(groupPos).setUserDefinedQuantity(userDefinedQuantity);
        if (et != null && et.length() > 0) {
            et.setText(name.trim());
        }
        if (itemCalculatorGroup.getUserDefinedQuantity() != null && itemCalculatorGroup.getUserDefinedQuantity().length() > 0) {
            if (itemCalculatorGroup.getUserDefinedQuantity().length() > 0) {
                ExpandableListAdapter.edit_quantity.setText(itemCalculatorGroup.getUserDefinedQuantity());
            } else {
                ExpandableListAdapter.edit_quantity.setHint(R.string.set_own_qty);
            }

        }

        calculatorModel.setModified(true);
        saveCalculator();
        refreshCalculatorList(calculatorListView);
    }

    @Override
    public void showCalculator() {

        // Opens the text dialog for a custom quantity, prefilled from the adapter's static
        // quantity editor and flagged as the calculator popup, then closes the soft keyboard.
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        //To make sure the Fragment dialog launches only once
        if (getFragmentManager().findFragmentByTag("noteDialog") == null) {
            Bundle b = new Bundle();
            EditTextDialogFragment dialog = EditTextDialogFragment.newInstance(this);
            b.putString("textBox", ExpandableListAdapter.edit_quantity.getText().toString());
            b.putBoolean("isCalculatorPopup", true);

            dialog.setArguments(b);
            dialog.show(ft, "noteDialog");
        }
        closeSoftKeyboard();

    }

    @Override
    public void onKeyboardToggle(boolean show) {

        isSoftKeyboardOpen = show;

    }

    @Override
    public void onEditSaveChanges(String editSaveText, String text, ItemCalculatorGroup itemCalculatorGroup) {

        // The dialog result applies to group ExpandableListAdapter.sGrpPos. Non-empty text goes to
        // onEditQuantity. Empty text goes to onEditQuantityForUserDefined, which puts the
        // set_own_qty hint back on the field.
        ExpandableListAdapter.edit_quantity.setText(text);
        if (text.length() > 0 && !text.isEmpty() && !text.equals("")) {
            onEditQuantity(ExpandableListAdapter.edit_quantity, text, text, ExpandableListAdapter.sGrpPos, itemCalculatorGroup);
        } else {
            onEditQuantityForUserDefined(ExpandableListAdapter.edit_quantity, text, text, ExpandableListAdapter.sGrpPos, itemCalculatorGroup);

        }

        closeSoftKeyboard();

    }

    @Override
    public void onEditQuantityForUserDefined(EditText et, String name, String userDefinedQuantity, int groupPos, ItemCalculatorGroup itemCalculatorGroup) {
        // Same model update as onEditQuantity, except that when the field is empty it gets the
        // set_own_qty hint instead of text.
        calculatorModel.getItemCalculatorGroups().get(groupPos).setQuantity(name);
        calculatorModel.getItemCalculatorGroups().get(groupPos).setUserDefinedQuantity(userDefinedQuantity);
        if (et != null && et.length() > 0 && !et.equals("")) {
            et.setText(name.trim());
        } else {
            et.setHint(R.string.set_own_qty);
        }
        if (itemCalculatorGroup.getUserDefinedQuantity() != null && itemCalculatorGroup.getUserDefinedQuantity().length() > 0) {
            if (itemCalculatorGroup.getUserDefinedQuantity().length() > 0) {
                ExpandableListAdapter.edit_quantity.setText(itemCalculatorGroup.getUserDefinedQuantity());
            } else {
                ExpandableListAdapter.edit_quantity.setHint(R.string.set_own_qty);
            }

        }

        calculatorModel.setModified(true);
        saveCalculator();
        refreshCalculatorList(calculatorListView);
    }

    @Override
    public void onDeleteCalculatorChildRow(int grpId, int childPosition) {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        }
        // update the action bar for child
        UpdateViewOnActionBarClick();

        // A group keeps at least one row: removing its last row inserts a new blank row at the
        // same position. For example, a group with one row ends with one blank row, while a group
        // with 3 rows ends with 2. The list is rebuilt and the group expanded again.
        if (calculatorModel.getItemCalculatorGroups().get(grpId).getItemCalculators().size() > 1) {
            calculatorModel.getItemCalculatorGroups().get(grpId).getItemCalculators().remove(childPosition);
        } else if (calculatorModel.getItemCalculatorGroups().get(grpId).getItemCalculators().size() == 1) {
            calculatorModel.getItemCalculatorGroups().get(grpId).getItemCalculators().remove(childPosition);
            calculatorModel.getItemCalculatorGroups().get(grpId).getItemCalculators().add(childPosition, ItemCalculator.newInstance(""));
        }
        calculatorModel.setModified(true);
        saveCalculator();
        setCalculatorList();
        calculatorListView.expandGroup(grpId, true);
    }

    @Override
    public void onCreateCalculatorChildRow(int grpId, int childPos) {

        // update the action bar for child
        UpdateViewOnActionBarClick();

        // Inserts a blank row directly after childPos (childPos 0 puts it at index 1), saves,
        // refreshes and keeps the group expanded.
        calculatorModel.getItemCalculatorGroups().get(grpId).getItemCalculators().add(childPos + 1, ItemCalculator.newInstance(""));
        calculatorModel.setModified(true);
        saveCalculator();
        refreshCalculatorList(calculatorListView);

        calculatorListView.expandGroup(grpId, true);

    }

    @Override
    public void createChildItemName(int groupPos, int childPos, String width, String height, String quantity, double qtyValue, double value2, double value3, boolean isEditTextFocus) {

        // Of the arguments, only qtyValue reaches the model. Zero or negative becomes 1, and other
        // values pass through the adapter's quantityConverter.
        if (qtyValue < 0 || qtyValue == 0) {
            calculatorModel.getItemCalculatorGroups().get(groupPos).getItemCalculators().get(childPos).setQuantity(1);
        } else {

            calculatorModel.getItemCalculatorGroups().get(groupPos).getItemCalculators().get(childPos).setQuantity(expandableListAdapter.quantityConverter(String
                .valueOf(qtyValue)));
        }

        saveCalculator();
        refreshCalculatorList(calculatorListView);
        calculatorListView.expandGroup(groupPos, true);

    }

    @Override
    public void onCreateGroupName(int childPosition, String name) {
        // childPosition is used as a group index here.
        calculatorModel.getItemCalculatorGroups().get(childPosition).setGroupName(name);
        calculatorModel.setModified(true);
        saveCalculator();
        refreshCalculatorList(calculatorListView);
    }

    private void updateActionBar(boolean hide) {
        // Hides or shows the action bar if the activity has one. The phone landscape keypad hides
        // it, and its close, tick and dismiss paths show it again.
        if (getActionBar() != null) {
            if (hide) {
                getActionBar().hide();
            } else {
                getActionBar().show();
            }
        }
    }

    /**
     * Builds a new keypad popup for view1 and shows it about 100 ms later. It sets up either the
     * single input box or the split feet/inch/fraction labels, prefills them, and sizes the keypad
     * from the screen. It wires the tick, close, measured-values and remote buttons and installs
     * the dismiss handler that stores the value and opens the next field. Callers must set
     * groupPos, childPos and itemType first. popUpFlag marks a chain reopen, and isQuantiyFlag
     * selects quantity mode.
     */
    private void openKeyboardView(final EditText view1, final boolean popUpFlag, final boolean isQuantiyFlag) {
        // Marked open at once, so onEditChildRowItem does not open a second keypad while this one
        // is pending.
        expandableListAdapter.isKeyboardOpen = true;
        view = view1;
        this.isQuantiyField = isQuantiyFlag;
        int popupWidth;

        if (appSettings != null) {
            converter = appSettings.getUnit();
        }
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // A new popup view is inflated on each call, and every keypad field reference below is
        // rebound to it.
        final View popUpViewKeyBoard = layoutInflater.inflate(R.layout.bg_calculator_popup_window, null);
        numericKeyboard = (CustomizedNumericKeyboard) popUpViewKeyBoard.findViewById(R.id.cal_keyboard_numeric);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        MeasuringMasterApp.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int popUpWindowWidth = displayMetrics.widthPixels;
        int popUpWindowHeight = displayMetrics.heightPixels;
        height = popUpWindowHeight;
        // popupWidth gets the shorter screen side, popUpWindowHeight the longer one
        if (popUpWindowWidth < popUpWindowHeight) {
            popupWidth = popUpWindowWidth;
        } else {
            popupWidth = popUpWindowHeight;
            popUpWindowHeight = popUpWindowWidth;
        }

        popover_rect_title = (LinearLayout) popUpViewKeyBoard.findViewById(R.id.popover_rect);
        icon_close = (ImageView) popUpViewKeyBoard.findViewById(R.id.icon_navigation_close);
        // The close button, visible only on phones in landscape, suppresses field advancing, marks
        // the model modified, dismisses the popup and shows the action bar again.
        icon_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shouldDismissBeCalled(false);
                if (popupWindowKeyboard != null) {
                    calculatorModel.setModified(true);
                    popupWindowKeyboard.dismiss();
                }

                // for closing dialog once save click for landscape mode
                icon_close.setVisibility(View.GONE);
                popover_rect_title.setVisibility(View.GONE);
                updateActionBar(false);

            }
        });

        valueField = (EditText) popUpViewKeyBoard.findViewById(R.id.valueField);
        valueLabel1 = (EditText) popUpViewKeyBoard.findViewById(R.id.valueLabel1);
        valueLabel2 = (EditText) popUpViewKeyBoard.findViewById(R.id.valueLabel2);
        valueLabel3 = (EditText) popUpViewKeyBoard.findViewById(R.id.valueLabel3);
        boxViewFtInc1 = (RelativeLayout) popUpViewKeyBoard.findViewById(R.id.boxViewFtInc1);
        boxViewFtInc2 = (RelativeLayout) popUpViewKeyBoard.findViewById(R.id.boxViewFtInc2);
        boxViewFtInc3 = (RelativeLayout) popUpViewKeyBoard.findViewById(R.id.boxViewFtInc3);
        clearButton1 = (ImageView) popUpViewKeyBoard.findViewById(R.id.clearButton1);
        clearButton2 = (ImageView) popUpViewKeyBoard.findViewById(R.id.clearButton2);
        clearButton3 = (ImageView) popUpViewKeyBoard.findViewById(R.id.clearButton3);
        ImageView clearButton = (ImageView) popUpViewKeyBoard.findViewById(R.id.clearButton);
        valueLabel1.setOnClickListener(this);
        valueLabel2.setOnClickListener(this);
        valueLabel3.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        clearButton1.setOnClickListener(this);
        clearButton2.setOnClickListener(this);
        clearButton3.setOnClickListener(this);

        boxViewFtInc = popUpViewKeyBoard.findViewById(R.id.boxViewFtInc);
        boxView = popUpViewKeyBoard.findViewById(R.id.boxView);
        boxView.setVisibility(View.VISIBLE);
        boxView.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_textbox_focus));
        boxViewFtInc.setVisibility(View.GONE);
        // valueField is the default input. For length fields, input starts on the feet label with
        // feet plus fractional inches, and on the inch label with fractional inches only.
        activeField = valueField;
        boolean isFractional = !isQuantiyFlag && (appSettings.getUnit().equals(Unit.ftfractin) || appSettings.getUnit().equals(Unit.fractin));
        // The keypad gets its fractional key layout only for non-quantity fields in those two
        // units.
        numericKeyboard.addKeyViews(isFractional);

        if (!isQuantiyFlag) {
            if (appSettings.getUnit().equals(Unit.ftfractin)) {
                activeField = valueLabel1;
            } else if (appSettings.getUnit().equals(Unit.fractin)) {
                activeField = valueLabel2;
            }
        }

        rl_numeric = (RelativeLayout) popUpViewKeyBoard.findViewById(R.id.numeric_layout);
        numeratorPicker = (NumberPicker) popUpViewKeyBoard.findViewById(R.id.numberPicker1);
        denominatorPicker = (NumberPicker) popUpViewKeyBoard.findViewById(R.id.numberPicker2);
        rl_numeric.setVisibility(View.GONE);
        updateLayoutView();

        if (!isQuantiyFlag) {
            // Prefills the labels from the stored width or height: the text is parsed by the unit
            // formatter, taken as millimetres by fromMillimeter and split into parts. With
            // ftfractin, for example, a value of 5.25 gives the foot text "5′", and the remaining
            // 0.25 is scaled by the ft and in factors into the inch and fraction texts.
            if (converter.equals(Unit.ftfractin) || converter.equals(Unit.fractin)) {
                double convertedValue = 0;

                try {
                    if (view.getId() == R.id.valueLabelWidth) {
                        double conertedDoubleFromString = MathUtils
                                .convertDouble(appSettings.getUnitFormatter().parse(calculatorModel.getItemCalculatorGroups()
                                        .get(groupPos).getItemCalculators().get(childPos)
                                        .getWidth()));
                        // convertDouble returning -1 selects the fallback, which casts the parsed
                        // result to Double directly.
                        convertedValue = conertedDoubleFromString == -1 ? (Double) appSettings.getUnitFormatter().parse(calculatorModel
                                .getItemCalculatorGroups().get(groupPos).getItemCalculators()
                                .get(childPos).getWidth()) : conertedDoubleFromString;
                    } else if (view.getId() == R.id.valueLabelHeight) {
                        double conertedDoubleFromString = MathUtils
                                .convertDouble(appSettings.getUnitFormatter().parse(calculatorModel.getItemCalculatorGroups()
                                        .get(groupPos).getItemCalculators().get(childPos)
                                        .getHeight()));

                        convertedValue = conertedDoubleFromString == -1 ? (Double) appSettings.getUnitFormatter().parse(calculatorModel
                                .getItemCalculatorGroups().get(groupPos).getItemCalculators()
                                .get(childPos).getHeight()) : conertedDoubleFromString;

                    }

                } catch (ParseException exception) {
                    // A parse failure is logged and leaves convertedValue at 0.
                    Log.e("Calculator Activity ", "ParseException ", exception);
                }

                String[] splitted = null;
                String valueFoot, valueInch, valueFraction = "";
                valueFoot = valueInch = "";
                double feetValue;
                int feet1;

                if (converter.equals(Unit.ftfractin) || converter.equals(Unit.fractin)) {

                    double value = converter.fromMillimeter(convertedValue, 1);

                    // A non-positive value leaves all three labels empty.
                    if (value > 0) {

                        if (converter == Unit.fractin) {
                            splitted = appSettings.fractionalInchesArray(value);
                            valueInch = splitted[0];
                            if (splitted.length > 1) {
                                String fraction = "31/32";
                                String[] fractionValueSlash = splitted[1].split("/");
                                if (fractionValueSlash.length > 1) {
                                    int fractionValue = fractionValueSlash[0].length();
                                    // A fraction whose numerator has at most two digits, such as
                                    // "15/16", is kept. A longer one, such as "127/128", becomes
                                    // "31/32", the largest value the pickers offer.
                                    if (fractionValue <= 2) {
                                        valueFraction = splitted[1];
                                    } else {
                                        valueFraction = fraction;
                                    }
                                }
                            }
                        } else if (converter == Unit.ftfractin) {
                            String fraction = "31/32";
                            feet1 = (int) value;
                            feetValue = feet1;
                            valueFoot = String.format(Locale.US, "%d′", feet1);
                            double remainder = value - feetValue;
                            remainder = remainder / Unit.ft.getFactor() * Unit.in.getFactor();
                            splitted = appSettings.fractionalInches(remainder).split(" ");
                            valueInch = splitted[0];
                            String[] valueSlash;
                            if (splitted.length > 1) {
                                valueSlash = splitted[1].split("/");

                                if (valueSlash.length > 1) {
                                    int fractionValue = valueSlash[0].length();
                                    valueFraction = (fractionValue > 2) ? fraction : splitted[1];
                                }

                            }
                        }
                    }

                }
                valueLabel1.setText(valueFoot);
                valueLabel2.setText(valueInch);
                valueLabel3.setText(valueFraction);
                // The full row text is kept in valueField alongside the split parts.
                valueField.setText(view.getText());

            } else {
                activeField.setText(view.getText());
            }

        } else {
            activeField.setText(view.getText());
        }

        // Keys go to activeField while view mirrors the row field. Key presses call back into
        // onKey.
        numericKeyboard.setOnValueChangeListener(this, view, activeField);
        numericKeyboard.setOnKeyListener(this);

        if (popupWindowKeyboard != null && popupWindowKeyboard.isShowing()) {
            // Dismissing an earlier popup runs that popup's dismiss listener before it is
            // replaced.
            popupWindowKeyboard.dismiss();
        }

        // Phones in portrait get a full-width popup, tablets a popup sized to its content, and
        // phones in landscape a full-screen popup.
        if (!DeviceUtils.isTablet(getApplicationContext()) && !DeviceUtils.isLandscape(getApplicationContext())) {
            popupWindowKeyboard = new PopupWindow(popUpViewKeyBoard, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else if (DeviceUtils.isTablet(getApplicationContext())) {
            popupWindowKeyboard = new PopupWindow(popUpViewKeyBoard, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
            popupWindowKeyboard = new PopupWindow(popUpViewKeyBoard, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        // show the close button and title only on phones in landscape mode
        if (!DeviceUtils.isTablet(this) && DeviceUtils.isLandscape(this)) {
            icon_close.setVisibility(View.VISIBLE);
            popover_rect_title.setVisibility(View.VISIBLE);
            updateActionBar(true);
        } else {
            icon_close.setVisibility(View.GONE);
            popover_rect_title.setVisibility(View.GONE);
            updateActionBar(false);
        }

        popupWindowKeyboard.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindowKeyboard.setAnimationStyle(android.R.style.Animation_Dialog);

        // Not focusable, so the row field keeps input focus, and outside touches are allowed to
        // reach the popup's outside-touch handling.
        popupWindowKeyboard.setFocusable(false);
        popupWindowKeyboard.setOutsideTouchable(true);
        // Shown after 100 ms, and only if the activity still exists and the soft keyboard is not
        // marked open. Phones anchor it to the bottom of the window. Tablets place it under the
        // field, or above it when the field's top lies below half the display height. For example,
        // on a 1600 px display a field at 900 gets a y offset of minus popup height minus field
        // height. Chain reopens reuse the last placement.
        popUpWindowHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isActivityDestroyed) {
                    return;
                }
                if (!isSoftKeyboardOpen) {
                    // Measuring with UNSPECIFIED yields the popup's height before it is shown,
                    // which the above-field offset needs.
                    popUpViewKeyBoard.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    displayHeight = DeviceUtils.getDeviceDisplayHeight(CalculatorActivity.this);
                    viewDistanceFromTop = DeviceUtils.getViewDistanceFromTop(view1);
                    if (!DeviceUtils.isTablet(getApplicationContext()) && popupWindowKeyboard != null) {
                        if (view != null) {
                            popupWindowKeyboard.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                        }
                    } else {
                        if (popUpFlag) {
                            if (!hasEdittextFocusChanged) {
                                if (displayKeyboardAtBottom) {
                                    popupWindowKeyboard.showAsDropDown(view,
                                                                       getResources()
                                                                               .getInteger(R.integer.keyboard_popup_offset_x),
                                                                           (-popUpViewKeyBoard
                                                                               .getMeasuredHeight()) - view1
                                                                                   .getHeight());
                                } else {

                                    popupWindowKeyboard.showAsDropDown(view,
                                                                       getResources()
                                                                               .getInteger(R.integer.keyboard_popup_offset_x),
                                                                           0);

                                }
                            }
                        } else {
                            if (viewDistanceFromTop > displayHeight / 2f) {
                                displayKeyboardAtBottom = true;
                                popupWindowKeyboard.showAsDropDown(view,
                                                                   getResources()
                                                                           .getInteger(R.integer.keyboard_popup_offset_x),
                                                                       (-popUpViewKeyBoard
                                                                           .getMeasuredHeight()) - view1
                                                                               .getHeight());
                            } else {
                                displayKeyboardAtBottom = false;
                                popupWindowKeyboard.showAsDropDown(view,
                                                                   getResources()
                                                                           .getInteger(R.integer.keyboard_popup_offset_x),
                                                                       0);
                            }

                        }
                    }
                }

                if (view != null) {
                    view.requestFocus();
                }
                // Focus goes back to the row field and the system soft keyboard is closed, so only
                // the popup keypad is used.
                closeSoftKeyboard();

            }
        }, 100);

        popupWindowKeyboard.setTouchable(true);
        popupWindowKeyboard.setOutsideTouchable(true);
        popupWindowKeyboard.setFocusable(false);
        inputContainer = (LinearLayout) popUpViewKeyBoard.findViewById(R.id.inputContainer);

        measured_values_layout = (FrameLayout) popUpViewKeyBoard.findViewById(R.id.measured_values_layout);
        measured_values_layout.setVisibility(View.GONE);

        measurementList = (ListView) popUpViewKeyBoard.findViewById(R.id.measurement_list);

        /** Binding the Adapter for the ListView **/
        measurementList.setAdapter(measurementAdapter);
        LinearLayout layout_right_icons = (LinearLayout) popUpViewKeyBoard.findViewById(R.id.layout_right_icons);
        layout_right_icons.setVisibility(View.VISIBLE);
        LinearLayout tick_icon = (LinearLayout) popUpViewKeyBoard.findViewById(R.id.tick_icon);
        tick_icon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Returning false leaves the touch unconsumed, so the click listener below still
                // receives the tap.
                return false;
            }
        });
        tick_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tick works as Next and Done. For fractional units it steps from feet to
                // inches to the fraction, and only the fraction step commits: it builds the
                // combined value, writes the foot, inch and fraction texts into valueField and
                // dismisses. Other units dismiss at once. The row field's number is then written
                // to width, height or quantity only while calculatorModified is true.
                if (popupWindowKeyboard != null && popupWindowKeyboard.isShowing()) {

                    if (converter.equals(Unit.ftfractin) || converter.equals(Unit.fractin)) {
                        parseNumber(String.valueOf(activeField.getText()));

                        if (activeField.getId() == R.id.valueLabel1) {
                            calculatorModified = false;
                            setActiveField(valueLabel2);

                            // for closing dialog once next click on landscape mode for feet

                            icon_close.setVisibility(View.GONE);
                            popover_rect_title.setVisibility(View.GONE);
                            updateActionBar(false);
                            updateLayoutView();
                        } else if (activeField.getId() == R.id.valueLabel2) {
                            calculatorModified = false;
                            setActiveField(valueLabel3);

                            // for closing dialog once next click on landscape mode for inch
                            icon_close.setVisibility(View.GONE);
                            popover_rect_title.setVisibility(View.GONE);
                            updateActionBar(false);
                            updateLayoutView();
                        } else {
                            if (!isQuantiyField) {
                                calculatorModified = true;
                                setFootInchFractionData();
                                // For example, parts "5′", "3" and "1/2" are joined with
                                // R.string.space between them.
                                valueField.setText(foot + getString(R.string.space) + inch + getString(R.string.space) + fraction);
                            }
                            calculatorModel.setModified(true);
                            popupWindowKeyboard.dismiss();
                        }
                    } else {
                        icon_close.setVisibility(View.GONE);
                        popover_rect_title.setVisibility(View.GONE);
                        updateActionBar(false);
                        calculatorModel.setModified(true);

                        popupWindowKeyboard.dismiss();
                    }

                    if (view != null) {
                        double formatDoubleValue = 0;
                        if (view.getText().length() > 0) {
                            formatDoubleValue = parseNumber(view.getText().toString());
                        }
                        if (itemType == AreaCalculatorItemType.itemWidth) {

                            converTotValue(formatDoubleValue);
                            if (calculatorModified) {
                                calculatorModel.getItemCalculatorGroups().get(groupPos).getItemCalculators().get(childPos).setWidth(converTotValue(formatDoubleValue));
                            }
                        } else if (itemType == AreaCalculatorItemType.itemHeight) {
                            converTotValue(formatDoubleValue);
                            if (calculatorModified) {
                                calculatorModel.getItemCalculatorGroups().get(groupPos).getItemCalculators().get(childPos).setHeight(converTotValue(formatDoubleValue));
                            }

                        } else {
                            if (calculatorModified) {
                                calculatorModel.getItemCalculatorGroups().get(groupPos).getItemCalculators().get(childPos).setQuantity(formatDoubleValue);
                            }

                        }

                    }
                }

            }

        });

        remoteText = (LinearLayout) popUpViewKeyBoard.findViewById(R.id.remote_icon);
        LinearLayout img_measured_values = (LinearLayout) popUpViewKeyBoard.findViewById(R.id.img_measured_values);
        img_measured_values.setVisibility(View.VISIBLE);
        // The measured-values list button is disabled at 0.4 alpha when the field is the quantity.
        if (view1.getId() == R.id.valueLabelQty) {
            img_measured_values.setEnabled(false);
            img_measured_values.setAlpha(0.4f);
        } else {
            img_measured_values.setEnabled(true);
            img_measured_values.setAlpha(1);
        }

        // layout parameter for the numeric keypad
        LinearLayout.LayoutParams layoutParamsNumericKeypadScrollView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // measured value layout
        FrameLayout.LayoutParams rl_numeric_layout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int minPopUpWidth = getApplicationContext().getResources()
                .getDimensionPixelSize(R.dimen.popup_std_size_min_size);

        // layout parameter for right edge
        LinearLayout.LayoutParams layoutRightParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // layout parameter for center edge
        LinearLayout.LayoutParams layoutCenterParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Widths are percentages of the screen. Phone portrait at 1080x1920: keypad and fraction
        // area 1080*77/100 = 831 px and right column 216 px. Phone landscape uses the long side,
        // e.g. 1920: keypad 1536, right 345 and center 1516 px. Tablets take their percentages
        // from the popup_std_size_min_size dimension instead.
        layoutRightParams.width = (popUpWindowWidth * 20) / 100; //Right Edge
        /**
         * Condition for landscape mode for numeric layout of area calculator
         */
        if (!DeviceUtils.isTablet(getApplicationContext()) && DeviceUtils.isLandscape(getApplicationContext())) {

            if (DeviceUtils.isLandscape(getApplicationContext())) {
                rl_numeric_layout.width = layoutParamsNumericKeypadScrollView.width = (popUpWindowHeight * 80) / 100;
                layoutRightParams.width = (popUpWindowHeight * 18) / 100; //right Edge

                layoutCenterParams.width = (popUpWindowHeight * 79) / 100; //center Edge

                layoutCenterParams.setMargins(0, 0, 16, 0);
                remoteText.setMinimumHeight((popupWidth / 3) + getApplicationContext().getResources()
                        .getDimensionPixelSize(R.dimen.pad_10dp));

                // height is set from the number of keys on the keypad
                int minHeight = 2 * numericKeyboard.getKeyHeight();
                int marginSide = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.pad_10dp);
                remoteText.setMinimumHeight(minHeight + marginSide);

                tick_icon.setMinimumHeight(minHeight + marginSide);
                tick_icon.setMinimumWidth(((popUpWindowHeight * 20) / 100) + getApplicationContext().getResources()
                        .getDimensionPixelSize(R.dimen.pad_10dp));
                // 80 dp converted to pixels becomes the top margin of the fraction area in phone
                // landscape.
                rl_numeric_layout.topMargin = Screen.dip2px(80f);

            } else {
                rl_numeric_layout.width = layoutParamsNumericKeypadScrollView.width = (popUpWindowWidth * 77) / 100;
                rl_numeric_layout.topMargin = Screen.dip2px(40f);
            }
        } else if (DeviceUtils.isTablet(getApplicationContext())) {
            rl_numeric_layout.width = layoutParamsNumericKeypadScrollView.width = (minPopUpWidth * 77) / 100;
            layoutRightParams.width = (minPopUpWidth * 20) / 100; //Right Edge

            layoutCenterParams.width = (minPopUpWidth * 74) / 100; //Center Edge

            rl_numeric_layout.topMargin = Screen.dip2px(40f);
            layoutCenterParams.setMargins(0, 0, 16, 0);
        } else {
            int keypadWidth = (popUpWindowWidth * 77) / 100;
            layoutCenterParams.width = keypadWidth; //Center Edge
            layoutParamsNumericKeypadScrollView.width = keypadWidth;
            layoutRightParams.width = (popUpWindowWidth * 20) / 100; //Right Edge
            rl_numeric_layout.width = keypadWidth;

            layoutCenterParams.setMargins(0, 0, 8, 0);
            rl_numeric_layout.topMargin = Screen.dip2px(40f);
        }

        numericKeyboard.setLayoutParams(layoutParamsNumericKeypadScrollView);

        rl_numeric.setLayoutParams(rl_numeric_layout);

        layout_right_icons.setLayoutParams(layoutRightParams);

        boxViewFtInc.setLayoutParams(layoutCenterParams);

        handleEmptyMeasurementList();

        // The remote button starts disabled for quantity fields.
        checkRemotePopUp(isQuantiyField);

        img_measured_values.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onMeasuredButtonClicked();
            }
        });
        remoteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for a measurement in Line mode from the connected device and hides the
                // close button.
                RemoteControlCommandsUtils.openRemoteMeasurementDialog(CalculatorActivity.this, MeasureMode.Line
                    .getValue());
                icon_close.setVisibility(View.GONE);
            }
        });

        measurementEmpty = popUpViewKeyBoard.findViewById(R.id.measurement_empty);
        // Runs on every dismissal, whether it comes from the tick, the close button, an outside
        // touch, a replacing popup or onDestroy. Straight away it sends the input event, saves,
        // refreshes the list and recalculates the row. 50 ms later it clears the split parts, and
        // unless shouldPopupDismiss is false or the close button is visible, it opens the keypad
        // on the next field of the row.
        popupWindowKeyboard.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        footValue = "";
                        inchValue = "";
                        fractionValue = "";

                        // An emptied row field also empties the keypad field.
                        if (view != null && view.getText().toString().isEmpty()) {
                            activeField.setText("");
                        }

                        // for not interrupting/delay in updating edit texts while pop up action bar
                        if (view != null && !DeviceUtils.isTablet(getApplicationContext()) && DeviceUtils.isLandscape(getApplicationContext())) {
                            view.requestFocus();
                        }

                        if (shouldPopupDismiss) {
                            if (icon_close.getVisibility() != View.VISIBLE) {
                                if (isShifted) {
                                    if (view != null) {
                                        view.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_keyboard_focus));
                                    }
                                }
                                if (view != null) {
                                    editTextsByResourceName.clear();
                                    numericKeyboard.clear();
                                    // Finds the row's edit texts from the field's
                                    // great-grandparent view and keys them by resource name, so
                                    // the height and quantity fields of the same row can be looked
                                    // up. This relies on the row layout nesting the field three
                                    // levels down.
                                    ViewGroup root = (ViewGroup) view.getParent().getParent().getParent();
                                    findAllEdittexts(root);
                                    // itemType advances before the reopen, so the new keypad
                                    // writes to the next field. While isKeyBoardOrientationChanged
                                    // is set, nothing reopens.
                                    if (itemType == AreaCalculatorItemType.itemWidth) {
                                        if (!isKeyBoardOrientationChanged) {
                                            itemType = AreaCalculatorItemType.itemHeight;
                                            openKeyboardView(editTextsByResourceName.get(getResources()
                                                                                   .getResourceName(R.id.valueLabelHeight)),
                                                                                       true, false);
                                        }
                                    } else if (itemType == AreaCalculatorItemType.itemHeight) {
                                        if (!isKeyBoardOrientationChanged) {
                                            itemType = AreaCalculatorItemType.itemQty;
                                            openKeyboardView(editTextsByResourceName.get(getResources().getResourceName(R.id.valueLabelQty)), true, true);
                                        }
                                    } else {
                                        if (!isKeyBoardOrientationChanged) {
                                            popupWindowKeyboard.dismiss();
                                            updateShiftedView(view);

                                        }

                                    }
                                } else {
                                    // Without a row field the current value is reset instead:
                                    // width and height to empty text, and quantity to 1. The chain
                                    // continues through the fields found in the last lookup.
                                    if (itemType == AreaCalculatorItemType.itemWidth) {
                                        (calculatorModel.getItemCalculatorGroups().get(groupPos)
                                                .getItemCalculators().get(childPos)).setWidth("");
                                        if (!isKeyBoardOrientationChanged) {
                                            itemType = AreaCalculatorItemType.itemHeight;
                                            openKeyboardView(editTextsByResourceName.get(getResources()
                                                                               .getResourceName(R.id.valueLabelHeight)), true, false);
                                        }

                                    } else if (itemType == AreaCalculatorItemType.itemHeight) {
                                        (calculatorModel.getItemCalculatorGroups().get(groupPos)
                                                .getItemCalculators().get(childPos)).setHeight("");
                                        if (!isKeyBoardOrientationChanged) {
                                            itemType = AreaCalculatorItemType.itemQty;
                                            openKeyboardView(editTextsByResourceName.get(getResources().getResourceName(R.id.valueLabelQty)), true, true);
                                        }
                                    } else {
                                        (calculatorModel.getItemCalculatorGroups().get(groupPos)
                                                .getItemCalculators().get(childPos)).setQuantity(1);
                                        if (!isKeyBoardOrientationChanged) {
                                            popupWindowKeyboard.dismiss();
                                            updateShiftedView(view);

                                        }
                                    }
                                }
                            }
                        }

                        if (!shouldPopupDismiss) {
                            shouldPopupDismiss = true;
                        }
                    }
                }, 50);

                if (view != null && view.getId() == R.id.valueLabelQty) {
                    updateActionBar(false);

                }
                //Tealium Framework Measure Points -Start
                evaluateTealiumEvent();
                //Tealium framework measure points-End 
                saveCalculator();
                refreshCalculatorList(calculatorListView);
                expandableListAdapter.isKeyboardOpen = false;
                expandableListAdapter.calculate(groupPos, childPos, true);
                if (view != null) {
                    view.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_keyboard_focus));
                }
                // After a dismissal during onDestroy, the row field reference is dropped.
                if (isKeyBoardOrientationChanged) {
                    view = null;
                }
            }
        });

        // On phones in portrait, if less than 255 dp lies between the field's top and the bottom
        // of the screen, the list gets a 220 dp bottom margin, and isShifted records this for
        // updateShiftedView. For example, at 3x density 255 dp is about 765 px, so a field at 1300
        // on a 1920 px screen, with 620 px below it, shifts the list.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!DeviceUtils.isTablet(getApplicationContext()) && !DeviceUtils.isLandscape(getApplicationContext())) {

                    if ((height - viewDistanceFromTop) < Screen.dip2px(255f)) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        lp.bottomMargin = Screen.dpToPx(220f);
                        list_calculater.setLayoutParams(lp);
                        isShifted = true;
                        if (view1 != null) {
                            view1.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_textbox_focus));
                        }

                    }
                }
            }
        }, 100);

        // A zero-delay post runs before the 100 ms display runnable, so hasEdittextFocusChanged is
        // already false when the popup is shown.
        Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {

            @Override
            public void run() {
                hasEdittextFocusChanged = false;
            }
        }, 0);
    }

    /**
     * Sends a manual value-input event for the field just edited. Width and height are sent when
     * non-empty and not marked as device-measured, and the quantity when above zero. The device
     * flag is then reset. Any exception, such as an index that is no longer valid, is caught and
     * printed, so the dismissal continues.
     */
    private void evaluateTealiumEvent() {
        try {
            if (itemType == AreaCalculatorItemType.itemWidth && (!deviceMeasurementFlag && (calculatorModel.getItemCalculatorGroups().get(groupPos)
                    .getItemCalculators().get(childPos)).getWidth()
                    .length() > 0)) {
                sendTealiumEvent(calculatorModel.getItemCalculatorGroups().get(groupPos)
                        .getItemCalculators().get(childPos).getWidth());
            } else if (itemType == AreaCalculatorItemType.itemHeight && (!deviceMeasurementFlag && (calculatorModel.getItemCalculatorGroups().get(groupPos)
                    .getItemCalculators().get(childPos)).getHeight()
                    .length() > 0)) {
                sendTealiumEvent(calculatorModel.getItemCalculatorGroups().get(groupPos)
                        .getItemCalculators().get(childPos).getHeight());
            } else if (itemType == AreaCalculatorItemType.itemQty && (calculatorModel.getItemCalculatorGroups().get(groupPos)
                    .getItemCalculators().get(childPos)).getQuantity() > 0) {
                sendTealiumEvent(calculatorModel.getItemCalculatorGroups().get(groupPos)
                        .getItemCalculators().get(childPos).getQuantity());
            }
            deviceMeasurementFlag = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends VALUE_INPUT_EVENT with RESULT_TYPE MANUAL and the stored value through the Tealium
     * instance named main.
     */
    private void sendTealiumEvent(Object resultValue) {
        Map<String, Object> data = new HashMap<String, Object>(2);
        data.put("RESULT_TYPE", "MANUAL");
        data.put("RESULT_VALUE", resultValue);
        Tealium tealium = Tealium.getInstance("main");
        tealium.trackEvent("VALUE_INPUT_EVENT", data);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);

        // Closing an options panel closes the keypad without moving on to the next field.
        saveKeyboardState();

    }

    /**
     * Dismisses the keypad with field advancing suppressed, after restoring the list shift and
     * clearing the field's selection and focus background.
     */
    private void saveKeyboardState() {
        shouldDismissBeCalled(false);
        if (popupWindowKeyboard != null) {
            if (view != null) {
                updateShiftedView(view);
                view.setSelected(false);
                view.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_keyboard_focus));
            }

            popupWindowKeyboard.dismiss();

        }
    }

    /**
     * Public entry used on the Bluetooth path. It suppresses field advancing and marks the list
     * keypad closed. 100 ms later it restores the list, unselects the field and drops the view
     * reference. It does not dismiss the popup itself.
     */
    public void saveKeyboardStateFromBluetooth() {
        shouldDismissBeCalled(false);

        if (view != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    updateShiftedView(view);
                    view.setSelected(false);
                    view.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_keyboard_focus));
                    view = null;
                }
            }, 100);
            expandableListAdapter.isKeyboardOpen = false;

        }
    }

    /**
     * Normalises the split labels. It combines them into millimetres, passes that through the
     * formatted text and the unit formatter, converts back into the unit and splits again into
     * foot, inch and fraction texts. onFootInchFractionsChange stores these texts for the tick
     * handler. For other units the texts stay empty and "0.0" is passed.
     */
    private void setFootInchFractionData() {
        double fromMilli = 0;
        String valueFoot, valueInch, valueFraction;
        valueFoot = valueInch = valueFraction = "";
        if (converter.equals(Unit.ftfractin) || converter.equals(Unit.fractin)) {
            double measure = setFootInchFractions();
            double convertedValue = 0;

            if (appSettings.getUnit().equals(Unit.ftfractin) || appSettings.getUnit().equals(Unit.fractin)) {
                if (measure > 0) {

                    try {
                        double convertedFootInchDouble = MathUtils.convertDouble(appSettings.getUnitFormatter()
                                .parse(MathUtils.formatValue(measure, false, appSettings)));
                        convertedValue = convertedFootInchDouble == -1 ? (Double) appSettings.getUnitFormatter().parse(
                            MathUtils.formatValue(measure, false, appSettings)) : convertedFootInchDouble;
                    } catch (ParseException e) {

                        Log.e("Calculator Activity ", "ParseException ", e);
                    }

                }
            }

            String[] splitted = null;
            fromMilli = converter.fromMillimeter(convertedValue, 1);
            double feetValue;
            int feet1;
            if (fromMilli > 0) {
                if (converter == Unit.fractin) {
                    splitted = appSettings.fractionalInchesArray(fromMilli);
                    valueInch = splitted[0];
                    if (splitted.length > 1) {
                        valueFraction = splitted[1];
                    }

                } else if (converter == Unit.ftfractin) {
                    // fromMillimeter yields feet here, and the integer part becomes the foot text;
                    // for example, 5.5 gives "5′".
                    feet1 = (int) fromMilli; // whole feet
                    feetValue = feet1;
                    valueFoot = String.format(Locale.US, "%d′", feet1);
                    double remainder = fromMilli - feetValue;//get remainder value for inches calculation
                    // The fractional feet are scaled by the ft and in unit factors into inches.
                    // fractionalInches then splits whole inches from the fraction at the space.
                    remainder = remainder / Unit.ft.getFactor();
                    remainder = remainder * Unit.in.getFactor();
                    splitted = appSettings.fractionalInches(remainder).split(" ");
                    valueInch = splitted[0];
                    if (splitted.length > 1) {
                        valueFraction = splitted[1];
                    }
                }
            }

        }

        // The combined number is written to both the row field and the active label.
        onFootInchFractionsChange(String.valueOf(fromMilli), valueFoot, valueInch, valueFraction, view, activeField, true);

    }

    /**
     * Combines the three labels into millimetres: feet times 12 plus inches plus the fraction
     * gives inches, times 0.0254 gives metres, and times 1000 gives millimetres. For example, 5, 3
     * and 1/2 give 60 + 3 + 0.5 = 63.5 in, which is 1612.9 mm. A zero denominator makes the
     * fraction 0.
     */
    private double setFootInchFractions() {
        double footValue = parseNumber(String.valueOf(valueLabel1.getText()));
        double inchValue = parseNumber(String.valueOf(valueLabel2.getText()));

        valueThree = 0;
        if (!valueLabel3.getText().toString().isEmpty()) {
            String value = valueLabel3.getText().toString().trim();
            String[] valueSplit = value.split("/");
            double val1 = parseNumber(valueSplit[0]);
            double val2 = parseNumber(valueSplit[1]);
            valueThree = val2 == 0 ? 0 : val1 / val2;
        }

        double value = footValue * 12 + inchValue + valueThree;
        value = value * 0.0254;
        value = value * 1000;
        return value;
    }

    /**
     * Same conversion from text parts, except that the fraction is already a decimal string such
     * as "0.5", and its value is stored in pickerValue.
     */
    private double setFootInchFractions(String foot, String inch, String fraction) {
        double footValue = parseNumber(foot);
        double inchValue = parseNumber(inch);

        pickerValue = parseNumber(fraction);
        double value = footValue * 12 + inchValue + pickerValue;
        value = value * 0.0254;
        value = value * 1000;
        return value;
    }

    /**
     * Parses with the number format for getLocale(), so in a locale with a decimal comma "1,5" is
     * 1.5. NumberFormat stops at the first character it cannot use, so "5′" gives 5. Text with no
     * leading number is logged and gives 0.0.
     */
    private double parseNumber(String value) {
        NumberFormat numberFormat = NumberFormat.getInstance(getLocale());
        double numberValue = 0.0;
        try {
            Number number = numberFormat.parse(value);
            numberValue = number.doubleValue();
        } catch (ParseException e) {
            Log.e("MenuValueField ", "ParseException");
        }
        return numberValue;
    }

    /**
     * Row edit texts keyed by full resource name, as returned by
     * getResourceName(R.id.valueLabelHeight). findAllEdittexts fills it, and it is cleared before
     * each lookup.
     */
    private HashMap<String, EditText> editTextsByResourceName = new HashMap<String, EditText>();


    /**
     * Walks the view tree depth first. A later EditText with the same id overwrites an earlier
     * one.
     */
    private void findAllEdittexts(ViewGroup viewGroup) {

        final int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                findAllEdittexts((ViewGroup) view);
            } else if (view instanceof EditText) {
                EditText editText = (EditText) view;
                String labelName = editText.getResources().getResourceName(editText.getId());
                editTextsByResourceName.put(labelName, editText);
            }
        }
    }

    /**
     * Matches the keypad input area to the unit and the active field. The feet label is disabled
     * and dimmed for fractional inches. The split box replaces the single box for non-quantity
     * fractional units. Only the active part shows its clear button and focus background.
     */
    private void updateLayoutView() {
        valueLabel1.setEnabled(!isQuantiyField && !appSettings.getUnit().equals(Unit.fractin));
        valueLabel1.setAlpha(!isQuantiyField && appSettings.getUnit().equals(Unit.fractin) ? 0.5f : 1f);

        boxViewFtInc
            .setVisibility(!isQuantiyField && (appSettings.getUnit().equals(Unit.ftfractin) || appSettings.getUnit().equals(Unit.fractin)) ? View.VISIBLE : View.GONE);
        boxView.setVisibility(isQuantiyField || !(appSettings.getUnit().equals(Unit.ftfractin) || appSettings.getUnit().equals(Unit.fractin)) ? View.VISIBLE : View.GONE);
        if (appSettings != null && appSettings.getUnit().equals(Unit.ftfractin)) {
            clearButton1
                .setVisibility(activeField.getId() == R.id.valueLabel1 || activeField.getId() == R.id.boxViewFtInc1 ? View.VISIBLE : View.INVISIBLE);
        }

        clearButton2.setVisibility(activeField.getId() == R.id.valueLabel2 || activeField.getId() == R.id.boxViewFtInc2 ? View.VISIBLE : View.INVISIBLE);
        clearButton3.setVisibility(activeField.getId() == R.id.valueLabel3 || activeField.getId() == R.id.boxViewFtInc3 ? View.VISIBLE : View.INVISIBLE);
        boxViewFtInc1.setBackground(activeField.getId() == R.id.valueLabel1 ? ContextCompat.getDrawable(this, R.drawable.bg_textbox_focus) : ContextCompat
                .getDrawable(this, R.drawable.bg_keyboard_focus));
        boxViewFtInc2.setBackground(activeField.getId() == R.id.valueLabel2 ? ContextCompat.getDrawable(this, R.drawable.bg_textbox_focus) : ContextCompat
                .getDrawable(this, R.drawable.bg_keyboard_focus));
        boxViewFtInc3.setBackground(activeField.getId() == R.id.valueLabel3 ? ContextCompat.getDrawable(this, R.drawable.bg_textbox_focus) : ContextCompat
                .getDrawable(this, R.drawable.bg_keyboard_focus));

    }

    /**
     * Text of the feet and inch labels and the decimal fraction, taken in onEnteringKeyValue and
     * cleared after each dismissal.
     */
    private String footValue = "";
    private String inchValue = "";
    private String fractionValue = "";

    @Override
    public void onBackspacePressed(String valueStr, final EditText valueField, final EditText valueLabel) {
        // For fractional length fields the row text is blanked and only the keypad label keeps the
        // remaining digits. Otherwise both show it.
        if (valueField.getId() != R.id.valueLabelQty && (appSettings.getUnit().equals(Unit.ftfractin) || appSettings.getUnit().equals(Unit.fractin))) {
            valueField.setText("");
        } else {
            valueField.setText(valueStr);
        }
        valueLabel.setText(valueStr);
    }

    @Override
    public void onValueChange(String valueStr, EditText valueField, EditText valueLabel, boolean isFromGLM) {
        this.isFromGLM = isFromGLM;
        // Mirrors typed or measured text into the row field and the keypad label, except that
        // device values never reach a quantity field. For fractional length fields the row field
        // is blanked until the value is committed. The cursor moves to the end only for texts of
        // at most 10 characters.
        if (!isFromGLM || valueField.getId() != R.id.valueLabelQty) {
            if (valueField.getId() != R.id.valueLabelQty && (appSettings.getUnit().equals(Unit.ftfractin) || appSettings.getUnit().equals(Unit.fractin))) {
                valueField.setText("");
                valueLabel.setText(valueStr);
                if (valueStr.length() <= 10) {
                    valueLabel.setSelection(valueStr.length());
                }
            } else {
                valueField.setText(valueStr);
                valueLabel.setText(valueStr);
                if (valueStr.length() <= 10) {
                    valueField.setSelection(valueStr.length());
                    valueLabel.setSelection(valueStr.length());
                }
            }
        }

    }

    /**
     * Last foot, inch and fraction texts received from setFootInchFractionData. The tick joins
     * them into valueField on commit.
     */
    private String foot = "", inch = "", fraction = "";

    @Override
    public void onFootInchFractionsChange(String valueStr, String foot, String inch, String fraction, EditText valueField, EditText valueLabel, boolean isFromGLM) {

        // Stores the split parts for the tick handler and writes the combined text to both fields,
        // again skipping device values for quantity fields.
        this.foot = foot;
        this.inch = inch;
        this.fraction = fraction;
        this.isFromGLM = isFromGLM;
        if (!isFromGLM || valueField.getId() != R.id.valueLabelQty) {
            valueField.setText(valueStr);
            valueLabel.setText(valueStr);
            if (valueStr.length() <= 10) {
                valueLabel.setSelection(valueStr.length());
            }
        }

    }

    private boolean isFromGLM = false;

    @Override
    public void onDrawerExpansionChanged(SwipeFrameLayout panel, boolean expanded) {
        // Resets the drawer caption to the measured-values string and updates the empty
        // placeholder.
        swipeText.setText(R.string.measured_values);
        handleEmptyMeasurementList();
    }

    @Override
    public void onMeasurementsChanged(MeasurementManagerImpl sender) {
        // Called by the measurement manager on change, and rebuilds the list from its global
        // measurements.
        updateMeasurementList(sender.getGlobalMeasurementsList());

    }

    /**
     * filter the measurements based on result of type
     * 
     */
    private void filterDistanceMeasurement() {
        if (measurementMgr != null) {
            measurementAdapter.clear();

            measurementMgr.registerChangedNotification(this);
            List<DistanceMeasurement> distanceMeasurements = measurementMgr
                    .getGlobalMeasurementsList();

            for (int i = 0; i < distanceMeasurements.size(); i++) {
                // Keeps only the result types 1, 6, 7, 8, 9 and 14. didReceiveGLMMeasurement
                // accepts the same set.
                if (distanceMeasurements.get(i).getResultType() == 1 || distanceMeasurements.get(i).getResultType() == 7 || distanceMeasurements
                        .get(i).getResultType() == 8 || distanceMeasurements.get(i).getResultType() == 9 || distanceMeasurements.get(i)
                                .getResultType() == 6 || distanceMeasurements.get(i).getResultType() == 14) {
                    measurementAdapter.add(distanceMeasurements.get(i));
                }
            }
            measurementAdapter.notifyDataSetChanged();
            if (measurementList != null) {
                measurementList.setAdapter(measurementAdapter);
            }
        }
        handleEmptyMeasurementList();
    }

    private void handleEmptyMeasurementList() {
        // Shows either the list or the empty placeholder, depending on whether the adapter is
        // empty. It does nothing until the popup has created both views.
        if (measurementList != null && measurementEmpty != null) {
            if (measurementAdapter.isEmpty()) {
                measurementList.setVisibility(View.GONE);
                measurementEmpty.setVisibility(View.VISIBLE);
            } else {
                measurementList.setVisibility(View.VISIBLE);
                measurementEmpty.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final DistanceMeasurement distanceMeasurement = measurementAdapter.getItem(position);
        IMeasurementManager measurementMgr = MeasuringMasterApp.getMeasurementManager(MeasuringMasterApp.getActivity());
        if (measurementMgr != null) {
            // the measurement is referenced by the project before the value is set in the text field
            measurementMgr
                    .addObjectReference(currentProject.getIdentifier(), "AREA_CALCULATOR", distanceMeasurement);
        }
        // The picked measurement's value, in metres, enters the field through setMeasureValue, the
        // same path as a device measurement.
        setMeasureValue(distanceMeasurement.getResultValue());

    }

    /**
     * Enters a measurement given in metres; for example, 2.5 becomes 2500 mm. For fractional units
     * the millimetres pass through the unit formatter, are converted and are split into parts.
     * Other units pass the converted number. While the keypad shows, a width or height is stored
     * directly, marked as device-measured, and the keypad reopens on the next field. On a quantity
     * the keypad just closes.
     */
    private void setMeasureValue(float f) {

        double measure = 1000f * f; // convert value from meter to millimetre

        if (appSettings != null) {
            converter = appSettings.getUnit();
        }

        if (view != null) {
            editTextsByResourceName.clear();
            // The row's edit texts are looked up again, so the keypad can reopen on the height or
            // quantity field of the same row.
            final ViewGroup root = (ViewGroup) view.getParent().getParent().getParent();
            findAllEdittexts(root);

            double fromMilli = 0;
            if (converter != null) {

                double convertedValue = measure;

                if ((appSettings.getUnit().equals(Unit.ftfractin) || appSettings.getUnit().equals(Unit.fractin))) {
                    if (measure > 0) {

                        try {
                            double convertedFootInchDouble = MathUtils.convertDouble(appSettings.getUnitFormatter()
                                    .parse(MathUtils.formatValue(measure, false, appSettings)));
                            convertedValue = convertedFootInchDouble == -1 ? (Double) appSettings.getUnitFormatter().parse(
                                MathUtils.formatValue(measure, false, appSettings)) : convertedFootInchDouble;
                        } catch (ParseException e) {

                            Log.e("Calculator Activity ", "ParseException ", e);
                            // A parse failure falls back to the raw millimetres.
                            convertedValue = measure;
                        }

                    }
                }

                fromMilli = converter.fromMillimeter(convertedValue, 1);

                if (converter.equals(Unit.ftfractin) || converter.equals(Unit.fractin)) {
                    String[] splitted = null;
                    String valueFoot, valueInch, valueFraction = "";
                    valueFoot = valueInch = "";
                    double feetValue;
                    int feet1;
                    if (fromMilli > 0) {
                        if (converter == Unit.fractin) {
                            splitted = appSettings.fractionalInchesArray(fromMilli);
                            valueInch = splitted[0];
                            if (splitted.length > 1) {
                                valueFraction = splitted[1];
                            }

                        } else if (converter == Unit.ftfractin) {
                            feet1 = (int) fromMilli; // whole feet
                            feetValue = feet1;
                            valueFoot = String.format(Locale.US, "%d′", feet1);
                            double remainder = fromMilli - feetValue;//get remainder value for inches calculation
                            remainder = remainder / Unit.ft.getFactor();
                            remainder = remainder * Unit.in.getFactor();
                            splitted = appSettings.fractionalInches(remainder).split(" ");
                            valueInch = splitted[0];
                            if (splitted.length > 1) {
                                valueFraction = splitted[1];
                            }
                        }
                    }

                    onFootInchFractionsChange(String.valueOf(fromMilli), valueFoot, valueInch, valueFraction, view, activeField, true);

                } else {
                    String param = String.valueOf(converter.fromMillimeter(measure, 1));
                    onValueChange(param, view, activeField, true);
                }

            }

            if (popupWindowKeyboard.isShowing() && itemType == AreaCalculatorItemType.itemHeight) {

                (calculatorModel.getItemCalculatorGroups().get(groupPos)
                        .getItemCalculators().get(childPos)).setHeight(converTotValue(fromMilli));
                deviceMeasurementFlag = true;
                popupWindowKeyboard.dismiss();

                openKeyboardView(editTextsByResourceName.get(getResources().getResourceName(R.id.valueLabelQty)), false, true);
            }

            if (popupWindowKeyboard.isShowing() && itemType == AreaCalculatorItemType.itemWidth) {
                (calculatorModel.getItemCalculatorGroups().get(groupPos)
                        .getItemCalculators().get(childPos)).setWidth(converTotValue(fromMilli));
                deviceMeasurementFlag = true;
                popupWindowKeyboard.dismiss();
                openKeyboardView(editTextsByResourceName.get(getResources().getResourceName(R.id.valueLabelHeight)), false, false);
            }

            if (popupWindowKeyboard.isShowing() && itemType == AreaCalculatorItemType.itemQty) {
                popupWindowKeyboard.dismiss();
                updateShiftedView(view);
            }
            expandableListAdapter.isKeyboardOpen = false;

        }
        // The model is marked modified even when no row field is being edited.
        calculatorModel.setModified(true);
    }

    /**
     * Update the measurement list with available measurements.
     * 
     * @param distanceMeasurements
     *            the measurements
     */
    private void updateMeasurementList(List<DistanceMeasurement> distanceMeasurements) {
        measurementAdapter.clear();
        // The unfiltered fill is replaced by the filtered one, because filterDistanceMeasurement
        // clears the adapter before adding.
        updateUnFilteredMeasurementList();
        filterDistanceMeasurement();
        handleEmptyMeasurementList();
    }

    /** updating the Measured Value list in area calculator without filter distance measurement */
    private void updateUnFilteredMeasurementList() {
        if (measurementMgr != null) {
            measurementAdapter.clear();

            measurementMgr.registerChangedNotification(this);
            List<DistanceMeasurement> distanceMeasurements = measurementMgr
                    .getGlobalMeasurementsList();

            for (int i = 0; i < distanceMeasurements.size(); i++) {

                measurementAdapter.add(distanceMeasurements.get(i));

            }
            measurementAdapter.notifyDataSetChanged();
            if (measurementList != null) {
                measurementList.setAdapter(measurementAdapter);
            }
        }
        handleEmptyMeasurementList();
    }

    @Override
    public void onEditChildRowItem(int groupPos, int childPos, EditText edittext, AreaCalculatorItemType typeName) {
        // Entry point for editing a row value. It records the field, row indices and item type
        // that every later keypad step reads, then opens the keypad unless the adapter reports one
        // already open.
        view = edittext;
        this.childPos = childPos;
        this.groupPos = groupPos;
        hasEdittextFocusChanged = true;
        itemType = typeName;

        if (!expandableListAdapter.isKeyboardOpen) {
            openKeyboardView(view, false, itemType == AreaCalculatorItemType.itemQty);
        }

    }

    @Override
    public void onSettingsChanged(AppSettings settings) {
        // On the UI thread, tells the adapter the unit changed, then binds a new adapter with the
        // new unit name through setCalculatorList and recomputes the total.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                expandableListAdapter.unitChanged = true;
                expandableListAdapter.notifyDataSetChanged();
                refreshCalculatorList(calculatorListView);
                setCalculatorList();

            }
        });

    }

    @Override
    public void expandGroupRow(int grppos) {
        // Expands without animation.
        calculatorListView.expandGroup(grppos, false);
    }

    @Override
    public void collapseGroupRow(int grpPos) {
        calculatorListView.collapseGroup(grpPos);
    }

    @Override
    public void didReceiveGLMMeasurement(final DistanceMeasurement distanceMeasurement, boolean isFromGLM) {
        // The edited field takes focus again 2 seconds later. Result types outside 1, 6, 7, 8, 9
        // and 14 only show a toast asking to change the device mode. Accepted results go through
        // setMeasureValue on the UI thread, hide the close button, restore the action bar for
        // non-quantity fields, and are passed on to onMeasurementResult. A null measurement only
        // triggers the refocus.
        if (view != null) {
            view.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (view != null) {
                        view.requestFocus();
                    }
                }
            }, 2000);
        }
        if (distanceMeasurement != null && distanceMeasurement.getResultType() != 1 && distanceMeasurement.getResultType() != 7 && distanceMeasurement
                .getResultType() != 8 && distanceMeasurement.getResultType() != 9 && distanceMeasurement.getResultType() != 6 && distanceMeasurement
                        .getResultType() != 14) {
            CalculatorActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(CalculatorActivity.this, getResources()
                            .getString(R.string.please_switch_to_distance_measure_mode_on_your_glm), Toast.LENGTH_SHORT).show();
                }
            });

        } else if (distanceMeasurement != null && (distanceMeasurement.getResultType() == 1 || distanceMeasurement.getResultType() == 7 || distanceMeasurement
                .getResultType() == 8 || distanceMeasurement.getResultType() == 9 || distanceMeasurement.getResultType() == 6 || distanceMeasurement
                        .getResultType() == 14)) {
            CalculatorActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onMeasurement(distanceMeasurement.getResultValue());
                    if (icon_close != null) {
                        icon_close.setVisibility(View.GONE);

                    }
                    if (view != null && view.getId() != R.id.valueLabelQty) {
                        updateActionBar(false);

                    }
                }
            });

            super.onMeasurementResult(distanceMeasurement);
        }

    }

    /**
     * Handles the click event for the Measured Value Button in the Numeric Calculator Bottom View
     */
    private void onMeasuredButtonClicked() {
        // Toggles between the measured-values list and the input area. Going back to input shows
        // the pickers again only when the fraction label is active.
        if (measured_values_layout.getVisibility() == View.GONE) {
            inputContainer.setVisibility(View.INVISIBLE);

            rl_numeric.setVisibility(View.GONE);
            numeratorPicker.setVisibility(View.GONE);
            denominatorPicker.setVisibility(View.GONE);

            measured_values_layout.setVisibility(View.VISIBLE);
            measurementList.setVisibility(View.VISIBLE);
            measurementEmpty.setVisibility(View.VISIBLE);
            handleEmptyMeasurementList();
        } else {

            inputContainer.setVisibility(View.VISIBLE);

            if (activeField == valueLabel3) {
                rl_numeric.setVisibility(View.VISIBLE);
                numeratorPicker.setVisibility(View.VISIBLE);
                denominatorPicker.setVisibility(View.VISIBLE);
            }

            measured_values_layout.setVisibility(View.GONE);
            measurementList.setVisibility(View.GONE);
            measurementEmpty.setVisibility(View.GONE);
        }
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0);
        anim.setDuration(100);
        anim.setFillAfter(true);
        measured_values_layout.startAnimation(anim);
    }

    private void onMeasurement(float f) {
        setMeasureValue(f);
    }

    /**
     * Handles the Pop Up Click Event conversion to be assigned for the value
     */
    private String converTotValue(double formatDoubleValue) {
        // Converts the number with the unit's toValue and formats it through MathUtils.formatValue
        // with the false flag, giving the text stored as width or height.
        return MathUtils.formatValue(appSettings.getUnit().toValue(formatDoubleValue, 1), false, appSettings);
    }

    /**
     * Handles the view on selecting non fractional unit
     */
    private void onSelectNonFractionalFields() {
        if (rl_numeric != null) {
            rl_numeric.setVisibility(View.GONE);
            numeratorPicker.setVisibility(View.GONE);
            denominatorPicker.setVisibility(View.GONE);
            numericKeyboard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the view on selecting fractional unit
     */
    private void onSelectFractionalFields() {
        if (rl_numeric != null) {
            rl_numeric.setVisibility(View.VISIBLE);
            numeratorPicker.setVisibility(View.VISIBLE);
            denominatorPicker.setVisibility(View.VISIBLE);
            numericKeyboard.setVisibility(View.INVISIBLE);
            // While the measured-values list is open, the pickers stay hidden even for the
            // fraction field.
            if (measured_values_layout.getVisibility() == View.VISIBLE) {
                rl_numeric.setVisibility(View.GONE);
                numeratorPicker.setVisibility(View.GONE);
                denominatorPicker.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onKey(View v, CustomizedNumericKeyboard.NumAction action) {
        // valueField exists only after the first keypad popup, so key events arriving before that
        // are ignored.
        if (valueField != null) {
            onEnteringKeyValue(v, action);
        }
    }

    /**
     * Returns true for null or for any text Double.parseDouble accepts. "1,5" is rejected, since
     * parseDouble expects a dot.
     */
    private boolean isDouble(String str) {
        if (str != null) {
            try {
                Double.parseDouble(str);

            } catch (NumberFormatException nfe) {
                Log.e("MenuValueField ", "NumberFormatException ", nfe);
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the keypad text to the model after each key. In plain units it cuts digits beyond
     * the set decimal places, mirrors the text into the row field and stores width or height as
     * converTotValue text. In fractional units it combines feet, inches and fraction and stores
     * that number. For the quantity field it stores the parsed number. setFractionValue calls it
     * with no key.
     */
    private void onEnteringKeyValue(View v, CustomizedNumericKeyboard.NumAction action) {
        String valueStr = activeField.getText().toString();

        Double d = 0.0;
        if (view != null && view.getId() != R.id.valueLabelQty) {
            NumberFormat nf = NumberFormat.getInstance(getLocale());
            Converter converter = appSettings.getUnit();
            // With feet plus fractional inches, the inch label is converted as fractional inches.
            if (converter.equals(Unit.ftfractin) && activeField.getId() == R.id.valueLabel2) {
                converter = Unit.fractin;
            }

            // d passes the typed number through toValue and fromMillimeter. The fraction label and
            // empty text give 0.
            if (isDouble(valueStr)) {
                d = converter.fromMillimeter(
                        !activeField.getText().toString().equals("") && !activeField.getText().toString().isEmpty()
                                && !(activeField.getId() == R.id.valueLabel3)
                                ? converter.toValue(Double.parseDouble(activeField.getText().toString()), 1)
                                : 0,
                        1);
            }
            if (!converter.equals(Unit.ftfractin) && !converter.equals(Unit.fractin)) {
                nf.setMaximumFractionDigits(appSettings.getDecimalPlaces());
            } else {
                nf.setMaximumFractionDigits(0);
            }
            nf.setGroupingUsed(false);
            nf.setMinimumIntegerDigits(1);

            // Extra decimals are cut, not rounded. With 2 decimal places, "3.14159" has its dot at
            // index 1 and a length of 6, and 5 digits exceeds 2, so it becomes substring(0, 4) =
            // "3.14". The comma branch does the same for a decimal comma.
            if (valueStr.contains(".")) {
                int doubleDecimalIndex = valueStr.indexOf('.');
                int decimalLength = valueStr.length() - doubleDecimalIndex;
                if (decimalLength - 1 > appSettings.getDecimalPlaces()) {
                    valueStr = valueStr.substring(0, doubleDecimalIndex + 1 + appSettings
                            .getDecimalPlaces());
                    d = parseNumber(valueStr);
                    activeField.setText(valueStr);
                    view.setText(valueStr);
                }
            } else if (valueStr.contains(",")) {
                int doubleDecimalIndex = valueStr.indexOf(',');
                int decimalLength = valueStr.length() - doubleDecimalIndex;
                if (decimalLength - 1 > appSettings.getDecimalPlaces()) {
                    valueStr = valueStr.substring(0, doubleDecimalIndex + 1 + appSettings
                            .getDecimalPlaces());
                    d = parseNumber(valueStr);
                    activeField.setText(valueStr);
                    view.setText(valueStr);
                }
            }

            String s = nf.format(d);
            valueLabel1.setEnabled(true);
            valueLabel2.setEnabled(true);
            valueLabel3.setEnabled(true);

            // With zero decimal places, a positive value is rewritten in nf's integer form.
            if (d > 0 && appSettings.getDecimalPlaces() == 0) {
                activeField.setText(s);
            }
            activeField.setSelection(activeField.getText().length());
            if (!converter.equals(Unit.ftfractin) && !converter.equals(Unit.fractin)) {

                if (d > 0 && appSettings.getDecimalPlaces() == 0) {
                    view.setText(s);

                }
                view.setSelection(view.getText().length());

                double formatDoubleValue = 0;
                if (view != null) {
                    if (view.getText().length() > 0) {
                        formatDoubleValue = MathUtils.numberConvertor(view.getText().toString(), appSettings);
                    }
                    if (itemType == AreaCalculatorItemType.itemWidth) {
                        calculatorModel.getItemCalculatorGroups().get(groupPos)
                                .getItemCalculators().get(childPos).setWidth(converTotValue(formatDoubleValue));
                    } else if (itemType == AreaCalculatorItemType.itemHeight) {
                        calculatorModel.getItemCalculatorGroups().get(groupPos)
                                .getItemCalculators().get(childPos).setHeight(converTotValue(formatDoubleValue));
                    } else {
                        calculatorModel.getItemCalculatorGroups().get(groupPos)
                                .getItemCalculators().get(childPos).setQuantity(formatDoubleValue);
                    }

                }

            } else {
                // A fraction label "a/b" becomes a divided by b, so "3/8" gives 0.375. A label
                // without a slash, or an empty label, gives 0.
                footValue = valueLabel1.getText().toString().trim();
                inchValue = valueLabel2.getText().toString().trim();
                if (!valueLabel3.getText().toString().isEmpty()) {
                    String value = valueLabel3.getText().toString().trim();
                    String[] valueSplit = value.split("/");
                    if (valueSplit.length > 1) {
                        double val1 = parseNumber(valueSplit[0]);
                        double val2 = parseNumber(valueSplit[1]);
                        pickerValue = val1 / val2;
                    } else {
                        pickerValue = 0;
                    }

                } else {
                    pickerValue = 0;
                }

                fractionValue = String.valueOf(pickerValue);

                // The combined millimetres pass through the formatted text and the unit formatter.
                // A non-positive result empties the row field, and width or height then stores
                // "0.0".
                double measure = setFootInchFractions(footValue, inchValue, fractionValue);
                double convertedValue = 0;
                if (measure > 0) {

                    try {
                        double convertedFootInchDouble = MathUtils.convertDouble(appSettings.getUnitFormatter()
                                .parse(MathUtils.formatValue(measure, false, appSettings)));
                        convertedValue = convertedFootInchDouble == -1 ? (Double) appSettings.getUnitFormatter().parse(
                            MathUtils.formatValue(measure, false, appSettings)) : convertedFootInchDouble;
                    } catch (ParseException e) {

                        Log.e("Calculator Activity ", "ParseException ", e);
                    }

                }
                if (convertedValue <= 0) {
                    view.setText("");
                    view.setSelection(0);
                }
                if (itemType == AreaCalculatorItemType.itemWidth) {
                    calculatorModel.getItemCalculatorGroups()
                            .get(groupPos).getItemCalculators().get(childPos).setWidth(String.valueOf(convertedValue));
                } else if (itemType == AreaCalculatorItemType.itemHeight) {
                    calculatorModel.getItemCalculatorGroups()
                            .get(groupPos).getItemCalculators().get(childPos).setHeight(String.valueOf(convertedValue));
                }
            }

        } else if (view != null && view.getId() == R.id.valueLabelQty) {
            double formatDoubleValue;

            // The quantity is parsed with MathUtils.numberConvertor, and empty text stores 0.
            if (itemType == AreaCalculatorItemType.itemQty) {
                formatDoubleValue = 0;
                if (view.getText().length() > 0) {
                    formatDoubleValue = MathUtils.numberConvertor(view.getText().toString(), appSettings);
                }

                calculatorModel.getItemCalculatorGroups().get(groupPos)
                        .getItemCalculators().get(childPos).setQuantity(formatDoubleValue);
            }
            view.setSelection(view.getText().length());

        }

    }

    /**
     * True while the list carries the extra bottom margin added in openKeyboardView.
     */
    private boolean isShifted = false;

    /**
     * Undoes the keypad shift on phones in portrait: the list's bottom margin becomes 50 dp while
     * the area sum row is visible, otherwise 0. The field gets the unfocused background, and
     * isShifted is cleared in every case.
     */
    private void updateShiftedView(View view) {
        if (!DeviceUtils.isTablet(getApplicationContext()) && !DeviceUtils.isLandscape(getApplicationContext())) {
            if (isShifted) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lp.bottomMargin = Screen.dpToPx(areaSumLayout.getVisibility() == View.VISIBLE ? 50f : 0f);
                list_calculater.setLayoutParams(lp);
            }
        }

        if (view != null) {
            view.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_keyboard_focus));
        }

        isShifted = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // When a dialog closes, a focused row field gets its focus background back.
        if (view != null && view.isFocused()) {
            view.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_textbox_focus));
        }

    }

    /**
     * Returns false without rendering. The PDF for this screen comes from
     * AreaCalculatorExportService, which onExportAreaCalculator starts.
     */
    @Override
    public boolean renderPdf(IPdfRenderer renderer, ExportSettings exportSettings) {
        return false;
    }

    @Override
    public void exportPdfMaterial(ExportSettings settings) {

    }

    @Override
    public boolean renderPdfMaterial(IPdfRenderer renderer, ExportSettings exportSettings, ArrayList<String> projects, ArrayList<String> planNames,
                                     ArrayList<String> objectNames, boolean isCurrentProject) {
        return false;
    }

    @Override
    public void exportPdf(Activity activity, ExportSettings exportSettings, ArrayList<String> projects, ArrayList<String> notes, ArrayList<String> todos,
                          ArrayList<String> angles, ArrayList<String> points, ArrayList<String> objects, ArrayList<String> objectNames,
                          Boolean isExportOnlySelfMeasured, Boolean isExportNotes, Boolean isExportTodos, ArrayList<String> planNames,
                          ArrayList<String> materialListName, ArrayList<String> materialProjectName) {

    }

    @Override
    public void exportPdf(ExportSettings exportSettings) {

    }

    @Override
    public void onDialogDismiss(boolean isPdfFailed) {

    }
}
