/*
 * Shows one category as a vertical list: a header card for the Category, then its questions,
 * shuffled anew each time the view is created. Tapping the card, or opening in random mode, has
 * the adapter remove that first row. The questions then show, and getShownQuestion reports the
 * topmost visible one, which the hosting MainFragment shares.
 */
package ch.nth.saq.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.nth.saq.R;
import ch.nth.saq.adapters.QuestionsAdapter;
import ch.nth.saq.app.SAQApplication;
import ch.nth.saq.data.SAQDataManager;
import ch.nth.saq.domain.Category;
import ch.nth.saq.domain.Question;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One category's page: its card, and below it the category's questions in random order.
 */
public class CategoryItemFragment extends Fragment {

    private static final String ARG_CATEGORY_ID = "saq_category_id";

    private RecyclerView mRecyclerView;
    private QuestionsAdapter mAdapter;
    private ArrayList<Question> mQuestions;

    /**
     * The category id and random flag travel in the arguments, so they survive the system
     * recreating the fragment.
     */
    public static CategoryItemFragment newInstance(String categoryId, boolean randomMode) {
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putBoolean(SAQApplication.INTENT_EXTRA_RANDOM_MODE, randomMode);
        CategoryItemFragment fragment = new CategoryItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_category_item, container, false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        String categoryId = getArguments().getString(ARG_CATEGORY_ID);
        // category is used below without a null check, so the id must name a stored category.
        Category category = SAQDataManager.getInstance().getCategoryById(categoryId);
        // The list is shuffled and then gets a row prepended, so it must be a modifiable list.
        mQuestions = SAQDataManager.getInstance().getQuestionsForCategory(categoryId);
        Collections.shuffle(mQuestions);
        // Dataset row 0 lies under the category card until the card is removed.
        mQuestions.add(0, new Question(category.getTitle()));

        mAdapter = new QuestionsAdapter(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAdapter.setData(mQuestions, category);
        mRecyclerView.setAdapter(mAdapter);
        // Click handling is attached as card views attach, because the adapter creates the
        // holders. The holder type check keeps taps on question rows from removing the card.
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (mRecyclerView.getChildViewHolder(view) instanceof QuestionsAdapter.ViewHolderCategory) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeCard();
                        }
                    });
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        // In random mode the card is dropped at once, so the first shuffled question shows without
        // a tap.
        if (getArguments().getBoolean(SAQApplication.INTENT_EXTRA_RANDOM_MODE, false)) {
            removeCard();
        }
        return mRecyclerView;
    }

    private void removeCard() {
        // Guards against removing twice, and against a category with no questions. There the
        // placeholder is the only row, and the card stays.
        if (!mAdapter.getFirstItemRemoved() && mQuestions.size() > 1) {
            mAdapter.removeFirstItem();
        }
    }

    /**
     * @return the question at the top of the list, or null while the card covers it
     */
    public Question getShownQuestion() {
        // Until removal the card covers the list, so there is no question to share yet.
        if (!mAdapter.getFirstItemRemoved()) {
            return null;
        }
        // findFirstVisibleItemPosition gives -1 (NO_POSITION) when no row is laid out. max turns
        // that into 0, so the first list entry is returned instead of an exception.
        int position = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        return mQuestions.get(Math.max(position, 0));
    }
}
