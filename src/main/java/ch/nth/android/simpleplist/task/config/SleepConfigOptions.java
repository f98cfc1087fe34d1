package ch.nth.android.simpleplist.task.config;

/**
 * A step with no data source: PlistAsyncTask sleeps for the given milliseconds, produces no
 * config, then moves on to the next step.
 */
public class SleepConfigOptions extends ConfigOptions {
    private int mSleepDurationMs;

    public SleepConfigOptions(int sleepDurationMs) {
        this.mSleepDurationMs = sleepDurationMs;
    }

    public int getSleepDurationMs() {
        return mSleepDurationMs;
    }

    public static class Builder {
        int sleepDurationMs;

        public Builder(int sleepDurationMs) {
            this.sleepDurationMs = sleepDurationMs;
        }

        public SleepConfigOptions build() {
            return new SleepConfigOptions(sleepDurationMs);
        }
    }
}
