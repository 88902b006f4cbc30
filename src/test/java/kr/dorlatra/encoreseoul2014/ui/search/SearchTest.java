/*
 * Tests SearchActivity's two tabs, sessions at pager position 0 and faculty at position 1, by
 * typing into each tab's query field. Searches finish off the main thread, so results are awaited
 * with waitFor rather than read at once. A separate test leaves the screen right after setup and
 * checks that nothing posted later fails.
 */
package kr.dorlatra.encoreseoul2014.ui.search;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import kr.dorlatra.encoreseoul2014.Festival;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.ui.HomeActivity;
import kr.dorlatra.encoreseoul2014.ui.faculty.FacultyProfileActivity;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionDetailsActivity;

import static kr.dorlatra.encoreseoul2014.Festival.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public Festival festival = new Festival();

    private static View tab(SearchActivity activity, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds a tab's fragment without a reference held by the activity.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return f.getView();
    }

    private static void search(final View tab, String keyword) {
        ((EditText) tab.findViewById(R.id.query)).setText(keyword);
        tab.findViewById(R.id.search).performClick();
    }

    @Test
    public void leavingSearchAtOnceIsSafe() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        assertNotNull(tab(controller.get(), 0));
        // Tears the activity down at once, then runs the main looper 300 ms forward; the test
        // passes if no delayed callback throws.
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void searchFindsSessionsAndFacultyOnTheServer() throws Exception {
        HomeActivity home = Festival.start(HomeActivity.class, null);
        Festival.click(home, "Search");
        SearchActivity activity = Festival.next(home, SearchActivity.class);
        assertNotNull(Festival.find(activity.getWindow().getDecorView(), "Session"));
        assertNotNull(Festival.find(activity.getWindow().getDecorView(), "Faculty"));

        final View sessions = tab(activity, 0);
        final ListView results = (ListView) sessions.findViewById(R.id.results);
        search(sessions, "");
        // Waits and idles so that a search, had one started, would have set the adapter; a null
        // adapter then shows the empty query was ignored rather than still pending.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertNull("empty query ignored", results.getAdapter());
        search(sessions, "stent");
        waitFor(() -> results.getAdapter() != null);
        assertEquals(2, results.getAdapter().getCount());
        results.performItemClick(null, 1, 0);
        assertEquals(4L, Festival.next(activity, SessionDetailsActivity.class).getIntent().getLongExtra("session.id", 0));
        search(sessions, "nothing like this");
        // A query with no match shows the empty text and hides the list.
        waitFor(() -> sessions.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());

        final View faculty = tab(activity, 1);
        final ListView speakers = (ListView) faculty.findViewById(R.id.results);
        EditText query = (EditText) faculty.findViewById(R.id.query);
        query.setText("park");
        // The faculty tab is driven by the keyboard search action rather than the button.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> speakers.getAdapter() != null);
        assertEquals(1, speakers.getAdapter().getCount());
        speakers.performItemClick(null, 0, 0);
        assertEquals("202", Festival.next(activity, FacultyProfileActivity.class).getIntent().getStringExtra("faculty.id"));
    }
}
