/*
 * Offers each app-server action in three forms. The tag/Bundle forms pack their arguments into an
 * Intent and start the service class set with setFcmServiceClass, which must be set first or the
 * call is only logged. The @WorkerThread Params forms run the matching call object on the calling
 * thread and return its result. The listener forms run the same call on AsyncTask's thread pool
 * and hand the result back on the main thread. The base URL, API key and service class are static
 * state shared across the process.
 */
package ch.nth.android.fcm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import ch.nth.android.fcm.util.FcmLog;
import ch.nth.android.utils.appcontext.AppContext;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmApi {

    /**
     * Data key that getMessageAlert reads from an incoming message.
     */
    private static final String FCM_MESSAGE_BUNDLE_DATA_KEY = "alert";

    /**
     * Private action codes passed to performAction, which maps each one to the matching
     * FcmBaseService action string; the values only need to be distinct.
     */
    private static final int ACTION_REGISTER = 80;
    private static final int ACTION_UNREGISTER = 81;
    private static final int ACTION_CHANGE_LANGUAGE = 82;
    private static final int ACTION_ADD_CATEGORY = 83;
    private static final int ACTION_DELETE_CATEGORY = 84;
    private static final int ACTION_RESET_BADGE = 85;
    private static final int ACTION_RESET_CATEGORY_BADGE = 86;
    private static final int ACTION_GET_CATEGORY_BADGES = 87;

    /**
     * Set through setAppServerInfo and read back by the getters; nothing here checks them, so they
     * stay null until set.
     */
    private static String sAppServerBaseUrl;
    /**
     * Target of every Intent that performAction builds; while it is null, the tag/Bundle forms log
     * an error and do nothing.
     */
    private static Class<? extends FcmBaseService> sFcmServiceClass;
    private static String sAppServerApiKey;

    /**
     * Both values are replaced together, so passing null for the key clears any key set earlier.
     */
    public static void setAppServerInfo(String appServerBaseUrl, String appServerApiKey) {
        sAppServerBaseUrl = appServerBaseUrl;
        sAppServerApiKey = appServerApiKey;
    }

    public static void setFcmServiceClass(Class<? extends FcmBaseService> fcmServiceClass) {
        sFcmServiceClass = fcmServiceClass;
    }

    private static boolean checkFcmServiceClass() {
        return sFcmServiceClass != null;
    }

    public static String getAppServerApiKey() {
        return sAppServerApiKey;
    }

    public static String getAppServerBaseUrl() {
        return sAppServerBaseUrl;
    }

    /**
     * Never returns null: a null message, a null data map or a missing "alert" entry all give an
     * empty string.
     */
    public static String getMessageAlert(RemoteMessage message) {
        if (message == null) {
            return "";
        }

        Map<String, String> data = message.getData();
        if (data == null) {
            return "";
        }

        String alert = data.get(FCM_MESSAGE_BUNDLE_DATA_KEY);
        if (alert == null) {
            return "";
        }

        return alert;
    }



    public static void register() {
        performAction(ACTION_REGISTER, null, null);
    }

    /**
     * Unlike the language, category and badge forms, this passes extras through unchanged and may
     * leave it null.
     */
    public static void register(String tag, Bundle extras) {
        performAction(ACTION_REGISTER, tag, extras);
    }

    @WorkerThread
    public static RegisterCallResult register(@NonNull RegisterParams params) {
        RegisterCall call = new RegisterCall(params);
        return call.get();
    }

    /**
     * Returns at once; the listener receives the result on the main thread when the call finishes.
     */
    public static void register(@NonNull RegisterParams params, @NonNull CallListener<RegisterCallResult> listener) {
        RegisterCall call = new RegisterCall(params);
        CallAsyncTask<RegisterCallResult> asyncTask = new CallAsyncTask<>(call, listener);
        asyncTask.executeAsync();
    }


    public static void unregister() {
        performAction(ACTION_UNREGISTER, null, null);
    }

    public static void unregister(String tag, Bundle extras) {
        performAction(ACTION_UNREGISTER, tag, extras);
    }

    @WorkerThread
    public static CallResult unregister(@NonNull UnregisterParams params) {
        UnregisterCall call = new UnregisterCall(params);
        return call.get();
    }

    public static void unregister(@NonNull UnregisterParams params, @NonNull CallListener<CallResult> listener) {
        UnregisterCall call = new UnregisterCall(params);
        CallAsyncTask<CallResult> asyncTask = new CallAsyncTask<>(call, listener);
        asyncTask.executeAsync();
    }


    public static void changeLanguage(String language) {
        changeLanguage(language, null, null);
    }

    /**
     * A null extras is replaced by a new Bundle; a Bundle passed by the caller is modified in
     * place, and any language entry already in it is overwritten.
     */
    public static void changeLanguage(String language, String tag, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putString(FcmBaseService.EXTRA_BUNDLE_LANGUAGE, language);

        performAction(ACTION_CHANGE_LANGUAGE, tag, extras);
    }

    @WorkerThread
    public static CallResult changeLanguage(@NonNull ChangeLanguageParams params) {
        ChangeLanguageCall call = new ChangeLanguageCall(params);
        return call.get();
    }

    public static void changeLanguage(@NonNull ChangeLanguageParams params, @NonNull CallListener<CallResult> listener) {
        ChangeLanguageCall call = new ChangeLanguageCall(params);
        CallAsyncTask<CallResult> asyncTask = new CallAsyncTask<>(call, listener);
        asyncTask.executeAsync();
    }


    public static void addCategory(String category) {
        addCategory(category, null, null);
    }

    /**
     * Handles the Bundle the same way as changeLanguage; the category goes under
     * EXTRA_BUNDLE_CATEGORY.
     */
    public static void addCategory(String category, String tag, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putString(FcmBaseService.EXTRA_BUNDLE_CATEGORY, category);

        performAction(ACTION_ADD_CATEGORY, tag, extras);
    }

    @WorkerThread
    public static CallResult addCategory(@NonNull CategoryParams params) {
        AddCategoryCall call = new AddCategoryCall(params);
        return call.get();
    }

    public static void addCategory(@NonNull CategoryParams params, @NonNull CallListener<CallResult> listener) {
        AddCategoryCall call = new AddCategoryCall(params);
        CallAsyncTask<CallResult> asyncTask = new CallAsyncTask<>(call, listener);
        asyncTask.executeAsync();
    }


    public static void deleteCategory(String category) {
        deleteCategory(category, null, null);
    }

    /**
     * Uses the same category key as addCategory; only the action string tells the service which
     * operation to run.
     */
    public static void deleteCategory(String category, String tag, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putString(FcmBaseService.EXTRA_BUNDLE_CATEGORY, category);

        performAction(ACTION_DELETE_CATEGORY, tag, extras);
    }

    @WorkerThread
    public static CallResult deleteCategory(@NonNull CategoryParams params) {
        DeleteCategoryCall call = new DeleteCategoryCall(params);
        return call.get();
    }

    public static void deleteCategory(@NonNull CategoryParams params, @NonNull CallListener<CallResult> listener) {
        DeleteCategoryCall call = new DeleteCategoryCall(params);
        CallAsyncTask<CallResult> asyncTask = new CallAsyncTask<>(call, listener);
        asyncTask.executeAsync();
    }


    public static void resetBadge(int badgeValue) {
        resetBadge(badgeValue, null, null);
    }

    /**
     * The value is stored with putInt, so the service must read it as an int; resetCategoryBadge
     * reuses the same key.
     */
    public static void resetBadge(int badgeValue, String tag, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putInt(FcmBaseService.EXTRA_BUNDLE_BADGE_VALUE, badgeValue);

        performAction(ACTION_RESET_BADGE, tag, extras);
    }

    @WorkerThread
    public static CallResult resetBadge(@NonNull ResetBadgeParams params) {
        ResetBadgeCall call = new ResetBadgeCall(params);
        return call.get();
    }

    public static void resetBadge(@NonNull ResetBadgeParams params, @NonNull CallListener<CallResult> listener) {
        ResetBadgeCall call = new ResetBadgeCall(params);
        CallAsyncTask<CallResult> asyncTask = new CallAsyncTask<>(call, listener);
        asyncTask.executeAsync();
    }


    public static void resetCategoryBadge(String category, int badgeValue) {
        resetCategoryBadge(category, badgeValue, null, null);
    }

    /**
     * Writes both the category and the badge value into one Bundle, under the same keys the
     * single-value forms use.
     */
    public static void resetCategoryBadge(String category, int badgeValue, String tag, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putString(FcmBaseService.EXTRA_BUNDLE_CATEGORY, category);
        extras.putInt(FcmBaseService.EXTRA_BUNDLE_BADGE_VALUE, badgeValue);

        performAction(ACTION_RESET_CATEGORY_BADGE, tag, extras);
    }

    @WorkerThread
    public static CallResult resetCategoryBadge(@NonNull ResetBadgeParams params) {
        ResetCategoryBadgeCall call = new ResetCategoryBadgeCall(params);
        return call.get();
    }

    public static void resetCategoryBadge(@NonNull ResetBadgeParams params, @NonNull CallListener<CallResult> listener) {
        ResetCategoryBadgeCall call = new ResetCategoryBadgeCall(params);
        CallAsyncTask<CallResult> asyncTask = new CallAsyncTask<>(call, listener);
        asyncTask.executeAsync();
    }


    public static void getBadgesInfo() {
        performAction(ACTION_GET_CATEGORY_BADGES, null, null);
    }

    public static void getBadgesInfo(String tag, Bundle extras) {
        performAction(ACTION_GET_CATEGORY_BADGES, tag, extras);
    }

    @WorkerThread
    public static CallResult getBadgesInfo(@NonNull BadgesInfoParams params) {
        BadgesInfoCall call = new BadgesInfoCall(params);
        return call.get();
    }

    public static void getBadgesInfo(@NonNull BadgesInfoParams params, @NonNull CallListener<BadgesInfoCallResult> listener) {
        BadgesInfoCall call = new BadgesInfoCall(params);
        CallAsyncTask<BadgesInfoCallResult> asyncTask = new CallAsyncTask<>(call, listener);
        asyncTask.executeAsync();
    }


    /**
     * Checks the service class before anything else, so no Intent is built or started without it.
     */
    private static void performAction(int actionId, String tag, Bundle extras) {
        if (!checkFcmServiceClass()) {
            FcmLog.e("FcmApi - You need to call setFcmServiceClass() before calling this method");
            return;
        }

        String action = null;

        // Every caller passes one of the eight constants, so the default branch, which would leave
        // the action null, is never reached from this class.
        switch (actionId) {
            case ACTION_REGISTER:
                action = FcmBaseService.ACTION_REGISTER;
                break;

            case ACTION_UNREGISTER:
                action = FcmBaseService.ACTION_UNREGISTER;
                break;

            case ACTION_CHANGE_LANGUAGE:
                action = FcmBaseService.ACTION_CHANGE_LANGUAGE;
                break;

            case ACTION_ADD_CATEGORY:
                action = FcmBaseService.ACTION_ADD_CATEGORY;
                break;

            case ACTION_DELETE_CATEGORY:
                action = FcmBaseService.ACTION_DELETE_CATEGORY;
                break;

            case ACTION_RESET_BADGE:
                action = FcmBaseService.ACTION_RESET_BADGE;
                break;

            case ACTION_RESET_CATEGORY_BADGE:
                action = FcmBaseService.ACTION_RESET_CATEGORY_BADGE;
                break;

            case ACTION_GET_CATEGORY_BADGES:
                action = FcmBaseService.ACTION_GET_CATEGORY_BADGES;
                break;

            default:
                break;
        }

        // The Intent is explicit, naming the service class, and its action string tells that
        // service which operation to run.
        Context context = AppContext.get();
        Intent intent = new Intent(context, sFcmServiceClass);
        intent.setAction(action);

        // Tag and extras are added only when non-null, so the service must handle Intents that
        // lack either one.
        if (tag != null) {
            intent.putExtra(FcmBaseService.EXTRA_PARAMS_TAG, tag);
        }

        if (extras != null) {
            intent.putExtra(FcmBaseService.EXTRA_PARAMS_BUNDLE, extras);
        }

        // Fire-and-forget: this method reports no outcome back to its caller.
        context.startService(intent);
    }

    /**
     * Adapts a Supplier to AsyncTask: get() runs in doInBackground on a pool thread, and the
     * result arrives in onPostExecute on the main thread.
     */
    private static class CallAsyncTask<T> extends AsyncTask<Void, Void, T> {

        Supplier<T> mCall;
        CallListener<T> mListener;

        public CallAsyncTask(Supplier<T> call, CallListener<T> listener) {
            mCall = call;
            mListener = listener;
        }

        @Override
        protected T doInBackground(Void... params) {
            return mCall.get();
        }

        @Override
        protected void onPostExecute(T result) {
            // A null listener is allowed; the call still runs, and its result is dropped.
            if (mListener != null) {
                mListener.onResult(result);
            }
        }

        public void executeAsync() {
            // Uses the shared thread pool instead of the default serial executor, so several
            // pending calls can run at the same time.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds each endpoint URL by appending a fixed relative path to the app-server base URL.
     */
    public static class UrlHelper {

        /**
         * Relative paths; appendPathIfNeeded compares the URL's ending against these exact
         * strings.
         */
        public static final String REGISTRATION_SUFFIX = "tokens";
        public static final String CHANGE_LANGUAGE_SUFFIX = "tokens/changeTokenLang";
        public static final String CHANGE_ADD_CATEGORY_SUFFIX = "tokens/addCategory";
        public static final String CHANGE_DELETE_CATEGORY_SUFFIX = "tokens/deleteCategory";
        public static final String RESET_BADGE_SUFFIX = "tokens/resetBadge";
        public static final String RESET_CATEGORY_BADGE_SUFFIX = "tokens/resetCategoryBadge";
        public static final String GET_CATEGORY_BADGES_SUFFIX = "tokens/getCategoryBadges";

        public static String getRegistrationUrl(String appServerBaseUrl) {
            return appendPathIfNeeded(appServerBaseUrl, REGISTRATION_SUFFIX);
        }

        public static String getChangeLanguageUrl(String appServerBaseUrl) {
            return appendPathIfNeeded(appServerBaseUrl, CHANGE_LANGUAGE_SUFFIX);
        }

        public static String getAddCategoryUrl(String appServerBaseUrl) {
            return appendPathIfNeeded(appServerBaseUrl, CHANGE_ADD_CATEGORY_SUFFIX);
        }

        public static String getDeleteCategoryUrl(String appServerBaseUrl) {
            return appendPathIfNeeded(appServerBaseUrl, CHANGE_DELETE_CATEGORY_SUFFIX);
        }

        public static String getResetBadgeUrl(String appServerBaseUrl) {
            return appendPathIfNeeded(appServerBaseUrl, RESET_BADGE_SUFFIX);
        }

        public static String getResetCategoryBadgeUrl(String appServerBaseUrl) {
            return appendPathIfNeeded(appServerBaseUrl, RESET_CATEGORY_BADGE_SUFFIX);
        }

        public static String getGetCategoryBadgesUrl(String appServerBaseUrl) {
            return appendPathIfNeeded(appServerBaseUrl, GET_CATEGORY_BADGES_SUFFIX);
        }

        /**
         * Null or empty input comes back as is, and so does a URL that already ends with the
         * suffix, so a full endpoint URL can be passed in place of a base URL. Otherwise the
         * suffix is appended as an already-encoded path, keeping its slash as a path separator: a
         * base whose path ends in /api plus "tokens/addCategory" gives a path ending in
         * /api/tokens/addCategory.
         */
        private static String appendPathIfNeeded(String url, String suffix) {
            if (TextUtils.isEmpty(url)) {
                return url;
            }

            if (url.endsWith(suffix)) {
                return url;
            }

            return Uri.parse(url).buildUpon().appendEncodedPath(suffix).build().toString();
        }
    }
}
