/*
 * Shows and edits one measurement for the selected picture element: a wall line's length, a wall
 * rectangle's area or volume result, or a drawn angle's degrees or one of its two side lengths.
 * Each setSelected* override switches the single value field into the matching mode, loads the
 * element's stored value and sets the title and unit labels. onActionEnter writes the typed value
 * back into the element and then notifies the delegate. onSettingsChanged rebuilds only the unit
 * labels, and it is registered only while the view is attached. onCreate assigns the value field
 * and labels, so it must run before any other method that uses them.
 */
package com.bosch.measuringmaster.ui.popover;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.enums.AngleTypeSelection;
import com.bosch.measuringmaster.enums.MeasureMode;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.model.Converter;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.WallDrawAngleModel;
import com.bosch.measuringmaster.model.WallLineModel;
import com.bosch.measuringmaster.model.WallRectModel;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.settings.AppSettings;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Registers itself as a settings listener in onAttachedToWindow and removes itself in
 * onDetachedFromWindow.
 */
public class MenuDistanceView extends MenuValueView implements AppSettings.OnSettingsChangedListener {

    /**
     * onActionEnter calls this without a null check, so the view must be built with the
     * four-argument constructor before any value is entered.
     */
    private MenuDistanceDelegate delegate;

    public interface MenuDistanceDelegate {

        /**
         * The only caller in this class passes true.
         */
        void onMeasureLengthChanged(boolean lastValue);
    }

    /**
     * The one value field, created in onCreate; its angle, area and volume flags decide how the
     * value is shown and scaled.
     */
    private MenuValueField distance;
    /**
     * Every label update in this class writes the same text to unitLabel and fieldUnitLabel.
     */
    private TextView unitLabel;
    private TextView valueField;
    private TextView fieldUnitLabel;
    /**
     * Set once by the constructor and only read back through isShowInnerMeasurement.
     */
    private boolean showInnerMeasurement = false;
    /**
     * onActionEnter writes entered values back to an element only when this is non-null.
     */
    private PictureModel pictureModel;

    /**
     * Layout-inflation constructor; it leaves delegate and pictureModel null.
     */
    public MenuDistanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The title passed to the parent is the distance string; setSelected* later replaces it to
     * match the element's mode.
     */
    public MenuDistanceView(Context context, PictureModel model, MenuDistanceDelegate delegateNew, boolean showInnerMeasurement   ) {
        super(context, context.getString(R.string.distance));
        setShowInnerMeasurement(showInnerMeasurement);
        delegate = delegateNew;
        this.pictureModel = model;
    }

    @Override
    public void onActionClear(MenuValueField field, DistanceMeasurement enteredValue) {
        // Clearing only defers to the parent; no element value is changed here.
        super.onActionClear(field, enteredValue);
    }

    @Override
    public void onActionEnter(MenuValueField field, DistanceMeasurement enteredValue) {

        // Values from any other field skip the write-back and go straight to the parent handler.
        if (field == distance) {
            // The selected element is checked in a fixed order: wall line first, then wall
            // rectangle, then angle. Only the first match is updated.
            if (pictureModel != null && getSelectedWallLine() != null) {
                getSelectedWallLine().setMeasureLength1(field.getValueInMM(), enteredValue);
            } else if (pictureModel != null && getSelectedWallRect() != null) {

                // Starts from the inherited measurement type. For a manual entry, the rectangle's
                // own type replaces it, and then the stored result's type replaces that when a
                // result exists.
                int measurementType = getMeasurementType();
                if (getSelectedWallRect().getIsManualEntry()) {
                    if (getSelectedWallRect() != null) {
                        measurementType = getSelectedWallRect().getMeasurementType();
                    }
                    if (getSelectedWallRect().getResultMeasurement() != null) {
                        measurementType = getSelectedWallRect().getResultMeasurement().getResultType();
                    }
                }

                // The new result holds the typed value in mm and is attached with
                // setResultMeasurement only after the field has been reloaded below.
                DistanceMeasurement newMeasurement = new DistanceMeasurement();
                newMeasurement.setResultType(measurementType);
                newMeasurement.setResultValue(field.getValueInMM());
                newMeasurement.setResultManual( getSelectedWallRect().getIsManualEntry());

                // Type and raw value are stored on the rectangle first, because the non-Taiwanese
                // branch below reloads the field from getMeasureLength1.
                getSelectedWallRect().setMeasurementType(measurementType);
                getSelectedWallRect().setMeasureLength1(field.getValueInMM());

                // result types 2 and 10 are areas, 3 is a volume
                valueField.setText(getResources().getString(measurementType == 2 || measurementType == 10 ? R.string.area : R.string.volume));
                // A volume shown in the taiwanese_foot unit is formatted to a string and parsed
                // back to a float, then passed to setValueInMMTaiwanese with false.
                if ( measurementType == 3 && appSettings.getUnit().getDisplayName(getContext()).equals(getContext().getString(R.string.taiwanese_foot)) )
                {
                    distance.setVolumeMeasurement(true);
                    String aString = appSettings.getFormattedUnitThaiwaneseAreaAndVolume(field.getValueInMM(), false, true, null );
                    try {
                        // Float.valueOf only accepts a dot as decimal separator. A string such as
                        // "1,5" throws, and the German-locale parser below then reads it as 1.5.
                        float aFloat = Float.valueOf(aString);
                        distance.setValueInMMTaiwanese(aFloat,false);
                    }catch (NumberFormatException e) {
                        NumberFormat nf_in = NumberFormat.getInstance(Locale.GERMAN);
                        try
                        {
                            float aFloat = nf_in.parse(aString).floatValue();
                            distance.setValueInMMTaiwanese(aFloat,false);
                        }catch (ParseException eNew) {
                            // If both parses fail, the error is only logged and the field keeps
                            // its previous value.
                            Log.e("Menu Distance View ", " Error in parsing string " ,e);

                        }

                    }

                }

                else {
                    // At most one of the volume and area flags is set; any type other than 2, 3 or
                    // 10 clears both.
                    if (measurementType == 3) {
                        distance.setVolumeMeasurement(true);
                        distance.setAreaMeasurement(false);
                    } else if (measurementType == 2 || measurementType == 10) {
                        distance.setVolumeMeasurement(false);
                        distance.setAreaMeasurement(true);
                    } else {
                        distance.setVolumeMeasurement(false);
                        distance.setAreaMeasurement(false);
                    }
                    distance.setValueInMM(getSelectedWallRect().getMeasureLength1());
                }

                getSelectedWallRect().setResultMeasurement(newMeasurement, enteredValue, field.getValueInMM(), false);

                Converter unit = distance.getUnit();

                // The suffix is ² for area types and ³ for every other type, and empty when the
                // unit setting is Unit.坪.
                String powerSuffix;
                if (measurementType == 2 || measurementType == 10) {
                    if (appSettings.getUnit() == Unit.坪) {
                        powerSuffix = "";
                    } else {
                        powerSuffix = "\u00B2";
                    }
                } else {
                    if (appSettings.getUnit() == Unit.坪) {
                        powerSuffix = "";
                    } else {
                        powerSuffix = "\u00B3";
                    }
                }
                // Label precedence: a taiwanese_foot area shows 坪, a taiwanese_foot volume shows
                // the metre string plus the suffix, and every other case shows the converter's
                // short name plus powerSuffix.
                if ((measurementType == 2 || measurementType == 10) && appSettings.getUnit().getDisplayName(getContext()).equals(getContext().getString(R.string.taiwanese_foot))) {
                    unitLabel.setText("坪");
                    fieldUnitLabel.setText("坪");
                } else if ( measurementType == 3 && appSettings.getUnit().getDisplayName(getContext()).equals(getContext().getString(R.string.taiwanese_foot))) {
                    unitLabel.setText(getContext().getResources().getString(R.string.unit_m) + (appSettings.getUnit() == Unit.坪 ? "" : "\u00B3"));
                    fieldUnitLabel.setText(getContext().getResources().getString(R.string.unit_m) + (appSettings.getUnit() == Unit.坪 ? "" : "\u00B3"));
                }

                else {
                    unitLabel.setText(unit.getShortName(getContext()) + powerSuffix);
                    fieldUnitLabel.setText(unit.getShortName(getContext()) + powerSuffix);
                }

                // Only types 2 and 10 report Area; every other type, including 3, reports Volume.
                setMeasurementPopOverResult((measurementType != 2 && measurementType != 10) ? MeasureMode.Volume.getValue() :MeasureMode.Area.getValue() );
            } else if (pictureModel != null && getSelectedAngle() != null &&  getSelectedAngle().getSideSelection() != null) {

                // The three point selections edit the angle, and the two touch-line selections
                // edit the first or second side length. Any other selection writes nothing.
                if (getSelectedAngle().getSideSelection().equals(AngleTypeSelection.Point1) ||  getSelectedAngle().getSideSelection().equals(AngleTypeSelection.Point2)
                        ||  getSelectedAngle().getSideSelection().equals(AngleTypeSelection.Point3))
                    getSelectedAngle().setMeasureAngle(field.getValueInMM(), enteredValue);
                else  if (getSelectedAngle().getSideSelection().equals(AngleTypeSelection.STATE_TOUCH_LINE_ONE_TWO))
                    getSelectedAngle().setMeasureLength1(field.getValueInMM(), enteredValue);
                else  if (getSelectedAngle().getSideSelection().equals(AngleTypeSelection.STATE_TOUCH_LINE_TWO_THREE))
                    getSelectedAngle().setMeasureLength2(field.getValueInMM(), enteredValue);

            }


            // Runs for every entry in the distance field, even when no element was updated because
            // pictureModel or the selection was null.
            delegate.onMeasureLengthChanged(true);
        }

        // The parent handler runs after the element has been updated and the labels refreshed.
        super.onActionEnter(field, enteredValue);
    }

    @Override
    public void onSettingsChanged(AppSettings settings) {
        super.onSettingsChanged(settings);


        Converter unit = distance.getUnit();
        if (getSelectedWallLine() != null) {

            unitLabel.setText(unit.getShortName(getContext()));
            fieldUnitLabel.setText(unit.getShortName(getContext()));
        } else if (getSelectedWallRect() != null) {

            int measurementType;

            // Unlike onActionEnter, a stored result's type is preferred here whether or not the
            // entry is manual.
            if (getSelectedWallRect().getResultMeasurement() != null) {
                measurementType = getSelectedWallRect().getResultMeasurement().getResultType();
            } else {
                measurementType = getSelectedWallRect().getMeasurementType();
            }

            String powerSuffix;
            if (measurementType == 2 || measurementType == 10) {
                if (appSettings.getUnit() == Unit.坪) {
                    powerSuffix = "";
                } else {
                    powerSuffix = "\u00B2";
                }
            } else {
                if (appSettings.getUnit() == Unit.坪) {
                    powerSuffix = "";
                } else {
                    powerSuffix = "\u00B3";
                }
            }

            if ((measurementType == 2 || measurementType == 10) && appSettings.getUnit().getDisplayName(getContext()).equals(getContext().getString(R.string.taiwanese_foot))) {
                unitLabel.setText("坪");
                fieldUnitLabel.setText("坪");
            } else if (measurementType == 3 && appSettings.getUnit().getDisplayName(getContext()).equals(getContext().getString(R.string.taiwanese_foot))) {
                unitLabel.setText(getContext().getResources().getString(R.string.unit_m) + (appSettings.getUnit() == Unit.坪 ? "" : "\u00B3"));
                fieldUnitLabel.setText(getContext().getResources().getString(R.string.unit_m) + (appSettings.getUnit() ==  Unit.坪 ? "" : "\u00B3"));
            }

            else {
                unitLabel.setText(unit.getShortName(getContext()) + powerSuffix);
                fieldUnitLabel.setText(unit.getShortName(getContext()) + powerSuffix);
            }

        }else if (getSelectedAngle() != null && getSelectedAngle().getSideSelection() != null) {

            // Point selections show degrees; both touch-line selections and any other selection
            // show the length unit.
            if (getSelectedAngle().getSideSelection().equals(AngleTypeSelection.Point1) ||  getSelectedAngle().getSideSelection().equals(AngleTypeSelection.Point2)
                    ||  getSelectedAngle().getSideSelection().equals(AngleTypeSelection.Point3)) {
                unitLabel.setText("°");
                fieldUnitLabel.setText("°");
            }
            else  if(getSelectedAngle().getSideSelection().equals(AngleTypeSelection.STATE_TOUCH_LINE_ONE_TWO)){
                unitLabel.setText(unit.getShortName(getContext()));
                fieldUnitLabel.setText(unit.getShortName(getContext()));
            }
            else if(getSelectedAngle().getSideSelection().equals(AngleTypeSelection.STATE_TOUCH_LINE_TWO_THREE)){
                unitLabel.setText(unit.getShortName(getContext()));
                fieldUnitLabel.setText(unit.getShortName(getContext()));
            }
            else {
                unitLabel.setText(unit.getShortName(getContext()));
                fieldUnitLabel.setText(unit.getShortName(getContext()));
            }





        }

    }

    @Override
    public void setSelectedWallLine(WallLineModel lineModel) {
        super.setSelectedWallLine(lineModel);



        setTitle(getResources().getString(R.string.distance));
        setMeasurementPopOverResult(MeasureMode.Line.getValue());
        distance.setAngleMeasurement(false);
        distance.setAreaMeasurement(false);
        distance.setVolumeMeasurement(false);

        valueField.setText(getResources().getString(R.string.length));

        // Only the line stays selected so later label refreshes follow the line branch.
        selectedMeasureLine = lineModel;
        selectedMeasureRectangle = null;
        selectedMeasureAngle = null;

        if (getSelectedWallLine() != null) {
            distance.setValueInMM(getSelectedWallLine().getMeasureLength1());
        } else {
            distance.setValueInMM(0);
        }
        // The length filter is applied after the new value is loaded.
        filterDistanceMeasurement();

        Converter unit = distance.getUnit();
        unitLabel.setText(unit.getShortName(getContext()));
        fieldUnitLabel.setText(unit.getShortName(getContext()));
    }


    @Override
    public void setSelectedWallRect(WallRectModel rectModel) {


        super.setSelectedWallRect(rectModel);

        selectedMeasureRectangle = rectModel;
        selectedMeasureLine = null;
        selectedMeasureAngle = null;

        setTitle(getResources().getString(R.string.area));


        WallRectModel rectModelNew = getSelectedWallRect();


        // Defaults to type 2, so a rectangle without a result, or a null rectangle, opens in area
        // mode.
        int mResultType = 2;

         if (rectModelNew != null) {
            double mResultValue = 0;
            boolean mResultManualManual = false;

            if (getSelectedWallRect().getResultMeasurement() != null) {
                // floatValue narrows the stored result to float precision before it is widened
                // back to double.
                mResultValue = getSelectedWallRect().getResultMeasurement().getResultValue().floatValue();
                mResultType = getSelectedWallRect().getResultMeasurement().getResultType();
                mResultManualManual = getSelectedWallRect().getResultMeasurement().isResultManual();

            }

            valueField.setText(getResources().getString(mResultType == 2 || mResultType == 10 ? R.string.area : R.string.volume));

            distance.setAngleMeasurement(false);
            distance.setVolumeMeasurement(false);
            distance.setAreaMeasurement(false);

             // For a taiwanese_foot volume, a manual result is multiplied by 1000 and set
             // directly, so a stored 2.5 becomes 2500. A computed result goes through the same
             // format-and-parse path as onActionEnter.
             if (mResultType == 3 && appSettings.getUnit().getDisplayName(getContext()).equals(getContext().getString(R.string.taiwanese_foot)))
             {
                 distance.setVolumeMeasurement(true);

                 if ( mResultManualManual )
                 {
                     distance.setValueInMM(mResultValue * 1000);
                 }else {
                     String aString = appSettings.getFormattedUnitThaiwaneseAreaAndVolume(mResultValue * 1000, false, true, null );
                     try {
                         float aFloat = Float.valueOf(aString);
                         distance.setValueInMMTaiwanese(aFloat,false);
                     }catch (NumberFormatException e) {
                         NumberFormat nf_in = NumberFormat.getInstance(Locale.GERMAN);
                         try
                         {
                             float aFloat = nf_in.parse(aString).floatValue();
                             distance.setValueInMMTaiwanese(aFloat,false);
                         }catch (ParseException eNew) {
                             Log.e("Menu Distance View ", " Error in parsing string " , e);
                         }
                     }
                 }

             }else {

                 if (mResultType == 3) {
                     distance.setVolumeMeasurement(true);
                     distance.setAreaMeasurement(false);
                 } else {
                     distance.setAreaMeasurement(true);
                     distance.setVolumeMeasurement(false);
                 }

                 // Outside the taiwanese_foot volume case, the stored result is loaded without the
                 // ×1000 scaling.
                 distance.setValueInMM(mResultValue);
             }

        } else {
            // With no rectangle, the field shows 0, and the labels below still follow the default
            // area type.
            distance.setValueInMM(0);
        }

        setMeasurementPopOverResult((mResultType != 2 && mResultType != 10) ? MeasureMode.Volume.getValue() :MeasureMode.Area.getValue() );

        // The area filter is applied for volume results too.
        filterAreaMeasurement();

        Converter unit = distance.getUnit();

        String powerSuffix;
        if (mResultType == 2 || mResultType == 10) {
            if (appSettings.getUnit() == Unit.坪) {
                powerSuffix = "";
            } else {
                powerSuffix = "\u00B2";
            }
        } else {
            if (appSettings.getUnit() == Unit.坪) {
                powerSuffix = "";
            } else {
                powerSuffix = "\u00B3";
            }
        }

        if ((mResultType == 2 || mResultType == 10) && appSettings.getUnit().getDisplayName(getContext()).equals(getContext().getString(R.string.taiwanese_foot))) {
            unitLabel.setText("坪");
            fieldUnitLabel.setText("坪");
        } else if (mResultType == 3 && appSettings.getUnit().getDisplayName(getContext()).equals(getContext().getString(R.string.taiwanese_foot))) {
            unitLabel.setText(getContext().getResources().getString(R.string.unit_m) + (appSettings.getUnit() == Unit.坪 ? "" : "\u00B3"));
            fieldUnitLabel.setText(getContext().getResources().getString(R.string.unit_m) + (appSettings.getUnit() ==  Unit.坪 ? "" : "\u00B3"));
        }

        else {
            unitLabel.setText(unit.getShortName(getContext()) + powerSuffix);
            fieldUnitLabel.setText(unit.getShortName(getContext()) + powerSuffix);
        }
    }

    @Override
    public void setSelectedAngle(WallDrawAngleModel angleModel) {
        super.setSelectedAngle(angleModel);

        Converter unit = distance.getUnit();
        if (getSelectedAngle() != null && getSelectedAngle().getSideSelection() != null) {
            selectedMeasureAngle = angleModel;
            selectedMeasureRectangle = null;
            selectedMeasureLine = null;
            distance.setAreaMeasurement(false);
            distance.setVolumeMeasurement(false);

            setTitle(getResources().getString(R.string.angle));

           // The three point selections put the field into angle mode and load the stored angle
           // through setValueInMM; the labels show degrees.
           if (getSelectedAngle().getSideSelection().equals(AngleTypeSelection.Point1) ||  getSelectedAngle().getSideSelection().equals(AngleTypeSelection.Point2)
                    ||  getSelectedAngle().getSideSelection().equals(AngleTypeSelection.Point3)) {
                distance.setAngleMeasurement(true);
                setMeasurementPopOverResult(MeasureMode.Angle.getValue());
                valueField.setText(getResources().getString(R.string.angle));
                distance.setValueInMM(getSelectedAngle().getMeasureAngle());
                unitLabel.setText("°");
                fieldUnitLabel.setText("°");
                filterAngleDegreeMeasurement();

            }
            else  if (getSelectedAngle().getSideSelection().equals(AngleTypeSelection.STATE_TOUCH_LINE_ONE_TWO)) {
                distance.setAngleMeasurement(false);
                setMeasurementPopOverResult(MeasureMode.Line.getValue());
                distance.setValueInMM(getSelectedAngle().getMeasureLength1());
                valueField.setText(getResources().getString(R.string.length));
                unitLabel.setText(unit.getShortName(getContext()));
                fieldUnitLabel.setText(unit.getShortName(getContext()));
                filterAngleLengthMeasurement();
            }
            else  if (getSelectedAngle().getSideSelection().equals(AngleTypeSelection.STATE_TOUCH_LINE_TWO_THREE)) {
                distance.setAngleMeasurement(false);
                setMeasurementPopOverResult(MeasureMode.Line.getValue());
                distance.setValueInMM(getSelectedAngle().getMeasureLength2());
                valueField.setText(getResources().getString(R.string.length));
                unitLabel.setText(unit.getShortName(getContext()));
                fieldUnitLabel.setText(unit.getShortName(getContext()));
                filterAngleLengthMeasurement();
        }

        }


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Listens for setting changes only while attached, so labels follow unit changes made
        // while the popover is visible.
        appSettings.addOnSettingsChangedListener(this);


    }

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);

        distance = addValueField(context.getString(R.string.length), "length");
        distance.setCustomDecimalPlaces(5);
        distance.setPicture(true);
        appSettings.setPicture(true);
        distance.setDefaultValueInMM(0);

        // These ids must exist in the layout the parent inflates; every label update in this class
        // depends on them.
        unitLabel = (TextView) findViewById(R.id.unitLabel);
        valueField = (TextView) findViewById(R.id.titleLabel);
        fieldUnitLabel = (TextView) findViewById(R.id.fieldUnitLabel);


        // Called only after the field and labels exist.
        endEditing();
    }

    @Override
    protected void onDetachedFromWindow() {

        // Unregisters before the parent detaches and makes unitLabel visible again.
        appSettings.removeOnSettingsChangedListener(this);
         unitLabel.setVisibility(VISIBLE);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStartEditing(int startDrawerPosition) {
        super.onStartEditing(startDrawerPosition);

        if (getSelectedWallRect() != null) {
            double resultValue = getSelectedWallRect().getMeasureLength1();
            int measurementType = getSelectedWallRect().getMeasurementType();
            boolean isManualEntry = getSelectedWallRect().getIsManualEntry();
            // A stored result overrides the rectangle's own type, manual flag and value.
            if (getSelectedWallRect().getResultMeasurement() != null) {
                measurementType = getSelectedWallRect().getResultMeasurement().getResultType();
                isManualEntry = getSelectedWallRect().getResultMeasurement().isResultManual();
                resultValue = getSelectedWallRect().getResultMeasurement().getResultValue().floatValue();
             }

             if ( !isManualEntry && measurementType == 3 && appSettings.getUnit().getDisplayName(getContext()).equals(getContext().getString(R.string.taiwanese_foot)))
             {
                 distance.setValueInMMTaiwanese(resultValue, true);
             }
        }

    }

    /**
     * Reports the flag given to the constructor.
     */
    public boolean isShowInnerMeasurement() {
        return showInnerMeasurement;
    }

    private void setShowInnerMeasurement(boolean showInnerMeasurement) {
        this.showInnerMeasurement = showInnerMeasurement;
    }

    @Override
    protected void onEndEditing() {
        super.onEndEditing();
    }
}
