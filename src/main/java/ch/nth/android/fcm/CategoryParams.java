/*
 * Carries the settings for a category request: base URL, API key, method, category, custom body
 * fields and headers, and the device token. Builder creates instances. A call copies one through
 * newBuilder(), sets the current token and builds a new instance. AppServerApi reads the final
 * URL, headers, body and method from it, and the same type serves both the add and delete
 * requests. The JSON body is produced on first request and cached.
 */
package ch.nth.android.fcm;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CategoryParams implements FcmActionParams {
    public static final String KEY_TOKEN = "token";
    public static final String KEY_CATEGORY = "category";

    private final String mAppServerUrl;

    private final String mAppServerApiKey;

    private final String mRequestMethod;

    private final Map<String, Object> mCustomBodyParameters;

    private final Map<String, String> mCustomHeaders;

    /**
     * Sent as a query parameter by getFinalUrl(), not in the body.
     */
    private final String mCategory;

    /**
     * Cache for the JSON body. It stays null until getPostBody() runs with custom parameters, and
     * newBuilder() does not carry it over.
     */
    private String mPostBody;

    private String mToken;

    CategoryParams(Builder builder) {
        mAppServerUrl = builder.mAppServerUrl;
        mAppServerApiKey = builder.mAppServerApiKey;
        mRequestMethod = builder.mRequestMethod;
        mCategory = builder.mCategory;
        // Copied so that later additions through the builder do not change this instance.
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

    public String getCategory() {
        return mCategory;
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
     * Appends the category first and then the token. For example, category news with token abc
     * gives "...?category=news&token=abc", and Uri.Builder percent-encodes each value.
     */
    public String getFinalUrl() {
        Uri registerUri = Uri.parse(mAppServerUrl);
        Uri.Builder builder = registerUri.buildUpon();

        builder.appendQueryParameter(KEY_CATEGORY, mCategory);
        builder.appendQueryParameter(KEY_TOKEN, mToken);

        return builder.build().toString();
    }

    /**
     * Adds the fixed JSON headers, then Authorization as "ApiKey <key>" when a key is set, then
     * the custom headers. The custom headers come last, so one with the same name overrides an
     * earlier header.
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
     * Returns null when no custom parameters were added, so the request is sent without a body.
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

        // For example, {lang=de} becomes {"lang":"de"}, and the string is cached for later calls.
        mPostBody = new JSONObject(map).toString();

        return mPostBody;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "CategoryParams{" +
                "mAppServerUrl='" + mAppServerUrl + '\'' +
                ", mAppServerApiKey='" + mAppServerApiKey + '\'' +
                ", mCategory='" + mCategory + '\'' +
                ", mToken='" + mToken + '\'' +
                '}';
    }

    public static class Builder {
        private String mAppServerUrl;
        private String mAppServerApiKey;
        private String mRequestMethod;
        private String mCategory;
        private Map<String, Object> mCustomBodyParameters;
        private Map<String, String> mCustomHeaders;
        private String mToken;

        public Builder() {
        }

        /**
         * Copies the custom maps, so later additions through this builder leave the source
         * params unchanged.
         */
        public Builder(CategoryParams params) {
            mAppServerUrl = params.mAppServerUrl;
            mAppServerApiKey = params.mAppServerApiKey;
            mRequestMethod = params.mRequestMethod;
            mCategory = params.mCategory;
            mCustomBodyParameters = params.mCustomBodyParameters == null ? null : new HashMap<>(params.mCustomBodyParameters);
            mCustomHeaders = params.mCustomHeaders == null ? null : new HashMap<>(params.mCustomHeaders);
            // The token is copied too, and it stays until setToken replaces it.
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
         * Package-private, so the token can only be set by code in this package.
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
         * Each call makes a new instance whose constructor copies the maps, so the builder can be
         * reused safely across builds.
         */
        public CategoryParams build() {
            return new CategoryParams(this);
        }
    }
}
