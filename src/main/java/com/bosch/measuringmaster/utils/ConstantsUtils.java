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

	/** Orientations of the tool menus of the picture and thermo editors on phones (3 = tablet). */
	public static final int ORIENTATION_LANDSCAPE = 1;
	public static final int ORIENTATION_PORTRAIT = 2;

	/** Orientation of the screen when a note, to-do or calculator was opened: "LANDSCAPE" or "PORTRAIT". */
	public static String CURRENT_ORIENTATION = "PORTRAIT";

	/** Longest audio note in milliseconds. */
	public static final int AUDIO_NOTE_RECORD_MAX_DURATION = 120000;

	/** Angle in degrees of the blinking crosshair of the thermo editor; swings between -15 and 15. */
	public static float ROTATION_COUNT = 15f;

	/** Scale of the thermal picture on tablets held in landscape and in portrait. */
	public static final float PRE_SCALE_FACTOR_TAB_LANDSCAPE_HEAD = 1f;
	public static final float PRE_SCALE_FACTOR_TAB_PORTRAIT_HEAD = 1f;

	/** Extra room in pixels above and below a wall in the wall view on phones held upright. */
	public static final float WALL_ADDITTIONAL_SCALE_FACTOR = 150f;

	private ConstantsUtils() {
	}
}
