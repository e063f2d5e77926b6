package com.elvato.rrtrading.adapters.cyclicadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Subclasses number items from 1 to count. With more than one item, the pager adds a clone page on
 * each side.
 */
public abstract class CyclicViewPagerAdapter extends FragmentPagerAdapter {

    private int mActualPagesCount;

    public CyclicViewPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        mActualPagesCount = count;
    }

    /**
     * With 3 items, positions 0..4 map to items 3, 1, 2, 3, 1. With a single item, position 0 maps
     * to item 1.
     */
    @Override
    public Fragment getItem(int position) {
        //When count is more than one, we need to make the view pager for items 0 and last+1 to point to last and 0 counts respectively
        return mActualPagesCount > 1 ?
                position == 0 ? getFragmentForItem(mActualPagesCount) : (position == mActualPagesCount + 1 ? getFragmentForItem(1) : getFragmentForItem(position)) :
                getFragmentForItem(position + 1);
    }

    @Override
    public int getCount() {
        //Need to make two extra views, cloned copy of first and last items. So if count is more than one, then the adjusted count is (n+2)
        return mActualPagesCount > 1 ? mActualPagesCount + 2 : mActualPagesCount;
    }

    /**
     * Replacement of getItem() in your subclass of FragmentPagerAdapter
     * @param pos the index of the fragment
     * @return Fragment
     */
    protected abstract Fragment getFragmentForItem(int pos);
}
