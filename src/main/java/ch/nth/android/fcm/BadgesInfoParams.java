/*
 * Carries the settings for the badges request: base URL, API key, method, custom body fields and
 * headers, and the device token. Instances come from Builder. A call copies one with newBuilder(),
 * sets the fresh token through the package-private setToken, and builds a new instance.
 * AppServerApi then reads the final URL, headers, body and method from it. The JSON body is built
 * on first request and cached.
 */
package ch.nth.android.fcm;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BadgesInfoParams implements FcmActionParams {
    public static final String KEY_TOKEN = "token";

    private final String mAppServerUrl;

    private final String mAppServerApiKey;

    private final String mRequestMethod;

    private final Map<String, Object> mCustomBodyParameters;

    private final Map<String, String> mCustomHeaders;

    /**
     * Cache for the JSON body. It stays null until getPostBody() runs with custom parameters, and
     * newBuilder() does not carry it over.
     */
    private String mPostBody;

    /**
     * Set only through the package-private builder method, so outside code cannot supply it.
     */
    private String mToken;

    BadgesInfoParams(Builder builder) {
        mAppServerUrl = builder.mAppServerUrl;
        mAppServerApiKey = builder.mAppServerApiKey;
        mRequestMethod = builder.mRequestMethod;
        // Copied so that later additions through the same builder do not change this instance.
        mCustomBodyParameters = builder.mCustomBodyParameters == null ? null : new HashMap<>(builder.mCustomBodyParameters);
        mCustomHeaders = builder.mCustomHeaders == null ? null : new HashMap<>(builder.mCustomHeaders);
        mToken = builder.mToken;
    }

    public String getAppServerUrl() {
        return mAppServerUrl;
    }

    public String getAppServerApiKey() {
        return mAppServerApiKey;
    }

    public String getRequestMethod() {
        return mRequestMethod;
    }

    /**
     * Returns the internal map itself, not a copy.
     */
    public Map<String, Object> getCustomBodyParameters() {
        return mCustomBodyParameters;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Appends the token as a query parameter after any query the base URL already has. For
     * example, a base ending in "/badges" with token abc becomes ".../badges?token=abc".
     */
    public String getFinalUrl() {
        Uri registerUri = Uri.parse(mAppServerUrl);
        Uri.Builder builder = registerUri.buildUpon();
        builder.appendQueryParameter(KEY_TOKEN, mToken);
        return builder.build().toString();
    }

    /**
     * Adds the fixed JSON headers first, then Authorization as "ApiKey <key>" when a key is set,
     * then the custom headers. Because the custom headers go in last, one with the same name
     * replaces an earlier header.
     */
    public Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<>(4);

        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        if (mAppServerApiKey != null) {
            headers.put("Authorization", String.format("ApiKey %s", mAppServerApiKey));
        }
        if (mCustomHeaders != null) {
            headers.putAll(mCustomHeaders);
        }

        return headers;
    }

    /**
     * Returns null when no custom parameters were added, so the request carries no body.
     */
    public String getPostBody() {
        if (mPostBody != null) {
            return mPostBody;
        }

        if (mCustomBodyParameters == null) {
            return null;
        }

        Map<String, Object> map = new HashMap<>();
        map.putAll(mCustomBodyParameters);

        // For example, parameters {lang=de} become {"lang":"de"}, and this string is returned on
        // every later call.
        mPostBody = new JSONObject(map).toString();

        return mPostBody;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "BadgesInfoParams{" +
                "mAppServerUrl='" + mAppServerUrl + '\'' +
                ", mAppServerApiKey='" + mAppServerApiKey + '\'' +
                ", mToken='" + mToken + '\'' +
                '}';
    }

    public static class Builder {
        private String mAppServerUrl;
        private String mAppServerApiKey;
        private String mRequestMethod;
        private String mCategory;
        private int mBadgeValue;
        private Map<String, Object> mCustomBodyParameters;
        private Map<String, String> mCustomHeaders;
        private String mToken;

        public Builder() {
        }

        /**
         * Copies the custom maps, so adding to them through this builder leaves the source
         * unchanged.
         */
        public Builder(BadgesInfoParams params) {
            // Carries the token over as well, so the copy keeps the old token until setToken
            // replaces it.
            mAppServerUrl = params.mAppServerUrl;
            mAppServerApiKey = params.mAppServerApiKey;
            mRequestMethod = params.mRequestMethod;
            mCustomBodyParameters = params.mCustomBodyParameters == null ? null : new HashMap<>(params.mCustomBodyParameters);
            mCustomHeaders = params.mCustomHeaders == null ? null : new HashMap<>(params.mCustomHeaders);
            mToken = params.mToken;
        }

        public Builder setAppServerUrl(String appServerUrl) {
            mAppServerUrl = appServerUrl;
            return this;
        }

        public Builder setAppServerApiKey(String appServerApiKey) {
            mAppServerApiKey = appServerApiKey;
            return this;
        }

        public Builder setRequestMethod(String requestMethod) {
            mRequestMethod = requestMethod;
            return this;
        }

        public Builder setCategory(String category) {
            mCategory = category;
            return this;
        }

        public Builder setBadgeValue(int badgeValue) {
            mBadgeValue = badgeValue;
            return this;
        }

        /**
         * Null keys are ignored without error, and a repeated key replaces the earlier value.
         */
        public Builder addCustomBodyParameter(String key, Object value) {
            if (key != null) {
                ensureCustomBodyParameters();
                mCustomBodyParameters.put(key, value);
            }
            return this;
        }

        public Builder addCustomHeader(String key, String value) {
            if (key != null) {
                ensureCustomHeaders();
                mCustomHeaders.put(key, value);
            }
            return this;
        }

        /**
         * Package-private, so only code in this package sets the token.
         */
        Builder setToken(String token) {
            mToken = token;
            return this;
        }

        /**
         * Creates the map only when the first parameter arrives, so params without custom fields
         * keep a null map and send no body.
         */
        private void ensureCustomBodyParameters() {
            if (mCustomBodyParameters == null) {
                mCustomBodyParameters = new HashMap<>(4);
            }
        }

        private void ensureCustomHeaders() {
            if (mCustomHeaders == null) {
                mCustomHeaders = new HashMap<>(4);
            }
        }

        /**
         * Each call makes a new instance whose constructor copies the maps, so later builder
         * changes leave earlier results unchanged.
         */
        public BadgesInfoParams build() {
            return new BadgesInfoParams(this);
        }
    }
}
