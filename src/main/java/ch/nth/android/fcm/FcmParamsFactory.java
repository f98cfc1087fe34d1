/*
 * Builds the default parameter objects for each action. Every builder except unregister combines
 * an endpoint URL, derived from FcmApi's app server base URL, with FcmApi's API key, plus the
 * caller's language, category or badge value where the action has one. The unregister builder
 * instead reads the sender id from the default Firebase app and sets only that. FcmBaseService's
 * params hooks return these objects unless a subclass overrides them.
 */
package ch.nth.android.fcm;

import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

/**
 * This is a {@code Factory} class for the
 * params that are used when calling the registration service.
 */
public class FcmParamsFactory {

	public static RegisterParams getRegisterParams() {
		return new RegisterParams.Builder()
			.setAppServerUrl(FcmApi.UrlHelper.getRegistrationUrl(FcmApi.getAppServerBaseUrl()))
			.setAppServerApiKey(FcmApi.getAppServerApiKey())
			.build();
	}

	public static UnregisterParams getUnregisterParams() {
		FirebaseApp firebaseApp = FirebaseApp.getInstance();
		String senderId = null;
		if (firebaseApp != null) {
			FirebaseOptions firebaseOptions = firebaseApp.getOptions();
			senderId = firebaseOptions.getGcmSenderId();
		}

		UnregisterParams.Builder builder = new UnregisterParams.Builder();
		// A null or empty sender id is left unset, so checkUnregisterParams then passes only if
		// deleteInstanceId is true.
		if (!TextUtils.isEmpty(senderId)) {
			builder.setSenderId(senderId);
		}
		return builder.build();
	}

	public static ChangeLanguageParams getChangeLanguageParams(String language) {
		return new ChangeLanguageParams.Builder()
			.setAppServerUrl(FcmApi.UrlHelper.getChangeLanguageUrl(FcmApi.getAppServerBaseUrl()))
			.setAppServerApiKey(FcmApi.getAppServerApiKey())
			.setLanguage(language)
			.build();
	}

	public static CategoryParams getAddCategoryParams(String category) {
		return new CategoryParams.Builder()
			.setAppServerUrl(FcmApi.UrlHelper.getAddCategoryUrl(FcmApi.getAppServerBaseUrl()))
			.setAppServerApiKey(FcmApi.getAppServerApiKey())
			.setCategory(category)
			.build();
	}

	public static CategoryParams getDeleteCategoryParams(String category) {
		return new CategoryParams.Builder()
			.setAppServerUrl(FcmApi.UrlHelper.getDeleteCategoryUrl(FcmApi.getAppServerBaseUrl()))
			.setAppServerApiKey(FcmApi.getAppServerApiKey())
			.setCategory(category)
			.build();
	}

	public static ResetBadgeParams getResetBadgeParams(int badgeValue) {
		return new ResetBadgeParams.Builder()
			.setAppServerUrl(FcmApi.UrlHelper.getResetBadgeUrl(FcmApi.getAppServerBaseUrl()))
			.setAppServerApiKey(FcmApi.getAppServerApiKey())
			.setBadgeValue(badgeValue)
			.build();
	}

	/**
	 * The category and badge value are not checked here; checkResetCategoryBadgeParams is what
	 * fails on an empty category.
	 */
	public static ResetBadgeParams getResetCategoryBadgeParams(String category, int badgeValue) {
		return new ResetBadgeParams.Builder()
			.setAppServerUrl(FcmApi.UrlHelper.getResetCategoryBadgeUrl(FcmApi.getAppServerBaseUrl()))
			.setAppServerApiKey(FcmApi.getAppServerApiKey())
			.setCategory(category)
			.setBadgeValue(badgeValue)
			.build();
	}

	public static BadgesInfoParams getBadgesInfoParams() {
		return new BadgesInfoParams.Builder()
			.setAppServerUrl(FcmApi.UrlHelper.getGetCategoryBadgesUrl(FcmApi.getAppServerBaseUrl()))
			.setAppServerApiKey(FcmApi.getAppServerApiKey())
			.build();
	}

}
