/*
 * Shared cache location settings for the remote and cache steps, holding a directory and file name
 * that fall back to defaults when unset.
 */
package ch.nth.android.simpleplist.task.config;

import android.text.TextUtils;

/**
 * Base class used for configuration of files that reside in application's cache.
 */
abstract class ConfigOptionsUsingCache extends ConfigOptions {
    private static final String DEFAULT_CACHE_DIR = "config_cache";
    private static final String DEFAULT_FILENAME = "config.plist";

    private String mCacheDirectory = DEFAULT_CACHE_DIR;
    private String mCachedFileName = DEFAULT_FILENAME;

    public ConfigOptionsUsingCache() {};

    public String getCacheDirectory() {
        return mCacheDirectory;
    }

    /**
     * Null is ignored and the default is kept, but an empty string is accepted.
     */
    protected void setCacheDirectory(String cacheDirectory) {
        if (cacheDirectory != null)
            this.mCacheDirectory = cacheDirectory;
    }

    public String getCachedFileName() {
        return mCachedFileName;
    }

    /**
     * Both null and empty names are ignored, so the file name is never empty.
     */
    protected void setCachedFileName(String cachedFileName) {
        if (!TextUtils.isEmpty(cachedFileName))
            this.mCachedFileName = cachedFileName;
    }
}
