/*
 * Hosts a tabbed search screen. A ViewPager is fed by SearchFragmentPagerAdapter, and a
 * PagerSlidingTabStrip is bound to it so the tabs and pages stay in step.
 */
package kr.dorlatra.encoreseoul2014.ui.search;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import kr.dorlatra.encoreseoul2014.BaseActivity;
import kr.dorlatra.encoreseoul2014.R;

public class SearchActivity extends BaseActivity {

	private ViewPager mPager;
	private PagerSlidingTabStrip mTabStrip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		setupUI();
	}

	private void setupUI() {
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new SearchFragmentPagerAdapter(getSupportFragmentManager()));
		
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mTabStrip.setShouldExpand(true);
		mTabStrip.setIndicatorColorResource(R.color.material_blue_300);
		// Called only after the pager has its adapter, which the strip reads to build its tabs.
		mTabStrip.setViewPager(mPager);
	}


}
