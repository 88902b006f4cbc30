/*
 * Drives the program screen, SessionsActivity, under the Festival rule with liveData. Its pages by
 * position are All 0, Now 1, Sep 24 2, Sep 25 3 and Sep 26 4. Each page loads in a task, so page()
 * waits for the progress bar to go before reading the ExpandableListView. The tests check rooms
 * with day headers, the running-now page, starring with a reminder alarm, the retry handler being
 * cleared on destroy, and the search menu item.
 */
package kr.dorlatra.encoreseoul2014.ui.sessions;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;

import kr.dorlatra.encoreseoul2014.Festival;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.ui.HomeActivity;
import kr.dorlatra.encoreseoul2014.ui.search.SearchActivity;
import kr.dorlatra.encoreseoul2014.util.SavedManager;

import static kr.dorlatra.encoreseoul2014.Festival.text;
import static kr.dorlatra.encoreseoul2014.Festival.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Rule
    public Festival festival = new Festival(Festival.liveData());

    private SessionsActivity open(String button) throws Exception {
        HomeActivity home = Festival.start(HomeActivity.class, null);
        Festival.click(home, button);
        return Festival.next(home, SessionsActivity.class);
    }

    /** The page's list once its task has shown it, or null when the page shows its empty text. */
    private static ExpandableListView page(final SessionsActivity activity, final int position) {
        // The fragment can be null until the pager builds the page, so both it and its progress
        // bar are checked before the view is read.
        waitFor(() -> activity.getCurrentFragment(position) != null
                && activity.getCurrentFragment(position).getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        View root = activity.getCurrentFragment(position).getView();
        ExpandableListView list = (ExpandableListView) root.findViewById(R.id.sessionsList);
        // A hidden list means the page showed its empty text instead, which callers test as null.
        return list.getVisibility() == View.VISIBLE ? list : null;
    }

    @Test
    public void programShowsTabsRoomsAndProgramsWithDayHeaders() throws Exception {
        SessionsActivity activity = open("Program");
        for (String tab : new String[] {"All", "Now", "Sep 24", "Sep 25", "Sep 26"}) {
            assertNotNull(tab, Festival.find(activity.getWindow().getDecorView(), tab));
        }
        ExpandableListView list = page(activity, 0);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        assertEquals("Coronary Intervention", text(adapter.getGroupView(0, false, null, list), R.id.titleTextView));
        // Hall A: session 1 on Sep 24, then session 4 on Sep 25: a day header on each
        View first = adapter.getChildView(0, 0, false, null, list);
        // The second child is read as the last child; its day header is still visible because its
        // day differs from the first child's.
        View second = adapter.getChildView(0, 1, true, null, list);
        assertEquals("Wednesday, 2014-09-24", text(first, R.id.dateTextView));
        assertEquals("Left Main Stenting Today", text(first, R.id.secondary));
        assertEquals(View.VISIBLE, second.findViewById(R.id.dateTextView).getVisibility());

        Festival.click(activity, "Sep 24");
        // Clicking a tab moves the pager, so the Sep 24 page is read at position 2.
        list = page(activity, 2);
        // session 2 of Hall B now runs today, so only Hall A keeps a program on Sep 24
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Coronary Intervention", text(list.getExpandableListAdapter().getGroupView(0, false, null, list), R.id.titleTextView));
        Festival.click(activity, "Sep 26");
        assertNull("Sep 26 lost its one program to tomorrow", page(activity, 4));
        assertEquals(View.VISIBLE, activity.getCurrentFragment(4).getView().findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void encoreNowShowsOnlyProgramsRunningNow() throws Exception {
        SessionsActivity activity = open("Encore Now");
        ExpandableListView list = page(activity, 1);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // One group with one child: a single program runs at the moment the test runs.
        assertEquals(1, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("Transcatheter Valve Therapy",
                text(adapter.getChildView(0, 0, true, null, list), R.id.secondary));
    }

    @Test
    public void starSavesWithReminderAndUnstarForgets() throws Exception {
        SessionsActivity activity = open("Program");
        ExpandableListView list = page(activity, 0);
        // Group 1, child 1 is session 5, which the alarm check below expects to start tomorrow at
        // 10:00.
        View tomorrow = list.getExpandableListAdapter().getChildView(1, 1, true, null, list);
        tomorrow.findViewById(R.id.saved).performClick();

        assertTrue(SavedManager.getInstance(activity).getSavedWrapper().sessions.contains("5"));
        // The star writes the uid to SavedManager and also to the "saved.session" string set in
        // the default preferences.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                .getStringSet("saved.session", null).contains("5"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .parse(java.time.LocalDate.now().plusDays(1) + " 10:00").getTime();
        // The reminder fires 600000 ms, ten minutes, before the start: for 10:00 tomorrow that is
        // 09:50 local time, as SimpleDateFormat parses it.
        assertEquals(start - 600000, alarm.triggerAtTime);

        // A second click on the same view unstars it, dropping the id and cancelling the alarm, so
        // no scheduled alarm remains.
        tomorrow.findViewById(R.id.saved).performClick();
        assertFalse(SavedManager.getInstance(activity).getSavedWrapper().sessions.contains("5"));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void closedScheduleStopsLookingForItsPage() throws Exception {
        ActivityController<SessionsActivity> controller = Robolectric.buildActivity(SessionsActivity.class, new Intent()).create();
        // The private field mHandler is read by reflection, so renaming it breaks this test.
        Field handler = SessionsActivity.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        // Right after create, a message with what 0 is pending on the handler to look for the
        // first page again.
        assertTrue("the first page is looked for again", ((Handler) handler.get(controller.get())).hasMessages(0));
        controller.destroy();
        // After destroy and a second of main-looper time, no message with what 0 may remain.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(((Handler) handler.get(controller.get())).hasMessages(0));
    }

    @Test
    public void searchMenuItemIsShownAndHandled() throws Exception {
        SessionsActivity activity = open("Program");
        // The item is selected only once a view with the text Search exists, then
        // onOptionsItemSelected is called directly with a RoboMenuItem carrying R.id.search.
        waitFor(() -> Festival.find(activity.getWindow().getDecorView(), "Search") != null);
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.search)));
        Festival.next(activity, SearchActivity.class);
    }
}
