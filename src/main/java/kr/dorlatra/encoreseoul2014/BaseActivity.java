package kr.dorlatra.encoreseoul2014;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of the app's screens that show the action bar.
 */
public class BaseActivity extends ActionBarActivity {
}
