/*
 * Exercises reminders end to end: saving a session or lecture schedules an AlarmManager alarm, and
 * firing it runs AlarmReceiver and NotificationService to post an alert whose tap opens the
 * matching screen. Other tests cover a start already past, cancelling, and the preferences that
 * block or silence alerts. Notifications pile up across fire calls within one test.
 */
package kr.dorlatra.encoreseoul2014.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.List;

import kr.dorlatra.encoreseoul2014.Festival;
import kr.dorlatra.encoreseoul2014.model.Session;
import kr.dorlatra.encoreseoul2014.model.SessionView;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionDetailsActivity;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionViewActivity;
import kr.dorlatra.encoreseoul2014.util.SavedManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Rule
    public Festival festival = new Festival(Festival.liveData());

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

    private void setPreference(String key, boolean value) {
        // commit writes at once, so the value is stored before the next alarm is fired.
        context.getSharedPreferences("encoreseoul.pref", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /** Fires the alarm: AlarmReceiver hands it to NotificationService, which posts what it may. */
    private List<Notification> fire(PendingIntent alarm) throws Exception {
        alarm.send();
        // The broadcast is queued on the main looper, and idling delivers it to AlarmReceiver.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.ACTION_NOTIFY_SESSION, started.getAction());
        // handleIntent runs the service's work on this thread, so its notifications exist by the
        // next line.
        Robolectric.buildIntentService(NotificationService.class, started).create().handleIntent();
        // Returns everything posted so far in the test, not only what this call posted.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void savedSessionReminderPostsSessionAlertThatOpensIt() throws Exception {
        Session session = new Session();
        session.uid = "5";
        session.date = TOMORROW;
        session.start = "10:00";
        SavedManager.getInstance(context).saveSession(context, session);
        List<Notification> posted = fire(alarms.getNextScheduledAlarm().operation);
        assertEquals(1, posted.size());
        assertTrue(text(posted.get(0)), text(posted.get(0)).matches(
                "Session Alert: Closing Symposium will start in \\d+ minutes at Hall B"));
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SessionDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The session id travels as a long under "session.id", although uid is a string.
        assertEquals(5L, open.getLongExtra("session.id", 0));
        // With default preferences both vibration and sound are set.
        assertNotNull(posted.get(0).vibrate);
        assertNotNull(posted.get(0).sound);

        // A reminder of another session, posted under the next notification id.
        int id = (int) System.currentTimeMillis() / 10000;
        while ((int) System.currentTimeMillis() / 10000 == id) {
            Thread.sleep(100);
        }
        Intent other = new Intent(context, AlarmReceiver.class).putExtra("uid", "1").putExtra("type", AlarmReceiver.TYPE_SESSION);
        posted = fire(PendingIntent.getBroadcast(context, 1, other, 0));
        // Two in all: session 5's alert from before, and now one for session 1, which was never
        // saved.
        assertEquals(2, posted.size());
        for (Notification n : posted) {
            long opens = shadowOf(n.contentIntent).getSavedIntent().getLongExtra("session.id", 0);
            // Each alert must open the session it names: id 5 with Closing Symposium, the other
            // with Left Main.
            assertTrue(text(n) + " opens " + opens, text(n).contains(opens == 5 ? "Closing Symposium" : "Left Main"));
        }
    }

    @Test
    public void lectureReminderPostsLectureAlertThatOpensIt() throws Exception {
        SavedManager.getInstance(context).saveLecture(context, "5", "10:00-10:30", TOMORROW);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // SimpleDateFormat uses the default time zone; the alarm must be computed in the same zone
        // for the values to agree.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(TOMORROW + " 10:00").getTime();
        // For example, a start at 10:00 gives an alarm at 09:50, which is 600000 ms earlier.
        assertEquals("ten minutes before the part before '-'", start - 600000, alarm.triggerAtTime);
        List<Notification> posted = fire(alarm.operation);
        assertTrue(text(posted.get(0)), text(posted.get(0)).matches(
                "Lecture Alert: Where intervention goes next will start in \\d+ minutes at Hall B"));
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SessionViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("10:00-10:30", open.getStringExtra("lecture.time"));
    }

    @Test
    public void pastStartGetsNoAlarmAndStartedSessionsReadVeryShortly() throws Exception {
        Session past = new Session();
        past.uid = "1";
        past.date = "2014-09-24";
        past.start = "09:00";
        AlarmReceiver.setAlarm(context, past);
        assertNull(alarms.getNextScheduledAlarm());

        Intent intent = new Intent(context, AlarmReceiver.class).putExtra("uid", "1").putExtra("type", AlarmReceiver.TYPE_SESSION);
        // Fired anyway, the alert says "very shortly" because the start has already passed.
        List<Notification> posted = fire(PendingIntent.getBroadcast(context, 1, intent, 0));
        assertEquals("Session Alert: Left Main Stenting Today will start very shortly at Hall A", text(posted.get(0)));
    }

    @Test
    public void cancelReachesTheLectureAlarm() throws Exception {
        SessionView lecture = new SessionView();
        lecture.pid = "5";
        lecture.time = "10:00-10:30";
        lecture.date = TOMORROW;
        AlarmReceiver.setAlarm(context, lecture);
        assertNotNull(alarms.getNextScheduledAlarm());
        // cancelAlarm must build a PendingIntent that matches the one setAlarm made for the same
        // lecture, or the alarm stays.
        AlarmReceiver.cancelAlarm(context, lecture);
        assertNull(alarms.getNextScheduledAlarm());
    }

    /** An alarm as AlarmReceiver sets one; each fires once, as on a device. */
    private PendingIntent alarm(String type, int requestCode) {
        Intent intent = new Intent(context, AlarmReceiver.class).putExtra("uid", "5").putExtra("type", type);
        // Intent matching ignores extras, so each call needs its own request code to get a
        // separate PendingIntent rather than the earlier one.
        return PendingIntent.getBroadcast(context, requestCode, intent.putExtra("time", "10:00-10:30"), 0);
    }

    @Test
    public void settingsSwitchOffWhatTheyName() throws Exception {
        String lecture = AlarmReceiver.TYPE_SESSION_VIEW;
        // pref_lecture off blocks lecture alerts, and pref_push off blocks them as well.
        setPreference("pref_lecture", false);
        assertEquals(0, fire(alarm(lecture, 1)).size());
        setPreference("pref_lecture", true);
        setPreference("pref_push", false);
        assertEquals(0, fire(alarm(lecture, 2)).size());
        setPreference("pref_push", true);
        setPreference("pref_sound", false);
        setPreference("pref_vibration", false);
        // The quiet lecture alert is the first one posted in this test, so it is at index 0.
        Notification quiet = fire(alarm(lecture, 3)).get(0);
        assertNull(quiet.vibrate);
        assertNull(quiet.sound);
        setPreference("pref_session", false);
        // With pref_session off the session alarm posts nothing, so the list still holds only the
        // quiet lecture alert.
        assertEquals("only the lecture's alert", 1, fire(alarm(AlarmReceiver.TYPE_SESSION, 4)).size());
    }
}
