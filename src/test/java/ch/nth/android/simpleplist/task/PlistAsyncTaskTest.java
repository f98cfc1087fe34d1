/*
 * Robolectric tests of PlistAsyncTask. Each run starts the task with tag 7 and idles the main
 * looper until the listener has recorded an outcome. The checks cover which step type supplied the
 * PlistConfig, how failure is reported, how a sleep step delays the run, what debug logging shows,
 * and how DiskCache stores strings.
 */
package ch.nth.android.simpleplist.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ch.nth.android.simpleplist.cache.DiskCache;
import ch.nth.android.simpleplist.task.config.AssetsConfigOptions;
import ch.nth.android.simpleplist.task.config.CacheConfigOptions;
import ch.nth.android.simpleplist.task.config.ConfigType;
import ch.nth.android.simpleplist.task.config.RemoteConfigOptions;
import ch.nth.android.simpleplist.task.config.SleepConfigOptions;
import ch.nth.saq.Phone;
import ch.nth.saq.R;
import ch.nth.saq.config.PlistConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** PlistAsyncTask runs its steps in order until one gives a config. */
@RunWith(RobolectricTestRunner.class)
public class PlistAsyncTaskTest {

    /**
     * Nothing is expected to listen on port 1, so a remote step with this URL fails and the next
     * step runs.
     */
    private static final String DOWN = "http://localhost:1/config.plist";

    private Context mContext;
    /**
     * A success adds config, type and tag, three items; a failure adds only the tag. So [7] means
     * the task failed.
     */
    private final List<Object> mOutcome = new ArrayList<>();
    /**
     * Both callbacks write to the shared list, which run() watches.
     */
    private final PlistListener mListener = new PlistListener() {
        @Override
        public void onPlistSucceeded(Object config, ConfigType type, int requestTag) {
            mOutcome.add(config);
            mOutcome.add(type);
            mOutcome.add(requestTag);
        }

        @Override
        public void onPlistFailed(int requestTag) {
            mOutcome.add(requestTag);
        }
    };

    @Before
    public void setUp() {
        Phone.server();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Clears the previous outcome first, so the idle loop waits for this run only.
     */
    private List<Object> run(TaskOptions.Builder options) {
        mOutcome.clear();
        new PlistAsyncTask<PlistConfig>(mContext, options.tag(7).build(), PlistConfig.class).executeAsync();
        Phone.idleUntil("the config task", () -> !mOutcome.isEmpty());
        return mOutcome;
    }

    @Test
    public void stepsRunRemoteThenCacheThenAssets() {
        CacheConfigOptions cache = new CacheConfigOptions.Builder().cacheDirectory("plist_test").build();
        AssetsConfigOptions assets = new AssetsConfigOptions.Builder().build();

        // The remote step succeeds and caches into plist_test, and the second run's cache step
        // reads that copy.
        List<Object> remote = run(new TaskOptions.Builder(mListener)
                .addStep(new RemoteConfigOptions.Builder(mContext.getString(R.string.config_url))
                        .cacheOnSuccess(true).cacheDirectory("plist_test").build())
                .addStep(cache).addStep(assets));
        assertEquals(ConfigType.REMOTE, remote.get(1));
        assertEquals("http://localhost:8089/api/", ((PlistConfig) remote.get(0)).getBaseUrl());
        assertEquals(7, remote.get(2));

        // The second and third runs depend on the first: with the remote down, the copy cached
        // above is used.
        List<Object> cached = run(new TaskOptions.Builder(mListener)
                .addStep(new RemoteConfigOptions.Builder(DOWN).build()).addStep(cache).addStep(assets));
        assertEquals(ConfigType.CACHE, cached.get(1));

        // A cache directory with nothing stored falls through to the bundled asset.
        List<Object> bundled = run(new TaskOptions.Builder(mListener)
                .addStep(new RemoteConfigOptions.Builder(DOWN).build())
                .addStep(new CacheConfigOptions.Builder().cacheDirectory("empty").build()).addStep(assets));
        assertEquals(ConfigType.ASSETS, bundled.get(1));
        assertEquals("7d3e0b5a11", ((PlistConfig) bundled.get(0)).getPushApiKeyAndroid());
    }

    @Test
    public void noStepGivingAConfigFailsWithTheTag() {
        // All three steps fail: the remote answer is no config, the cache is empty and the asset
        // file is missing.
        List<Object> failed = run(new TaskOptions.Builder(mListener)
                // the content API refuses requests without its key
                .addStep(new RemoteConfigOptions.Builder("http://localhost:8089/api/categories").cacheOnSuccess(true).build())
                .addStep(new CacheConfigOptions.Builder().cacheDirectory("empty").build())
                .addStep(new AssetsConfigOptions.Builder().filename("missing.plist").build()));
        assertEquals(List.of(7), failed);
        // The remote step did not succeed, so its cacheOnSuccess stored nothing under the default
        // config cache.
        assertNull(new DiskCache(mContext, "config_cache").get("config.plist"));
    }

    @Test
    public void sleepStepWaitsAndDebugModeLogsEachStep() {
        ShadowLog.clear();
        long start = System.currentTimeMillis();
        // debug(true) logs each step under the tag "Debugger", and the 300 ms sleep runs before
        // the assets step.
        List<Object> outcome = run(new TaskOptions.Builder(mListener).debug(true)
                .addStep(new SleepConfigOptions.Builder(300).build())
                .addStep(new AssetsConfigOptions.Builder().build()));
        assertTrue(System.currentTimeMillis() - start >= 300);
        assertEquals(ConfigType.ASSETS, outcome.get(1));
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Debugger")) {
            log.append(item.msg).append('\n');
        }
        // The log order proves the steps ran one after another: the sleep ended before the assets
        // step succeeded.
        assertTrue(log.toString(), log.indexOf("sleep started") < log.indexOf("sleep ended"));
        assertTrue(log.toString(), log.indexOf("sleep ended") < log.indexOf("assets config success"));
    }

    @Test
    public void diskCacheStoresStringsByKey() {
        // Uses the DiskCache constructor without a directory name.
        DiskCache cache = new DiskCache(mContext);
        assertNull(cache.get("key"));
        cache.put("key", "line one\nline two");
        assertEquals("line one\nline two", cache.get("key"));
        // delete reports whether an entry existed, so the second call gives false.
        assertTrue(cache.delete("key"));
        assertFalse(cache.delete("key"));
        assertNull(cache.get("key"));
    }
}
