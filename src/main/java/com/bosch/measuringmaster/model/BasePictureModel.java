package com.bosch.measuringmaster.model;

/**
 * What pictures and thermal pictures have in common.
 */
public class BasePictureModel {
}
