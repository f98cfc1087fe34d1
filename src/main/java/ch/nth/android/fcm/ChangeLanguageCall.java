/*
 * Sends a change-language request to the app server as a blocking Supplier. get() validates the
 * params, then replaces the token with the current Firebase token. It requires that token to match
 * the stored registered token before sending the PUT-by-default request that AppServerApi builds.
 * Every path, including exceptions, ends in a CallResult.
 */
package ch.nth.android.fcm;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import ch.nth.android.fcm.exceptions.NetworkException;
import ch.nth.android.fcm.exceptions.RegistrationException;
import ch.nth.networking.hauler.Hauler;
import ch.nth.networking.hauler.Request;
import ch.nth.networking.hauler.Result;
import ch.nth.networking.hauler.toolbox.StringParser;

import com.google.firebase.iid.FirebaseInstanceId;

import java.security.InvalidParameterException;

public class ChangeLanguageCall implements Supplier<CallResult> {
    private ChangeLanguageParams mParams;

    public ChangeLanguageCall(ChangeLanguageParams params) {
        this.mParams = params;
    }

    @Override
    @NonNull
    public CallResult get() {
        // Fails before Firebase or the network is touched, and the result holds the unrefreshed
        // params.
        if (!FcmParams.checkChangeLanguageParams(mParams)) {
            return CallResult.error(mParams, new InvalidParameterException());
        }

        try {
            String token = FirebaseInstanceId.getInstance().getToken();

            // update with fresh token
            mParams = mParams.newBuilder().setToken(token).build();

            String registeredToken = FcmPrefs.getRegisteredToken();
            // The stored token must be non-empty and equal to the current one. Otherwise the call
            // ends with a RegistrationException and no request is sent.
            if (TextUtils.isEmpty(registeredToken) || !registeredToken.equals(token)) {
                return CallResult.error(mParams, new RegistrationException());
            }

            Request request = AppServerApi.getChangeLanguageRequest(mParams);

            // Only the request status matters here, and the string body is not inspected.
            Result<String> result = Hauler.get(new StringParser(), request);
            if (Utils.isNetworkRequestSuccessful(result)) {
                return CallResult.success(mParams);
            } else {
                return CallResult.error(mParams, new NetworkException());
            }
        } catch (Exception e) {
            // Catches failures from Firebase, the builder or the network, so the params may
            // already include the new token.
            return CallResult.error(mParams, e);
        }
    }
}
