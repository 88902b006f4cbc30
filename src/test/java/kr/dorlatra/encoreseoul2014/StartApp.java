/*
 * Loops over started activities, building each one from the intent the previous one left, until
 * the current one is a HomeActivity. It then waits for layout, walks the views for their texts,
 * and renders the decor view into an ARGB bitmap saved as PNG.
 */
package kr.dorlatra.encoreseoul2014;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import kr.dorlatra.encoreseoul2014.ui.HomeActivity;
import kr.dorlatra.encoreseoul2014.ui.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: what Android does when the user opens the app. Robolectric creates EncoreSeoul from
 * the manifest and launches the splash, talking to the replacement server; each activity started
 * is followed until the home screen shows, whose texts are printed and whose screenshot goes to
 * target/home.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public Festival festival = new Festival();

    @Test
    public void start() throws Exception {
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // If the chain never reaches HomeActivity, waitFor's 15-second limit fails the run.
        while (!(current instanceof HomeActivity)) {
            final Activity from = current;
            // peek leaves the intent queued and the next line takes it, so a later round never
            // reads an old intent again.
            Festival.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
            Intent next = shadowOf(from).getNextStartedActivity();
            // The class is loaded by the name in the intent, so any activity between the splash
            // and home is followed too.
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        View root = current.getWindow().getDecorView();
        // Width stays 0 until a layout pass, which idling in waitFor allows; createBitmap rejects
        // a size of 0.
        Festival.waitFor(() -> root.getWidth() > 0);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen: target/home.png");
    }

    private static void printTexts(View view) {
        // Hidden TextViews are skipped, but hidden groups are still walked.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
