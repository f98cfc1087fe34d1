/*
 * Drives the launch under Robolectric and records each screen. start brings the server up through
 * Phone before any activity exists, waits for the splash to finish, takes the next started
 * activity as Home and runs pending services. show logs the visible texts, which collectTexts
 * gathers depth-first, and saves a PNG of the window.
 */
package ch.nth.saq;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.nth.android.fcm.FcmPrefs;
import ch.nth.saq.activities.HomeActivity;
import ch.nth.saq.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the local server, then SplashActivity, then each screen and service the app
 * opens, until Home shows. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "splash");
        // Polls isFinishing after each idle step instead of waiting a fixed time.
        Phone.idleUntil("the splash to open Home", () -> {
            Phone.idleFor(100);
            return splash.isFinishing();
        });
        Activity home = Phone.openNext();
        // Placed after Home opens and before the push token is read below.
        Phone.runStartedServices();
        show(home, "home");
        // Printed only; the one assertion is that the opened activity is a HomeActivity.
        System.out.println("Push token registered on the server: " + FcmPrefs.getRegisteredToken()
                + " " + Phone.server().getRegistrations().containsKey(FcmPrefs.getRegisteredToken()));
        assertTrue(home instanceof HomeActivity);
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + name + " (" + activity.getClass().getSimpleName() + "):" + texts);

        // createBitmap throws if the decor view has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use; each run overwrites the same file.
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Saved " + file.getPath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden parent hides its whole subtree, even children marked VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; a TextView reading Start adds " [Start]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
