/*
 * Shows a fixed list of ready-made views as ViewPager pages. Each page object is the view itself,
 * which is why isViewFromObject compares by identity. Titles come from an optional separate list
 * and default to "".
 */
package com.dallalor.core.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * ViewPager adapter over a fixed list of views, with optional page titles.
 */
public class CommonViewPageAdapter extends PagerAdapter {

    private final List<? extends View> views;
    private List<String> pageTitles;

    public CommonViewPageAdapter(List<? extends View> views) {
        this.views = views;
    }

    public List<String> getPageTitles() {
        return pageTitles;
    }

    public void setPageTitles(List<String> pageTitles) {
        // Only stores the list; nothing here asks the pager to refresh, so set titles before a tab
        // strip is attached or notify the adapter afterwards.
        this.pageTitles = pageTitles;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // A view that still has a parent cannot be added to another, so it is detached first; this
        // lets the same view instance be shown again after destroyItem.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view; it stays in the list so the page can be rebuilt later.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (pageTitles == null || position < 0 || position >= pageTitles.size()) {
            return "";
        }
        return pageTitles.get(position);
    }
}
