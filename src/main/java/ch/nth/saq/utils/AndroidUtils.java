package ch.nth.saq.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import ch.nth.saq.R;
import ch.nth.saq.dialogs.LoadingProgressDialog;

/**
 * Dialogs shown by the activities: alerts, error messages and the one loading dialog.
 */
public class AndroidUtils {

    /**
     * One loading dialog for the whole app.
     */
    private static LoadingProgressDialog sLoadingDialog;

    /**
     * Shows the message with an OK button; with finish set, OK closes the activity.
     */
    public static void showAlert(final Activity activity, int message, final boolean finish) {
        // With finish set, the dialog can't be cancelled, so OK is the only way out and the
        // activity always closes.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(!finish)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finish) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Shows the message, or a general error text when it is null.
     */
    public static void showErrorMessage(Activity activity, String message) {
        // The message is dropped for a finishing activity, whose window may already be gone.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message != null ? message : activity.getString(R.string.error_general))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showLoadingDialog(Activity activity) {
        // A call while a dialog is showing keeps that dialog, even when it belongs to another
        // activity.
        if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
            return;
        }
        sLoadingDialog = new LoadingProgressDialog(activity);
        sLoadingDialog.setCancelable(false);
        sLoadingDialog.show();
    }

    public static void dismissLoadingDialog(Activity activity) {
        if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
            sLoadingDialog.dismiss();
        }
        // Cleared every time, so the next show makes a fresh dialog for the current activity.
        sLoadingDialog = null;
    }
}
