/*
 * Supplies the schedule's pages: TITLES fixes both their number and their labels, and each page is
 * a SessionsFragment made for its position, so positions 0 to 4 must be ones
 * SessionsFragment.newInstance accepts.
 */
package kr.dorlatra.encoreseoul2014.ui.sessions;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The schedule's pages, in the order of SessionsFragment's positions.
 */
public class SessionFragmentPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"All", "Now", "Sep 24", "Sep 25", "Sep 26"};

    public SessionFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return SessionsFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return TITLES[position];
    }
}
