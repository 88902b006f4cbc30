/*
 * Covers My Page, where each button opens DisplaySavedActivity for one kind of saved item:
 * sessions, lectures, faculty, sponsors or notes. The tests seed SavedManager directly, open the
 * list, read its rows and follow their clicks. Removing a starred row goes through a confirmation
 * dialog whose OK button confirm presses. The Settings screen's six switches are checked for
 * writing the preference file and for being read back by a new activity.
 */
package kr.dorlatra.encoreseoul2014.ui.mypage;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kr.dorlatra.encoreseoul2014.Festival;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Session;
import kr.dorlatra.encoreseoul2014.model.SessionView;
import kr.dorlatra.encoreseoul2014.model.Speaker;
import kr.dorlatra.encoreseoul2014.model.Sponsor;
import kr.dorlatra.encoreseoul2014.ui.faculty.FacultyProfileActivity;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionDetailsActivity;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionViewActivity;
import kr.dorlatra.encoreseoul2014.ui.sponsorship.SponsorshipDetilsActivity;
import kr.dorlatra.encoreseoul2014.util.SavedManager;

import static kr.dorlatra.encoreseoul2014.Festival.text;
import static kr.dorlatra.encoreseoul2014.Festival.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    @Rule
    public Festival festival = new Festival();

    /** Opens a list of My Page and waits for it, or for its empty text. */
    private static DisplaySavedActivity open(String button) throws Exception {
        MyPageActivity myPage = Festival.start(MyPageActivity.class, null);
        Festival.click(myPage, button);
        final DisplaySavedActivity activity = Festival.next(myPage, DisplaySavedActivity.class);
        // Either condition ends the wait, since a list with nothing saved never gets an adapter
        // and shows only its empty text.
        waitFor(() -> ((ListView) activity.findViewById(R.id.saved)).getAdapter() != null
                || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.saved);
    }

    /** Answers OK to the dialog the star opened, after checking its title. */
    private static void confirm(String title) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the OK handler's work finish before the adapter count and
        // SavedManager are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void savedSessionsListAsksBeforeRemovingAndOpensDetails() throws Exception {
        Session saved = new Session();
        saved.uid = "1";
        // Only the uid is set here, yet the row shows a title and time, so those are found by uid
        // 1 rather than taken from this object.
        SavedManager.getInstance(context()).saveSession(context(), saved);
        DisplaySavedActivity activity = open("Saved Session");
        ListView list = list(activity);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Left Main Stenting Today", text(row, R.id.primary));
        // Saved-session rows write the date with a tilde between start and end, a different format
        // from the profile's session rows.
        assertEquals("Wed 24, September 09:00 ~ 10:30\nHall A", text(row, R.id.details));
        list.performItemClick(null, 0, 0);
        assertEquals(1L, Festival.next(activity, SessionDetailsActivity.class).getIntent().getLongExtra("session.id", 0));

        // Unlike the faculty list's star, this one asks first; the row is gone and uid 1 unsaved
        // only after OK.
        row.findViewById(R.id.saved).performClick();
        confirm("Delete Saved Session");
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(SavedManager.getInstance(activity).getSavedWrapper().sessions.contains("1"));
    }

    @Test
    public void emptyListsShowTheirText() throws Exception {
        // Each call starts a fresh My Page, so both empty lists are checked in one test.
        assertEquals("No saved session.", text(open("Saved Session").getWindow().getDecorView(), R.id.empty));
        assertEquals("No notes.", text(open("My Notes").getWindow().getDecorView(), R.id.empty));
    }

    @Test
    public void savedLecturesFacultyAndSponsorsAreListedAndOpen() throws Exception {
        SavedManager saved = SavedManager.getInstance(context());
        // The lecture is saved by pid and time; the same time comes back as the lecture.time extra
        // when its row is opened.
        saved.saveLecture(context(), "1", "09:20-09:40", "2014-09-24");
        Speaker speaker = new Speaker();
        speaker.uid = "203";
        // Only the ids are set (uid 203, sn 13); the names shown in the rows are not set here.
        saved.saveSpeaker(context(), speaker);
        Sponsor sponsor = new Sponsor();
        sponsor.sn = "13";
        saved.saveSponsor(context(), sponsor);

        DisplaySavedActivity lectures = open("Saved Lecture");
        ListView list = list(lectures);
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.details).contains("Bifurcation techniques revisited"));
        list.performItemClick(null, 0, 0);
        assertEquals("09:20-09:40", Festival.next(lectures, SessionViewActivity.class).getIntent().getStringExtra("lecture.time"));

        DisplaySavedActivity faculty = open("Saved Faculty");
        list = list(faculty);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ji-ho Lee\nBukhan Heart Hospital", text(row, R.id.details));
        list.performItemClick(null, 0, 0);
        assertEquals("203", Festival.next(faculty, FacultyProfileActivity.class).getIntent().getStringExtra("faculty.id"));
        // The row view was taken before the click; after OK the list is empty and 203 is no longer
        // saved.
        row.findViewById(R.id.saved).performClick();
        confirm("Delete Saved Speaker");
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(saved.getSavedWrapper().speakers.contains("203"));

        DisplaySavedActivity sponsors = open("Saved Sponsorship");
        list = list(sponsors);
        assertEquals("Imaging Partners", text(list.getAdapter().getView(0, null, list), R.id.title));
        list.performItemClick(null, 0, 0);
        Festival.next(sponsors, SponsorshipDetilsActivity.class);
    }

    /** The saved faculty list sorts by last name, or by the whole name where there is none. */
    @Test
    public void speakersWithAndWithoutLastNameSortTogether() {
        Speaker lee = new Speaker();
        lee.name = "Lee";
        Speaker kim = new Speaker();
        kim.name = "Min-jun Kim";
        kim.lastName = "Kim";
        List<Speaker> speakers = new ArrayList<>(Arrays.asList(lee, kim));
        // Kim sorts by "Kim" and Lee, having no last name, by "Lee", so K puts kim first.
        Collections.sort(speakers);
        assertEquals(Arrays.asList(kim, lee), speakers);
    }

    @Test
    public void myNotesListsNotesOfSessionsAndLectures() throws Exception {
        Session session = new Session();
        session.uid = "4";
        session.note = "stent note";
        SessionView lecture = new SessionView();
        lecture.pid = "1";
        lecture.time = "09:00-09:20";
        lecture.note = "lecture note";
        // One note belongs to session 4 and one to lecture pid 1 at 09:00-09:20; both must appear
        // in one list.
        SavedManager.getInstance(context()).saveNote(context(), session);
        SavedManager.getInstance(context()).saveNote(context(), lecture);

        DisplaySavedActivity activity = open("My Notes");
        ListView list = list(activity);
        assertEquals(2, list.getAdapter().getCount());
        // Row order isn't asserted: each row is told apart by its note text, and each click by
        // what it started, a long session.id for the session or a lecture.time string for the
        // lecture.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            list.performItemClick(null, i, 0);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            if (text(row, R.id.secondary).equals("stent note")) {
                assertEquals("Drug Eluting Stent Update", text(row, R.id.primary));
                assertEquals(4L, opened.getLongExtra("session.id", 0));
            } else {
                assertEquals("lecture note", text(row, R.id.secondary));
                assertEquals("Left Main Stenting Today", text(row, R.id.primary));
                assertEquals("09:00-09:20", opened.getStringExtra("lecture.time"));
            }
        }
    }

    @Test
    public void settingsKeepSixSwitches() throws Exception {
        MyPageActivity myPage = Festival.start(MyPageActivity.class, null);
        Festival.click(myPage, "Settings");
        SettingsActivity settings = Festival.next(myPage, SettingsActivity.class);
        int[] ids = {R.id.push, R.id.sound, R.id.vibration, R.id.session, R.id.lecture, R.id.news};
        String[] keys = {"pref_push", "pref_sound", "pref_vibration", "pref_session", "pref_lecture", "pref_news"};
        // Every switch starts checked; the preference is read with default true, so a false proves
        // the click wrote it.
        for (int i = 0; i < ids.length; i++) {
            CheckBox box = (CheckBox) settings.findViewById(ids[i]);
            assertTrue(box.isChecked());
            box.performClick();
            assertFalse(keys[i], settings.getSharedPreferences("encoreseoul.pref", Context.MODE_PRIVATE).getBoolean(keys[i], true));
        }
        // A second SettingsActivity reads the stored values, so lecture, the fifth switch, shows
        // unchecked.
        SettingsActivity again = Festival.start(SettingsActivity.class, null);
        assertFalse(((CheckBox) again.findViewById(R.id.lecture)).isChecked());
    }
}
