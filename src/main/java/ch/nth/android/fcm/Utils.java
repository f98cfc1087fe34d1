/*
 * Static helpers for the FCM code, each working off the application context from AppContext.get():
 * they read the device's secure Android ID, fetch the last known location when fine location
 * permission is granted, turn a string map into JSON name/value objects, and decide from the
 * recorded HTTP codes whether a networking Result succeeded. Failures in the location and JSON
 * helpers are logged through FcmLog rather than thrown.
 */
package ch.nth.android.fcm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import ch.nth.android.fcm.util.FcmLog;
import ch.nth.android.utils.appcontext.AppContext;
import ch.nth.networking.hauler.HurlRequestInfo;
import ch.nth.networking.hauler.RequestInfo;
import ch.nth.networking.hauler.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util functions
 */
class Utils {

    private static final String PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";

    /**
     * @return the current android device id or null if not available
     */
    static String getAndroidID() {
        return Settings.Secure.
                getString(AppContext.get().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return the last known location or null if not available
     */
    static Location getLastKnownLocation() {
        Context ctx = AppContext.get();
        // Only fine location permission is checked, even though the criteria below ask for coarse
        // accuracy; without it a warning is logged and null returned.
        if(hasPermission(ctx, PERMISSION_ACCESS_FINE_LOCATION)) {
            try {
                final LocationManager locationManager = (LocationManager) ctx.getSystemService(
                        Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);

                // Passing true limits the choice to enabled providers; any exception from this
                // lookup or the location query is caught below, logged as a warning, and gives
                // null.
                String best = locationManager.getBestProvider(criteria, true);
                return locationManager.getLastKnownLocation(best);
            } catch (Exception e) {
                FcmLog.w("Could not get last known location!");
            }
        } else {
            FcmLog.w("Could not get last known location - lacking permission!");
        }
        return null;
    }

    /**
     * Checks if caller has given permission
     * @param context Context caller
     * @param permission the permission to check
     * @return true if permission is present
     */
    private static boolean hasPermission(Context context, String permission) {
        // A null context or an empty permission name counts as not granted; otherwise the check
        // covers the calling process or this app.
        return context != null
                && !TextUtils.isEmpty(permission)
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Maps each entry to an object {"name": key, "value": value} in the map's iteration order; a
     * null map gives null, an empty map an empty list, and an entry whose put throws JSONException
     * is logged at debug level and dropped, so the list can be shorter than the map.
     */
    static List<JSONObject> getProperties(Map<String, String> data) {
        if (data == null) {
            return null;
        }

        List<JSONObject> properties = new ArrayList<>(data.size());

        for (Map.Entry<String, String> entry : data.entrySet()) {
            JSONObject field = new JSONObject();
            try {
                //noinspection ConstantConditions
                    field.put("name", entry.getKey());
                    field.put("value", entry.getValue());
                    properties.add(field);
            } catch (JSONException e) {
                FcmLog.d(e, "exception putting JSONObject field");
            }
        }
        return properties;
    }


    /**
     * True as soon as one HurlRequestInfo carries a 2xx code; other RequestInfo types are skipped,
     * and a null result, a null or empty list, or no 2xx Hurl entry gives false.
     */
    static <T> boolean isNetworkRequestSuccessful(Result<T> networkResult) {
        if (networkResult == null) {
            return false;
        }
        List<RequestInfo> requestsInfo = networkResult.getRequestsInfo();
        if (requestsInfo == null) {
            return false;
        }
        boolean success = false;
        for (RequestInfo requestInfo: requestsInfo) {
            if (!(requestInfo instanceof HurlRequestInfo)) {
                continue;
            }
            HurlRequestInfo hurlRequestInfo = (HurlRequestInfo) requestInfo;
            success = isSuccessCode(hurlRequestInfo.getResponseCode());
            if (success) {
                break;
            }
        }
        return success;
    }

    private static boolean isSuccessCode(int statusCode) {
        // Integer division keeps the hundreds digit: 204 / 100 = 2 passes, while 199 / 100 = 1 and
        // 301 / 100 = 3 fail.
        return statusCode / 100 == 2;
    }

}
