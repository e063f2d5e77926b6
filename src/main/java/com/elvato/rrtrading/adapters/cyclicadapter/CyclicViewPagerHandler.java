package com.elvato.rrtrading.adapters.cyclicadapter;

import android.support.v4.view.ViewPager;

/**
 * Jumps from a clone page to the matching real page without animation, so swiping appears endless.
 */
public class CyclicViewPagerHandler implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;

    public static final int DELAY = 200;

    public CyclicViewPagerHandler(ViewPager viewPager) {
        mViewPager = viewPager;
        //If pager adapter count is n, then for index == n we show item 0 and for index == 0 we show item n-1
        mViewPager.setCurrentItem(1, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(final int position) {
        //setCurrentItem takes place asynchronously. So use a post delay to handle infinite scrolling of views
        handleSetCurrentItemWithDelay(position);
    }

    private void handleSetCurrentItemWithDelay(final int position) {
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleSetCurrentItem(position);
            }
        }, DELAY);
    }

    //Wrt the adapter we made resetting directly
    private void handleSetCurrentItem(int position) {
        // With count 5 (3 real items), landing on 0 jumps to 3 and landing on 4 jumps to 1.
        int itemLastIndex = mViewPager.getAdapter().getCount() - 1;
        if(position == 0) { //Item at index 0 is same as last index - 1
            mViewPager.setCurrentItem(itemLastIndex - 1, false);
        } else if(position == itemLastIndex) { //Item at last index is same as index 1
            mViewPager.setCurrentItem(1, false);
        }
    }
}
