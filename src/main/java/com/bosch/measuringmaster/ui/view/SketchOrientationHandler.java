package com.bosch.measuringmaster.ui.view;

/**
 * Where the sketch of a photo is being made.
 */
public class SketchOrientationHandler {

    /**
     * Set while a floor plan (not a picture or thermo measuring) sketches its background photo.
     */
    public static boolean fromFloorPlan;
}
