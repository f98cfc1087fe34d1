/*
 * Drives the game screen under Robolectric, mostly through the Phone helper, and checks what the
 * user sees on the category pager and the question lists of its pages. Shakes are faked as
 * accelerometer readings through the shadow sensor manager, so setUp registers the sensor before
 * any activity starts listening for it. The adapter tests build CategoriesPagerAdapter and
 * QuestionsAdapter directly, over categories saved by categories(count), to pin down position
 * wrapping, bouncing, random mode and row fading outside the full app flow. tearDown closes the
 * activities opened through Phone.
 */
package ch.nth.saq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ch.nth.saq.activities.GameActivity;
import ch.nth.saq.activities.HomeActivity;
import ch.nth.saq.adapters.CategoriesPagerAdapter;
import ch.nth.saq.adapters.QuestionsAdapter;
import ch.nth.saq.app.SAQApplication;
import ch.nth.saq.data.SAQDataManager;
import ch.nth.saq.domain.Category;
import ch.nth.saq.domain.Question;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import io.realm.RealmResults;

/** The game and random by shake; the pager and question adapters' rules. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The sensor that shake() tags its events with, so the events reach listeners registered for
     * the accelerometer this test added.
     */
    private Sensor mAccelerometer;

    @Before
    public void setUp() {
        // Started before each test so the app's fetches have the local server to reach; the
        // returned instance is not needed here.
        Phone.server();
        mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Adding the sensor to the shadow manager is what lets the app find an accelerometer to
        // register a listener on.
        shadowOf(sensorManager()).addSensor(mAccelerometer);
    }

    @After
    public void tearDown() {
        // The fragments stay on the default EventBus until their activity stops.
        Phone.closeAll();
    }

    /**
     * Both setUp and shake() go through this application-level manager, so the sensor they add and
     * the events they send meet the same listeners.
     */
    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Sends one reading of 30, 5 and 9.8 on x, y and z, which the home screen counts as a shake,
     * while x = 0 does not. Every call uses timestamp 1, so a later shake counts again only after
     * the looper clock has been advanced, as shakesWithinASecondCountOnceAndSoftMovesNone shows.
     */
    private void shake() {
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mAccelerometer).setValues(new float[] {30f, 5f, 9.8f}).setTimestamp(1).build());
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if no such view exists in the row.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Works only for views whose background is a ColorDrawable, as the cards and question rows
     * here have.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Play opens the game in the middle of an endless pager, so the first page is Family and the
     * pages on either side wrap to the next and the last of the three English categories.
     */
    @Test
    public void playShowsEndlessCategoriesWithCardsQuestionsAndShare() {
        HomeActivity home = Phone.<HomeActivity>launch();
        home.findViewById(R.id.home_play).performClick();
        GameActivity game = Phone.<GameActivity>openNext();
        ViewPager pager = (ViewPager) game.findViewById(R.id.main_pager);
        View share = game.findViewById(R.id.main_share);
        View hint = game.findViewById(R.id.main_bounce_hint);

        RecyclerView page = Phone.currentPage(game);
        int start = pager.getCurrentItem();
        // With three categories a position modulo 3 picks the category, and 0 is the first one,
        // Family.
        assertEquals(0, start % 3);
        // A start above 0 is what lets start - 1 exist below, to show the wrap to the last
        // category.
        assertTrue(start > 0);
        View card = page.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Family", text(card, R.id.category_title));
        assertEquals(Color.argb(255, 255, 213, 128), background(card));
        assertEquals(View.GONE, share.getVisibility());
        // The share button waits for a question, and the hint is shown while the first category's
        // card is on screen.
        assertEquals(View.VISIBLE, hint.getVisibility());

        // Tapping the card replaces it with the category's questions; the 500 ms idle lets the
        // delayed work that does this run before row 0 is read.
        card.performClick();
        Phone.idleFor(500);
        RecyclerView.ViewHolder first = page.findViewHolderForAdapterPosition(0);
        assertTrue(first instanceof QuestionsAdapter.ViewHolderQuestion);
        assertEquals("Family", text(first.itemView, R.id.category_title));
        String question = text(first.itemView, R.id.question_title);
        assertTrue(question.length() > 0);
        assertEquals(View.VISIBLE, share.getVisibility());

        share.performClick();
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text is the question on top, a newline, then the web address from the app's
        // config.
        assertEquals(question + "\n" + SAQApplication.getInstance().getConfig().getShareAppWeb(),
                sent.getStringExtra(Intent.EXTRA_TEXT));

        // Passing false moves the pager at once, without a smooth-scroll animation that would need
        // idling; leaving the first category's page hides the hint.
        pager.setCurrentItem(start + 1, false);
        assertEquals("Travel", text(Phone.currentPage(game).findViewHolderForAdapterPosition(0).itemView, R.id.category_title));
        assertEquals(View.GONE, hint.getVisibility());
        // One page before the start wraps round to the third category, Dreams.
        pager.setCurrentItem(start - 1, false);
        assertEquals("Dreams", text(Phone.currentPage(game).findViewHolderForAdapterPosition(0).itemView, R.id.category_title));
    }

    /**
     * A shake on home starts the game in random mode, which opens on a question instead of a card;
     * paging six ahead lands on Family again but as a card, so random mode does not carry over to
     * other pages.
     */
    @Test
    public void shakeOpensTheGameOnARandomQuestionAndShakesInItShowAnother() {
        HomeActivity home = Phone.<HomeActivity>launch();
        shake();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra(SAQApplication.INTENT_EXTRA_RANDOM_MODE, false));
        GameActivity game = Phone.<GameActivity>open(intent);

        RecyclerView page = Phone.currentPage(game);
        assertTrue(page.findViewHolderForAdapterPosition(0) instanceof QuestionsAdapter.ViewHolderQuestion);
        assertEquals(View.VISIBLE, game.findViewById(R.id.main_share).getVisibility());

        ViewPager pager = (ViewPager) game.findViewById(R.id.main_pager);
        pager.setCurrentItem(pager.getCurrentItem() + 6, false);
        page = Phone.currentPage(game);
        assertTrue(page.findViewHolderForAdapterPosition(0) instanceof QuestionsAdapter.ViewHolderCategory);
        assertEquals(View.GONE, game.findViewById(R.id.main_share).getVisibility());

        // Waits past the one-second window inside which further shakes are ignored, so the next
        // shake counts.
        Phone.idleFor(1500);
        // The shake jumps back more than one page, which must not stall the pager.
        long start = System.currentTimeMillis();
        shake();
        // The shake must bring the pager back to a question page well within a second.
        assertTrue("the shake stalled the pager", System.currentTimeMillis() - start < 1000);
        page = Phone.currentPage(game);
        assertTrue(page.findViewHolderForAdapterPosition(0) instanceof QuestionsAdapter.ViewHolderQuestion);
        assertEquals(View.VISIBLE, game.findViewById(R.id.main_share).getVisibility());
    }

    /**
     * A reading with x = 0 starts nothing; two shakes in a row start one activity, because
     * getNextStartedActivity removes the intent it returns and the second call finds none; after
     * 1100 ms a third shake starts another.
     */
    @Test
    public void shakesWithinASecondCountOnceAndSoftMovesNone() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mAccelerometer).setValues(new float[] {0f, 5f, 9.8f}).setTimestamp(1).build());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        shake();
        shake();
        assertNotNull(shadowOf(home).getNextStartedActivity());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        Phone.idleFor(1100);
        shake();
        assertNotNull(shadowOf(home).getNextStartedActivity());
    }

    /** Saves the categories c0 to c(count - 1) in reverse order, so "c10" is stored before "c1". */
    private static RealmResults<Category> categories(int count) {
        ArrayList<Category> categories = new ArrayList<>();
        for (int i = count - 1; i >= 0; i--) {
            Category category = new Category();
            category.setId("c" + i);
            category.setTitle("Category " + i);
            category.setOrder(i);
            categories.add(category);
        }
        // A key of its own per count gives each call a separate store, so the 4-category and
        // 1-category sets in one test do not mix; no questions are saved.
        SAQDataManager.getInstance().saveData("test" + count, categories, new ArrayList<Question>());
        // getAllCategoriesSorted reads the store opened here, as Phone.titles also opens before it
        // reads.
        SAQDataManager.getInstance().openRealmInstance("test" + count);
        return SAQDataManager.getInstance().getAllCategoriesSorted();
    }

    /**
     * With 4 categories the pager reports 1000000 positions and maps each one onto a category by
     * the remainder modulo 4, so position 7 gives 7 % 4 = 3, that is c3, despite the reversed save
     * order.
     */
    @Test
    public void pagerWrapsPositionsOntoCategoriesAndStopsBouncingNextToTheFirst() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        CategoriesPagerAdapter adapter = new CategoriesPagerAdapter(
                controller.get().getSupportFragmentManager(), categories(4));
        assertEquals(1000000, adapter.getCount());
        assertEquals("c3", adapter.getItem(7).getArguments().getString("saq_category_id"));
        // Positions 8 and 12 show the first category (remainder 0); 9 and 11 sit next to one of
        // them, so bouncing stops there, while 8 itself and 10, next to neither, keep it.
        assertFalse(adapter.stopBouncing(8));
        assertTrue(adapter.stopBouncing(9));
        assertFalse(adapter.stopBouncing(10));
        assertTrue(adapter.stopBouncing(11));

        // After setRandomMode, getItem(4) carries the random flag in its arguments and getItem(5)
        // does not.
        adapter.setRandomMode();
        assertTrue(adapter.getItem(4).getArguments().getBoolean(SAQApplication.INTENT_EXTRA_RANDOM_MODE));
        assertFalse(adapter.getItem(5).getArguments().getBoolean(SAQApplication.INTENT_EXTRA_RANDOM_MODE));

        // A single category gives a pager of one page, without the endless wrap.
        assertEquals(1, new CategoriesPagerAdapter(controller.get().getSupportFragmentManager(), categories(1)).getCount());
        // A null data set gives no pages, and stopBouncing still answers true at position 3.
        CategoriesPagerAdapter noDataset = new CategoriesPagerAdapter(controller.get().getSupportFragmentManager(), null);
        assertTrue(noDataset.stopBouncing(3));
        assertEquals("no page to ask for", 0, noDataset.getCount());
    }

    /**
     * With 11 categories the id "c1" is contained in "c10"; the page for position 1 (1 % 11 = 1)
     * must still show Category 1's own card and not Category 10's.
     */
    @Test
    public void aCategoryWhoseIdIsPartOfAnothersShowsItsOwnCard() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CategoriesPagerAdapter adapter = new CategoriesPagerAdapter(activity.getSupportFragmentManager(), categories(11));
        Fragment page = adapter.getItem(1);
        // commitNow creates the fragment's view at once, and the 100 ms idle lets its list lay out
        // before row 0 is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        Phone.idleFor(100);
        assertEquals("Category 1", text(((RecyclerView) page.getView()).findViewHolderForAdapterPosition(0).itemView,
                R.id.category_title));
    }

    @Test
    public void questionRowsFadeByPositionAndRebindFromTheTopAfterTheCard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Fixed 480 by 800 bounds give the list room to lay out all five rows, so each position
        // has a view holder to read.
        activity.setContentView(list, new FrameLayout.LayoutParams(480, 800));
        Category category = new Category();
        category.setTitle("Family");
        category.setColorRed(10);
        category.setColorGreen(20);
        category.setColorBlue(30);
        ArrayList<Question> rows = new ArrayList<>();
        rows.add(new Question("card"));
        for (int i = 1; i <= 4; i++) {
            rows.add(new Question("question " + i));
        }
        QuestionsAdapter adapter = new QuestionsAdapter(480, 100);
        // The first row becomes the category's card; the four after it are question rows painted
        // in the category's color.
        adapter.setData(rows, category);
        list.setAdapter(adapter);
        Phone.idleFor(100);

        // 205 / 5 rows = 41 alpha steps
        assertEquals(QuestionsAdapter.ViewHolderCategory.class, list.findViewHolderForAdapterPosition(0).getClass());
        assertEquals(Color.argb(255, 10, 20, 30), background(list.findViewHolderForAdapterPosition(0).itemView));
        // Row 2 is two steps below full opacity: 255 - 41 * 2 = 173.
        assertEquals(Color.argb(255 - 41 * 2, 10, 20, 30), background(list.findViewHolderForAdapterPosition(2).itemView));
        assertEquals("question 2", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.question_title));

        // Dropping the card and idling 1000 ms lets the rows rebind from the top, so question 1
        // now sits at position 0 at full alpha and the next row at 255 - 41 = 214.
        adapter.removeFirstItem();
        Phone.idleFor(1000);
        assertTrue(adapter.getFirstItemRemoved());
        RecyclerView.ViewHolder top = list.findViewHolderForAdapterPosition(0);
        assertEquals(QuestionsAdapter.ViewHolderQuestion.class, top.getClass());
        assertEquals("question 1", text(top.itemView, R.id.question_title));
        assertEquals(Color.argb(255, 10, 20, 30), background(top.itemView));
        assertEquals(Color.argb(255 - 41, 10, 20, 30), background(list.findViewHolderForAdapterPosition(1).itemView));
    }
}
