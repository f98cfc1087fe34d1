/*
 * Extends CallResult with registration data: whether the token was new, and the token itself. The
 * two factories keep the states consistent. An error result always has a null token and
 * isNewRegistration false, while a success carries a non-null token and passes a null exception to
 * CallResult.
 */
package ch.nth.android.fcm;

import android.support.annotation.NonNull;

public class RegisterCallResult extends CallResult {
	private final boolean mIsNewRegistration;
	private final String mToken;

	public static RegisterCallResult success(@NonNull FcmActionParams params, boolean newRegistration, @NonNull String token) {
		return new RegisterCallResult(params, newRegistration, token, null);
	}

	public static RegisterCallResult error(@NonNull FcmActionParams params, @NonNull Exception exception) {
		return new RegisterCallResult(params, false, null, exception);
	}

	private RegisterCallResult(FcmActionParams params, boolean newRegistration, String token, Exception exception) {
		super(params, exception);
		mIsNewRegistration = newRegistration;
		mToken = token;
	}

	public boolean isNewRegistration() {
		return mIsNewRegistration;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "RegisterCallResult{" +
				"mIsNewRegistration=" + mIsNewRegistration +
				", mToken='" + mToken + '\'' +
				"} " + super.toString();
	}
}
