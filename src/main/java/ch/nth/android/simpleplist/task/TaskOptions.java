/*
 * Immutable bundle of ordered load steps, listener, request tag and debug flag that PlistAsyncTask
 * reads; instances come only from the nested Builder.
 */
package ch.nth.android.simpleplist.task;

import ch.nth.android.simpleplist.task.config.ConfigOptions;

import java.util.ArrayList;
import java.util.List;

public class TaskOptions {
    private List<ConfigOptions> mSteps;
    private PlistListener mListener;
    private int mRequestTag;
    private boolean mDebugMode;

    /**
     * Private so that the Builder is the only way to create an instance and set its fields.
     */
    private TaskOptions() {

    }

    public PlistListener getListener() {
        return mListener;
    }

    public List<ConfigOptions> getSteps() {
        return mSteps;
    }

    public int getRequestTag() {
        return mRequestTag;
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }

    /**
     * The listener is fixed in the constructor, steps are added in call order, and the tag and
     * debug flag default to 0 and false when their setters are not called.
     */
    public static class Builder {
        private List<ConfigOptions> steps;
        private final PlistListener listener;
        private int requestTag;
        private boolean debugMode;

        public Builder(PlistListener listener) {
            this.listener = listener;
            this.steps = new ArrayList<ConfigOptions>();
        }

        public Builder addStep(ConfigOptions step) {
            steps.add(step);
            return this;
        }

        public Builder tag(int requestTag) {
            this.requestTag = requestTag;
            return this;
        }

        public Builder debug(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public TaskOptions build() {
            TaskOptions taskOptions = new TaskOptions();
            taskOptions.mListener = this.listener;
            // The builder's list itself is handed over without copying, so steps added to this
            // Builder after build() also appear in the built options.
            taskOptions.mSteps = steps;
            taskOptions.mRequestTag = this.requestTag;
            taskOptions.mDebugMode = this.debugMode;

            return taskOptions;
        }
    }
}
