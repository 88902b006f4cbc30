/*
 * Shows one sponsor's name, booth, memo and sponsored session, looked up by the sn from the
 * launching intent or from saved state. A single InitTask fetches the sponsor in the background
 * and applies its saved flag from SavedManager, then fills the views and wires two click handlers.
 * One handler opens the sponsored session's details; the other toggles the saved state the same
 * way the sponsor list rows do. A failed lookup shows a long toast and leaves the views unfilled.
 */
package kr.dorlatra.encoreseoul2014.ui.sponsorship;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.dorlatra.encoreseoul2014.BaseActivity;
import kr.dorlatra.encoreseoul2014.EncoreSeoul;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Sponsor;
import kr.dorlatra.encoreseoul2014.ui.map.MapDetailsActivity;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionDetailsActivity;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionDetailsFragment;
import kr.dorlatra.encoreseoul2014.util.ImageUtils;
import kr.dorlatra.encoreseoul2014.util.SavedManager;
import kr.dorlatra.encoreseoul2014.util.Toaster;

public class SponsorshipDetilsActivity extends BaseActivity {
    /**
     * Used both as the intent extra key and as the saved-state key, so either source yields the
     * same sn.
     */
    public static final String KEY_SN = "sponsor.sn";
    private TextView name;
    private TextView location;
    private TextView description;
    private TextView sponsored;
    private ImageView saved;
    private InitTask mTask;
    private String sn;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_details);
        // Saved state takes precedence over the intent when the activity is recreated.
        if (savedInstanceState != null) {
            sn = savedInstanceState.getString(KEY_SN);
        } else {
            sn = getIntent().getStringExtra(KEY_SN);
        }
        saved = (ImageView) findViewById(R.id.saved);
        name = (TextView) findViewById(R.id.title);
        location = (TextView) findViewById(R.id.location);
        description = (TextView) findViewById(R.id.description);
        sponsored = (TextView) findViewById(R.id.sponsored);

        // The sponsor is loaded once per creation, not on resume.
        mTask = new InitTask();
        mTask.execute();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the sn so a recreated activity can reload the same sponsor.
        outState.putString(KEY_SN, sn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    public void onLocationClick(View v) {
        // Opens the map screen without passing any sponsor data.
        startActivity(new Intent(this, MapDetailsActivity.class));
    }

    private class InitTask extends AsyncTask<Void, Void, Sponsor> {
        @Override
        protected Sponsor doInBackground(Void... params) {
            try {
                Sponsor sponsor = ((EncoreSeoul) getApplication()).getSponsor(sn);
                if (sponsor != null) {
                    // Stamps the requested sn on the sponsor, so the saved check and the later
                    // save or forget use that key.
                    sponsor.sn = sn;
                    // The flag is only ever raised here; if the sponsor is not saved, it keeps
                    // whatever value getSponsor returned.
                    if (SavedManager.getInstance(SponsorshipDetilsActivity.this).isSponsorSaved(sponsor)) {
                        sponsor.saved = true;
                    }
                    return sponsor;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Sponsor sponsor) {
            // Null comes from a missing sponsor or an exception in doInBackground.
            if (sponsor == null) {
                Toaster.toastLong(SponsorshipDetilsActivity.this, "인터넷 상태를 확인해 주세요.");
            } else {
                name.setText(sponsor.Shop_name2);
                location.setText(sponsor.Booth);
                description.setText(sponsor.Memo);
                // With no session id, placeholder text is shown and the field gets no click
                // handler.
                if (TextUtils.isEmpty(sponsor.puid)) {
                    sponsored.setText("No sponsored session.");
                } else {
                    // Builds three HTML lines: date, then place, then the session name in bold.
                    String the_date = sponsor.the_Date + "<br>";
                    String place = sponsor.Place + "<br>";
                    String session = "<b>" + sponsor.Session_Name + "</b>";
                    sponsored.setText(Html.fromHtml(the_date + place + session));
                    sponsored.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            Intent intent = new Intent(SponsorshipDetilsActivity.this, SessionDetailsActivity.class);
                            // The sponsor's puid text is parsed as the numeric session id expected
                            // by the session details screen.
                            intent.putExtra(SessionDetailsFragment.KEY_ID, Long.parseLong(sponsor.puid));
                            startActivity(intent);
                        }
                    });
                }
                ImageUtils.setSavedImage(sponsor.saved, SponsorshipDetilsActivity.this.saved);
                SponsorshipDetilsActivity.this.saved.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // As in the list rows, the state is persisted before the flag flips, and
                        // the hint toast appears only when saving.
                        if (sponsor.saved) {
                            SavedManager.getInstance(SponsorshipDetilsActivity.this).forgetSponsor(SponsorshipDetilsActivity.this, sponsor);
                        } else {
                            Toaster.toastLong(SponsorshipDetilsActivity.this, "To view your favorites,\nTap My Page / saved speaker");
                            SavedManager.getInstance(SponsorshipDetilsActivity.this).saveSponsor(SponsorshipDetilsActivity.this, sponsor);
                        }
                        sponsor.saved = !sponsor.saved;
                        ImageUtils.setSavedImage(sponsor.saved, SponsorshipDetilsActivity.this.saved);
                    }
                });
            }
        }
    }
}
