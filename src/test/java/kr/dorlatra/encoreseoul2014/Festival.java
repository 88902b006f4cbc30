/*
 * A JUnit rule that gives each test its own FestivalServer and resets shared app state, plus
 * static helpers that drive Robolectric. The helpers start and next launch activities, find and
 * click locate views by their text, and waitFor and afterBackgroundTasks let background work and
 * the main looper catch up. Tests keep the rule in a public field and read server.logins through
 * it.
 */
package kr.dorlatra.encoreseoul2014;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import festival.FestivalServer;
import kr.dorlatra.encoreseoul2014.util.SavedManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Test rule: starts the replacement server on a free loopback port with the data in stubs/ (or
 * data a test changed), points the proxy setting at it, and forgets the last test's saved items.
 */
public class Festival extends ExternalResource {

    public static JsonObject data() {
        try {
            // The path is relative to the working directory, so tests must run from the folder
            // that holds stubs/.
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/festival.json")), "UTF-8"))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The data with session 2 running all of today and session 5 starting tomorrow at 10:00. */
    public static JsonObject liveData() {
        JsonObject data = data();
        // data() parses the file again on each call, so these edits touch only this copy and the
        // file stays as it is.
        for (com.google.gson.JsonElement e : data.getAsJsonArray("sessions")) {
            JsonObject session = e.getAsJsonObject();
            if (session.get("uid").getAsString().equals("2")) {
                session.addProperty("date", LocalDate.now().toString());
                session.addProperty("start", "00:00");
                session.addProperty("end", "23:59");
            } else if (session.get("uid").getAsString().equals("5")) {
                session.addProperty("date", LocalDate.now().plusDays(1).toString());
            }
        }
        return data;
    }

    private final JsonObject data;
    public FestivalServer server;

    public Festival() {
        // Null makes before() read the stub file when the rule runs.
        this(null);
    }

    public Festival(JsonObject data) {
        this.data = data;
    }

    @Override
    protected void before() throws Exception {
        // Port 0 lets the server take any free port; the proxy port below is read back from the
        // server afterwards.
        server = new FestivalServer(0, new StringReader((data != null ? data : data()).toString()),
                Files.readAllBytes(Paths.get("stubs/photo.png")));
        // The standard http.proxyHost and http.proxyPort properties send plain-HTTP URL
        // connections to the local server, so the app's hosts are answered with the stub data.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // The field is private and static, so it is cleared through reflection; renaming it in
        // SavedManager breaks every test that uses this rule.
        Field instance = SavedManager.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets the test's background tasks end here, so that none posts its result into the next test. */
    @Override
    protected void after() {
        try {
            afterBackgroundTasks();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // finally stops the server even when waiting fails, so its port is freed either way.
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds (background tasks post their results). */
    public static void waitFor(BooleanSupplier condition) {
        // A 15-second limit in real time; the assertion fails the test once it has passed.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the main looper by 100 ms of simulated time and runs any posts
            // that come due, then sleeps 20 ms of real time so that background threads can
            // progress.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the background tasks started so far have run, and idles their results in. */
    public static void afterBackgroundTasks() throws Exception {
        FutureTask<Void> after = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs one task at a time in order, so this no-op finishes only after
        // every task queued before it, and get blocks until then; tasks on other executors are not
        // waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get();
        // Then runs what those tasks posted to the main thread, such as their onPostExecute.
        shadowOf(getMainLooper()).idle();
    }

    /** The line number the telephony service reports, as a user's SIM gives it. */
    public static void phoneNumber(String number) {
        Context context = RuntimeEnvironment.getApplication();
        // Sets what TelephonyManager.getLine1Number returns for the rest of the test.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup takes the activity through create, start, postCreate and resume, and makes its
        // window visible.
        return controller.setup().get();
    }

    /** Starts the activity the given one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each call sees the following
        // start; the class name must equal the expected one exactly.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        assertTrue(intent.getComponent().getClassName(), expected.getName().equals(intent.getComponent().getClassName()));
        return start(expected, intent);
    }

    /** The view showing this text, or null. */
    public static View find(View root, String text) {
        // Searches depth-first, children in index order, and needs an exact text match; the first
        // match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        // Expects a TextView under that id: another view type throws ClassCastException, and a
        // missing id throws NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, String text) {
        // The search starts at the decor view, so texts anywhere in the window, the action bar
        // included, can be found.
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("no " + text, view != null);
        view.performClick();
    }
}
