/*
 * Tests session and lecture details. SessionDetailsActivity is checked for its moderators, panels,
 * lectures and note row, and LiveSessionAdapter for its row layout. SessionViewActivity is checked
 * for a single lecture. Notes and ratings are verified twice: in the default SharedPreferences,
 * and in the form body that festival.server.scores collects, which carries the phone number set
 * through Festival.phoneNumber. LiveSessionAdapter is also built from hand-made Session objects,
 * so its row positions can be traced without loaded data.
 */
package kr.dorlatra.encoreseoul2014.ui.sessions;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.dorlatra.encoreseoul2014.Festival;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.LiveSession;
import kr.dorlatra.encoreseoul2014.model.Session;
import kr.dorlatra.encoreseoul2014.model.Speaker;
import kr.dorlatra.encoreseoul2014.ui.faculty.FacultyProfileActivity;
import kr.dorlatra.encoreseoul2014.util.SavedManager;

import static kr.dorlatra.encoreseoul2014.Festival.text;
import static kr.dorlatra.encoreseoul2014.Festival.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionDetailsTest {

    @Rule
    public Festival festival = new Festival(Festival.liveData());

    private static ListView details(final SessionDetailsActivity activity) {
        final ListView details = (ListView) activity.findViewById(R.id.details);
        // The details list fills after a background load; callers read it only once its adapter is
        // set.
        waitFor(() -> details.getAdapter() != null);
        return details;
    }

    /** Opens the rating dialog from the rating button, rates and confirms. */
    private static void rate(View evalButton, int stars) {
        // The dialog is opened by an ACTION_UP touch event at (0,0) sent to the button, not by
        // performClick.
        evalButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after OK lets the rating be stored and its upload started before preferences and
        // the server are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void programOpensDetailsWithSpeakersLecturesNoteAndRating() throws Exception {
        Festival.phoneNumber("+82 10-1234");
        SessionsActivity sessions = Festival.start(SessionsActivity.class, new Intent());
        final ExpandableListView list = (ExpandableListView) sessions.findViewById(R.id.sessionsList);
        waitFor(() -> list.getExpandableListAdapter() != null);
        // Expanding group 0 puts its first child at flat position 1, right after the group row at
        // 0, so the click opens session 1.
        list.expandGroup(0);
        list.performItemClick(null, 1, 1);
        SessionDetailsActivity activity = Festival.next(sessions, SessionDetailsActivity.class);

        ListView details = details(activity);
        View root = activity.getWindow().getDecorView();
        assertEquals("Coronary", text(root, R.id.category));
        assertEquals("Left Main Stenting Today", text(root, R.id.primary));
        // The secondary line joins the weekday date, the time span and the room with newlines.
        assertEquals("Wednesday, 2014-09-24\n09:00 - 10:30\nHall A", text(root, R.id.secondary));
        root.findViewById(R.id.saved).performClick();
        assertTrue(SavedManager.getInstance(activity).getSavedWrapper().sessions.contains("1"));

        ListAdapter adapter = details.getAdapter();
        // Six rows: moderator at 0, panels at 1, the lecture rows at 3 and 4, and the note and
        // rating row at 5.
        assertEquals(6, adapter.getCount());
        assertEquals("Moderator", text(adapter.getView(0, null, details), R.id.header));
        assertEquals("Panels", text(adapter.getView(1, null, details), R.id.header));
        View lecture = adapter.getView(3, null, details);
        assertEquals("Lecture", text(lecture, R.id.header));
        assertEquals("Elena Fischer", text(lecture, R.id.lecturer));

        // The moderator row opens speaker 101, while the lecturer name inside a lecture row opens
        // its own speaker, 102, by a click on that view.
        details.performItemClick(null, 0, 0);
        assertEquals("101", Festival.next(activity, FacultyProfileActivity.class).getIntent().getStringExtra("faculty.id"));
        lecture.findViewById(R.id.lecturer).performClick();
        assertEquals("102", Festival.next(activity, FacultyProfileActivity.class).getIntent().getStringExtra("faculty.id"));
        // Row 4 opens the lecture itself, passing pid 1 and its time slot.
        details.performItemClick(null, 4, 0);
        Intent opened = Festival.next(activity, SessionViewActivity.class).getIntent();
        assertEquals("1", opened.getStringExtra("lecture.pid"));
        assertEquals("09:20-09:40", opened.getStringExtra("lecture.time"));

        View note = adapter.getView(5, null, details);
        ((EditText) note.findViewById(R.id.note)).setText("Ask about IVUS");
        note.findViewById(R.id.save).performClick();
        rate(note.findViewById(R.id.eval_button), 4);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A session's note is stored under memo#session#<uid> and its rating under eval#<uid>.
        assertEquals("Ask about IVUS", prefs.getString("memo#session#1", null));
        assertEquals(4, prefs.getInt("eval#1", 0));
        waitFor(() -> !festival.server.scores.isEmpty());
        // The phone number is form-encoded, "+" as %2B and the space as %20, so "+82 10-1234" is
        // sent as %2B82%2010-1234; the session's pid is its uid, 1.
        assertTrue(festival.server.scores.get(0).startsWith("phoneNumber=%2B82%2010-1234&"));
        assertTrue(festival.server.scores.get(0).endsWith("&pid=1&score=4"));
    }

    @Test
    public void liveSessionListsOperatorsIvusAndTee() throws Exception {
        SessionDetailsActivity activity = Festival.start(SessionDetailsActivity.class,
                new Intent().putExtra(SessionDetailsFragment.KEY_ID, 3L));
        ListView details = details(activity);
        ListAdapter adapter = details.getAdapter();
        assertTrue(adapter instanceof LiveSessionAdapter);
        View first = adapter.getView(3, null, details);
        assertEquals("Operators", text(first, R.id.header));
        // A live section's first row shows place and case lines in the live field.
        assertEquals("Place: Seoul Cath Lab 1\nCase: Chronic total occlusion of RCA", text(first, R.id.live));
        assertEquals("IVUS Interpreter", text(adapter.getView(5, null, details), R.id.header));
        assertEquals("TEE Interpreter", text(adapter.getView(7, null, details), R.id.header));
    }

    /**
     * Names are "Dr " plus the uid, so a row's details text shows which speaker it holds.
     */
    private static List<Speaker> speakers(String... uids) {
        List<Speaker> list = new ArrayList<>();
        for (String uid : uids) {
            Speaker s = new Speaker();
            s.uid = uid;
            s.name = "Dr " + uid;
            list.add(s);
        }
        return list;
    }

    /** The worked example of LiveSessionAdapter's constructor comment. */
    @Test
    public void liveSessionRowPositionsFollowTheWorkedExample() throws Exception {
        // The activity only serves as a context; the session given to the adapter is built by hand
        // below.
        SessionDetailsActivity activity = Festival.start(SessionDetailsActivity.class,
                new Intent().putExtra(SessionDetailsFragment.KEY_ID, 1L));
        Session session = new Session();
        session.moderators = speakers("m1", "m2");
        session.panels = speakers("p1", "p2", "p3");
        session.mc = speakers("mc");
        LiveSession first = new LiveSession();
        first.operators = speakers("o1", "o2");
        first.ivus = speakers("i1");
        LiveSession second = new LiveSession();
        second.operators = speakers("o3");
        second.tee = speakers("t1", "t2");
        session.liveSessions = Arrays.asList(first, second);
        LiveSessionAdapter adapter = new LiveSessionAdapter(activity, session);
        ListView parent = new ListView(activity);

        // Moderators take rows 0-1, panels 2-4 and MC 5. The first live session's operators take
        // 6-7 and its IVUS 8; the second's operators take 9 and its TEE 10-11. That is 12 speaker
        // rows plus a last row of view type 1, 13 in all.
        assertEquals(13, adapter.getCount());
        assertEquals(1, adapter.getItemViewType(12));
        assertEquals("MC", text(adapter.getView(5, null, parent), R.id.header));
        assertEquals("Dr mc", text(adapter.getView(5, null, parent), R.id.details));
        assertEquals("Operators", text(adapter.getView(6, null, parent), R.id.header));
        assertEquals("IVUS Interpreter", text(adapter.getView(8, null, parent), R.id.header));
        assertEquals("Operators", text(adapter.getView(9, null, parent), R.id.header));
        assertEquals("TEE Interpreter", text(adapter.getView(10, null, parent), R.id.header));
        // Only a group's first row shows its header, so t2 at row 11 has it gone.
        assertEquals(View.GONE, adapter.getView(11, null, parent).findViewById(R.id.header).getVisibility());
        // A speaker row opens that speaker's profile; the last row opens nothing.
        adapter.onItemClick(parent, null, 11, 0);
        assertEquals("t2", shadowOf(activity).getNextStartedActivity().getStringExtra("faculty.id"));
        adapter.onItemClick(parent, null, 12, 0);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void liveSessionWithoutOperatorListShowsAndOpensItsIvus() throws Exception {
        SessionDetailsActivity activity = Festival.start(SessionDetailsActivity.class,
                new Intent().putExtra(SessionDetailsFragment.KEY_ID, 1L));
        Session session = new Session();
        // Empty moderator and panel lists take no rows, and a live session without operators still
        // lists its IVUS speaker, so i1 lands at row 0.
        session.moderators = speakers();
        session.panels = speakers();
        LiveSession live = new LiveSession();
        live.ivus = speakers("i1");
        session.liveSessions = Arrays.asList(live);
        LiveSessionAdapter adapter = new LiveSessionAdapter(activity, session);
        ListView parent = new ListView(activity);
        assertEquals("Dr i1", text(adapter.getView(0, null, parent), R.id.details));
        adapter.onItemClick(parent, null, 0, 0);
        assertEquals("i1", shadowOf(activity).getNextStartedActivity().getStringExtra("faculty.id"));
    }

    @Test
    public void lectureThatCannotBeFoundLeavesTheScreenEmpty() throws Exception {
        SessionViewActivity activity = Festival.start(SessionViewActivity.class, new Intent()
                .putExtra("lecture.pid", "5").putExtra("lecture.time", "18:00-18:30"));
        // There is no condition to wait for when the lecture isn't found, so background tasks are
        // simply run to the end.
        Festival.afterBackgroundTasks();
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.primary));
    }

    @Test
    public void lectureShowsLecturerStarNoteAndRating() throws Exception {
        Festival.phoneNumber("+82 10-1234");
        SessionViewActivity activity = Festival.start(SessionViewActivity.class, new Intent()
                .putExtra("lecture.pid", "5").putExtra("lecture.time", "10:00-10:30"));
        final View root = activity.getWindow().getDecorView();
        // A filled lecturer name marks the lecture as loaded.
        waitFor(() -> text(root, R.id.name).length() > 0);
        assertEquals("Closing Symposium", text(root, R.id.primary));
        assertEquals("Where intervention goes next", text(root, R.id.title));
        assertEquals("Seo-yeon Park", text(root, R.id.name));

        root.findViewById(R.id.saved).performClick();
        // A lecture is saved by pid and time together.
        assertTrue(SavedManager.getInstance(activity).isLectureSaved("5", "10:00-10:30"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertNotNull("reminder for tomorrow's lecture", alarms.getNextScheduledAlarm());

        // Clicking the lecture holder opens the lecturer's profile, 202.
        root.findViewById(R.id.lecture_holder).performClick();
        assertEquals("202", Festival.next(activity, FacultyProfileActivity.class).getIntent().getStringExtra("faculty.id"));

        ((EditText) root.findViewById(R.id.note)).setText("Slides later");
        root.findViewById(R.id.save).performClick();
        rate(root.findViewById(R.id.eval_button), 3);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Lecture keys add the time slot to the pid: memo#session#5#10:00-10:30 and
        // eval#5#10:00-10:30, and the uploaded pid is 5-10:00-10:30.
        assertEquals("Slides later", prefs.getString("memo#session#5#10:00-10:30", null));
        assertEquals(3, prefs.getInt("eval#5#10:00-10:30", 0));
        waitFor(() -> !festival.server.scores.isEmpty());
        assertTrue(festival.server.scores.get(0).startsWith("phoneNumber=%2B82%2010-1234&"));
        assertTrue(festival.server.scores.get(0).endsWith("&pid=5-10:00-10:30&score=3"));
    }
}
