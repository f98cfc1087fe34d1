/*
 * Shows a category's questions in a RecyclerView, with every cell forced to one fixed width and
 * height. While the first item has not been removed, position 0 is a category title card and all
 * other positions are question cards. After removeFirstItem, every position is a question card.
 * Each background uses the category's RGB with an alpha that falls linearly with position from 255
 * toward 50. setData has to run before the list is laid out, because the item count reads the
 * dataset.
 */
package ch.nth.saq.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.nth.saq.R;
import ch.nth.saq.domain.Category;
import ch.nth.saq.domain.Question;
import ch.nth.saq.events.ShareVisibilityEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class QuestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keeps the caller's list itself, so removeFirstItem's removal also changes the caller's list.
     */
    private ArrayList<Question> mDataset;
    private Category            mCategory;
    private int                 mItemWidth;
    private int                 mItemHeight;
    /**
     * Alpha drop per position, fixed at setData time from the item count then; it is not
     * recomputed after removeFirstItem.
     */
    private int                 mAlphaFactor;
    /**
     * While false, position 0 is drawn as the category card instead of as a question.
     */
    private boolean             mFirstItemRemoved;
    private final int           VIEW_TYPE_QUESTION = 0;
    private final int           VIEW_TYPE_CATEGORY = 1;
    private static final int    ALPHA_MIN_VALUE = 50;
    private static final int    ALPHA_MAX_VALUE = 255;

    public QuestionsAdapter(int itemWidth, int itemHeight) {
        this.mItemWidth = itemWidth;
        this.mItemHeight = itemHeight;
    }

    public void setData(ArrayList<Question> dataset, Category category) {
        this.mDataset = dataset;
        this.mCategory = category;
        // New data starts again with the category card at position 0.
        this.mFirstItemRemoved = false;
        calculateAlphaFactor();
        notifyDataSetChanged();
    }

    public void removeFirstItem() {
        // Removing the category card is what makes the share action visible again.
        EventBus.getDefault().post(new ShareVisibilityEvent(true));
        mFirstItemRemoved = true;
        mDataset.remove(0);
        notifyItemRemoved(0);
        // Every remaining item is rebound because its position, and so its alpha and, at position
        // 0, its view type, shifted by one.
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && !mFirstItemRemoved) return VIEW_TYPE_CATEGORY;
        else return VIEW_TYPE_QUESTION;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_CATEGORY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_category, parent, false);
            // Overrides the inflated layout's own size with the dimensions given to the
            // constructor.
            view.setLayoutParams(new ViewGroup.LayoutParams(mItemWidth, mItemHeight));
            holder = new ViewHolderCategory(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_question, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(mItemWidth, mItemHeight));
            holder = new ViewHolderQuestion(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example: 6 items give a factor of (255-50)/6 = 34 by integer division, so position 0
        // gets 255 and position 5 gets 255-170 = 85.
        int alpha = ALPHA_MAX_VALUE - (mAlphaFactor * position);

        if (holder instanceof ViewHolderCategory) {
            ViewHolderCategory viewHolderCategory = (ViewHolderCategory) holder;
            viewHolderCategory.mContentView.setBackgroundColor(
                    Color.argb(alpha, mCategory.getColorRed(), mCategory.getColorGreen(), mCategory.getColorBlue()));
            viewHolderCategory.mCategoryView.setText(mCategory.getTitle());

        } else if (holder instanceof ViewHolderQuestion) {
            ViewHolderQuestion viewHolderQuestion = (ViewHolderQuestion) holder;

            viewHolderQuestion.mContentView.setBackgroundColor(
                    Color.argb(alpha, mCategory.getColorRed(), mCategory.getColorGreen(), mCategory.getColorBlue()));

            viewHolderQuestion.mCategoryView.setText(mCategory.getTitle());

            // The dataset entry at the same index is used, so while the category card occupies
            // position 0, dataset entry 0 is not shown as a question.
            Question question = mDataset.get(position);
            viewHolderQuestion.mQuestionView.setText(question.getQuestion());
            viewHolderQuestion.mAdditionView.setText(question.getAddition());
        }
    }

    public static class ViewHolderCategory extends RecyclerView.ViewHolder {
        public View mContentView;
        public TextView mCategoryView;

        public ViewHolderCategory(View contentView) {
            super(contentView);
            mContentView = contentView;
            mCategoryView = (TextView) mContentView.findViewById(R.id.category_title);
        }
    }

    public static class ViewHolderQuestion extends RecyclerView.ViewHolder{
        public View mContentView;
        public TextView mCategoryView;
        public TextView mQuestionView;
        public TextView mAdditionView;

        public ViewHolderQuestion(View contentView) {
            super(contentView);
            mContentView = contentView;
            mCategoryView = (TextView) mContentView.findViewById(R.id.category_title);
            mQuestionView = (TextView) mContentView.findViewById(R.id.question_title);
            mAdditionView = (TextView) mContentView.findViewById(R.id.question_addition);
        }
    }

    private void calculateAlphaFactor() {
        // Integer division keeps factor times (count-1) at or below 205, so the last position
        // never goes under 50; e.g. 10 items give 20 and the last alpha is 75.
        mAlphaFactor = (ALPHA_MAX_VALUE - ALPHA_MIN_VALUE) / getItemCount();
    }

    public boolean getFirstItemRemoved() {
        return mFirstItemRemoved;
    }

}
