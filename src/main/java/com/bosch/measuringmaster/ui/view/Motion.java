package com.bosch.measuringmaster.ui.view;

/**
 * A touch motion on a picture or thermo view.
 */
public class Motion {
}
