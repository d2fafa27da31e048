/*
 * Serves ViewPager pages from a fragment list and tab titles from a separate list. The two lists
 * are independent, so a missing or shorter title list gives empty titles rather than an error.
 */
package com.dallalor.core.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager adapter over a fixed list of fragments, with optional page titles (for tab strips).
 */
public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> fragments;
    private List<String> pageTitles;

    public CommonFragmentPagerAdapter(List<? extends Fragment> fragments, FragmentManager fm) {
        // BaseFragment loads lazily on setUserVisibleHint, which this behaviour calls.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        // The list is kept as given; getItem indexes it directly, and getCount reports 0 for null
        // so getItem is not reached then.
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    public List<String> getPageTitles() {
        return pageTitles;
    }

    public void setPageTitles(List<String> pageTitles) {
        this.pageTitles = pageTitles;
        // Refreshes the pager so an attached tab strip reads the new titles.
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Three fragments with two titles gives "" for page 2.
        if (pageTitles == null || position < 0 || position >= pageTitles.size()) {
            return "";
        }
        return pageTitles.get(position);
    }
}
