/*
 * Hosts a tabbed pager of NetworkingListFragment pages: ALL, FAVORITE, MY when a self user exists,
 * and SEARCH. onActivityCreated builds the page list, and both the tab listener and update index
 * into it by pager position. Selecting a tab reloads that page from the database, while update
 * makes the current page fetch from the server. The new-message button checks for a self user and
 * shows a login dialog first when there is none.
 */
package com.elvato.rrtrading.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.astuetz.PagerSlidingTabStrip;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.NetworkingNewMessageActivity;
import com.elvato.rrtrading.adapters.NetworkingMessagesPagesAdapter;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.ArrayList;
import java.util.List;

public class NetworkingMessagesFragment extends BaseFragment {

    private PagerSlidingTabStrip mTitles;

    private ViewPager mPages;

    private List<String> mPageTitles;

    /**
     * List indexes match pager positions. Without MY, SEARCH sits at index 2 instead of 3.
     */
    private List<BaseFragment> mPageFragments;

    private Button mNewMessage;

    /**
     * Re-read on every new-message click, so a login made through the dialog is seen on the next
     * press.
     */
    private int currentUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.networking_messages, container, false);

        mPages = (ViewPager) result.findViewById(R.id.pages);
        mTitles = (PagerSlidingTabStrip) result.findViewById(R.id.titles);
        // The tab strip forwards the pager's page changes to this listener.
        mTitles.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((NetworkingListFragment)mPageFragments.get(position)).update();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mNewMessage = (Button) result.findViewById(R.id.new_message);
        mNewMessage.setTextColor(getResources().getColor(R.color.black));
        mNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDataHelper helper = getHelperInternal();
                try {
                    // -1 means no self user. The login dialog is shown, and on success
                    // "externallyLoggedIn" is stored before the composer opens. Cancel does
                    // nothing.
                    currentUserId = NetworkingUtils.ensureSelfUserExist(helper);
                    if (currentUserId == -1){
                        ExternalLoginDialogFragment fragment = ExternalLoginDialogFragment.newInstance(true, true);
                        fragment.setListener(new ExternalLoginDialogFragment.OnLoginListener() {
                            @Override
                            public void onSuccess(int localId) {
                                getActivity().getSharedPreferences(getActivity().getPackageName(),
                                        Context.MODE_PRIVATE).edit().putBoolean("externallyLoggedIn",true).commit();
                                startNewMessageActivity();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        fragment.show(getActivity().getSupportFragmentManager(), "LOGIN_DIALOG");
                    } else {
                        startNewMessageActivity();
                    }

                } finally {
                    if (helper != null)
                        releaseHelperInternal();
                }
            }
        });

        return result;
    }

    private void startNewMessageActivity() {
        // Started from the activity, so the result goes to the activity's onActivityResult, not to
        // this fragment.
        getActivity().startActivityForResult(new Intent(getActivity(), NetworkingNewMessageActivity.class).
                        putExtra("title", getActivity().getIntent().getStringExtra("title")),
                0);
    }

    public void update(){
        // Needs onActivityCreated to have filled mPageFragments, and only list pages are told to
        // fetch.
        BaseFragment fragment = mPageFragments.get(mPages.getCurrentItem());
        if (fragment != null && fragment instanceof NetworkingListFragment){
            ((NetworkingListFragment) fragment).updateFragment();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mTitles.setBackgroundColor(getResources().getColor(R.color.tab_background));
        mTitles.setDividerColor(getResources().getColor(R.color.tab_divider));
        mTitles.setTextColor(getResources().getColor(R.color.tab_text));
        mTitles.setIndicatorColor(getResources().getColor(R.color.tab_indicator));

        //setup pages and titles

        SQLiteDataHelper helper = getHelperInternal();

        int selfUserId;
        try {
            // Checked once here, so the MY tab appears only when the pages are rebuilt after a
            // self user exists.
            selfUserId = NetworkingUtils.ensureSelfUserExist(helper);
        } finally {
            if (helper != null)
                OpenHelperManager.releaseHelper();
        }

        boolean userExists = selfUserId != -1;

        mPageFragments = new ArrayList<BaseFragment>();
        mPageTitles = new ArrayList<String>();

        mPageFragments.add(NetworkingListFragment.newInstance(NetworkingListFragment.NetworkingListType.ALL));

        mPageFragments.add(NetworkingListFragment.newInstance(NetworkingListFragment.NetworkingListType.FAVORITE));

        if (userExists) {
            mPageFragments.add(NetworkingListFragment.newInstance(NetworkingListFragment.NetworkingListType.MY));
        }

        mPageFragments.add(NetworkingListFragment.newInstance(NetworkingListFragment.NetworkingListType.SEARCH));

        // The child fragment manager is used because the pages are nested inside this fragment.
        NetworkingMessagesPagesAdapter adapter = new NetworkingMessagesPagesAdapter(getChildFragmentManager(), mPageFragments, mPageTitles);

        mPages.setAdapter(adapter);
        // The strip is bound after the pager has its adapter, which the tab strip requires.
        mTitles.setViewPager(mPages);

    }
}
