package ch.nth.saq.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.nth.saq.R;
import ch.nth.saq.adapters.CategoriesPagerAdapter;
import ch.nth.saq.app.SAQApplication;
import ch.nth.saq.data.SAQDataManager;
import ch.nth.saq.domain.Category;
import ch.nth.saq.domain.Question;
import ch.nth.saq.events.BouncingStopEvent;
import ch.nth.saq.events.RandomQuestionEvent;
import ch.nth.saq.events.ShareVisibilityEvent;
import ch.nth.saq.views.animator.SAQBounceAnimator;

import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import de.greenrobot.event.EventBus;

import io.realm.RealmResults;

import java.util.Random;

/**
 * The game: an endless pager of the categories, a share button for the question shown and a
 * bounce hint until the user has swiped.
 */
public class MainFragment extends Fragment implements View.OnClickListener {

    /**
     * Rounds through all categories before the start page, so the user can swipe both ways; the
     * pager adapter keeps a list as long as the position, so the start stays well below
     * Integer.MAX_VALUE / 2.
     */
    private static final int START_ROUNDS = 500;
    /**
     * Length of one bounce run. Runs repeat until the bounce is stopped.
     */
    private static final long BOUNCE_DURATION_MS = 1500;

    private final Random mRandom = new Random();

    private ViewPager mViewPager;
    private CategoriesPagerAdapter mAdapter;
    private RealmResults<Category> mCategories;
    private View mShareButton;
    private View mBounceHint;
    private boolean mBouncing;

    public static MainFragment newInstance(boolean randomMode) {
        Bundle args = new Bundle();
        args.putBoolean(SAQApplication.INTENT_EXTRA_RANDOM_MODE, randomMode);
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.main_pager);
        mShareButton = view.findViewById(R.id.main_share);
        mShareButton.setOnClickListener(this);
        mBounceHint = view.findViewById(R.id.main_bounce_hint);

        mCategories = SAQDataManager.getInstance().getAllCategoriesSorted();
        mAdapter = new CategoriesPagerAdapter(getChildFragmentManager(), mCategories);
        mViewPager.setAdapter(mAdapter);

        // Random mode skips the start page and jumps straight to a random category.
        if (getArguments().getBoolean(SAQApplication.INTENT_EXTRA_RANDOM_MODE, false)) {
            showRandomQuestion();
        } else {
            // With 4 categories the start is 4 × 500 = 2000, a whole number of rounds, leaving
            // 2000 pages to swipe back through.
            mViewPager.setCurrentItem(getStartPosition(), false);
        }

        // Started after the first layout, whose neighbour pages would stop it at once.
        mBounceHint.post(new Runnable() {
            @Override
            public void run() {
                startBouncing();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only between onStart and onStop, so none reach the views while the
        // fragment is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Clears the flag so the end listener of a run still playing doesn't start another run
        // once the view is gone.
        mBouncing = false;
        super.onDestroyView();
    }

    public void onEvent(RandomQuestionEvent event) {
        showRandomQuestion();
    }

    public void onEvent(ShareVisibilityEvent event) {
        mShareButton.setVisibility(event.isVisible() ? View.VISIBLE : View.GONE);
    }

    public void onEvent(BouncingStopEvent event) {
        // Only the first stop event hides the hint. Later ones do nothing.
        if (mBouncing) {
            mBouncing = false;
            mBounceHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        CategoryItemFragment fragment = mAdapter.getFragment(mViewPager.getCurrentItem());
        Question question = fragment != null ? fragment.getShownQuestion() : null;
        // When there is no fragment yet, or the card still covers the questions, nothing is
        // shared.
        if (question == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the question, a newline, then the app web address from the config.
        intent.putExtra(Intent.EXTRA_TEXT, question.getQuestion() + "\n"
                + SAQApplication.getInstance().getConfig().getShareAppWeb());
        startActivity(intent);
    }

    private int getStartPosition() {
        // With one category or none there is nothing to swipe around, so the pager starts at 0.
        return mCategories.size() > 1 ? mCategories.size() * START_ROUNDS : 0;
    }

    /**
     * Moves to a random category whose page is made anew in random mode.
     */
    private void showRandomQuestion() {
        // With no categories, nextInt(0) would throw, so nothing happens.
        if (mCategories.isEmpty()) {
            return;
        }
        // For example, 4 categories give positions 2000 to 2003, one for each category.
        mViewPager.setCurrentItem(getStartPosition() + mRandom.nextInt(mCategories.size()), false);
        // The pages are made anew, the current one first, and that one in random mode.
        mAdapter.setRandomMode();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Plays the bounce again after each run until a BouncingStopEvent arrives.
     */
    private void startBouncing() {
        // Set before playing, so the end listener keeps looping.
        mBouncing = true;
        YoYo.with(new SAQBounceAnimator())
                .duration(BOUNCE_DURATION_MS)
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mBouncing) {
                            startBouncing();
                        }
                    }
                })
                .playOn(mBounceHint);
    }
}
