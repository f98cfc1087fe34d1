package ch.nth.android.simpleplist.task.config;

/**
 * Options that indicate where the data stored in application's cache can be found. Cache will
 * consult to plist files that were at some point parsed from remote and then stored in application's
 * cache. Cache is really useful when there is no connection and/or when offline usage is necessary.
 */
public class CacheConfigOptions extends ConfigOptionsUsingCache {
    /**
     * Builds options for reading a plist previously stored by a remote step; both values must
     * match the remote step's to hit the same file.
     */
    public static class Builder {
        private String cacheDirectory;
        private String cachedFileName;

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

        /**
         * Null fields keep the defaults config_cache and config.plist inherited from the base
         * class.
         */
        public CacheConfigOptions build() {
            CacheConfigOptions o = new CacheConfigOptions();
            o.setCacheDirectory(cacheDirectory);
            o.setCachedFileName(cachedFileName);

            return o;
        }
    }
}
