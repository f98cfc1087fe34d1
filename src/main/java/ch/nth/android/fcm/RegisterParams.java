package ch.nth.android.fcm;

import android.location.Location;
import android.text.TextUtils;

import ch.nth.android.fcm.util.FcmLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parameters for registering the token on the application server. Use {@link Builder} to instantiate.
 */
public class RegisterParams implements FcmActionParams {

    public static final String KEY_TOKEN = "token";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_LANGUAGE = "lang";
    public static final String KEY_CATEGORIES = "categories";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_PROPERTIES = "properties";

    private final String mAppServerUrl;
    private final String mAppServerApiKey;

    private final String mRequestMethod;
    private final boolean mForceAppServerRefresh;

    private final String mDeviceId;
    private final String mScope;
    private final String mLanguage;
    private final Set<String> mCategories;

    private final boolean mRegisterWithLocation;
    private final Double mLatitude;
    private final Double mLongitude;

    private final Map<String, String> mProperties;

    private final int mRetryCount;

    private final Map<String, String> mCustomHeaders;
    private final Map<String, Object> mCustomBodyParameters;

    /**
     * Not final because the body cache below depends on it; the calls pass a new token by building
     * a new instance through newBuilder().
     */
    private String mToken;
    /**
     * Cache of the JSON body, built once on the first getPostBody() call and returned unchanged
     * after that.
     */
    private String mPostBody;

    /**
     * Copies the Builder's maps and set, so later add calls on the same Builder leave this
     * instance unchanged.
     */
    RegisterParams(Builder builder) {
        mAppServerUrl = builder.mAppServerUrl;
        mAppServerApiKey = builder.mAppServerApiKey;

        mRequestMethod = builder.mRequestMethod;
        mForceAppServerRefresh = builder.mForceAppServerRefresh;

        mDeviceId = builder.mDeviceId;
        mScope = builder.mScope;
        mLanguage = builder.mLanguage;
        mCategories = builder.mCategories == null ? null : new HashSet<>(builder.mCategories);

        mRegisterWithLocation = builder.mRegisterWithLocation;
        mLatitude = builder.mLatitude;
        mLongitude = builder.mLongitude;

        mCustomBodyParameters = builder.mCustomBodyParameters == null ? null : new HashMap<>(builder.mCustomBodyParameters);

        mProperties = builder.mProperties == null ? null : new HashMap<>(builder.mProperties);
        mCustomHeaders = builder.mCustomHeaders == null ? null : new HashMap<>(builder.mCustomHeaders);

        mRetryCount = builder.mRetryCount;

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

    public boolean isForceAppServerRefresh() {
        return mForceAppServerRefresh;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getScope() {
        return mScope;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public Set<String> getCategories() {
        return mCategories;
    }

    public boolean isRegisterWithLocation() {
        return mRegisterWithLocation;
    }

    /**
     * Returns 0 when no latitude was set, so 0 cannot be told apart from an unset value here;
     * shouldInjectLocation() checks the nullable field.
     */
    public double getLatitude() {
        return (mLatitude == null) ? 0 : mLatitude;
    }

    /**
     * Returns 0 when no longitude was set; check shouldInjectLocation() to tell whether a value
     * was actually provided.
     */
    public double getLongitude() {
        return (mLongitude == null) ? 0 : mLongitude;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public Map<String, Object> getCustomBodyParameters() {
        return mCustomBodyParameters;
    }

    public Map<String, String> getProperties() {
        return mProperties;
    }

    /**
     * True when location is wanted and at least one coordinate is missing, so a single set
     * coordinate is still replaced by the device location.
     */
    boolean shouldInjectLocation() {
        return mRegisterWithLocation && (mLatitude == null || mLongitude == null);
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Custom headers go in last, so they override Accept, Content-Type or Authorization when given
     * under the same key.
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
     * The first call fixes the body, including any location lookup; later changes to the
     * maps or the device location do not show up.
     */
    public String getPostBody() {
        if (mPostBody != null) {
            return mPostBody;
        }

        final Map<String, Object> body = new HashMap<>();

        // The device id and language keys are always present, falling back to the FcmParams
        // defaults when unset.
        if (mDeviceId != null) {
            body.put(KEY_DEVICE_ID, mDeviceId);
        } else {
            body.put(KEY_DEVICE_ID, FcmParams.getDefaultDeviceId());
        }

        // The token key is left out entirely when no token is set.
        if (mToken != null) {
            body.put(KEY_TOKEN, mToken);
        }

        if (mScope != null) {
            body.put(KEY_SCOPE, mScope);
        }

        if (mLanguage != null) {
            body.put(KEY_LANGUAGE, mLanguage);
        } else {
            body.put(KEY_LANGUAGE, FcmParams.getDefaultLanguage());
        }

        // An added category set is sent as a JSON array; otherwise the default categories are sent
        // as given.
        if (mCategories != null) {
            body.put(KEY_CATEGORIES, new JSONArray(mCategories));
        } else {
            body.put(KEY_CATEGORIES, FcmParams.getDefaultCategories());
        }

        Double latitude = mLatitude;
        Double longitude = mLongitude;

        // Device location is used only when registering with location and a coordinate is missing;
        // both coordinates then come from it.
        if (shouldInjectLocation()) {
            final Location location = Utils.getLastKnownLocation();

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                FcmLog.i("RegisterWithLocation was true, Location determined: LAT/LNG - %s/%s", latitude, longitude);
            } else {
                FcmLog.w("RegisterWithLocation was true but Location could not be determined. You can set the latitude/longitude manually in RegisterParams.");
            }
        }

        // Coordinates are sent only as a pair and only when registering with location, so manually
        // set values are ignored when that flag is false.
        if (mRegisterWithLocation && latitude != null && longitude != null) {
            body.put(KEY_LATITUDE, latitude);
            body.put(KEY_LONGITUDE, longitude);
        }

        // Custom body parameters are added after the built-in keys, so a custom key such as
        // "token" or "lang" overwrites them.
        if (mCustomBodyParameters != null) {
            body.putAll(mCustomBodyParameters);
        }

        // Properties are added last, so they replace a custom body parameter named "properties";
        // an empty map sends no key.
        if (mProperties != null && !mProperties.isEmpty()) {
            final List<JSONObject> properties = Utils.getProperties(mProperties);

            if (properties != null) {
                body.put(KEY_PROPERTIES, properties);
            }
        }

        final JSONObject jsonObject = new JSONObject(body);

        mPostBody = jsonObject.toString();

        return mPostBody;
    }

    /**
     * Returns a {@link Builder} initialised with the values from the current {@link RegisterParams}.
     *
     * @return A new {@link Builder} with this object´s values.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "RegisterParams{" +
                "mAppServerUrl='" + mAppServerUrl + '\'' +
                ", mAppServerApiKey='" + mAppServerApiKey + '\'' +
                ", mToken='" + mToken + '\'' +
                '}';
    }

    /**
     * Builder for {@link RegisterParams} parameters.
     */
    public static class Builder {

        private String mAppServerUrl;
        private String mAppServerApiKey;

        private String mRequestMethod;
        private boolean mForceAppServerRefresh;

        private String mDeviceId;
        private String mScope;
        private String mLanguage;
        private Set<String> mCategories;

        private boolean mRegisterWithLocation;
        private Double mLatitude;
        private Double mLongitude;

        private Map<String, Object> mCustomBodyParameters;
        private Map<String, String> mProperties;

        private Map<String, String> mCustomHeaders;

        /**
         * Default retry count of 4 unless setRetryCount() is called.
         */
        private int mRetryCount = 4;

        private String mToken;

        /**
         * Creates a new empty builder.
         */
        public Builder() {
        }

        /**
         * Creates a new builder with some initial values.
         *
         * @param params {@link RegisterParams} with initial values for this builder.
         */
        public Builder(RegisterParams params) {
            // Copies the category set and maps, so the new Builder leaves this instance unchanged.
            mAppServerUrl = params.mAppServerUrl;
            mAppServerApiKey = params.mAppServerApiKey;

            mRequestMethod = params.mRequestMethod;
            mForceAppServerRefresh = params.mForceAppServerRefresh;

            mDeviceId = params.mDeviceId;
            mScope = params.mScope;
            mLanguage = params.mLanguage;
            mCategories = params.mCategories == null ? null : new HashSet<>(params.mCategories);

            mRegisterWithLocation = params.mRegisterWithLocation;
            mLatitude = params.mLatitude;
            mLongitude = params.mLongitude;

            mCustomBodyParameters = params.mCustomBodyParameters == null ? null : new HashMap<>(params.mCustomBodyParameters);
            mProperties = params.mProperties == null ? null : new HashMap<>(params.mProperties);

            mCustomHeaders = params.mCustomHeaders == null ? null : new HashMap<>(params.mCustomHeaders);

            mRetryCount = params.mRetryCount;

            mToken = params.mToken;
        }

        /**
         * The Application Server URL where the token will be sent.
         *
         * @param url URL of the server. ex. https://app.example/api/fcm/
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
         * Sets if a refresh should be sent from the server telling it that a stored token has been registered once again.
         *
         * @param force true to force refresh or false if not.
         * @return this for method chaining
         */
        public Builder setForceAppServerRefresh(boolean force) {
            mForceAppServerRefresh = force;
            return this;
        }

        /**
         * Sets the Device ID for this device. This value should be unique. If not set a default device id is used.
         *
         * @param deviceId A unique device identifier. ie. android id or UUID.
         * @return this for method chaining
         */
        public Builder setDeviceId(String deviceId) {
            mDeviceId = deviceId;
            return this;
        }

        /**
         * Sets a scope to the registration. Useful if your code registers/unregisters from different environments to prevent that you overwrite the token.
         *
         * @param scope Name of the scope.
         * @return this for method chaining
         */
        public Builder setScope(String scope) {
            mScope = scope;
            return this;
        }

        /**
         * Sets the language for the content in notification callbacks. If not set a default language is used.
         *
         * @param language ISO 639 language code (Ex. 'de', 'en', 'fr', 'es').
         * @return this for method chaining
         */
        public Builder setLanguage(String language) {
            mLanguage = language;
            return this;
        }

        /**
         * Add a category to the registration. Useful if you have different kind of notifications that can be enabled or disabled by the user.
         *
         * @param category
         * @return this for method chaining
         */
        public Builder addCategory(String category) {
            // Null or empty categories are ignored; duplicates collapse because the categories are
            // kept in a set.
            if (!TextUtils.isEmpty(category)) {
                ensureCategories();

                mCategories.add(category);
            }
            return this;
        }

        /**
         * Use this if you want to determine and transfer the current Latitude/Longitude with the token registration.
         *
         * @param registerWithLocation true if the last known location should be determined and used.
         * @return this for method chaining
         */
        public Builder setRegisterWithLocation(boolean registerWithLocation) {
            mRegisterWithLocation = registerWithLocation;
            return this;
        }

        /**
         * Set the latitude value to overwrite the automatic determined location.
         *
         * @param latitude
         * @return this for method chaining
         */
        public Builder setLatitude(double latitude) {
            mLatitude = latitude;
            return this;
        }

        /**
         * Set the longitude value to overwrite the automatic determined location.
         *
         * @param longitude
         * @return this for method chaining
         */
        public Builder setLongitude(double longitude) {
            mLongitude = longitude;
            return this;
        }

        /**
         * The count for how often the network call for registering the data will be retried if it fails.
         *
         * @param retryCount Number of retries. (Default: 4)
         */
        public Builder setRetryCount(int retryCount) {
            mRetryCount = retryCount;
            return this;
        }

        /**
         * Sets an additional custom body parameter that will be sent during the registration.
         *
         * @param key   KEY of the custom parameter (ie. "user_id")
         * @param value VALUE of the custom parameter (ie. 78453774)
         * @return this for method chaining
         */
        public Builder addCustomBodyParameter(String key, Object value) {
            // Entries with a null key are ignored; a repeated key replaces the earlier value.
            if (key != null) {
                ensureCustomBodyParameters();

                mCustomBodyParameters.put(key, value);
            }
            return this;
        }

        /**
         * Sets an additional property that will be sent during the registration.
         *
         * @param key   KEY of the custom parameter (ie. "member_since")
         * @param value VALUE of the custom parameter (ie. "2007-02-14")
         * @return this for method chaining
         */
        public Builder addProperty(String key, String value) {
            if (key != null) {
                ensureProperties();

                mProperties.put(key, value);
            }
            return this;
        }

        /**
         * Sets an additional properties to be sent during the registration.
         *
         * @param properties Properties in form of KEY->VALUE.
         * @return this for method chaining
         */
        public Builder addProperties(Map<String, String> properties) {
            if (properties != null) {
                ensureProperties();

                // Entries from the given map replace existing properties with the same key.
                mProperties.putAll(properties);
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
            // Package-private, so only the calls in this package can set the token.
            mToken = token;
            return this;
        }

        private void ensureCustomBodyParameters() {
            if (mCustomBodyParameters == null) {
                mCustomBodyParameters = new HashMap<>(4);
            }
        }

        private void ensureProperties() {
            if (mProperties == null) {
                mProperties = new HashMap<>(4);
            }
        }

        private void ensureCustomHeaders() {
            if (mCustomHeaders == null) {
                mCustomHeaders = new HashMap<>(4);
            }
        }

        private void ensureCategories() {
            if (mCategories == null) {
                mCategories = new HashSet<>(4);
            }
        }

        /**
         * Builds the {@link RegisterParams} instance.
         *
         * @return A {@link RegisterParams} object with the configurations of this {@link Builder}.
         */
        public RegisterParams build() {
            return new RegisterParams(this);
        }
    }
}
