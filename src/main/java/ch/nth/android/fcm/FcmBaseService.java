/*
 * Runs background requests for a push-messaging client, one intent at a time, on IntentService's
 * worker thread. Each intent carries an action string, an optional tag and an optional parameter
 * bundle, and onHandleIntent routes it to one private handler. Every handler follows the same
 * order: read the tag and bundle, pull any action-specific value out of the bundle, ask an
 * overridable get...Params hook to build parameters, run the matching call object synchronously
 * with get(), then pass the result and params to an empty on...Result hook. Subclasses change
 * behaviour only through those hooks, and the default params hooks delegate to FcmParamsFactory
 * and ignore the tag and bundle.
 */
package ch.nth.android.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import ch.nth.android.fcm.util.FcmLog;

public abstract class FcmBaseService extends IntentService {
	private static final String TAG = FcmBaseService.class.getSimpleName();

	//
	// Actions
	//
	static final String ACTION_REGISTER = "fcm.action.register";
	/**
	 * Each action string must match a case label in onHandleIntent exactly, or the intent is only
	 * logged as a warning.
	 */
	static final String ACTION_UNREGISTER = "fcm.action.unregister";
	static final String ACTION_CHANGE_LANGUAGE = "fcm.action.changeLanguage";
	static final String ACTION_ADD_CATEGORY = "fcm.action.addCategory";
	static final String ACTION_DELETE_CATEGORY = "fcm.action.deleteCategory";
	static final String ACTION_RESET_BADGE = "fcm.action.resetBadge";
	static final String ACTION_RESET_CATEGORY_BADGE = "fcm.action.resetCategoryBadge";
	static final String ACTION_GET_CATEGORY_BADGES = "fcm.action.getCategoryBadges";

	//
	// Extras
	//

	// Common Parameters and bundles
	static final String EXTRA_PARAMS_TAG = "fcm.extras.params.tag";
	/**
	 * Every handler reads these two keys from the intent itself, while the EXTRA_BUNDLE_* keys
	 * below are looked up inside the bundle stored under EXTRA_PARAMS_BUNDLE.
	 */
	static final String EXTRA_PARAMS_BUNDLE = "fcm.extras.params.bundle";

	// Change Language bundle
	static final String EXTRA_BUNDLE_LANGUAGE = "fcm.extras.bundle.language";

	// Category Bundle
	static final String EXTRA_BUNDLE_CATEGORY = "fcm.extras.bundle.category";

	// Reset Badge bundles
	static final String EXTRA_BUNDLE_BADGE_VALUE = "fcm.extras.bundle.badgeValue";

	/**
	 * IntentService needs a name for its worker thread, so the simple class name in TAG is passed
	 * up.
	 */
	public FcmBaseService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A switch on a String throws NullPointerException when the value is null, so every intent
		// sent here must carry an action.
		String action = intent.getAction();

		// Each handler blocks until its call returns, including any retry sleeps inside
		// RegisterCall, but this runs on the worker thread rather than the UI thread.
		switch (action) {
			case ACTION_REGISTER:
				registerAction(intent);
				break;

			case ACTION_UNREGISTER:
				unregisterAction(intent);
				break;

			case ACTION_CHANGE_LANGUAGE:
				changeLanguageAction(intent);
				break;

			case ACTION_ADD_CATEGORY:
				addCategoryAction(intent);
				break;

			case ACTION_DELETE_CATEGORY:
				deleteCategoryAction(intent);
				break;

			case ACTION_RESET_BADGE:
				resetBadgeAction(intent);
				break;

			case ACTION_RESET_CATEGORY_BADGE:
				resetCategoryBadgeAction(intent);
				break;

			case ACTION_GET_CATEGORY_BADGES:
				getCategoryBadges(intent);
				break;

			// An unknown action is dropped after logging, and no result hook fires.
			default:
				FcmLog.w("invalid action detected: %s", action);
				break;
		}
	}

	private void registerAction(Intent intent) {
		String tag = intent.getStringExtra(EXTRA_PARAMS_TAG);
		Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS_BUNDLE);

		// The params come from the overridable hook, so a subclass can use the tag or bundle here.
		// call.get() then blocks until it finishes before onRegisterResult runs.
		RegisterParams params = getRegisterParams(tag, bundle);
		RegisterCall call = new RegisterCall(params);
		RegisterCallResult result = call.get();
		onRegisterResult(result, params);
	}

	private void unregisterAction(Intent intent) {
		String tag = intent.getStringExtra(EXTRA_PARAMS_TAG);
		Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS_BUNDLE);

		UnregisterParams params = getUnregisterParams(tag, bundle);
		UnregisterCall call = new UnregisterCall(params);
		CallResult result = call.get();
		onUnregisterResult(result, params);
	}

	private void changeLanguageAction(Intent intent) {
		String tag = intent.getStringExtra(EXTRA_PARAMS_TAG);
		Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS_BUNDLE);

		// A missing bundle or key gives null rather than an exception, and the null is still
		// handed to the params hook.
		String language = bundle != null ? bundle.getString(EXTRA_BUNDLE_LANGUAGE) : null;
		ChangeLanguageParams params = getChangeLanguageParams(language, tag, bundle);
		ChangeLanguageCall call = new ChangeLanguageCall(params);
		CallResult result = call.get();
		onChangeLanguageResult(result, params);
	}

	private void addCategoryAction(Intent intent) {
		String tag = intent.getStringExtra(EXTRA_PARAMS_TAG);
		Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS_BUNDLE);

		String category = bundle != null ? bundle.getString(EXTRA_BUNDLE_CATEGORY) : null;
		CategoryParams params = getAddCategoryParams(category, tag, bundle);
		AddCategoryCall call = new AddCategoryCall(params);
		CallResult result = call.get();
		onAddCategoryResult(result, params);
	}

	private void deleteCategoryAction(Intent intent) {
		String tag = intent.getStringExtra(EXTRA_PARAMS_TAG);
		Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS_BUNDLE);

		String category = bundle != null ? bundle.getString(EXTRA_BUNDLE_CATEGORY) : null;
		CategoryParams params = getDeleteCategoryParams(category, tag, bundle);
		DeleteCategoryCall call = new DeleteCategoryCall(params);
		CallResult result = call.get();
		onDeleteCategoryResult(result, params);
	}

	private void resetBadgeAction(Intent intent) {
		String tag = intent.getStringExtra(EXTRA_PARAMS_TAG);
		Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS_BUNDLE);

		// A missing bundle and a missing key both give a badge value of 0. For example, an intent
		// with no extras reaches getResetBadgeParams(0, tag, null).
		int badgeNumber = bundle != null ? bundle.getInt(EXTRA_BUNDLE_BADGE_VALUE, 0) : 0;
		ResetBadgeParams params = getResetBadgeParams(badgeNumber, tag, bundle);
		ResetBadgeCall call = new ResetBadgeCall(params);
		CallResult result = call.get();
		onResetBadgeResult(result, params);
	}

	private void resetCategoryBadgeAction(Intent intent) {
		String tag = intent.getStringExtra(EXTRA_PARAMS_TAG);
		Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS_BUNDLE);

		// These defaults match the single-value handlers: null category and badge 0 when no bundle
		// is sent. FcmParams.checkResetCategoryBadgeParams fails on that null category.
		String category = null;
		int badgeNumber = 0;
		if (bundle != null) {
			category = bundle.getString(EXTRA_BUNDLE_CATEGORY);
			badgeNumber = bundle.getInt(EXTRA_BUNDLE_BADGE_VALUE, 0);
		}

		ResetBadgeParams params = getResetCategoryBadgeParams(category, badgeNumber, tag, bundle);
		ResetCategoryBadgeCall call = new ResetCategoryBadgeCall(params);
		CallResult result = call.get();
		onResetCategoryBadgeResult(result, params);
	}

	private void getCategoryBadges(Intent intent) {
		String tag = intent.getStringExtra(EXTRA_PARAMS_TAG);
		Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS_BUNDLE);

		BadgesInfoParams params = getGetCategoryBadgesParams(tag, bundle);
		BadgesInfoCall call = new BadgesInfoCall(params);
		BadgesInfoCallResult result = call.get();
		onGetBadgesResult(result, params);
	}

	// Overridable Methods

	protected RegisterParams getRegisterParams(String tag, Bundle bundle) {
		// The default ignores tag and bundle; overriding this hook is the way to build per-request
		// register settings.
		return FcmParamsFactory.getRegisterParams();
	}

	protected UnregisterParams getUnregisterParams(String tag, Bundle bundle) {
		return FcmParamsFactory.getUnregisterParams();
	}

	protected ChangeLanguageParams getChangeLanguageParams(String language, String tag, Bundle bundle) {
		return FcmParamsFactory.getChangeLanguageParams(language);
	}

	protected CategoryParams getAddCategoryParams(String category, String tag, Bundle bundle) {
		return FcmParamsFactory.getAddCategoryParams(category);
	}

	protected CategoryParams getDeleteCategoryParams(String category, String tag, Bundle bundle) {
		return FcmParamsFactory.getDeleteCategoryParams(category);
	}

	protected ResetBadgeParams getResetBadgeParams(int badgeValue, String tag, Bundle bundle) {
		return FcmParamsFactory.getResetBadgeParams(badgeValue);
	}

	protected ResetBadgeParams getResetCategoryBadgeParams(String category, int badgeValue, String tag, Bundle bundle) {
		return FcmParamsFactory.getResetCategoryBadgeParams(category, badgeValue);
	}

	protected BadgesInfoParams getGetCategoryBadgesParams(String tag, Bundle bundle) {
		return FcmParamsFactory.getBadgesInfoParams();
	}

	// Callback Methods

	protected void onRegisterResult(RegisterCallResult result, RegisterParams params) {
	}

	/**
	 * The result hooks are empty defaults that run on the worker thread right after each call
	 * returns. Overriding them is the only way a subclass sees outcomes.
	 */
	protected void onUnregisterResult(CallResult result, UnregisterParams params) {
	}

	protected void onChangeLanguageResult(CallResult result, ChangeLanguageParams params) {
	}

	protected void onAddCategoryResult(CallResult result, CategoryParams params) {
	}

	protected void onDeleteCategoryResult(CallResult result, CategoryParams params) {
	}

	protected void onResetBadgeResult(CallResult result, ResetBadgeParams params) {
	}

	protected void onResetCategoryBadgeResult(CallResult result, ResetBadgeParams params) {
	}

	protected void onGetBadgesResult(BadgesInfoCallResult result, BadgesInfoParams params) {
	}
}
