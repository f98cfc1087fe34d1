/*
 * Decides when to show a rate dialog from two SharedPreferences values: an app-open counter and a
 * flag that is set once rating is turned off. Callers increment the counter on each open, ask
 * shouldDisplayRateDialog, and then show the dialog. Its buttons either open the store page, reset
 * the counter, or set the flag. Each preference method catches exceptions and only prints them, so
 * failures never reach the caller.
 */
package ch.nth.saq.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

/**
 * Utility class to ask a user for an app rating after configured number of app opens.
 */

public class AppRater {

    private static final String MARKET_SHARE_FORMAT = "market://details?id=%s";
    private static final int MAX_APP_OPEN_COUNT = 5;
    private static final String SAQ_PREFERENCE = "saq_app_rater_pref";
    private static final String APP_OPEN_PREFERENCE = "app_open_pref";
    private static final String APP_NOT_ASSESS_RATING_PREFERENCE = "app_not_assess_rating_pref";

    /**
     * Returns true once the counter reaches MAX_APP_OPEN_COUNT and rating is still enabled; with
     * five opens recorded, 5 >= 5 shows the dialog. Any exception yields false.
     */
    public static boolean shouldDisplayRateDialog(final Context context) {
        try {
            if (!isRatingEnabled(context)) {
                return false;
            }
            SharedPreferences preferences = context.getSharedPreferences(SAQ_PREFERENCE,
                    Context.MODE_PRIVATE);
            return preferences.getInt(APP_OPEN_PREFERENCE, 0) >= MAX_APP_OPEN_COUNT;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the flag inverted, so a missing flag means enabled; if an exception occurs, this also
     * answers true.
     */
    public static boolean isRatingEnabled(final Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(SAQ_PREFERENCE,
                    Context.MODE_PRIVATE);
            return !preferences.getBoolean(APP_NOT_ASSESS_RATING_PREFERENCE, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Reads the count, adds one and writes it back with commit, which writes synchronously before
     * returning.
     */
    public static void incrementAppOpenEvent(final Context context) {
        try {
            SharedPreferences shared = context.getSharedPreferences(SAQ_PREFERENCE, Context.MODE_PRIVATE);
            int appOpenCountPref = shared.getInt(APP_OPEN_PREFERENCE, 0);

            SharedPreferences.Editor editor = shared.edit();
            editor.putInt(APP_OPEN_PREFERENCE, appOpenCountPref + 1);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting the counter back to 0 means the dialog comes again only after another
     * MAX_APP_OPEN_COUNT opens.
     */
    public static void postponeRating(final Context context) {
        try {
            SharedPreferences shared = context.getSharedPreferences(SAQ_PREFERENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putInt(APP_OPEN_PREFERENCE, 0);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing in this class clears the flag, so from then on isRatingEnabled returns false.
     */
    public static void disableRating(final Context context) {
        try {
            SharedPreferences shared = context.getSharedPreferences(SAQ_PREFERENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean(APP_NOT_ASSESS_RATING_PREFERENCE, true);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showRateDialog(final Context context, String title, String rate,
                                      String later, String nothanks) {

        // on old platforms the positive and negative buttons are swapped
        boolean isPNN = Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);

        dlgBuilder.setMessage(title);
        // Whichever button carries the rate label leads to the store. With isPNN true that is the
        // positive button, otherwise the negative one, and doRatingAction reverses the same swap.
        dlgBuilder.setPositiveButton(isPNN ? rate : nothanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
                doRatingAction(context, isPNN, true);
            }
        });
        // The neutral later button only resets the open counter.
        dlgBuilder.setNeutralButton(later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
                postponeRating(context);
            }
        });
        dlgBuilder.setNegativeButton(isPNN ? nothanks : rate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
                doRatingAction(context, isPNN, false);
            }
        });

        AlertDialog alertDialog = dlgBuilder.create();
        alertDialog.show();
    }

    /**
     * Rate is chosen when isPNN and positive are both true or both false. For example, isPNN false
     * with the negative button gives (false, false) and starts the store page, while the other two
     * combinations disable rating.
     */
    private static void doRatingAction(final Context context, final boolean isPNN,
                                final boolean positive) {
        if ((isPNN && positive) || (!isPNN && !positive)) {
            startRatingIntent(context);
        } else {
            disableRating(context);
        }
    }

    /**
     * Rating is disabled only after startActivity returns. If it throws, for example when no app
     * handles the market URI, the exception is printed and rating stays enabled.
     */
    public static void startRatingIntent(final Context context) {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format(MARKET_SHARE_FORMAT, context.getPackageName())));
            context.startActivity(rateIntent);
            disableRating(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
