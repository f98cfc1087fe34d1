/*
 * Maps the plist push notification dictionary and exposes its "url" value.
 */
package ch.nth.saq.config;

import ch.nth.simpleplist.annotation.Property;

public class NotificationsDictionary {

    @Property(name="url")
    private String mUrl;

    public String getUrl() {
        return mUrl;
    }
}
