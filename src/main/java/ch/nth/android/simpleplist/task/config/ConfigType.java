package ch.nth.android.simpleplist.task.config;

/**
 * Used for tracking source of the data:
 * data can be REMOTE, CACHE or ASSETS
 */
public enum ConfigType {
    /**
     * Reported to the listener with a successful config to tell which step produced it.
     */
    REMOTE,
    CACHE,
    ASSETS
}
