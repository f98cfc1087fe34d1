package ch.nth.android.simpleplist.task.config;

/**
 * Options used to indicate location of plists that reside on a remote server and can be cached
 * for offline use.
 */
public class RemoteConfigOptions extends ConfigOptionsUsingCache {
    private String mRemoteUrl;
    /**
     * Caching is off unless cacheOnSuccess(true) is called; the timeout defaults to 0 and the
     * charset to null.
     */
    private boolean mShouldCacheOnSuccess;
    private int mNetworkTimeout;
    private String mCharset;

    public RemoteConfigOptions(String remoteUrl) {
        this.mRemoteUrl = remoteUrl;
    }

    public String getRemoteUrl() {
        return mRemoteUrl;
    }

    public boolean isShouldCacheOnSuccess() {
        return mShouldCacheOnSuccess;
    }

    public int getNetworkTimeout() {
        return mNetworkTimeout;
    }

    public String getCharset() {
        return mCharset;
    }

    /**
     * No setter exists for charset here, so built options always carry a null charset and the task
     * decodes as UTF-8.
     */
    public static class Builder {
        private String remoteUrl;
        private String cacheDirectory;
        private String cachedFileName;
        private boolean shouldCacheOnSuccess;
        private int networkTimeout;
        private String charset;

        public Builder(String remoteUrl) {
            this.remoteUrl = remoteUrl;
        }

        /**
         * Determines whether or not the downloaded file form remote server
         * should be cached.
         *
         * @param shouldCache flag indicating caching after download;
         * @return self for chaining;
         */
        public Builder cacheOnSuccess(boolean shouldCache) {
            this.shouldCacheOnSuccess = shouldCache;
            return this;
        }

        /**
         * Sets the network timeout, in ms.
         *
         * @param timeoutMs network timeout in ms.
         * @return self for chaining;
         */
        public Builder timeout(int timeoutMs) {
            this.networkTimeout = timeoutMs;
            return this;
        }

        /**
         * Name of the cache directory containing the local version of config.
         * Defaults are used if this method isn't used.
         * <p>
         * Default is set to config_cache
         *
         * @param cacheDirectory name of the cache directory in application's cache;
         * @return self for chaining;
         */
        public Builder cacheDirectory(String cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
            return this;
        }

        /**
         * Name of the cached config file. Defaults are used if this
         * method isn't used.
         * <p>
         * Default is set to config.plist
         *
         * @param cachedFileName name of the cached config file;
         * @return self for chaining;
         */
        public Builder cachedFileName(String cachedFileName) {
            this.cachedFileName = cachedFileName;
            return this;
        }

        public RemoteConfigOptions build() {
            RemoteConfigOptions o = new RemoteConfigOptions(this.remoteUrl);
            o.mShouldCacheOnSuccess = this.shouldCacheOnSuccess;
            o.mNetworkTimeout = this.networkTimeout;
            o.mCharset = this.charset;
            // Cache location defaults match CacheConfigOptions, so a cache step built with
            // defaults reads what this step writes.
            o.setCacheDirectory(this.cacheDirectory);
            o.setCachedFileName(this.cachedFileName);

            return o;
        }
    }
}
