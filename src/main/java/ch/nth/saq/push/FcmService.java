package ch.nth.saq.push;

import ch.nth.android.fcm.FcmBaseService;

/**
 * The app's push service, handed to FcmApi; FcmBaseService does the work.
 */
public class FcmService extends FcmBaseService {
}
