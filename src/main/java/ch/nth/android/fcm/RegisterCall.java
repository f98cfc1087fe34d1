package ch.nth.android.fcm;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import ch.nth.android.fcm.exceptions.NetworkException;
import ch.nth.android.fcm.util.FcmLog;
import ch.nth.networking.hauler.Hauler;
import ch.nth.networking.hauler.Request;
import ch.nth.networking.hauler.toolbox.StringParser;

import com.google.firebase.iid.FirebaseInstanceId;

import java.security.InvalidParameterException;

/**
 * Blocking call with retries. It must not run on the main thread because of Thread.sleep and the
 * network request.
 */
public class RegisterCall implements Supplier<RegisterCallResult> {
	private static final int BASE_BACKOFF_MILLIS = 2500;

	private RegisterParams mParams;

	public RegisterCall(RegisterParams params) {
		mParams = params;
	}

	@NonNull
	@Override
	public RegisterCallResult get() {
		// sanity check
		if (!FcmParams.checkRegisterParams(mParams)) {
			FcmLog.w("Parameters not configured correctly, aborting registration...");
			return RegisterCallResult.error(mParams, new InvalidParameterException());
		}

		// we will do up to (retryCount + 1) calls like this
		// - retryCount == 0 means one call, if we fail, we are done
		// - retryCount == 1 means one call, if we fail, second call
		// - retryCount == 2 means one call, if we fail, second call, if that fails, third call
		// - and so on..

		int retries = mParams.getRetryCount() + 1;
		RegisterCallResult result = null;
		// The backoff doubles after each failure. With retryCount 3 the sleeps are 2500, 5000 and
		// 10000 ms, over four attempts.
		long nextBackoffMillis = BASE_BACKOFF_MILLIS;   // doubled after every failed attempt

		for (int attempt = 1; attempt <= retries; attempt++) {
			if (attempt > 1) {
				FcmLog.i("Request Retry #%d", attempt);
			}

			result = callInternal();
			if (result.isSuccess()) {
				break;
			} else if (attempt != retries) {   // more attempts remain, back off before the next one
				FcmLog.e("RegisterRequest attempt #%d failed: %s", attempt, result);
				try {
					FcmLog.e("Sleeping for %d before retrying...", nextBackoffMillis);
					Thread.sleep(nextBackoffMillis);
					nextBackoffMillis *= 2;
				} catch (InterruptedException e) {
					FcmLog.w("Thread interrupted, aborting remaining retries!");
					// Stops retrying and returns the last failed result.
					break;
				}
			}
		}

		if (result != null) {
			return result;
		} else {
			// if (result == null) => that means retryCount was < 0
			return RegisterCallResult.error(mParams, new Exception("unknown error, could not resolve call result"));
		}
	}

	@NonNull
	private RegisterCallResult callInternal() {
		String token;
		boolean isNewRegistration;
		boolean success;

		try {
			token = FirebaseInstanceId.getInstance().getToken();

			if (TextUtils.isEmpty(token)) {
				return RegisterCallResult.error(mParams, new Exception("firebase token is null or empty"));
			}

			FcmLog.d("FirebaseInstanceId Token: %s", token);

			Request request;
			StringParser parser = new StringParser();

			// see if token is different than what is stored
			String oldToken = FcmPrefs.getRegisteredToken();
			// Any change in token, or no stored token at all, counts as a new registration and
			// forces a server call.
			isNewRegistration = TextUtils.isEmpty(oldToken) || !oldToken.equals(token);

			if (isNewRegistration) {
				// we don't know this token, probably new registration
				mParams = mParams.newBuilder().setToken(token).build();
				request = AppServerApi.getRegisterRequest(mParams);
				//noinspection unchecked
				success = Utils.isNetworkRequestSuccessful(Hauler.get(parser, request));
			} else {
				// token is the same as last time it was registered
				if (mParams.isForceAppServerRefresh()) {
					FcmLog.i("Already registered - app server refresh was requested, sending registration data...");
					mParams = mParams.newBuilder().setToken(token).build();
					request = AppServerApi.getRegisterRequest(mParams);
					//noinspection unchecked
					success = Utils.isNetworkRequestSuccessful(Hauler.get(parser, request));
				} else {
					FcmLog.i("Already registered");
					// The token is unchanged and no refresh was asked for, so this counts as
					// success with no network request.
					success = true;
				}
			}
		} catch (Exception e) {
			// Exceptions return early and leave the stored token as it is. Only a request that ran
			// and failed clears it below.
			return RegisterCallResult.error(mParams, e);
		}

		// OK or NOT OK?
		if (success) {
			if (isNewRegistration) {
				FcmLog.i("New registration - Token: %s", token);
			}

			FcmPrefs.putRegisteredToken(token);
			return RegisterCallResult.success(mParams, isNewRegistration, token);
		} else {
			// The stored token is cleared, so the next attempt is treated as a new registration.
			FcmPrefs.putRegisteredToken(null);
			return RegisterCallResult.error(mParams, new NetworkException());
		}
	}

}
