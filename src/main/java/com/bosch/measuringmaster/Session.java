package com.bosch.measuringmaster;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the user's answers to the start dialogs (licence agreement, interview, "don't show again")
 * across starts of the app.
 */
public class Session {

	private static final String PREFERENCES = "Session";
	private static final String EULA_ACCEPTED = "EULA_POPUP_DIALOG_STATUS";
	private static final String EULA_CHECKBOX = "EULA_CHECKBOX_STATUS";
	private static final String DONT_SHOW_DIALOG = "DONT_SHOW_DIALOG_STATUS";
	private static final String DONT_SHOW_INTERVIEW = "DONT_SHOW_INTERVIEW_DIALOG_STATUS";

	private static Session session;

	private Session() {
	}

	public static synchronized Session getSession() {
		if (session == null) {
			session = new Session();
		}
		return session;
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** @return the time in milliseconds at which "don't show again" was chosen, 0 when never */
	public long getDontShowDialogStatus(Context context) {
		return getPreferences(context).getLong(DONT_SHOW_DIALOG, 0);
	}

	/** 0 clears the stored time; any other value is stored as the current time. */
	public void setDontShowDialogStatus(Context context, int status) {
		getPreferences(context).edit().putLong(DONT_SHOW_DIALOG, status == 0 ? 0 : System.currentTimeMillis()).apply();
	}

	public boolean getDontShowInterviewDialogStatus(Context context) {
		return getPreferences(context).getBoolean(DONT_SHOW_INTERVIEW, false);
	}

	public void setDontShowInterviewDialogStatus(Context context, boolean status) {
		getPreferences(context).edit().putBoolean(DONT_SHOW_INTERVIEW, status).apply();
	}

	/** @return true once the licence agreement has been accepted */
	public boolean getEULAPopupDialogStatus(Context context) {
		return getPreferences(context).getBoolean(EULA_ACCEPTED, false);
	}

	public void setEULAPopupDialogStatus(Context context, boolean accepted) {
		getPreferences(context).edit().putBoolean(EULA_ACCEPTED, accepted).apply();
	}

	public boolean getEULACheckBoxStatus(Context context) {
		return getPreferences(context).getBoolean(EULA_CHECKBOX, false);
	}

	public void setEULACheckBoxStatus(Context context, boolean checked) {
		getPreferences(context).edit().putBoolean(EULA_CHECKBOX, checked).apply();
	}
}
