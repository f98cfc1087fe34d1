/*
 * Maps the plist "addons" dictionary, which holds the nested push notification dictionary.
 */
package ch.nth.saq.config;

import ch.nth.simpleplist.annotation.Dictionary;

public class AddonsDictionary {

    @Dictionary(name="pushnotification")
    private NotificationsDictionary mPushNotification;

    public NotificationsDictionary getPushNotification() {
        return mPushNotification;
    }
}
