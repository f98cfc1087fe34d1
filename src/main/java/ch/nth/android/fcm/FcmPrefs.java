/*
 * Keeps the last successfully registered token in the app's default shared preferences under one
 * key. RegisterCall sets it to null after a failed registration.
 */
package ch.nth.android.fcm;

import android.preference.PreferenceManager;

import ch.nth.android.utils.appcontext.AppContext;

public class FcmPrefs {
	private static final String PREF_SENT_TOKEN_TO_SERVER = "ch.nth.fcm.prefs.sentTokenToServer";

	public static String getRegisteredToken() {
		return PreferenceManager.getDefaultSharedPreferences(AppContext.get()).getString(PREF_SENT_TOKEN_TO_SERVER, null);
	}

	static void putRegisteredToken(String token) {
		PreferenceManager.getDefaultSharedPreferences(AppContext.get())
			.edit()
			.putString(PREF_SENT_TOKEN_TO_SERVER, token)
			.apply();
	}


}
