/*
 * Applies a language code to the running app. A chosen code is stored first. The JVM default
 * Locale and the configuration of both the application's and the given context's Resources are
 * then set. getCurrentLanguageCode reads the stored or derived code, so PreferenceUtils must be
 * initialized first.
 */
package ch.nth.saq.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: stored in PreferenceUtils and applied to the locale and resources.
 */
public class AppLanguage {

    /**
     * Applies the stored language; called when the app starts.
     */
    public static void checkAndChangeAppLanguage(Context context) {
        applyLanguage(context, getCurrentLanguageCode());
    }

    public static void changeAppLangauge(Context context, String languageCode, String languageTitle) {
        // Stored before it is applied, so checkAndChangeAppLanguage on the next start applies the
        // same code.
        PreferenceUtils.get().setAppLanguageCode(languageCode);
        applyLanguage(context, languageCode);
    }

    public static String getCurrentLanguageCode() {
        return PreferenceUtils.get().getAppLanguageCode();
    }

    private static void applyLanguage(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        // Both Resources are updated because an activity's Resources object can differ from the
        // application's.
        updateLocale(context.getApplicationContext().getResources(), locale);
        updateLocale(context.getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void updateLocale(Resources resources, Locale locale) {
        // Copying the current configuration keeps every other setting, such as density and
        // orientation, and changes only the locale.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
