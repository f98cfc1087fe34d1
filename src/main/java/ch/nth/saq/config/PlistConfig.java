/*
 * Holds app settings read from a plist through simpleplist annotations. Each field is filled from
 * the named key, and addons comes from a nested dictionary. Most getters return the field as read.
 * The API key is instead rebuilt from the access code and access key on each call. The push base
 * URL is read from addons.pushnotification.url.
 */
package ch.nth.saq.config;

import ch.nth.simpleplist.annotation.Dictionary;
import ch.nth.simpleplist.annotation.Property;

public class PlistConfig {

    @Property(name = "accessCode")
    private String accessCode;
    @Property(name = "accessKey")
    private String accessKey;
    @Property(name = "applicationId")
    private String applicationId;
    @Property(name = "baseUrl")
    private String baseUrl;
    @Property(name = "questions")
    private String questions;
    @Property(name = "categories")
    private String categories;
    @Property(name = "flurryKeyAndroid")
    private String flurryKey;
    @Property(name = "shareKeyAndroid")
    private String shareAppWeb;
    @Property(name = "apikey", required = false)
    private String apiKey;
    /**
     * Nested dictionary, the path through which getAndroidPushBaseUrl finds the push URL.
     */
    @Dictionary(name = "addons")
    private AddonsDictionary mAddons;
    @Property(name = "rtmk_url")
    private String rtmkUrl;
    @Property(name = "tsd_url")
    private String tsdUrl;
    @Property(name = "book_url")
    private String bookUrl;
    @Property(name = "push_api_key_android")
    private String pushApiKeyAndroid;
    @Property(name = "android_push_project_id")
    private String androidPushProjectId;

    /**
     * Example: accessCode "abc" and accessKey "xyz" give "ApiKey abc:xyz"; string concatenation
     * turns a null field into the text "null".
     */
    private String generateApiKey() {
        return "ApiKey " + accessCode + ":" + accessKey;
    }

    public String getApiKey() {
        return generateApiKey();
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getQuestions() {
        return questions;
    }

    public String getCategories() {
        return categories;
    }

    public String getFlurryKey() {
        return flurryKey;
    }

    public String getShareAppWeb() {
        return shareAppWeb;
    }

    public String getRtmkUrl() {
        return rtmkUrl;
    }

    public String getTsdUrl() {
        return tsdUrl;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public String getPushApiKeyAndroid() {
        return pushApiKeyAndroid;
    }

    public String getAndroidPushProjectId() {
        return androidPushProjectId;
    }

    /**
     * Returns null when either the addons or the push notification dictionary is absent, so
     * callers such as setConfig must treat null as push not configured.
     */
    public String getAndroidPushBaseUrl() {
        if (mAddons != null && mAddons.getPushNotification() != null) {
            return mAddons.getPushNotification().getUrl();
        }
        return null;
    }
}
