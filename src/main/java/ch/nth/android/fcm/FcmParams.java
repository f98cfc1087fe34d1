/*
 * Checks each kind of action parameters before use and returns false with a logged error instead
 * of throwing. It also supplies default device id, category list and language values. Each check
 * rejects null params, and every check except the unregister one also rejects an empty app server
 * URL. checkResetCategoryBadgeParams reuses the plain badge check and then also requires a
 * category.
 */
package ch.nth.android.fcm;

import android.text.TextUtils;

import ch.nth.android.fcm.util.FcmLog;

import java.util.Collections;

import org.json.JSONArray;

class FcmParams {

	static boolean checkRegisterParams(RegisterParams params) {
		if (params == null) {
			FcmLog.e("Error: %s", "register parameters are null");
			return false;
		}

		if (TextUtils.isEmpty(params.getAppServerUrl())) {
			FcmLog.e("Error: %s - %s", "register params - app server url empty", params);
			return false;
		}

		// A missing API key only logs a warning; the register check still returns true.
		if (TextUtils.isEmpty(params.getAppServerApiKey())) {
			FcmLog.w("register params - App Server ApiKey is empty, this is probably not the intended behavior?");
		}

		return true;
	}

	static boolean checkUnregisterParams(UnregisterParams params) {
		if (params == null) {
			FcmLog.e("Error: %s", "unregister parameters are null");
			return false;
		}

		String senderId = params.getSenderId();
		boolean deleteInstanceId = params.isDeleteInstanceId();

		// This fails only when both are missing. With an empty sender id and deleteInstanceId
		// false it returns false, but with an empty sender id and deleteInstanceId true it passes.
		if (TextUtils.isEmpty(senderId) && !deleteInstanceId) {
			FcmLog.e("Error: %s", "you must either set the senderId or set 'deleteInstanceId' to 'true'");
			return false;
		}

		return true;
	}

	static boolean checkChangeLanguageParams(ChangeLanguageParams params) {
		if (params == null) {
			FcmLog.e("Error: %s", "change language parameters are null");
			return false;
		}

		if (TextUtils.isEmpty(params.getAppServerUrl())) {
			FcmLog.e("Error: %s - %s", "change language params - app server url empty", params);
			return false;
		}

		// TextUtils.isEmpty treats null and "" alike, so a language taken from an absent bundle
		// fails here.
		if (TextUtils.isEmpty(params.getLanguage())) {
			FcmLog.e("Error: %s - %s", "change language params - language empty", params);
			return false;
		}

		return true;
	}

	static boolean checkCategoryParams(CategoryParams params) {
		if (params == null) {
			FcmLog.e("Error: %s", "category parameters are null");
			return false;
		}

		if (TextUtils.isEmpty(params.getAppServerUrl())) {
			FcmLog.e("Error: %s - %s", "category params - app server url empty", params);
			return false;
		}

		if (TextUtils.isEmpty(params.getCategory())) {
			FcmLog.e("Error: %s - %s", "category params - category empty", params);
			return false;
		}

		return true;
	}

	static boolean checkResetBadgeParams(ResetBadgeParams params) {
		if (params == null) {
			FcmLog.e("Error: %s", "reset badge parameters are null");
			return false;
		}

		if (TextUtils.isEmpty(params.getAppServerUrl())) {
			FcmLog.e("Error: %s - %s", "reset badge params - app server url empty", params);
			return false;
		}

		return true;
	}

	static boolean checkResetCategoryBadgeParams(ResetBadgeParams params) {
		if (!checkResetBadgeParams(params)) {
			return false;
		}

		if (TextUtils.isEmpty(params.getCategory())) {
			FcmLog.e("Error: %s - %s", "reset badge params - category empty", params);
			return false;
		}

		return true;
	}

	/**
	 * Requires only non-null params and a non-empty app server URL; there is no category or badge
	 * check.
	 */
	static boolean checkGetCategoryBadgeParams(BadgesInfoParams params) {
		if (params == null) {
			FcmLog.e("Error: %s", "reset badge parameters are null");
			return false;
		}

		if (TextUtils.isEmpty(params.getAppServerUrl())) {
			FcmLog.e("Error: %s - %s", "reset badge params - app server url empty", params);
			return false;
		}

		return true;
	}

	static String getDefaultDeviceId() {
		return Utils.getAndroidID();
	}

	static Object getDefaultCategories() {
		// Builds a new JSON array holding the single entry "all" on every call, returned as
		// Object.
		return new JSONArray(Collections.singletonList("all"));
	}

	static String getDefaultLanguage() {
		return "en";
	}

}
