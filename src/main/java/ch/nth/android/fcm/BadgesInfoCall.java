/*
 * Fetches badge counts from the app server as a blocking Supplier. get() validates the params and
 * refreshes the token, then requires the token to match the stored registered token. It then sends
 * the GET request that AppServerApi builds and parses the body with BadgesInfoParser. Every
 * outcome, including thrown exceptions, comes back as a BadgesInfoCallResult.
 */
package ch.nth.android.fcm;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import ch.nth.android.fcm.exceptions.NetworkException;
import ch.nth.android.fcm.exceptions.RegistrationException;
import ch.nth.networking.hauler.Hauler;
import ch.nth.networking.hauler.Request;
import ch.nth.networking.hauler.Result;

import com.google.firebase.iid.FirebaseInstanceId;

import java.security.InvalidParameterException;

public class BadgesInfoCall implements Supplier<BadgesInfoCallResult> {
    private BadgesInfoParams mParams;

    public BadgesInfoCall(BadgesInfoParams params) {
        this.mParams = params;
    }

    @Override
    @NonNull
    public BadgesInfoCallResult get() {
        if (!FcmParams.checkGetCategoryBadgeParams(mParams)) {
            return BadgesInfoCallResult.error(mParams, new InvalidParameterException());
        }

        try {
            String token = FirebaseInstanceId.getInstance().getToken();

            // update with fresh token
            mParams = mParams.newBuilder().setToken(token).build();

            // A null, empty or different stored token stops the call with a RegistrationException
            // before any request is made.
            String registeredToken = FcmPrefs.getRegisteredToken();
            if (TextUtils.isEmpty(registeredToken) || !registeredToken.equals(token)) {
                return BadgesInfoCallResult.error(mParams, new RegistrationException());
            }

            Request request = AppServerApi.getBadgesRequest(mParams);

            // BadgesInfoParser turns malformed JSON into an empty BadgesInfo rather than null, so
            // such a body can still pass the null check below.
            Result<BadgesInfo> result = Hauler.get(new BadgesInfoParser(), request);

            boolean success = Utils.isNetworkRequestSuccessful(result);

            BadgesInfo badgesInfo = result.getData();
            // Needs both a successful request and parsed data. If either is missing, the result is
            // a NetworkException.
            if (success && badgesInfo != null) {
                return BadgesInfoCallResult.success(mParams, badgesInfo);
            } else {
                return BadgesInfoCallResult.error(mParams, new NetworkException());
            }
        } catch (Exception e) {
            // Any exception becomes an error result, which carries whatever params were current at
            // that point.
            return BadgesInfoCallResult.error(mParams, e);
        }
    }
}
