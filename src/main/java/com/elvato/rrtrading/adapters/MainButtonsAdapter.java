package com.elvato.rrtrading.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.elvato.rrtrading.adapters.cyclicadapter.CyclicViewPagerAdapter;
import com.elvato.rrtrading.fragments.MainButtonsFragment;

import java.util.Arrays;

/**
 * Pages the home buttons: the look-and-feel ids are cut into pages of countPerPage ids, each shown
 * by a MainButtonsFragment. Button type 0 is the type-one layout, any other value type two.
 */
public class MainButtonsAdapter extends CyclicViewPagerAdapter {

    private int[] looknFeelIds;
    private int buttonType;
    private int countPerPage;

    public MainButtonsAdapter(FragmentManager fm, int[] looknFeelIds, int buttonType, int countPerPage) {
        // For example, 9 ids at 4 per page give 3 pages.
        super(fm, (looknFeelIds.length + countPerPage - 1) / countPerPage);
        this.looknFeelIds = looknFeelIds;
        this.buttonType = buttonType;
        this.countPerPage = countPerPage;
    }

    /**
     * Page pos (from 1) holds the ids from (pos - 1) * countPerPage up to pos * countPerPage; the
     * last page may hold fewer.
     */
    @Override
    protected Fragment getFragmentForItem(int pos) {
        int from = (pos - 1) * countPerPage;
        int to = Math.min(from + countPerPage, looknFeelIds.length);

        Bundle args = new Bundle();
        args.putIntArray(MainButtonsFragment.MODEL_IDS, Arrays.copyOfRange(looknFeelIds, from, to));
        args.putInt(MainButtonsFragment.ARG_TYPE, buttonType == 0 ? MainButtonsFragment.TYPE_ONE : MainButtonsFragment.TYPE_TWO);

        MainButtonsFragment fragment = new MainButtonsFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
