/*
 * Thin wrappers over android.util.Log under one tag; each formats with the US locale, so numbers
 * don't follow the device locale.
 */
package ch.nth.networking.hauler;

import android.util.Log;

import java.util.Locale;

/**
 * Logging of the hauler library; messages are formatted with String.format.
 */
class HaulerLog {
    private static final String TAG = "Hauler";

    static void v(String format, Object... args) {
        Log.v(TAG, String.format(Locale.US, format, args));
    }

    static void i(String format, Object... args) {
        Log.i(TAG, String.format(Locale.US, format, args));
    }

    static void exception(Throwable throwable, String format, Object... args) {
        // Logged at warning level, with the throwable's stack trace attached.
        Log.w(TAG, String.format(Locale.US, format, args), throwable);
    }
}
