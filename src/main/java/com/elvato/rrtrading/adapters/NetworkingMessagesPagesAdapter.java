package com.elvato.rrtrading.adapters;

import android.support.v4.app.FragmentManager;

import com.elvato.rrtrading.fragments.BaseFragment;

import java.util.List;

/**
 * Pages of the public networking messages (one NetworkingListFragment per list type). It pages
 * and titles exactly like FragmentPageAdapter.
 */
public class NetworkingMessagesPagesAdapter extends FragmentPageAdapter {

    public NetworkingMessagesPagesAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm, fragments, titles);
    }
}
