/*
 * Checks what the splash screen does on each kind of start, under Robolectric against the local
 * server. A first launch fetches and caches the config, saves the categories of every language and
 * opens Home once; without a connection it alerts and closes on confirmation, and when the server
 * refuses it shows the general error, both leaving the first-launch flag set. A later launch opens
 * Home after a delay without fetching anything. setUp starts the local server and tearDown closes
 * the activities Phone opened.
 */
package ch.nth.saq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import ch.nth.android.fcm.FcmApi;
import ch.nth.android.simpleplist.cache.DiskCache;
import ch.nth.saq.activities.HomeActivity;
import ch.nth.saq.activities.SplashActivity;
import ch.nth.saq.app.SAQApplication;
import ch.nth.saq.config.PlistConfig;
import ch.nth.saq.data.SAQDataManager;
import ch.nth.saq.domain.Category;
import ch.nth.saq.utils.PreferenceUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Splash: config, first launch, later launch. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private Context mContext;

    @Before
    public void setUp() {
        Phone.server();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Phone.closeAll();
    }

    @Test
    public void firstLaunchLoadsRemoteConfigSavesEveryLanguageAndOpensHome() throws Exception {
        Object home = Phone.launch();

        assertTrue(home instanceof HomeActivity);
        // Idles a further second to show no second Home is started after the first.
        Phone.idleFor(1000);
        assertNull("Home opens once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        PlistConfig config = SAQApplication.getInstance().getConfig();
        // Both addresses come from the config fetched from the local server, not the shipped one.
        assertEquals("http://localhost:8089/api/", config.getBaseUrl());
        assertEquals("http://localhost:8089/push/", FcmApi.getAppServerBaseUrl());
        String served = new String(Files.readAllBytes(Paths.get("src/main/assets/plist/application-settings.plist")),
                StandardCharsets.UTF_8);
        // The config cached on disk must equal the served plist text exactly.
        assertEquals(served, new DiskCache(mContext, "config_cache").get("config.plist"));

        assertEquals(List.of("Familie", "Reisen", "Träume"), Phone.titles("de"));
        assertEquals(List.of("Famille", "Voyages", "Rêves"), Phone.titles("fr"));
        assertEquals(List.of("Family", "Travel", "Dreams"), Phone.titles("en"));
        // The flag is cleared only after the first launch completes.
        assertFalse(PreferenceUtils.get().isFirstLaunch());
    }

    @Test
    public void firstLaunchWithoutConnectionAlertsAndCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Phone.idleUntil("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mContext.getString(R.string.error_no_internet), shadowOf(alert).getMessage());
        // The splash stays open until the user acknowledges the alert.
        assertFalse(splash.isFinishing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idleFor(0);
        assertTrue(splash.isFinishing());
        // The flag stays set, so the next start tries the first launch again.
        assertTrue(PreferenceUtils.get().isFirstLaunch());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void firstLaunchRefusedByTheServerShowsTheError() throws Exception {
        // A wrong access key makes the server refuse the fetch; the finally block restores the
        // shipped key for later tests.
        Phone.useAccessKey("wrong");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Phone.idleUntil("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

            assertEquals(mContext.getString(R.string.error_general),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            assertFalse(splash.isFinishing());
            assertTrue(PreferenceUtils.get().isFirstLaunch());
        } finally {
            Phone.useAccessKey(null);
        }
    }

    @Test
    public void laterLaunchOpensHomeAfterASecondWithoutFetching() {
        // Marking the data as fetched and saving an empty English store makes this a later launch.
        PreferenceUtils.get().setInitialDataFetched();
        SAQDataManager.getInstance().saveData("en", new ArrayList<Category>(), new ArrayList<>());
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits for the config, which is loaded even on a later launch, before timing the delay.
        Phone.idleUntil("the config", () -> SAQApplication.getInstance().getConfig().getBaseUrl() != null);

        // Nothing opens by 900 ms and Home has opened by 1700 ms, so the delay lies between the
        // two.
        Phone.idleFor(900);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Phone.idleFor(800);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The English store is still empty, which shows nothing was fetched.
        assertEquals(List.of(), Phone.titles("en"));
    }
}
