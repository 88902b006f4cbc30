/*
 * Shows the sponsor list and rebuilds it each time the activity resumes. A background InitTask
 * takes the sponsors from the application, sets each one's saved flag from SavedManager's saved
 * sponsorship set, and wraps them in a SponsorsAdapter. On the UI thread, that adapter becomes
 * both the list's adapter and its item-click listener; a null result shows a long toast instead.
 */
package kr.dorlatra.encoreseoul2014.ui.sponsorship;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import java.util.List;
import java.util.Set;

import kr.dorlatra.encoreseoul2014.BaseActivity;
import kr.dorlatra.encoreseoul2014.EncoreSeoul;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Sponsor;
import kr.dorlatra.encoreseoul2014.util.SavedManager;
import kr.dorlatra.encoreseoul2014.util.Toaster;

public class SponsorshipActivity extends BaseActivity {
    private InitTask mTask;
    private ListView sponsors;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor);
        sponsors = (ListView) findViewById(R.id.sponsors);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets saved changes made on the details screen show when the
        // user returns.
        mTask = new InitTask();
        mTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            // Cancels the most recent load so it does not post to a destroyed activity.
            mTask.cancel(true);
        }
    }

    private class InitTask extends AsyncTask<Void, Void, SponsorsAdapter> {
        @Override
        protected SponsorsAdapter doInBackground(Void... params) {
            try {
                List<Sponsor> sponsorships = ((EncoreSeoul) getApplication()).getSponsors();
                // A null sponsor list, or any exception during loading, yields null, which
                // onPostExecute turns into the toast.
                if (sponsorships != null) {
                    Set<String> savedSponsorships = SavedManager.getInstance(SponsorshipActivity.this).getSavedWrapper().sponsorships;
                    for (Sponsor s : sponsorships) {
                        // Each sponsor's flag is set explicitly to true or false, so stale marks
                        // from an earlier load are overwritten.
                        s.saved = savedSponsorships.contains(s.sn);
                    }
                    return new SponsorsAdapter(SponsorshipActivity.this, sponsorships);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(SponsorsAdapter adapter) {
            if (adapter != null && sponsors != null) {
                sponsors.setAdapter(adapter);
                sponsors.setOnItemClickListener(adapter);
            } else {
                Toaster.toastLong(SponsorshipActivity.this, "인터넷 상태를 확인해 주세요.");
            }
        }
    }
}
