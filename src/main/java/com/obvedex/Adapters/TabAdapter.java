/*
 * Supplies the home screen's pager pages: position 0 gets a new BasicCardFragment, any other
 * position an AdvanceCardFragment.
 */
package com.obvedex.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obvedex.ui.Fragments.AdvanceCardFragment;
import com.obvedex.ui.Fragments.BasicCardFragment;

/** The home screen's pages: BASIC, then ADVANCE. */
public class TabAdapter extends FragmentStatePagerAdapter {

    private final int totalTabs;

    public TabAdapter(FragmentManager fm, int totalTabs) {
        super(fm);
        this.totalTabs = totalTabs;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new BasicCardFragment() : new AdvanceCardFragment();
    }

    @Override
    public int getCount() {
        // The page count is whatever the caller passes; pages past the first two would also be
        // AdvanceCardFragment.
        return totalTabs;
    }
}
