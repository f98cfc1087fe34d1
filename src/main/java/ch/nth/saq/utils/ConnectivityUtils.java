/*
 * Connectivity check over the system ConnectivityManager.
 */
package ch.nth.saq.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {

    /**
     * @return true when the active network is connected
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // When there is no active network, getActiveNetworkInfo returns null, and that is reported
        // as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
