/*
 * Robolectric tests of SavedManager's persistence: saved programs and their alarms, saved lectures
 * keyed by pid and time, and notes and evaluations kept under separate preference keys for
 * sessions and lectures. Each test checks both the manager's own answers and the raw default
 * SharedPreferences entries, so the key formats asserted here are the ones actually stored.
 * Instances made with new SavedManager(context) must read the same preferences, which is how
 * persistence across instances is shown.
 */
package kr.dorlatra.encoreseoul2014.util;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import kr.dorlatra.encoreseoul2014.Festival;
import kr.dorlatra.encoreseoul2014.model.Program;
import kr.dorlatra.encoreseoul2014.model.Session;
import kr.dorlatra.encoreseoul2014.model.SessionView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedManagerTest {

    @Rule
    public Festival festival = new Festival();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void secondSaveChangesNothingAndForgetRemoves() {
        Program program = new Program();
        program.uid = "5";
        // Tomorrow's date keeps the 10:00 start in the future on whatever day the test runs.
        program.date = LocalDate.now().plusDays(1).toString();
        program.start = "10:00";
        SavedManager saved = SavedManager.getInstance(context);
        saved.saveProgram(context, program);
        // Saving the same uid a second time must leave one saved session and one scheduled alarm,
        // not two.
        saved.saveProgram(context, program);
        assertEquals(1, saved.getSavedWrapper().sessions.size());
        assertEquals(1, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        saved.forgetProgram(context, program);
        assertFalse(saved.isProgramSaved(program));
        // After forgetting, the saved.session set still exists but is empty, so getStringSet
        // returns it rather than the null default, and isEmpty does not fail.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getStringSet("saved.session", null).isEmpty());
    }

    @Test
    public void lectureKeyIsPidAndTimeAndSurvivesANewInstance() {
        // The lecture key is pid and time joined by '#': 7 and 14:00-14:20 give 7#14:00-14:20, and
        // the date is not part of it.
        SavedManager.getInstance(context).saveLecture(context, "7", "14:00-14:20", "2014-09-25");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getStringSet("saved.lecture", null)
                .contains("7#14:00-14:20"));
        SavedManager reread = new SavedManager(context);
        assertTrue(reread.isLectureSaved("7", "14:00-14:20"));
        // The same pid at another time counts as a different lecture.
        assertFalse(reread.isLectureSaved("7", "14:20-14:40"));
        reread.forgetLecture(context, "7", "14:00-14:20");
        // A fresh instance shows that the removal reached the preferences and not only the memory
        // of one instance.
        assertFalse(new SavedManager(context).isLectureSaved("7", "14:00-14:20"));
    }

    @Test
    public void notesAndEvaluationsKeepTheirOwnKeys() {
        SavedManager saved = SavedManager.getInstance(context);
        Session session = new Session();
        session.uid = "42";
        session.note = "session note";
        session.evaluation = 4;
        saved.saveNote(context, session);
        saved.saveEvaluation(context, session);
        SessionView lecture = new SessionView();
        lecture.pid = "42";
        // The padded time ' 14:00 ' is stored as 14:00, as the keys asserted below show, so later
        // lookups with the trimmed time match.
        lecture.time = " 14:00 ";
        lecture.note = "lecture note";
        lecture.evaluation = 2;
        saved.saveNote(context, lecture);
        saved.saveEvaluation(context, lecture);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A session note goes under memo#session#uid and a lecture note adds #time, so session 42
        // and lecture pid 42 don't overwrite each other; evaluations use eval#id and eval#id#time
        // the same way.
        assertEquals("session note", prefs.getString("memo#session#42", null));
        assertEquals("lecture note", prefs.getString("memo#session#42#14:00", null));
        assertEquals(4, prefs.getInt("eval#42", 0));
        assertEquals(2, prefs.getInt("eval#42#14:00", 0));

        SessionView again = new SessionView();
        again.pid = "42";
        again.time = "14:00";
        // These fill the view from the stored values by pid and time, giving back the lecture note
        // and evaluation 2 saved above.
        saved.updateNote(context, again);
        saved.updateEvaluation(context, again);
        assertEquals("lecture note", again.note);
        assertEquals(2, again.evaluation);
    }
}
