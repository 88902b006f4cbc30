/*
 * Schedules, cancels and receives reminder alarms that fire ten minutes before a session or
 * session view starts. setAlarm builds a broadcast back to this receiver carrying uid, an optional
 * time and a type extra, and registers it with AlarmManager. cancelAlarm rebuilds an equal
 * PendingIntent so AlarmManager can find and drop it. When the alarm fires, onReceive turns the
 * same intent into a start of NotificationService while holding a wake lock that the service must
 * release.
 */
package kr.dorlatra.encoreseoul2014.alarm;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kr.dorlatra.encoreseoul2014.model.Session;
import kr.dorlatra.encoreseoul2014.model.SessionView;
import kr.dorlatra.encoreseoul2014.util.VersionUtils;

import static kr.dorlatra.encoreseoul2014.util.LogUtils.LOGD;
import static kr.dorlatra.encoreseoul2014.util.LogUtils.makeLogTag;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    public static final String TYPE_SESSION = "session";
    public static final String TYPE_SESSION_VIEW = "session_view";
    private static final long TEN_MINUTES_IN_MILLI_SECONDS = 600000;
    private static final String TAG = makeLogTag(AlarmReceiver.class);
    /**
     * Parses start times in the device's default time zone. Both setAlarm and NotificationService
     * use it, so a change here moves both the alarm and the minutes shown in the notification.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public void onReceive(Context context, Intent intent) {
        LOGD(TAG, "onReceive intent=" + intent.toString() + " extras=" + intent.getExtras());
        // Reuses the delivered intent, so the uid, time and type extras reach the service
        // unchanged.
        intent.setAction(NotificationService.ACTION_NOTIFY_SESSION);
        intent.setClass(context, NotificationService.class);
        startWakefulService(context, intent);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setAlarm(Context context, Session session) throws ParseException {
        LOGD(TAG, "Set Alarm for " + session.toString());
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("uid", session.uid);
        intent.putExtra("type", TYPE_SESSION);
        // PendingIntent matching ignores extras, so the request code is what keeps alarms for
        // different sessions apart, and cancelAlarm must derive the same code. parseInt throws
        // NumberFormatException for a non-numeric uid.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                Integer.parseInt(session.uid), intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        Date startTime = DATE_FORMAT.parse(session.date + " " + session.start);
        // A session that has already started gets no alarm. One starting in under ten minutes gets
        // a trigger time already in the past, which AlarmManager delivers right away. Example: a
        // start of 14:00 gives a trigger at 13:50 the same day.
        if (System.currentTimeMillis() <= startTime.getTime()) {
            long exactTime = startTime.getTime() - TEN_MINUTES_IN_MILLI_SECONDS;
            LOGD(TAG, "Set Alarm at " + new Date(exactTime));
            // From KitKat on, set() may be deferred and batched, so setExact keeps the ten-minute
            // lead.
            if (VersionUtils.hasKitKat()) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, exactTime, alarmIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, exactTime, alarmIntent);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setAlarm(Context context, SessionView sessionView) throws ParseException {
        LOGD(TAG, "Set Alarm for " + sessionView.toString());
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("uid", sessionView.pid);
        intent.putExtra("time", sessionView.time);
        intent.putExtra("type", TYPE_SESSION_VIEW);
        LOGD(TAG, "intent=" + intent.getExtras());
        // The request code is the negated hash of pid followed by time: pid "12" with time
        // "10:00-11:30" hashes the string "1210:00-11:30". The same pid in another time slot
        // normally gets a different code and so its own alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                -(sessionView.pid + sessionView.time).hashCode(), intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Only the part before the first hyphen is the start, so "10:00-11:30" parses as 10:00.
        Date startTime
                = DATE_FORMAT.parse(sessionView.date + " " + sessionView.time.split("-")[0]);
        if (System.currentTimeMillis() <= startTime.getTime()) {
            long exactTime = startTime.getTime() - TEN_MINUTES_IN_MILLI_SECONDS;
            LOGD(TAG, "Set Alarm at " + new Date(exactTime));
            if (VersionUtils.hasKitKat()) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, exactTime, alarmIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, exactTime, alarmIntent);
            }
        }

    }

    public static void cancelAlarm(Context context, Session session) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("uid", session.uid);
        intent.putExtra("type", TYPE_SESSION);
        // Uses the same request code and target class as setAlarm, so this matches the scheduled
        // PendingIntent even though the flags differ.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                Integer.parseInt(session.uid), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(alarmIntent);
        LOGD(TAG, "Cancel the alarm");
    }

    public static void cancelAlarm(Context context, SessionView sessionView) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("uid", sessionView.pid);
        intent.putExtra("time", sessionView.time);
        intent.putExtra("type", TYPE_SESSION_VIEW);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                -(sessionView.pid + sessionView.time).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(alarmIntent);
        LOGD(TAG, "Cancel the alarm");
    }
}
