/*
 * Runs the app's opening screens under Robolectric with native graphics. SplashScreen is loaded by
 * name, and the run stops with a message if the class is absent. The splash video's completion
 * listener is fired by hand, and the activity the splash requested is rebuilt from its intent. The
 * main looper then runs for about three seconds. Finally the decor view of the last screen is
 * walked twice: once for its visible texts and once to draw it into a bitmap. The two private
 * helpers are depth-first walks over the view tree and keep no state.
 */
package in.midaza.probuddy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches SplashScreen as the host would, reports the splash video done, follows the
 * screen it opens, then prints that screen (activity and visible texts) and saves a PNG of it to start.png.
 * Run by the start command only (surefire leaves it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Class<? extends Activity> splash;
        try {
            // The lookup is by name, so a build without SplashScreen still compiles and ends at
            // the message below.
            splash = Class.forName("in.midaza.probuddy.SplashScreen").asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("START: SplashScreen is not in the build yet (see README)");
            return;
        }
        Activity activity = Robolectric.buildActivity(splash).setup().get();
        VideoView video = find(activity.getWindow().getDecorView(), VideoView.class);
        // The completion listener is called directly, as the end of playback would call it. This
        // is skipped when there is no VideoView or no listener has been set on it.
        if (video != null && shadowOf(video).getOnCompletionListener() != null) {
            shadowOf(video).getOnCompletionListener().onCompletion(new android.media.MediaPlayer());
        }
        // Only the first started activity is followed. If the splash started none, the splash
        // itself is the screen that is printed and captured.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // The screen is rebuilt from the component's class name with the same intent, so any
            // extras the splash put on it reach the new activity.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        // Thirty rounds of idling plus a 100 ms sleep give background work about 3 seconds to post
        // its results to the main thread before the screen is read.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("START: screen reached: " + activity.getClass().getName());
        System.out.println("START: visible texts:" + texts);
        View root = activity.getWindow().getDecorView();
        // Each side is raised to at least 1 because Bitmap.createBitmap rejects a zero width or
        // height, which a decor view that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and try-with-resources closes the file
        // even if compress throws.
        try (FileOutputStream out = new FileOutputStream("start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: screenshot saved to start.png");
    }

    /**
     * This is a pre-order, depth-first search. It returns the view itself if it is a T, otherwise
     * the first match among its children in index order, and null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree, so texts inside
     * hidden containers are left out. Buttons and EditTexts are TextViews, so their texts are
     * included too.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
