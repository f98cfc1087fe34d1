package ch.nth.networking.hauler;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import ch.nth.networking.hauler.toolbox.ByteArrayBodyWriter;
import ch.nth.networking.hauler.toolbox.StringBodyWriter;
import ch.nth.networking.hauler.toolbox.Transformer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * An HttpURLConnection request that can cache successful GET responses by URL and fall back to
 * that cache.
 */
public class HurlRequest extends Request {

    private final String mUrl;
    private final Map<String, String> mHeaders;
    private final boolean mCacheOnSuccess;
    private final boolean mCacheFallback;
    private final boolean mUseOnlyCache;
    private final boolean mDumpErrorStream;
    private final int mTimeoutMillis;
    private final String mRequestMethod;
    private final BodyWriter mBodyWriter;

    /**
     * Written by performNetworkCall and then reported in the request info; they still hold the
     * values from any earlier execution.
     */
    private int mResponseCode;
    private String mErrorResponse;

    private HurlRequest(Builder builder) {
        mUrl = builder.mUrl;
        mHeaders = builder.mHeaders == null ? null : new HashMap<>(builder.mHeaders);
        mTimeoutMillis = builder.mTimeoutMillis;
        mCacheOnSuccess = builder.mCacheOnSuccess;
        mCacheFallback = builder.mCacheFallback;
        mUseOnlyCache = builder.mUseOnlyCache;
        mDumpErrorStream = builder.mDumpErrorStream;
        mRequestMethod = builder.mRequestMethod;
        mBodyWriter = builder.mBodyWriter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> Result<T> execute(Parser<T> parser) {
        T data = null;
        Result<T> result = new Result<>();
        if (!mUseOnlyCache) {
            Exception error = null;
            try {
                long timeNetwork = SystemClock.elapsedRealtime();
                data = performNetworkCall(parser);
                timeNetwork = SystemClock.elapsedRealtime() - timeNetwork;
                HaulerLog.i("[%s] hurl request duration - %dms", getPrintableMarker(), timeNetwork);
            } catch (Exception e) {
                error = e;
                HaulerLog.exception(e, "[%s] network failed", getPrintableMarker());
            }
            result.addRequestInfo(new HurlRequestInfo(error, mResponseCode, mErrorResponse));
            result.setData(data);
        } else {
            HaulerLog.v("[%s] network - skipping (useOnlyCache is true)", getPrintableMarker());
        }


        // Only requests without a body fall back to the cache, because only GET-like requests are
        // ever cached.
        if (!result.isSuccess() && (mCacheFallback || mUseOnlyCache) && mBodyWriter == null) {
            if (!mUseOnlyCache) {
                HaulerLog.v("[%s] network - failed, falling back to cache", getPrintableMarker());
            }
            result.inject(CacheRequest.create(mUrl).execute(parser));
        }
        return result;
    }

    /**
     * Performs a network call synchronously
     *
     * @param parser parser used to process data after network call is completed
     * @param <T>    type that parser will return
     *
     * @return processed
     *
     * @throws Exception networking failed or parsing failed
     */
    private <T> T performNetworkCall(Parser<T> parser) throws Exception {
        // Blocking network I/O on the main thread is refused here; the exception becomes a failed
        // result and the request may still fall back to the cache.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("cannot run on the main thread");
        }
        if (TextUtils.isEmpty(mUrl)) {
            throw new IllegalArgumentException("url empty or null");
        }
        if (parser == null) {
            throw new IllegalArgumentException("parser == null");
        }

        HttpURLConnection hurl = null;
        try {
            HaulerLog.v("[%s] network - initiating call for url - %s", getPrintableMarker(), mUrl);
            URL url = new URL(mUrl);
            hurl = (HttpURLConnection) url.openConnection();
            hurl.setConnectTimeout(mTimeoutMillis);
            hurl.setReadTimeout(mTimeoutMillis);
            // The platform HTTP cache is turned off so that only DiskCache decides what is cached.
            hurl.setUseCaches(false);

            //add headers (if they exist)
            if (mHeaders != null) {
                for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    HaulerLog.v("[%s] network - adding header - %s:%s", getPrintableMarker(), key, value);
                    hurl.addRequestProperty(key, value);
                }
            }

            boolean requestSet = false;
            if (mBodyWriter != null) {
                hurl.setDoOutput(true);
                // A chunk length of 0 uses the default chunk size, so the body is streamed without
                // knowing its length first.
                hurl.setChunkedStreamingMode(0);

                if (!TextUtils.isEmpty(mRequestMethod)) {
                    HaulerLog.v("[%s] network - setting request method - %s", getPrintableMarker(), mRequestMethod);
                    // The method must be set before getOutputStream(), which is why this is done
                    // inside the body branch.
                    hurl.setRequestMethod(mRequestMethod);
                    requestSet = true;
                }

                long timeWriteBody = SystemClock.elapsedRealtime();
                BufferedOutputStream bufferedOutput = new BufferedOutputStream(hurl.getOutputStream());
                mBodyWriter.writeBody(bufferedOutput);
                timeWriteBody = SystemClock.elapsedRealtime() - timeWriteBody;
                HaulerLog.v("[%s] network - body write took - %dms", getPrintableMarker(), timeWriteBody);
            }

            // For requests without a body, the method is set only if it was not already set above.
            if (!requestSet && !TextUtils.isEmpty(mRequestMethod)) {
                HaulerLog.v("[%s] network - setting request method - %s", getPrintableMarker(), mRequestMethod);
                hurl.setRequestMethod(mRequestMethod);
            }

            mResponseCode = hurl.getResponseCode();
            // Any code below 400 counts as success, including redirects that were not followed.
            if (mResponseCode < 400) {
                T data = null;
                Editor editor = getEditor(hurl.getInputStream());
                try {
                    data = parser.parse(editor.getInputStream());
                } finally {
                    // A null parse result counts as failure, and the partial cache file is
                    // discarded.
                    if (data != null) {
                        editor.commit();
                    } else {
                        editor.cancel();
                    }
                }

                if (data != null) {
                    return data;
                } else {
                    throw new IOException("data not successfully retrieved/parsed");
                }
            } else {
                if (mDumpErrorStream) {
                    try {
                        // Any failure while reading the error body is ignored, so the
                        // response-code exception below is still thrown.
                        mErrorResponse = Transformer.streamToString(new BufferedInputStream(hurl.getErrorStream()));
                    } catch (Exception ignored) {
                    }
                }
                throw new IOException("invalid response code: " + mResponseCode);
            }
        } finally {
            if (hurl != null) {
                hurl.disconnect();
            }
        }
    }

    /**
     * Get a cache editor that can cache an input stream at the cache-able.
     *
     * @param is input
     *
     * @return the editor to used
     */
    private Editor getEditor(InputStream is) {
        InputStream inputStream = new BufferedInputStream(is);
        // Only requests without a body and with a GET or unset method are cached, matching the
        // fallback rule in execute().
        if (mCacheOnSuccess && isGetRequest()) {
            final DiskCache cache = HurlCache.get();
            if (cache != null) {
                return cache.newEditor(inputStream, mUrl);
            } else {
                //no disk cache available - use dummy editor
                return new Editor.DummyEditor(inputStream);
            }
        } else {
            //caching disabled or request type is not GET - use dummy editor
            return new Editor.DummyEditor(inputStream);
        }
    }

    private boolean isGetRequest() {
        if (mBodyWriter != null) {
            return false;
        } else {
            return mRequestMethod == null || "GET".equals(mRequestMethod);
        }
    }

    /**
     * Creates a new Builder based off of this current request.
     *
     * @return a builder
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private String mUrl;
        private Map<String, String> mHeaders;
        private String mRequestMethod;
        private BodyWriter mBodyWriter;
        /**
         * Used for both the connect timeout and the read timeout.
         */
        private int mTimeoutMillis = 8000;
        private boolean mCacheOnSuccess = true;
        private boolean mCacheFallback = true;
        private boolean mUseOnlyCache = false;
        private boolean mDumpErrorStream = false;

        /**
         * Create a new blank builder
         */
        public Builder() {
        }

        /**
         * Create a new builder pre-filled with same values as the provided requests.
         *
         * @param request request to base builder on top of
         */
        Builder(HurlRequest request) {
            mUrl = request.mUrl;

            if (request.mHeaders != null) {
                // Copied so that headers added to the new builder do not change the original
                // request.
                mHeaders = new HashMap<>(request.mHeaders);
            }

            mTimeoutMillis = request.mTimeoutMillis;
            mCacheOnSuccess = request.mCacheOnSuccess;
            mCacheFallback = request.mCacheFallback;
            mUseOnlyCache = request.mUseOnlyCache;
            mDumpErrorStream = request.mDumpErrorStream;

            mRequestMethod = request.mRequestMethod;
            // The body writer is shared with the original request, not copied.
            mBodyWriter = request.mBodyWriter;
        }

        /**
         * Sets the request URL. This will be used as the cache key.
         *
         * @param url url.
         *
         * @return builder
         */
        public Builder setUrl(String url) {
            this.mUrl = url;
            return this;
        }

        public Builder setRequestMethod(String requestMethod) {
            this.mRequestMethod = requestMethod;
            return this;
        }

        public Builder addHeaders(Map<String, String> headers) {
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    addHeader(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        /**
         * Adds a new http header to the HurlRequest
         *
         * @param header header name (should not be null or empty)
         * @param value  header value
         *
         * @return builder
         */
        public Builder addHeader(String header, String value) {
            // Null or empty header names are silently dropped.
            if (!TextUtils.isEmpty(header)) {
                ensureHeaders();
                mHeaders.put(header, value);
            }
            return this;
        }

        public Builder setBody(byte[] body) {
            // A null body leaves any earlier body writer in place; setBodyWriter(null) does clear
            // it.
            if (body != null) {
                mBodyWriter = new ByteArrayBodyWriter(body);
            }
            return this;
        }

        public Builder setBody(String body) {
            if (body != null) {
                mBodyWriter = new StringBodyWriter(body);
            }
            return this;
        }

        public Builder setBodyWriter(BodyWriter bodyWriter) {
            this.mBodyWriter = bodyWriter;
            return this;
        }

        /**
         * Sets the timeout for any network call the request needs to make (in milliseconds).
         * Default: 8000.
         *
         * @param timeoutMillis timeout in milliseconds
         *
         * @return builder
         */
        public Builder setTimeoutMillis(int timeoutMillis) {
            this.mTimeoutMillis = timeoutMillis;
            return this;
        }

        /**
         * Specifies whether to allow the request to cache its response (assuming the request
         * completes successfully. Default: true.
         *
         * @param cacheOnSuccess true to allow request to cache successful data
         *
         * @return builder
         */
        public Builder setCacheOnSuccess(boolean cacheOnSuccess) {
            this.mCacheOnSuccess = cacheOnSuccess;
            return this;
        }

        /**
         * Set if the request should fall back onto the cache if network operation failed. When
         * false, no result will be returned if network call failed. Default: true.
         *
         * @param cacheFallback true to allow request to fallback on cached data if network
         *                      operation failed.
         *
         * @return builder
         */
        public Builder setCacheFallback(boolean cacheFallback) {
            this.mCacheFallback = cacheFallback;
            return this;
        }

        /**
         * Set if the request should only load from the cache. When set to true, this will halt
         * performing a network call.
         *
         * @param useOnlyCache true to load only from the cache
         *
         * @return builder
         */
        public Builder setUseOnlyCache(boolean useOnlyCache) {
            this.mUseOnlyCache = useOnlyCache;
            return this;
        }

        /**
         * Set if the request should read the error stream when a response >= 400. Default: false
         *
         * @param dumpErrorStream true to read the error stream
         *
         * @return builder
         */
        public Builder setDumpErrorStream(boolean dumpErrorStream) {
            this.mDumpErrorStream = dumpErrorStream;
            return this;
        }

        private void ensureHeaders() {
            if (mHeaders == null) {
                mHeaders = new HashMap<>(4);
            }
        }

        public HurlRequest build() {
            return new HurlRequest(this);
        }
    }

}
