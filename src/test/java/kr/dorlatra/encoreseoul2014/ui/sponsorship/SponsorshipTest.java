/*
 * Robolectric tests of the sponsorship screens: the sponsor list opened from the home screen, its
 * star toggle, and the details screen reached from a list row or started directly with a sponsor
 * serial. Both tests lean on the Festival rule's helpers to start activities, click, wait for
 * asynchronous loads and fetch the activity started next. Saved state is read back from
 * SavedManager's sponsorships set, so a star change made on one screen must show up on a freshly
 * started list screen.
 */
package kr.dorlatra.encoreseoul2014.ui.sponsorship;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.dorlatra.encoreseoul2014.Festival;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.ui.HomeActivity;
import kr.dorlatra.encoreseoul2014.ui.map.MapDetailsActivity;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionDetailsActivity;
import kr.dorlatra.encoreseoul2014.util.SavedManager;

import static kr.dorlatra.encoreseoul2014.Festival.text;
import static kr.dorlatra.encoreseoul2014.Festival.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SponsorshipTest {

    @Rule
    public Festival festival = new Festival();

    /**
     * Starts the details screen for a sponsor serial through KEY_SN. It then waits until the
     * sponsored-session text is non-empty, because that text fills in only after the details load,
     * and callers read or click views that are still empty before then.
     */
    private static SponsorshipDetilsActivity details(String sn) {
        final SponsorshipDetilsActivity activity = Festival.start(SponsorshipDetilsActivity.class,
                new Intent().putExtra(SponsorshipDetilsActivity.KEY_SN, sn));
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.sponsored).length() > 0);
        return activity;
    }

    @Test
    public void sponsorshipListsSponsorsWithStarAndOpensDetails() throws Exception {
        HomeActivity home = Festival.start(HomeActivity.class, null);
        Festival.click(home, "Sponsorship");
        SponsorshipActivity activity = Festival.next(home, SponsorshipActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.sponsors);
        waitFor(() -> list.getAdapter() != null);
        // The list holds three sponsors; row 1 is the second one, whose serial is 12, as the item
        // click below confirms.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Valve Systems Inc.", text(row, R.id.title));
        assertEquals("B-03", text(row, R.id.location));
        row.findViewById(R.id.saved).performClick();
        assertTrue(SavedManager.getInstance(activity).getSavedWrapper().sponsorships.contains("12"));
        list.performItemClick(null, 1, 0);
        assertEquals("12", Festival.next(activity, SponsorshipDetilsActivity.class).getIntent().getStringExtra("sponsor.sn"));

        // Serial 12 is already saved from the list star, so this click on the details star unsaves
        // it.
        details("12").findViewById(R.id.saved).performClick();
        // A newly started list screen reads the saved state again, so its row shows the star as
        // the details screen left it.
        final ListView again = (ListView) Festival.start(SponsorshipActivity.class, null).findViewById(R.id.sponsors);
        waitFor(() -> again.getAdapter() != null);
        // With 12 unsaved on details, this list star click has to save it, not toggle it off a
        // second time.
        again.getAdapter().getView(1, null, again).findViewById(R.id.saved).performClick();
        assertTrue("unstarred on details: the list's star saves it again",
                SavedManager.getInstance(activity).getSavedWrapper().sponsorships.contains("12"));
    }

    @Test
    public void detailsShowSponsoredSessionLocationAndStar() throws Exception {
        SponsorshipDetilsActivity activity = details("11");
        View root = activity.getWindow().getDecorView();
        assertEquals("Cardio Devices Co.", text(root, R.id.title));
        assertEquals("A-12", text(root, R.id.location));
        assertEquals("Stents and balloons.", text(root, R.id.description));
        // The sponsored text joins the session date, room and title with newlines.
        assertEquals("2014-09-25\nHall A\nDrug Eluting Stent Update", text(root, R.id.sponsored));
        root.findViewById(R.id.sponsored).performClick();
        // Clicking the sponsored text opens the session it names, here id 4, which is passed as a
        // long extra.
        assertEquals(4L, Festival.next(activity, SessionDetailsActivity.class).getIntent().getLongExtra("session.id", 0));
        root.findViewById(R.id.location).performClick();
        // A click on the location has to open the map details screen.
        Festival.next(activity, MapDetailsActivity.class);
        root.findViewById(R.id.saved).performClick();
        assertTrue(SavedManager.getInstance(activity).getSavedWrapper().sponsorships.contains("11"));

        // Sponsor 13 has no sponsored session, so the fallback text is shown; details() still
        // returns, because that text is non-empty.
        assertEquals("No sponsored session.", text(details("13").getWindow().getDecorView(), R.id.sponsored));
    }
}
