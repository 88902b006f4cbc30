/*
 * Supplies the search screen's tabs: TITLES fixes both their number and their labels, and each
 * page is a SearchFragment built for its position.
 */
package kr.dorlatra.encoreseoul2014.ui.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The search screen's tabs, in the order of SearchFragment's positions: sessions, then faculty.
 */
public class SearchFragmentPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"Session", "Faculty"};

    public SearchFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a fragment only when it holds none for that position yet,
        // so a new instance on each call is expected.
        return SearchFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
