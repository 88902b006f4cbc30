/*
 * Hosts the program screen: a ViewPager of SessionsFragment pages with a tab strip, plus a search
 * action. Whenever a page becomes selected, the activity calls that fragment's onSelected. The
 * pager may not have attached that fragment yet, so the lookup is retried through mHandler until
 * it succeeds. An intent extra decides whether the screen opens on the second page.
 */
package kr.dorlatra.encoreseoul2014.ui.sessions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;

import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.ui.SavableActivity;
import kr.dorlatra.encoreseoul2014.ui.search.SearchActivity;
import kr.dorlatra.encoreseoul2014.util.LogUtils;

public class SessionsActivity extends SavableActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = LogUtils.makeLogTag(SessionsActivity.class);
    /**
     * A boolean intent extra; when it is true, the pager opens on page 1 instead of page 0.
     */
    public static final String KEY_IS_ENCORE_NOW = "is.encore.now";

    /**
     * A retry loop keyed by the page position in msg.what. Removing pending messages for the same
     * position prevents duplicate retries, and a missing fragment reschedules that position every
     * 100 ms until it appears.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            removeMessages(msg.what);
            SessionsFragment f = getCurrentFragment(msg.what);
            if (f != null) {
                f.onSelected();
            } else {
                Message m = new Message();
                m.what = msg.what;
                sendMessageDelayed(m, 100);
            }
        }
    };

    private ViewPager mPager;
    private PagerSlidingTabStrip mTabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Program");
        getSupportActionBar().setLogo(R.drawable.btn_prev);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        setContentView(R.layout.activity_sessions);

        boolean isEncoreNow = false;
        if (getIntent() != null) {
            isEncoreNow = getIntent().getBooleanExtra(KEY_IS_ENCORE_NOW, false);
        }

        setupUI(isEncoreNow);
    }

    @Override
    protected void onDestroy() {
        // Drops every pending retry so the handler stops polling for fragments once the activity
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        if (id == R.id.search) {
            LogUtils.LOGD(TAG, "do Search");
            Intent intent = new Intent(this, SearchActivity.class);
            // SINGLE_TOP reuses a SearchActivity that is already on top of the task instead of
            // stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void setupUI(boolean isEncoreNow) {
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new SessionFragmentPagerAdapter(getSupportFragmentManager()));

        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mTabStrip.setIndicatorColorResource(R.color.material_blue_300);
        mTabStrip.setViewPager(mPager);
        mTabStrip.setOnPageChangeListener(this);
        // Moving to page 1 is reported through the page change listener; page 0 is already current
        // and reports no change, so it gets an explicit call.
        if (isEncoreNow) {
            mPager.setCurrentItem(1, false);
        } else {
            onPageSelected(0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        SessionsFragment currentFragment = getCurrentFragment(position);
        if (currentFragment != null) {
            LogUtils.LOGD(TAG, "onPageSelected- onSelected " + position);
            currentFragment.onSelected();
        } else {
            LogUtils.LOGE(TAG, "currentFragment is null");
            // The first retry waits 500 ms; later retries come from mHandler every 100 ms.
            Message m = new Message();
            m.what = position;
            mHandler.sendMessageDelayed(m, 500);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }



    /**
     * Looks the fragment up by the "android:switcher:<pager id>:<position>" tag, the form the
     * support library's FragmentPagerAdapter uses for its pages; a missing fragment or one of
     * another type gives null.
     */
    public SessionsFragment getCurrentFragment(int position) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        if (!(fragment instanceof SessionsFragment)) {
            fragment = null;
        }
        return (SessionsFragment) fragment;
    }
}
