/*
 * Re-registers with the app server when Firebase refreshes the token, but only if an earlier
 * successful registration stored a token.
 */
package ch.nth.android.fcm;

import android.text.TextUtils;

import ch.nth.android.fcm.util.FcmLog;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
		FcmLog.i("FcmInstanceIDListenerService#onTokenRefresh()");
		if (!TextUtils.isEmpty(FcmPrefs.getRegisteredToken())) {
			FcmApi.register();
		}
	}
}
