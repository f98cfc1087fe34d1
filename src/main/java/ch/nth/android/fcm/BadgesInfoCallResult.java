/*
 * Extends CallResult with the parsed badge counts. The success factory sets the badges and no
 * error, and the error factory sets the error and no badges.
 */
package ch.nth.android.fcm;

import android.support.annotation.NonNull;

public class BadgesInfoCallResult extends CallResult {

    public static BadgesInfoCallResult success(@NonNull FcmActionParams params, @NonNull BadgesInfo badgesInfo) {
        return new BadgesInfoCallResult(params, badgesInfo, null);
    }

    public static BadgesInfoCallResult error(@NonNull FcmActionParams params, @NonNull Exception error) {
        return new BadgesInfoCallResult(params, null, error);
    }

    private final BadgesInfo mBadgesInfo;

    private BadgesInfoCallResult(FcmActionParams params, BadgesInfo badgesInfo, Exception error) {
        super(params, error);
        mBadgesInfo = badgesInfo;
    }

    @Override
    public boolean isSuccess() {
        // Also requires badges, so a result whose data is null counts as a failure even when no
        // error was recorded.
        return super.isSuccess() && mBadgesInfo != null;
    }

    public BadgesInfo getBadgesInfo() {
        return mBadgesInfo;
    }

    @Override
    public String toString() {
        return "BadgesInfoCallResult{" +
                "mBadgesInfo=" + mBadgesInfo +
                "} " + super.toString();
    }
}
