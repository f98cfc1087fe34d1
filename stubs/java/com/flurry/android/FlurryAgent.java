/*
 * Stand-in for Flurry's com.flurry.android.FlurryAgent (analytics; the served versions lack
 * these calls). It keeps the settings and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    private static String sApiKey;
    private static boolean sLogEnabled;
    private static boolean sLogEvents;

    public static void init(Context context, String apiKey) {
        sApiKey = apiKey;
    }

    public static void setLogEnabled(boolean logEnabled) {
        sLogEnabled = logEnabled;
    }

    public static void setLogEvents(boolean logEvents) {
        sLogEvents = logEvents;
    }
}
