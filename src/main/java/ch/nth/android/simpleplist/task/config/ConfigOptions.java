package ch.nth.android.simpleplist.task.config;

/**
 * Base configuration options for PlistAsyncTask, extended by RemoteConfigOptions,
 * CacheConfigOptions, AssetsConfigOptions or SleepConfigOptions.
 */
abstract public class ConfigOptions {
    
}
