package ch.nth.saq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import ch.nth.saq.activities.SplashActivity;
import ch.nth.saq.adapters.CategoriesPagerAdapter;
import ch.nth.saq.app.SAQApplication;
import ch.nth.saq.config.PlistConfig;
import ch.nth.saq.data.SAQDataFetcher;
import ch.nth.saq.data.SAQDataManager;
import ch.nth.saq.data.networking.RetrofitInitiator;
import ch.nth.saq.domain.Category;
import ch.nth.saq.stubs.LocalServer;
import ch.nth.simpleplist.parser.DdReader;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the phone's part under Robolectric: opens the activities the app starts, runs the services
 * it starts, and lets the main looper run while the app's background work finishes.
 */
public final class Phone {

    /**
     * Static and shared by every test. closeAll empties it after each test.
     */
    private static final List<ActivityController<?>> sOpened = new ArrayList<>();

    private Phone() {
    }

    /** Pauses, stops and destroys the activities opened through Phone, as leaving the app does. */
    public static void closeAll() {
        for (ActivityController<?> controller : sOpened) {
            // Follows the order of leaving the app. Stopping is what takes the game's fragments
            // off the default EventBus.
            controller.pause().stop().destroy();
        }
        sOpened.clear();
    }

    public static LocalServer server() {
        try {
            return LocalServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("local server did not start", e);
        }
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // Gives background work 20 seconds before the test fails.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked right after idling, so a met condition does not wait for
            // the sleep or the timeout.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // Idling the main looper does not run background threads. The short sleep gives
                // them time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Advances the clock, running delayed work and animations. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // Works only for explicit intents. An intent without a component throws
            // NullPointerException here.
            Class<T> clazz = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).setup();
            sOpened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the activity the app started last. */
    public static <T extends Activity> T openNext() {
        // getNextStartedActivity removes the intent it returns, so each started activity is opened
        // at most once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return open(intent);
    }

    /** Starts the app the first time: the splash loads config and data, then Home opens. */
    public static <T extends Activity> T launch() {
        server();
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil("the splash to open the next screen", () -> {
            // Advancing the clock inside the condition lets the splash's delayed start of the next
            // screen fire.
            idleFor(100);
            return splash.isFinishing();
        });
        // Home opens at the first saved language: let the other languages' fetches and saves end
        // too, or a late save would close the Realm that a screen opened after it holds.
        final Dispatcher fetches = ((OkHttpClient) RetrofitInitiator.getInstance().getRestAdapter().callFactory()).dispatcher();
        idleUntil("every language to be saved",
                () -> fetches.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        T home = openNext();
        // Runs the push registration that Home starts, so tests can read it from the server.
        runStartedServices();
        return home;
    }

    /** The titles of the categories saved for a language, in the game's order. */
    public static List<String> titles(String language) {
        // Switches the data manager to that language's Realm, and it stays open after this
        // returns.
        SAQDataManager.getInstance().openRealmInstance(language);
        List<String> titles = new ArrayList<>();
        for (Category category : SAQDataManager.getInstance().getAllCategoriesSorted()) {
            titles.add(category.getTitle());
        }
        return titles;
    }

    /**
     * Makes the content fetcher anew with the given access key in the app's config (null: the
     * shipped config's own), as the fetcher keeps the config it was made with.
     */
    public static void useAccessKey(String accessKey) throws Exception {
        // Both singletons are cleared so the next getInstance builds them from the current config.
        ReflectionHelpers.setStaticField(SAQDataFetcher.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RetrofitInitiator.class, "sInstance", null);
        if (accessKey != null) {
            // The literal must match the access key in the shipped plist, or the replace leaves
            // the key unchanged.
            String plist = new String(Files.readAllBytes(Paths.get("src/main/assets/plist/application-settings.plist")),
                    StandardCharsets.UTF_8).replace("4f1c2a7e9b", accessKey);
            SAQApplication.getInstance().setConfig(new DdReader().read(PlistConfig.class, plist));
            // Builds the fetcher now, while the replaced config is set.
            SAQDataFetcher.getInstance();
        }
    }

    /** The list of the game's current category page. */
    public static RecyclerView currentPage(Activity game) {
        ViewPager pager = (ViewPager) game.findViewById(R.id.main_pager);
        // Lets the pager create the fragment for its current position before it is looked up.
        idleFor(100);
        CategoriesPagerAdapter adapter = (CategoriesPagerAdapter) pager.getAdapter();
        return (RecyclerView) adapter.getFragment(pager.getCurrentItem()).getView();
    }

    /** Runs each service the app started, as the phone would, until each stops itself. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> clazz =
                        (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Starts the service as the system would, with flags 0 and start id 1.
                final Service service = Robolectric.buildService(clazz, intent).create().startCommand(0, 1).get();
                // Each service must stop itself, or this fails after the 20-second limit.
                idleUntil("service " + clazz.getSimpleName(), () -> shadowOf(service).isStoppedBySelf());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
