/*
 * Removes this device's Firebase push registration and clears the cached registered token,
 * reporting the outcome as a CallResult. The params choose between deleting the whole instance ID
 * and deleting only one sender ID's token; the cache is cleared only after that deletion returns.
 */
package ch.nth.android.fcm;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import ch.nth.android.fcm.util.FcmLog;

import com.google.firebase.iid.FirebaseInstanceId;

import java.security.InvalidParameterException;

public class UnregisterCall implements Supplier<CallResult> {

    private UnregisterParams params;

    public UnregisterCall(UnregisterParams params) {
        this.params = params;
    }

    @NonNull
    @Override
    public CallResult get() {
        if (!FcmParams.checkUnregisterParams(params)) {
            FcmLog.w("Parameters not configured correctly, aborting...");
            return CallResult.error(params, new InvalidParameterException());
        }

        try {
            final String senderId = params.getSenderId();

            if (params.isDeleteInstanceId()) {
                FirebaseInstanceId.getInstance().deleteInstanceId();

                FcmLog.i("Deleted Instance ID");
            } else {
                // A sender ID is required only on this token-only path; deleting the instance ID
                // ignores it.
                if (TextUtils.isEmpty(senderId)) {
                    FcmLog.w("Parameters not configured correctly, aborting...");
                    return CallResult.error(params, new InvalidParameterException());
                }

                FirebaseInstanceId.getInstance().deleteToken(senderId, "FCM");

                FcmLog.i("Deleted Token for SenderID: %s", senderId);
            }

            FcmPrefs.putRegisteredToken(null);

            FcmLog.i("Cleared Registration Token Cache");

            return CallResult.success(params);
        } catch (Exception e) {
            return CallResult.error(params, e);
        }
    }

}
