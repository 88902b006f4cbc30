/*
 * Checks the splash screen's launch against the local server. A first start logs in with a
 * generated device id and opens home, and a second start reuses the stored id. Only this app's
 * token broadcasts are used. An unreachable server gives a toast and no next screen, and Skip
 * leaves at once.
 */
package kr.dorlatra.encoreseoul2014;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.dorlatra.encoreseoul2014.ui.HomeActivity;
import kr.dorlatra.encoreseoul2014.ui.SplashActivity;

import static kr.dorlatra.encoreseoul2014.Festival.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public Festival festival = new Festival();

    @Test
    public void launchRegistersLogsInAndOpensHome() throws Exception {
        final SplashActivity splash = Festival.start(SplashActivity.class, null);
        // The splash finishing marks the end of login and loading; waitFor keeps the looper and
        // background threads moving until then.
        waitFor(() -> splash.isFinishing());
        // The login body holds the phone number, a 36-character hex-and-dash device id and the OS
        // type, in that order.
        assertTrue(festival.server.logins.get(0).matches("phoneNumber=.*&deviceID=[0-9a-f-]{36}&osTYPE=android"));
        EncoreSeoul app = (EncoreSeoul) splash.getApplication();
        assertEquals(3, app.getCategories().size());
        // Every REGISTER_TOKEN broadcast the app sent must name its own package, so no other app
        // receives the token.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (SplashActivity.REGISTER_TOKEN.equals(sent.getAction())) {
                assertEquals("the token stays in this app", app.getPackageName(), sent.getPackage());
            }
        }
        Festival.next(splash, HomeActivity.class);

        // The trailing "&" ends the id, so a longer id that only starts with it does not match.
        final String kept = "deviceID=" + GCMRegistrar.getRegistrationId(splash) + "&";
        final SplashActivity second = Festival.start(SplashActivity.class, null);
        waitFor(() -> second.isFinishing());
        // Two logins carry the kept id: the first start's, which stored it, and the second
        // start's.
        assertEquals("the second start logs in with the kept id", 2,
                festival.server.logins.stream().filter(login -> login.contains(kept)).count());
        Festival.next(second, HomeActivity.class);
    }

    @Test
    public void loginTakesTheTokenOnlyFromThisAppAndEncodesThePhoneNumber() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // "+82 10-1234" must reach the server form-encoded as %2B82%2010-1234, with the space
        // written as %20.
        Festival.phoneNumber("+82 10-1234");
        final SplashActivity splash = Festival.start(SplashActivity.class, null);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(context.getPackageManager()).installPackage(other);
        // The broadcast comes from another installed package's context with REG_ID "foreign"; the
        // login must still carry GCMRegistrar's id.
        context.createPackageContext(other.packageName, 0)
                .sendBroadcast(new Intent(SplashActivity.REGISTER_TOKEN).putExtra("REG_ID", "foreign"));
        waitFor(() -> splash.isFinishing());
        // Waiting for the queued tasks as well shows that no second login follows.
        Festival.afterBackgroundTasks();
        assertEquals(1, festival.server.logins.size());
        assertTrue(festival.server.logins.get(0).startsWith("phoneNumber=%2B82%2010-1234&deviceID=" + GCMRegistrar.getRegistrationId(context) + "&"));
    }

    @Test
    public void serverDownShowsNetworkToastAndNoHome() throws Exception {
        // Stopped before the start, so nothing listens on the proxy port and every request fails.
        festival.server.stop();
        final SplashActivity splash = Festival.start(SplashActivity.class, null);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("네트워크 상태를 확인해 주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void skipOpensHomeAtOnce() throws Exception {
        SplashActivity splash = Festival.start(SplashActivity.class, null);
        Festival.click(splash, "Skip");
        Festival.next(splash, HomeActivity.class);
        assertTrue(splash.isFinishing());
    }
}
