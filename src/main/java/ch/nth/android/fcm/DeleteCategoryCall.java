/*
 * Runs a delete-category request to the app server on the calling thread and reports the outcome
 * as a CallResult instead of throwing. get() checks the params, fetches the current Firebase token
 * and stores it in a rebuilt copy of the params. It sends the request through Hauler only when
 * that token equals the stored registered token. Any exception is returned as the result's error.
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

public class DeleteCategoryCall implements Supplier<CallResult> {

    private CategoryParams mParams;

    public DeleteCategoryCall(CategoryParams params) {
        mParams = params;
    }

    @NonNull
    @Override
    public CallResult get() {
        if (!FcmParams.checkCategoryParams(mParams)) {
            return CallResult.error(mParams, new InvalidParameterException());
        }

        try {
            // 1. Make sure the token has been retrieved
            String token = FirebaseInstanceId.getInstance().getToken();
            // Replaces mParams so that every result below, including one from the catch block,
            // carries the token; if getToken throws, the error holds the original params.
            mParams = mParams.newBuilder()
                    .setToken(token)
                    .build();

            // 2. Check the token has been registered
            String registeredToken = FcmPrefs.getRegisteredToken();
            // A null token or an empty stored token both fail this check, so no request is sent
            // and a RegistrationException is returned.
            if (!TextUtils.isEmpty(registeredToken)
                    && registeredToken.equals(token)) {
                // 3. Build the request
                Request request = AppServerApi.getDeleteCategoryRequest(mParams);

                // 4. Make the call
                Result<String> result = Hauler.get(new StringParser(), request);
                if (Utils.isNetworkRequestSuccessful(result)) {
                    return CallResult.success(mParams);
                }
                else {
                    return CallResult.error(mParams, new NetworkException());
                }
            }
            else {
                return CallResult.error(mParams, new RegistrationException());
            }
        }
        catch (Exception e) {
            return CallResult.error(mParams, e);
        }
    }
}
