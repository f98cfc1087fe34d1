package ch.nth.networking.hauler;

/**
 * The one DiskCache that HurlRequest writes and CacheRequest reads.
 */
class HurlCache {
    private static DiskCache sCache;

    /**
     * @return the cache, or null while no usable cache directory can be made
     */
    static synchronized DiskCache get() {
        // A cache that stopped being usable is replaced. If the new one isn't usable either, null
        // is kept so the next call tries again.
        if (sCache == null || !sCache.isUsable()) {
            DiskCache cache = new DiskCache();
            sCache = cache.isUsable() ? cache : null;
        }
        return sCache;
    }
}
