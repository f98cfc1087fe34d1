package ch.nth.android.fcm;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Parameters for resetting a badge in for the current device on the application server. Use {@link Builder} to instantiate.
 */
public class ResetBadgeParams implements FcmActionParams {

    public static final String KEY_TOKEN = "token";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_BADGE_VALUE = "badgeValue";

    private final String mAppServerUrl;
    private final String mAppServerApiKey;

    private final String mRequestMethod;

    private final String mCategory;
    private final int mBadgeValue;

    private final Map<String, Object> mCustomBodyParameters;
    private final Map<String, String> mCustomHeaders;

    private String mToken;
    private String mPostBody;

    ResetBadgeParams(Builder builder) {
        mAppServerUrl = builder.mAppServerUrl;
        mAppServerApiKey = builder.mAppServerApiKey;

        mRequestMethod = builder.mRequestMethod;

        mCategory = builder.mCategory;
        mBadgeValue = builder.mBadgeValue;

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

    public int getBadgeValue() {
        return mBadgeValue;
    }

    public Map<String, Object> getCustomBodyParameters() {
        return mCustomBodyParameters;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * The token and badge value are always appended as query parameters; a null token is still
     * appended under the token key.
     */
    public String getFinalUrl() {
        final Uri baseUri = Uri.parse(mAppServerUrl);
        final Uri.Builder builder = baseUri.buildUpon();

        builder.appendQueryParameter(KEY_TOKEN, mToken);
        builder.appendQueryParameter(KEY_BADGE_VALUE, String.valueOf(mBadgeValue));
        // The category is added only when it is non-empty, so an empty string matches the case
        // where none was set.
        if (!TextUtils.isEmpty(mCategory)) {
            builder.appendQueryParameter(KEY_CATEGORY, mCategory);
        }

        return builder.build().toString();
    }

    /**
     * Custom headers go in last and override the default headers with the same key.
     */
    public Map<String, String> getRequestHeaders() {
        final Map<String, String> headers = new HashMap<>(4);

        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        if (mAppServerApiKey != null) {
            headers.put("Authorization",
                        String.format("ApiKey %s", mAppServerApiKey));
        }

        if (mCustomHeaders != null) {
            headers.putAll(mCustomHeaders);
        }

        return headers;
    }

    /**
     * The body holds only custom body parameters and is cached after the first build.
     */
    public String getPostBody() {
        if (mPostBody != null) {
            return mPostBody;
        }

        // With no custom parameters the request has no body at all, rather than an empty JSON
        // object.
        if (mCustomBodyParameters == null) {
            return null;
        }

        final Map<String, Object> body = new HashMap<>();

        body.putAll(mCustomBodyParameters);

        final JSONObject jsonObject = new JSONObject(body);

        mPostBody = jsonObject.toString();

        return mPostBody;
    }

    /**
     * Returns a {@link Builder} initialised with the values from the current {@link ResetBadgeParams}.
     *
     * @return A new {@link Builder} with this object´s values.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "ResetBadgeParams{" +
                "mAppServerUrl='" + mAppServerUrl + '\'' +
                ", mAppServerApiKey='" + mAppServerApiKey + '\'' +
                ", mCategory='" + mCategory + '\'' +
                ", mBadgeValue=" + mBadgeValue +
                ", mToken='" + mToken + '\'' +
                '}';
    }

    /**
     * Builder for {@link ResetBadgeParams} parameters.
     */
    public static class Builder {

        private String mAppServerUrl;
        private String mAppServerApiKey;

        private String mRequestMethod;

        private String mCategory;
        /**
         * Defaults to 0 when setBadgeValue() is not called.
         */
        private int mBadgeValue;

        private Map<String, Object> mCustomBodyParameters;
        private Map<String, String> mCustomHeaders;

        private String mToken;

        /**
         * Creates a new empty builder.
         */
        public Builder() {
        }

        /**
         * Creates a new builder with some initial values.
         *
         * @param params {@link ResetBadgeParams} with initial values for this builder.
         */
        public Builder(ResetBadgeParams params) {
            mAppServerUrl = params.mAppServerUrl;
            mAppServerApiKey = params.mAppServerApiKey;

            mRequestMethod = params.mRequestMethod;

            mCategory = params.mCategory;
            mBadgeValue = params.mBadgeValue;

            // The maps are copied, so the source instance stays unchanged.
            mCustomBodyParameters = params.mCustomBodyParameters == null ? null : new HashMap<>(params.mCustomBodyParameters);
            mCustomHeaders = params.mCustomHeaders == null ? null : new HashMap<>(params.mCustomHeaders);

            mToken = params.mToken;
        }

        /**
         * The Application Server URL where the token will be sent.
         *
         * @param url URL of the server. ex. https://app.example/api/reset_badge
         * @return this for method chaining
         */
        public Builder setAppServerUrl(String url) {
            mAppServerUrl = url;
            return this;
        }

        /**
         * An optional ApiKey for authorising the push request at the Server. If the server doesn't need an ApiKey, leave empty.
         *
         * @param key Key sent in the Authorization header.
         * @return this for method chaining
         */
        public Builder setAppServerApiKey(String key) {
            mAppServerApiKey = key;
            return this;
        }

        /**
         * The request method.
         *
         * @param requestMethod The HTTP request method.
         * @return this for method chaining
         */
        public Builder setRequestMethod(String requestMethod) {
            mRequestMethod = requestMethod;
            return this;
        }

        /**
         * Sets the category for which the badge should be reset.
         * <p>
         * If not set, no category is added to the request URL.
         *
         * @param category Name of the category.
         * @return this for method chaining
         */
        public Builder setCategory(String category) {
            mCategory = category;
            return this;
        }

        /**
         * Sets the badge value on this client.
         *
         * @param badgeValue Count of the badge value.
         * @return this for method chaining
         */
        public Builder setBadgeValue(int badgeValue) {
            mBadgeValue = badgeValue;
            return this;
        }

        /**
         * Sets an additional custom body parameter that will be sent with the Badge Reset.
         *
         * @param key   KEY of the custom parameter (ie. "user_id")
         * @param value VALUE of the custom parameter (ie. 78453774)
         * @return this for method chaining
         */
        public Builder addCustomBodyParameter(String key, Object value) {
            if (key != null) {
                ensureCustomBodyParameters();

                mCustomBodyParameters.put(key, value);
            }
            return this;
        }

        /**
         * Sets an additional custom header for the network call.
         *
         * @param key   KEY of the header parameter. (ie. 'version')
         * @param value VALUE of the header parameter. (ie. '2.0.1')
         * @return this for method chaining
         */
        public Builder addCustomHeader(String key, String value) {
            if (key != null) {
                ensureCustomHeaders();

                mCustomHeaders.put(key, value);
            }
            return this;
        }

        /**
         * Manually sets a token to be transmitted.
         *
         * @param token A push token.
         * @return this for method chaining
         */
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
         * Builds the {@link ResetBadgeParams} instance.
         *
         * @return A {@link ResetBadgeParams} object with the configurations of this {@link Builder}.
         */
        public ResetBadgeParams build() {
            return new ResetBadgeParams(this);
        }
    }

}
