/*
 * Holds the inputs for a change-language request to the app server and turns them into the URL,
 * headers and JSON body of that request. A Builder collects the values, and build() copies its
 * maps into a new instance. newBuilder() goes the other way, so a copy can be changed, for example
 * to attach the token, without touching the original. getFinalUrl, getRequestHeaders and
 * getPostBody each read only the fields set at construction, and getPostBody caches what it
 * produces.
 */
package ch.nth.android.fcm;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangeLanguageParams implements FcmActionParams {

    /**
     * Query parameter names that getFinalUrl uses for the language and the token.
     */
    public static final String KEY_LANGUAGE = "lang";
    public static final String KEY_TOKEN = "token";

    private final String mAppServerUrl;
    private final String mAppServerApiKey;
    private final String mRequestMethod;
    private final String mLanguage;
    private final Map<String, Object> mCustomBodyParameters;
    private final Map<String, String> mCustomHeaders;

    /**
     * Not final, but assigned only in the constructor; the Builder's setToken is package-private,
     * so only code in this package can supply it.
     */
    private String mToken;

    /**
     * Filled lazily by getPostBody the first time it produces a body, then returned unchanged on
     * every later call.
     */
    private String mPostBody;

    ChangeLanguageParams(Builder builder) {
        mAppServerUrl = builder.mAppServerUrl;
        mAppServerApiKey = builder.mAppServerApiKey;
        mRequestMethod = builder.mRequestMethod;
        mLanguage = builder.mLanguage;
        // Copies the builder's maps so that later add calls on the same builder do not change an
        // instance that is already built; null stays null, meaning nothing was added.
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

    public String getLanguage() {
        return mLanguage;
    }

    public Map<String, Object> getCustomBodyParameters() {
        return mCustomBodyParameters;
    }

    public String getToken() {
        return mToken;
    }

    public String getFinalUrl() {
        // Keeps any path and query already in the server URL and appends both parameters, encoded.
        // For example, language "de" and token "abc" on a URL without a query end in
        // "?lang=de&token=abc".
        Uri.Builder builder = Uri.parse(mAppServerUrl).buildUpon();

        builder.appendQueryParameter(KEY_LANGUAGE, mLanguage);
        builder.appendQueryParameter(KEY_TOKEN, mToken);

        return builder.build().toString();
    }

    public Map<String, String> getRequestHeaders() {
        // Defaults go in first and custom headers last, so a custom entry with the same name, such
        // as "Accept" or "Authorization", replaces the default value.
        Map<String, String> headers = new HashMap<>(4);
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        if (mAppServerApiKey != null) {
            // With key "k1" the header value is "ApiKey k1"; when the key is null, no
            // Authorization header is sent.
            headers.put("Authorization", String.format("ApiKey %s", mAppServerApiKey));
        }

        if (mCustomHeaders != null) {
            headers.putAll(mCustomHeaders);
        }

        return headers;
    }

    public String getPostBody() {
        if (mPostBody != null) {
            return mPostBody;
        }

        // Returns null rather than an empty JSON object when no custom body parameter was ever
        // added; nothing is cached in that case, so each call checks again.
        if (mCustomBodyParameters == null) {
            return null;
        }

        // Serializes a copy so the JSONObject is built from a snapshot of the map.
        Map<String, Object> parameters = new HashMap<>();
        parameters.putAll(mCustomBodyParameters);

        // Later changes to the parameter map are not reflected once the body is cached.
        mPostBody = new JSONObject(parameters).toString();
        return mPostBody;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "ChangeLanguageParams{" +
                "mAppServerUrl='" + mAppServerUrl + '\'' +
                ", mAppServerApiKey='" + mAppServerApiKey + '\'' +
                ", mToken='" + mToken + '\'' +
                ", mRequestMethod='" + mRequestMethod + '\'' +
                ", mLanguage='" + mLanguage + '\'' +
                '}';
    }

    public static class Builder {

        private String mAppServerUrl;
        private String mAppServerApiKey;
        private String mRequestMethod;
        private String mLanguage;
        private Map<String, Object> mCustomBodyParameters;
        private Map<String, String> mCustomHeaders;
        private String mToken;

        public Builder() {
            // Empty constructor
        }

        /**
         * Copies each field and duplicates the maps, so edits made through this builder leave
         * params untouched; mPostBody is not copied, so the copy that gets built computes its own
         * body.
         */
        @SuppressWarnings("CopyConstructorMissesField")
        public Builder(ChangeLanguageParams params) {
            mAppServerUrl = params.mAppServerUrl;
            mAppServerApiKey = params.mAppServerApiKey;
            mRequestMethod = params.mRequestMethod;
            mLanguage = params.mLanguage;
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

        public Builder setLanguage(String language) {
            mLanguage = language;
            return this;
        }

        /**
         * Null keys are silently ignored, and a repeated key replaces the earlier value; the map
         * is created only when the first key is accepted.
         */
        public Builder addCustomBodyParameter(String key, Object parameter) {
            if (key != null) {
                ensureCustomBodyParameters();
                mCustomBodyParameters.put(key, parameter);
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

        Builder setToken(String token) {
            mToken = token;
            return this;
        }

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
         * Can be called more than once; each call yields an independent instance with its own
         * copies of the maps.
         */
        public ChangeLanguageParams build() {
            return new ChangeLanguageParams(this);
        }
    }
}
