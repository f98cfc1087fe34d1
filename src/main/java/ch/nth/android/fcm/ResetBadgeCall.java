/*
 * Sends a badge reset for this device to the application server and reports the outcome as a
 * CallResult. get validates the params, stamps them with the current Firebase token and sends only
 * if it matches the cached registered token; every failure comes back as an error result, never
 * thrown.
 */
package ch.nth.android.fcm;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import ch.nth.android.fcm.exceptions.NetworkException;
import ch.nth.android.fcm.exceptions.RegistrationException;
import ch.nth.networking.hauler.Hauler;
import ch.nth.networking.hauler.Request;
import ch.nth.networking.hauler.toolbox.StringParser;

import com.google.firebase.iid.FirebaseInstanceId;

import java.security.InvalidParameterException;

public class ResetBadgeCall implements Supplier<CallResult> {

    private ResetBadgeParams params;

    public ResetBadgeCall(ResetBadgeParams params) {
        this.params = params;
    }

    @NonNull
    @Override
    public CallResult get() {
        if (!FcmParams.checkResetBadgeParams(params)) {
            return CallResult.error(params, new InvalidParameterException());
        }

        try {
            final String token = FirebaseInstanceId.getInstance().getToken();

            // Rebuilt through the Builder because the token has no public setter; this copy is
            // what the request and every later result carry.
            params = params.newBuilder().setToken(token).build();

            final String registeredToken = FcmPrefs.getRegisteredToken();

            // A null or empty cache, or a differing current token, ends here without a network
            // call.
            final boolean isTokenRegisteredAndValid
                    = !TextUtils.isEmpty(registeredToken) && registeredToken.equals(token);

            if (!isTokenRegisteredAndValid) {
                return CallResult.error(params, new RegistrationException());
            }

            final Request request = AppServerApi.getResetBadgeRequest(params);

            final boolean isSuccessful = Utils.isNetworkRequestSuccessful(Hauler.get(new StringParser(), request));

            if (!isSuccessful) {
                return CallResult.error(params, new NetworkException());
            }

            return CallResult.success(params);
        } catch (Exception e) {
            return CallResult.error(params, e);
        }
    }

}
