package ch.nth.saq.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ch.nth.saq.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * The app's own settings, kept in SharedPreferences: the first-launch flag and the language.
 */
public class PreferenceUtils {

    private static final String PREFERENCES_NAME = "saq_preferences";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_APP_LANGUAGE_CODE = "app_language_code";

    private static PreferenceUtils sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private PreferenceUtils(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Only the application context is kept, since the instance lives for the whole process.
        // get returns null until init has run.
        sInstance = new PreferenceUtils(context.getApplicationContext());
    }

    public static PreferenceUtils get() {
        return sInstance;
    }

    /**
     * True until the initial data has been fetched once.
     */
    public boolean isFirstLaunch() {
        // The default is true, so a fresh install or cleared app data counts as a first launch.
        return mPreferences.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setInitialDataFetched() {
        // apply writes in the background, but the new value reads back at once.
        mPreferences.edit().putBoolean(KEY_FIRST_LAUNCH, false).apply();
    }

    /**
     * The stored language; before one is stored, the device's language when the app offers it,
     * else the first available language.
     */
    public String getAppLanguageCode() {
        // Nothing is stored on the fallback path, so until a language is set the result follows
        // the device language.
        String code = mPreferences.getString(KEY_APP_LANGUAGE_CODE, null);
        if (code != null) {
            return code;
        }
        String[] codes = mContext.getResources().getStringArray(R.array.available_language_codes);
        String deviceLanguage = Locale.getDefault().getLanguage();
        // codes[0] is the fallback, so the array must not be empty. For example, a device in "de"
        // gets "de" if offered, and otherwise the first code.
        return Arrays.asList(codes).contains(deviceLanguage) ? deviceLanguage : codes[0];
    }

    public void setAppLanguageCode(String languageCode) {
        mPreferences.edit().putString(KEY_APP_LANGUAGE_CODE, languageCode).apply();
    }
}
