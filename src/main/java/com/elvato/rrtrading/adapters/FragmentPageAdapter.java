package com.elvato.rrtrading.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvato.rrtrading.fragments.BaseFragment;

import java.util.List;

/**
 * Pages the given fragments in list order, titled from the given titles. Both lists stay owned by
 * the caller, who may add or remove pages and then call notifyDataSetChanged.
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {

    private List<? extends BaseFragment> fragments;
    private List<String> titles;

    public FragmentPageAdapter(FragmentManager fm, List<? extends BaseFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Pages are told apart by fragment instance, so a page removed and later added again at the
     * same position is shown by its new fragment.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    /**
     * Callers may give fewer titles than pages (or none); pages without a title get an empty one.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return position < titles.size() ? titles.get(position) : "";
    }
}
