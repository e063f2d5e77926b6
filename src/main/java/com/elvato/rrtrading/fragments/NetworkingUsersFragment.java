package com.elvato.rrtrading.fragments;

/**
 * Declares no members of its own; everything comes from BaseFragment.
 */
public class NetworkingUsersFragment extends BaseFragment {

}
