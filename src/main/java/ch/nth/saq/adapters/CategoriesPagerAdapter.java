/*
 * Feeds a ViewPager with one CategoryItemFragment per Category and makes the list loop by
 * reporting a huge page count, mapping each pager position back into the dataset with a modulo.
 * Every page creation posts a hide-share event, and it also posts a bouncing-stop event when the
 * page maps to dataset index 1 or the last index. setRandomMode arms a flag that only the next
 * created fragment receives. Live fragments are tracked by pager position from getItem until
 * destroyItem.
 */
package ch.nth.saq.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import ch.nth.saq.domain.Category;
import ch.nth.saq.events.BouncingStopEvent;
import ch.nth.saq.events.ShareVisibilityEvent;
import ch.nth.saq.fragments.CategoryItemFragment;

import de.greenrobot.event.EventBus;

import io.realm.RealmResults;

import java.util.HashMap;

public class CategoriesPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * May be null, in which case the count is 0 and getFakePosition returns -1.
     */
    private RealmResults<Category> mDataset;
    /**
     * Keyed by pager position, not dataset index, so getFragment must be given the pager position.
     */
    private HashMap<Integer, CategoryItemFragment> mPageReferenceMap = new HashMap<>();
    /**
     * One-shot flag, cleared in getItem right after it is handed to a fragment.
     */
    private boolean mRandomMode;
    // Huge but bounded: after a jump of more than one page, ViewPager walks every position up to
    // the count on the main thread.
    private static final int MAX_ITEMS = 1000000;

    public CategoriesPagerAdapter(FragmentManager fm, RealmResults<Category> dataset) {
        super(fm);
        this.mDataset = dataset;
    }

    @Override
    public Fragment getItem(int position) {
        EventBus.getDefault().post(new ShareVisibilityEvent(false));

        if (stopBouncing(position)) {
            EventBus.getDefault().post(new BouncingStopEvent());
        }

        // Pager position wraps into the dataset, e.g. with 5 categories position 12 shows category
        // 2.
        Category itemObj = mDataset != null ? mDataset.get(getFakePosition(position)) : null;
        CategoryItemFragment fragment = CategoryItemFragment.newInstance(itemObj.getId(), mRandomMode);
        mPageReferenceMap.put(position, fragment);
        // Reset so that only the one page built after setRandomMode starts in random mode.
        mRandomMode = false;
        return fragment;
    }

    /**
     * With 5 categories, position 6 maps to index 1 and position 9 maps to index 4, the last one,
     * and both return true.
     */
    public boolean stopBouncing(int position) {
        int currentIndex = getFakePosition(position);
        return mDataset == null
                || currentIndex == 1
                || currentIndex == mDataset.size() - 1;
    }

    @Override
    public int getCount() {
        if (mDataset != null) {
            // Zero or one category gets its real size, so looping only starts from two categories.
            return mDataset.size() > 1 ? MAX_ITEMS : mDataset.size();
        } else {
            return 0;
        }
    }

    private int getFakePosition(int position) {
        if (mDataset != null) {
            return position % mDataset.size();
        } else {
            return -1;
        }
    }

    public void setRandomMode() {
        mRandomMode = true;
    }

    public CategoryItemFragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mPageReferenceMap.remove(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged
        // instead of keeping cached fragments.
        return POSITION_NONE;
    }
}
