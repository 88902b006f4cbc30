/*
 * Opens one session's details: it reads the session id from the launching intent and adds a
 * SessionDetailsFragment for it as the whole content, under the title "Session".
 */
package kr.dorlatra.encoreseoul2014.ui.sessions;

import android.os.Bundle;

import kr.dorlatra.encoreseoul2014.ui.SavableActivity;

/**
 * Hosts SessionDetailsFragment for the session id given under SessionDetailsFragment.KEY_ID.
 */
public class SessionDetailsActivity extends SavableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Session");
        // On recreation the fragment manager restores the fragment by itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // A missing extra gives id 0.
            long id = getIntent().getLongExtra(SessionDetailsFragment.KEY_ID, 0);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, SessionDetailsFragment.newInstance(id)).commit();
        }
    }
}
