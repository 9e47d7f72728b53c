package com.bosch.measuringmaster.enums;

import android.content.Context;

import java.util.Locale;

/**
 * The languages the app can be switched to. The name is the key stored in the app settings.
 */
public enum AppLanguage {
	ENGLISH(Locale.ENGLISH),
	GERMAN(Locale.GERMAN),
	FRENCH(Locale.FRENCH),
	ITALIAN(Locale.ITALIAN),
	SPANISH(new Locale("es")),
	SIMPLIFIED_CHINESE(Locale.SIMPLIFIED_CHINESE),
	TRADITIONAL_CHINESE(Locale.TRADITIONAL_CHINESE);

	private final Locale locale;
	private Locale displayLocale = Locale.ENGLISH;

	AppLanguage(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	/** Sets the locale in which {@link #toString()} names the language. */
	public AppLanguage setContext(Context context, Locale displayLocale) {
		if (displayLocale != null) {
			this.displayLocale = displayLocale;
		}
		return this;
	}

	/** @return the language for a stored key; an unknown key gives English */
	public static AppLanguage fromString(String key) {
		for (AppLanguage language : values()) {
			if (language.name().equalsIgnoreCase(key)) {
				return language;
			}
		}
		return ENGLISH;
	}

	@Override
	public String toString() {
		return locale.getDisplayName(displayLocale);
	}
}
