/*
 * Application object that, on start, registers itself as the global context and singleton and then
 * initialises Realm, preferences and the app language. The configuration is created empty on first
 * read until setConfig replaces it. setConfig also sets up push messaging and Flurry analytics. On
 * low memory the shared Realm is closed.
 */
package ch.nth.saq.app;

import android.app.Application;
import android.text.TextUtils;

import ch.nth.android.fcm.FcmApi;
import ch.nth.android.utils.appcontext.AppContext;
import ch.nth.saq.config.PlistConfig;
import ch.nth.saq.data.SAQDataManager;
import ch.nth.saq.push.FcmService;
import ch.nth.saq.utils.AppLanguage;
import ch.nth.saq.utils.PreferenceUtils;

import com.flurry.android.FlurryAgent;

import io.realm.Realm;

public class SAQApplication extends Application {

    /**
     * Assigned in onCreate, so it is null before the application has been created.
     */
    private static SAQApplication sInstance;
    private PlistConfig mConfig;

    public static final String INTENT_EXTRA_RANDOM_MODE = "saq_random_mode";

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.set(this);
        sInstance = this;
        // Realm.init has to run before any Realm instance is opened anywhere in the app.
        Realm.init(this);
        PreferenceUtils.init(this);
        AppLanguage.checkAndChangeAppLanguage(this);
    }

    public static SAQApplication getInstance() {
        return sInstance;
    }

    public PlistConfig getConfig() {
        // Fallback config whose fields stay null until setConfig supplies one read from the plist.
        if (mConfig == null) {
            mConfig = new PlistConfig();
        }
        return mConfig;
    }

    public void setConfig(PlistConfig config) {
        mConfig = config;
        // Push is registered only when both the push base URL and the push API key are non-empty;
        // Flurry is set up either way.
        if (!TextUtils.isEmpty(mConfig.getAndroidPushBaseUrl()) &&
                !TextUtils.isEmpty(mConfig.getPushApiKeyAndroid())) {
            FcmApi.setFcmServiceClass(FcmService.class);
            FcmApi.setAppServerInfo(mConfig.getAndroidPushBaseUrl(), mConfig.getPushApiKeyAndroid());
        }
        FlurryAgent.init(this, mConfig.getFlurryKey());
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
    }

    @Override
    public void onLowMemory() {
        SAQDataManager.getInstance().closeRealm();
        super.onLowMemory();
    }

}
