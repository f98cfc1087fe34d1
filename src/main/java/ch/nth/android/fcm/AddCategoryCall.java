/*
 * Sends an add-category request to the app server as a blocking Supplier. get() first validates
 * the params and then replaces the token with the current Firebase token. It requires that token
 * to equal the stored registered token before sending the request that AppServerApi builds. Every
 * path ends in a CallResult, and exceptions thrown inside the try block become error results
 * instead of propagating.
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

public class AddCategoryCall implements Supplier<CallResult> {
    private CategoryParams mParams;

    public AddCategoryCall(CategoryParams params) {
        this.mParams = params;
    }

    @Override
    @NonNull
    public CallResult get() {
        // Fails before Firebase or the network is touched, and the error result carries the
        // original params without a refreshed token.
        if (!FcmParams.checkCategoryParams(mParams)) {
            return CallResult.error(mParams, new InvalidParameterException());
        }

        try {
            String token = FirebaseInstanceId.getInstance().getToken();

            // update with fresh token
            mParams = mParams.newBuilder().setToken(token).build();

            String registeredToken = FcmPrefs.getRegisteredToken();
            // Any of these is reported as a RegistrationException and nothing is sent: a null or
            // empty stored token, or a stored token that differs from the current one. The current
            // token may itself be null, because String.equals(null) is false.
            if (TextUtils.isEmpty(registeredToken) || !registeredToken.equals(token)) {
                return CallResult.error(mParams, new RegistrationException());
            }

            Request request = AppServerApi.getAddCategoryRequest(mParams);

            // The response body is read only as a string, and success is judged from the result
            // alone.
            Result<String> result = Hauler.get(new StringParser(), request);
            if (Utils.isNetworkRequestSuccessful(result)) {
                return CallResult.success(mParams);
            } else {
                return CallResult.error(mParams, new NetworkException());
            }
        } catch (Exception e) {
            // Catches failures from Firebase, the builder or the network, so mParams here may
            // already hold the refreshed token.
            return CallResult.error(mParams, e);
        }
    }
}
