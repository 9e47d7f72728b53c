package com.bosch.measuringmaster.utils;

/**
 * Values shared by the screens.
 */
public class ConstantsUtils {

	/** Headers of the action bar (AbstractBaseActivity.setupActionBar). */
	public static final int DEFAULT_HEADER = 0;
	public static final int MAINACTIVITY_HEADER = 1;
	public static final int NOTES_HEADER = 2;
	public static final int PLAN_HEADER = 3;

	/** Marks the app's folder so that the gallery does not scan it. */
	public static final String NO_MEDIA_FILE_NAME = ".nomedia";

	/** The installation's identifier, read once by DeviceUtils. */
	public static String sUUID;

	private ConstantsUtils() {
	}
}
