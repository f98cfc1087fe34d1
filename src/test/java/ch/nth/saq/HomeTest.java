/*
 * Checks the home screen's other features under Robolectric: choosing a language and restarting in
 * it, syncing content from the local server, the information screens, the rating prompt, push
 * registration, low memory and custom fonts. Most tests launch the app through Phone.launch, which
 * runs the splash against the local server and opens Home; some build Home directly when no data
 * is needed. setUp starts the local server; tearDown closes the activities Phone opened and puts
 * the default locale back to US, because the language test moves it to French.
 */
package ch.nth.saq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ch.nth.android.fcm.FcmInstanceIDListenerService;
import ch.nth.android.fcm.FcmPrefs;
import ch.nth.saq.activities.HomeActivity;
import ch.nth.saq.activities.InformationActivity;
import ch.nth.saq.data.SAQDataManager;
import ch.nth.saq.dialogs.AppRater;
import ch.nth.saq.dialogs.LoadingProgressDialog;
import ch.nth.saq.domain.Category;
import ch.nth.saq.utils.AppLanguage;
import ch.nth.saq.views.typeface.Typefaces;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Home: language, sync, information, rating, push, low memory and fonts. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The Robolectric application; tests call onCreate and onLowMemory on it directly to act out a
     * new start of the app and memory pressure.
     */
    private Application mApp;

    @Before
    public void setUp() {
        Phone.server();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Phone.closeAll();
        // Resets the locale the language test changed, so later tests begin in English.
        Locale.setDefault(Locale.US);
    }

    /**
     * Returns and removes the app's last started activity intent, or null when none is queued.
     */
    private static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The label shows the current language code and toggles the list; picking Français finishes
     * Home, tells the push server the new language, keeps the language over a new start of the
     * app, and the game then shows French titles.
     */
    @Test
    public void choosingALanguageTellsThePushServerAndRestartsHomeInIt() {
        HomeActivity home = Phone.launch();
        TextView label = (TextView) home.findViewById(R.id.home_languages);
        ListView list = (ListView) home.findViewById(R.id.home_languages_list);
        assertEquals("en", label.getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        label.performClick();
        assertTrue(label.isActivated());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Français", list.getAdapter().getItem(1));
        // Clicks row 1, id 1, which is Français in the list.
        list.performItemClick(null, 1, 1);

        assertTrue(home.isFinishing());
        // The push registration runs in a started service, so the service must run before the
        // server's registrations are read.
        Phone.runStartedServices();
        assertEquals("fr", Phone.server().getRegistrations().get(FcmPrefs.getRegisteredToken()).language);
        assertEquals("fr", mApp.getResources().getConfiguration().locale.getLanguage());
        // A new start of the app applies the stored language.
        Locale.setDefault(Locale.US);
        mApp.onCreate();
        assertEquals("fr", AppLanguage.getCurrentLanguageCode());
        assertEquals("fr", Locale.getDefault().getLanguage());
        // Picks up the Home the language change restarted.
        HomeActivity restarted = Phone.openNext();
        assertEquals("fr", ((TextView) restarted.findViewById(R.id.home_languages)).getText().toString());

        restarted.findViewById(R.id.home_play).performClick();
        RecyclerView page = Phone.currentPage(Phone.openNext());
        assertEquals("Famille", ((TextView) page.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.category_title)).getText().toString());
    }

    /**
     * A second tap on the label closes the list again, and a tap on the container closes it and
     * clears the label's activated state.
     */
    @Test
    public void tappingOutsideClosesTheLanguageList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView label = (TextView) home.findViewById(R.id.home_languages);
        label.performClick();
        label.performClick();
        assertEquals(View.GONE, home.findViewById(R.id.home_languages_list).getVisibility());
        label.performClick();
        home.findViewById(R.id.home_container).performClick();
        assertFalse(label.isActivated());
        assertEquals(View.GONE, home.findViewById(R.id.home_languages_list).getVisibility());
    }

    /**
     * Seeds the German store with one old category; sync must replace it with the three served
     * ones while the loading dialog is shown.
     */
    @Test
    public void syncReplacesTheStoredDataBehindTheLoadingDialog() {
        HomeActivity home = Phone.launch();
        Category old = new Category();
        old.setId("old");
        old.setTitle("Old");
        ArrayList<Category> oldCategories = new ArrayList<>();
        oldCategories.add(old);
        SAQDataManager.getInstance().saveData("de", oldCategories, new ArrayList<>());
        assertEquals(List.of("Old"), Phone.titles("de"));

        home.findViewById(R.id.home_sync).performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingProgressDialog);
        assertTrue(loading.isShowing());

        // The fetch runs on background threads that post to the main looper, so the test pumps the
        // looper until the dialog is gone and the new titles are saved.
        Phone.idleUntil("the sync", () -> !loading.isShowing() && Phone.titles("de").size() == 3);
        assertEquals(List.of("Familie", "Reisen", "Träume"), Phone.titles("de"));
    }

    @Test
    public void syncWithoutConnectionOrRefusedByTheServerTellsTheUser() throws Exception {
        HomeActivity home = Phone.launch();
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be put back for the second half of the test.
        Object network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.findViewById(R.id.home_sync).performClick();
        assertEquals(mApp.getString(R.string.error_no_internet),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // With no network the sync stops at the alert and never shows the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingProgressDialog);

        shadowOf(connectivity).setActiveNetworkInfo((android.net.NetworkInfo) network);
        // A wrong access key makes the server refuse the fetch, which shows the general error once
        // loading ends; the finally block rebuilds the fetcher with the shipped key for later
        // tests.
        Phone.useAccessKey("wrong");
        try {
            home.findViewById(R.id.home_sync).performClick();
            final Dialog loading = ShadowDialog.getLatestDialog();
            Phone.idleUntil("the error", () -> !loading.isShowing());
            assertEquals(mApp.getString(R.string.error_general),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        } finally {
            Phone.useAccessKey(null);
        }
    }

    /**
     * Each button opens the information screen with its own title and text, and back finishes that
     * screen.
     */
    @Test
    public void instructionAndImpressumOpenTheirTexts() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String[][] expected = {
                {mApp.getString(R.string.instructions_title), mApp.getString(R.string.instructions_text)},
                {mApp.getString(R.string.impressum_title), mApp.getString(R.string.impressum_text)}};
        int[] buttons = {R.id.home_instruction, R.id.home_impressum};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            InformationActivity information = Phone.openNext();
            assertEquals(expected[i][0], ((TextView) information.findViewById(R.id.information_title)).getText().toString());
            assertEquals(expected[i][1], ((TextView) information.findViewById(R.id.information_text)).getText().toString());
            information.onBackPressed();
            assertTrue(information.isFinishing());
        }
    }

    @Test
    public void rateDialogShowsAfterFiveOpensAndRateOpensTheStore() {
        // Five opens of Home show no dialog; the sixth shows the rating prompt.
        for (int i = 0; i < 5; i++) {
            Robolectric.buildActivity(HomeActivity.class).setup();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        Robolectric.buildActivity(HomeActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.rating_dialog_message), shadowOf(dialog).getMessage());

        // The button carrying the rate label sits in the negative slot of this dialog.
        Button rate = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(mApp.getString(R.string.rating_dialog_positive_button), rate.getText().toString());
        rate.performClick();
        // Runs the work the click posted, which starts the store intent.
        Phone.idleFor(0);
        Intent store = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ch.nth.saq", store.getDataString());
        // After rating, the prompt is switched off for good.
        assertFalse(AppRater.isRatingEnabled(mApp));
        assertFalse(AppRater.shouldDisplayRateDialog(mApp));
    }

    /**
     * Five open events make the prompt due; the neutral button keeps rating on but restarts the
     * count, so four more opens are not enough and a fifth is; the positive button then turns
     * rating off without opening the store.
     */
    @Test
    public void rateDialogLaterStartsCountingAgainAndNoThanksStopsAsking() {
        for (int i = 0; i < 5; i++) {
            AppRater.incrementAppOpenEvent(mApp);
        }
        assertTrue(AppRater.shouldDisplayRateDialog(mApp));
        AppRater.showRateDialog(mApp, "rate?", "rate", "later", "no");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Phone.idleFor(0);
        assertTrue(AppRater.isRatingEnabled(mApp));
        assertFalse(AppRater.shouldDisplayRateDialog(mApp));
        for (int i = 0; i < 4; i++) {
            AppRater.incrementAppOpenEvent(mApp);
        }
        assertFalse(AppRater.shouldDisplayRateDialog(mApp));
        AppRater.incrementAppOpenEvent(mApp);
        assertTrue(AppRater.shouldDisplayRateDialog(mApp));

        AppRater.showRateDialog(mApp, "rate?", "rate", "later", "no");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idleFor(0);
        assertFalse(AppRater.isRatingEnabled(mApp));
        assertNull(nextStartedActivity());
    }

    @Test
    public void homeRegistersTheDeviceAndATokenRefreshRegistersTheNewTokenInTheAppsLanguage() {
        FcmInstanceIDListenerService listener = Robolectric.buildService(FcmInstanceIDListenerService.class).create().get();
        // Before Home has ever run, a token refresh starts no registration service.
        listener.onTokenRefresh();
        assertNull(shadowOf(mApp).getNextStartedService());

        Phone.launch();
        String token = FcmPrefs.getRegisteredToken();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
        assertEquals("en", Phone.server().getRegistrations().get(token).language);

        // The language is changed before the token is dropped, so the refresh must register the
        // new token in French.
        AppLanguage.changeAppLangauge(mApp, "fr", "Français");
        // Deleting the instance id makes getToken hand out a new token.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        listener.onTokenRefresh();
        Phone.runStartedServices();
        String refreshed = FcmPrefs.getRegisteredToken();
        assertNotSame(token, refreshed);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), refreshed);
        assertEquals("fr", Phone.server().getRegistrations().get(refreshed).language);
    }

    /**
     * The font from the Typefaces cache is the very instance the Home views use, and onLowMemory
     * closes the Realm, so a later query throws IllegalStateException.
     */
    @Test
    public void lowMemoryClosesTheRealmAndCustomFontsApply() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Typeface font = Typefaces.get(home, "DejaVuSans.ttf");
        assertTrue(font != null && font != Typeface.DEFAULT);
        assertSame(font, ((TextView) home.findViewById(R.id.home_play)).getTypeface());
        assertSame(font, ((TextView) home.findViewById(R.id.home_languages)).getTypeface());

        // Opening and querying first shows the Realm works before low memory closes it.
        SAQDataManager.getInstance().openRealmInstance("en");
        SAQDataManager.getInstance().getAllCategories();
        mApp.onLowMemory();
        assertThrows(IllegalStateException.class, () -> SAQDataManager.getInstance().getAllCategories());
    }
}
