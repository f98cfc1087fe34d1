/*
 * Callbacks for a loaded config and its source, or a failure, each with the request tag.
 */
package ch.nth.android.simpleplist.task;

import ch.nth.android.simpleplist.task.config.ConfigType;

public interface PlistListener {
    void onPlistSucceeded(Object config, ConfigType type, int requestTag);
    void onPlistFailed(int requestTag);
}
