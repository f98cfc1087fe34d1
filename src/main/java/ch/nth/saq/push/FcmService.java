package ch.nth.saq.push;

import android.os.Bundle;

import ch.nth.android.fcm.FcmBaseService;
import ch.nth.android.fcm.FcmParamsFactory;
import ch.nth.android.fcm.RegisterParams;
import ch.nth.saq.utils.AppLanguage;

/**
 * The app's push service, handed to FcmApi; registers the device in the app's language.
 */
public class FcmService extends FcmBaseService {

    @Override
    protected RegisterParams getRegisterParams(String tag, Bundle bundle) {
        // Starts from the factory's params and overrides only the language, using the app's chosen
        // one rather than the device's.
        return FcmParamsFactory.getRegisterParams().newBuilder()
                .setLanguage(AppLanguage.getCurrentLanguageCode())
                .build();
    }
}
