/*
 * Checks the push path two ways. First, an intent with the GCM receive action is broadcast to the
 * app's own package, and the notification it posts is inspected. Second, GCMIntentService is
 * driven directly with registration, unregistration, error and message intents, and its handling
 * is read back from the log. Every input is a hand-built Intent.
 */
package kr.dorlatra.encoreseoul2014.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import kr.dorlatra.encoreseoul2014.ui.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pushMessageIsPostedAndOpensTheSplash() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("title", "Encore").putExtra("message", "Hall B opens at 10:00");
        context.sendBroadcast(push);
        // Broadcast delivery is queued on the main looper, so idling it is what runs the receiver;
        // without it getNotification(1234) would find nothing to read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1234);
        assertEquals("Hall B opens at 10:00", n.tickerText.toString());
        assertEquals("Encore", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The content intent is a PendingIntent; its saved intent shows that tapping the
        // notification starts SplashActivity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }

    private static void start(Intent intent) {
        // Each call builds, creates and hands one intent to a fresh service instance, so the four
        // callbacks below run in order on separate services.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    /**
     * True when any message logged under the service's tag contains the text, which is the only
     * way these callbacks are checked.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GCMIntentService")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gcmCallbacksRun() {
        String registration = "com.google.android.c2dm.intent.REGISTRATION";
        start(new Intent(registration).putExtra("registration_id", "reg-1"));
        start(new Intent(registration).putExtra("unregistered", "reg-1"));
        start(new Intent(registration).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        start(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hello"));
        assertTrue(logged("registrationId : reg-1"));
        assertTrue(logged("onUnregistered"));
        assertTrue(logged("SERVICE_NOT_AVAILABLE"));
        assertTrue(logged("onMessage() message: hello"));
    }
}
