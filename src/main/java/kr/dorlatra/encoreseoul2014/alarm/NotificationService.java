/*
 * Turns a fired reminder into a status-bar notification. onHandleIntent runs on the IntentService
 * worker thread, so it can make the blocking EncoreSeoul calls. It branches on the type extra,
 * checks the matching preference, refetches the session or session view and works out the minutes
 * left. It then hands a title, text and detail-screen intent to displayNotification, which applies
 * the push, vibration and sound preferences from the same SharedPreferences file and posts the
 * notification. The wake lock taken by AlarmReceiver is released at the end of every call.
 */
package kr.dorlatra.encoreseoul2014.alarm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.Date;

import kr.dorlatra.encoreseoul2014.EncoreSeoul;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Session;
import kr.dorlatra.encoreseoul2014.model.SessionView;
import kr.dorlatra.encoreseoul2014.ui.mypage.SettingsActivity;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionDetailsActivity;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionDetailsFragment;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionViewActivity;

import static kr.dorlatra.encoreseoul2014.util.LogUtils.LOGD;
import static kr.dorlatra.encoreseoul2014.util.LogUtils.makeLogTag;

public class NotificationService extends IntentService {
    public static final String ACTION_NOTIFY_SESSION = "kr.dorlatra.encoreseoul2014.NOTIFY_SESSION";
    private static final String TAG = makeLogTag(NotificationService.class);

    public NotificationService() {
        super(NotificationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            LOGD(TAG, "onHandleIntent intent=" + intent.toString() +
                    " extras=" + intent.getStringExtra("type"));
            final String intentAction = intent.getAction();
            // Other actions do no work beyond releasing the wake lock.
            if (ACTION_NOTIFY_SESSION.equals(intentAction)) {
                String type = intent.getStringExtra("type");
                LOGD(TAG, "type=" + type);

                Session session;
                SessionView sessionView;
                SharedPreferences sp = getSharedPreferences(SettingsActivity.PREF_NAME, Context.MODE_PRIVATE);

                // Any non-null type other than TYPE_SESSION takes the session-view branch.
                if (type.equals(AlarmReceiver.TYPE_SESSION)) {
                    // Preferences default to true, so reminders show until the user turns them
                    // off.
                    boolean sessionEnabled = sp.getBoolean(SettingsActivity.PREF_SESSION, true);

                    String uid = intent.getStringExtra("uid");
                    LOGD(TAG, "Session Alert uid=" + uid + " sessionEnabled=" + sessionEnabled);
                    if (sessionEnabled) {
                        try {
                            // Data is refetched rather than carried in the alarm, so the
                            // notification shows the current title, room and time. Any failure
                            // here, whether parsing the uid, the network call or the date, is
                            // caught below and means no notification.
                            session = ((EncoreSeoul) getApplication()).getSessionById(Long.parseLong(uid));
                            if (session != null) {
                                Intent sessionIntent = new Intent(this, SessionDetailsActivity.class);
                                sessionIntent.putExtra(SessionDetailsFragment.KEY_ID, Long.parseLong(uid));
                                Date startTime
                                        = AlarmReceiver.DATE_FORMAT.parse(session.date + " " + session.start);
                                // Integer division truncates: a 14:00 start with the time now
                                // 13:50:30 gives 570000 ms, then 570 s, then 9 minutes. Zero or
                                // negative minutes, when the alarm fires late, select the "very
                                // shortly" text.
                                int minutes = (int) ((startTime.getTime() - System.currentTimeMillis()) / 1000 / 60);
                                if (minutes > 0) {
                                    displayNotification("Session Alert", session.title + " will start in " +
                                            minutes + " minutes at " + session.room, sessionIntent);
                                } else {
                                    displayNotification("Session Alert", session.title +
                                            " will start very shortly at " + session.room, sessionIntent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    String uid = intent.getStringExtra("uid");
                    String time = intent.getStringExtra("time");

                    boolean lectureEnabled = sp.getBoolean(SettingsActivity.PREF_LECTURE, true);

                    if (lectureEnabled) {
                        try {
                            // uid here holds the pid that setAlarm stored. The same uid and time
                            // go into the activity intent so the detail screen can reload the same
                            // slot.
                            sessionView = ((EncoreSeoul) getApplication())
                                    .getSessionViewByTimeAndPid(uid, time);
                            if (sessionView != null) {
                                Intent sessionIntent = new Intent(this, SessionViewActivity.class);
                                LOGD(TAG, "uid=" + uid + ", time=" + time);
                                sessionIntent.putExtra(SessionViewActivity.KEY_PID, uid);
                                sessionIntent.putExtra(SessionViewActivity.KEY_TIME, time);
                                Date startTime
                                        = AlarmReceiver.DATE_FORMAT.parse(sessionView.date + " " + sessionView.time.split("-")[0]);
                                int minutes = (int) ((startTime.getTime() - System.currentTimeMillis()) / 1000 / 60);
                                if (minutes > 0) {
                                    // Only the first speaker's theme is shown. An empty speakers
                                    // list throws inside the try, and no notification is posted.
                                    displayNotification("Lecture Alert", sessionView.speakers.get(0).theme +
                                            " will start in " + minutes + " minutes at " + sessionView.room, sessionIntent);
                                } else {
                                    displayNotification("Lecture Alert", sessionView.speakers.get(0).theme +
                                            " will start very shortly at " + sessionView.room, sessionIntent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Sits outside every branch and after all work, so the wake lock from startWakefulService
        // is released whether or not a notification was posted.
        AlarmReceiver.completeWakefulIntent(intent);
    }

    /**
     * Posts nothing when push is disabled. Vibration and sound are each added only when their own
     * preference is on.
     */
    private void displayNotification(String title, String message, Intent intent) {
        SharedPreferences sp = getSharedPreferences(SettingsActivity.PREF_NAME, Context.MODE_PRIVATE);
        boolean pushEnabled = sp.getBoolean(SettingsActivity.PREF_PUSH, true);
        if (pushEnabled) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(title)
                            .setTicker(message)
                            .setAutoCancel(true)
                            .setContentText(message);
            boolean vibEnabled = sp.getBoolean(SettingsActivity.PREF_VIBRATION, true);
            if (vibEnabled) {
                LOGD(TAG, "vibEnabled");
                // Starts at once, vibrates 300 ms, pauses 100 ms and vibrates 300 ms more.
                long pattern[] = {0, 300, 100, 300};
                mBuilder.setVibrate(pattern);
            }

            boolean soundEnabled = sp.getBoolean(SettingsActivity.PREF_SOUND, true);
            if (soundEnabled) {
                LOGD(TAG, "soundEnabled");
                final Uri uri =
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mBuilder.setSound(uri);
            }

            // Tapping the notification opens the given activity, and auto-cancel then dismisses
            // it. The request code is the notification's id, so each reminder keeps its own extras.
            int id = (int) System.currentTimeMillis() / 10000;
            // In the id above, the cast applies before the division, so the clock is cut to 32
            // bits and then divided by 10000. Reminders posted within the same ten-second step
            // share an id, and the later one replaces the earlier notification and, through
            // FLAG_UPDATE_CURRENT, its PendingIntent extras.
            PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
            notificationManager.notify(id, mBuilder.build());
        }
    }
}
