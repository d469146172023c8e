package de.belsavo.util;

import java.util.Locale;

/**
 * Languages that the user interface may speak.
 */
public enum UserLanguage {

	GERMAN(Locale.GERMAN);

	private final Locale locale;

	private UserLanguage(Locale locale) {
		this.locale = locale;
	}

	/**
	 * @return whether the default locale speaks the language
	 */
	public static boolean is(UserLanguage language) {
		return Locale.getDefault().getLanguage().equals(language.locale.getLanguage());
	}
}
