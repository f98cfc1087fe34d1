package ch.nth.android.utils.appcontext;

import android.content.Context;

/**
 * Holds the application context for the libraries; the application sets it when it starts.
 */
public class AppContext {
    private static Context sContext;

    public static void set(Context context) {
        // Only the application context is kept. get returns null until set has run.
        sContext = context.getApplicationContext();
    }

    public static Context get() {
        return sContext;
    }
}
