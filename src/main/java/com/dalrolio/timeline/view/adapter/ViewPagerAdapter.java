/*
 * Serves a fixed list of fragments as pages, each with the title at the same index.
 */
package com.dalrolio.timeline.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalrolio.ecg.chatui.fragment.BaseFragment;

import java.util.List;

/**
 * Pages of fragments with their tab titles.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> fragments;
    private final String[] titles;

    public ViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Page order is list order, and the list is used as passed in.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles are indexed like the fragments, so the array needs at least as many entries
        // as there are fragments, or this call throws.
        return titles[position];
    }
}
