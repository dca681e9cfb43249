/*
 * Starts the app under Robolectric the way the home screen would, and follows each app screen it
 * opens, up to ten. Every screen is drawn to a numbered PNG and its visible text is printed, with
 * dialogs printed below it. launch keeps the controllers in a back stack: the older screens are
 * paused before the new one is set up, then stopped, and destroyed if they are finishing.
 */
package jp.co.bribenia.mobeee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import example.hotelservice.HotelServer;

/**
 * The start of the app, with Robolectric as the host (not a test: its name is outside surefire's
 * patterns). Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlauncher=top]
 * The application comes from the manifest; the launcher entry is started as the home screen would,
 * every activity it starts is started in turn, and each screen is written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class StartApp {
    /**
     * Used to address the launcher, and to tell app screens apart from requests to other packages.
     */
    private static final String APP = "jp.co.bribenia.mobeee";
    /**
     * Written under the buildDir property, or under target when it is unset.
     */
    private final File screens = new File(System.getProperty("buildDir", "target"), "screens");
    /**
     * Live controllers in launch order; destroyed ones are removed in launch.
     */
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();

    @Test
    public void start() throws Exception {
        HotelServer.start();
        HotelServer.reset();
        screens.mkdirs();
        // -Dlauncher=top starts TopMenuActivity; any other value or none starts the splash.
        Class<? extends Activity> launcher = "top".equals(System.getProperty("launcher"))
                ? TopMenuActivity.class : SplashActivity.class;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(APP, launcher.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        System.out.println("Start: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", launcher " + launcher.getName());
        int screen = 0;
        // Stops when a screen opens no further app screen, or after ten screens.
        while (intent != null && screen < 10) {
            Activity activity = launch(intent);
            // Numbering starts at 1, so the first file is named 1-SplashActivity.png when the
            // splash is the launcher.
            show(activity, ++screen);
            intent = nextStarted(activity);
        }
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws Exception {
        // Pausing the older screens before the new one's setup and stopping them after follows the
        // platform's order when one activity replaces another.
        for (ActivityController<? extends Activity> c : running) c.pause();
        // The class comes from the intent's component name; the cast is unchecked.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        for (ActivityController<? extends Activity> c : running) {
            c.stop();
            // Only finishing screens are destroyed; the others stay stopped in the stack.
            if (c.get().isFinishing()) c.destroy();
        }
        running.removeIf(c -> c.get().isDestroyed());
        running.add(controller);
        return controller.get();
    }

    /** Lets the start-up run (main looper and the network threads) until it starts an app screen. */
    private Intent nextStarted(Activity activity) throws Exception {
        // 50 rounds, about 2.5 s real time and 5 s of looper time; returns null if no app screen
        // starts.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(APP)) {
                    return next;
                }
                // Intents without a component, or for other packages, are printed and skipped.
                System.out.println("  asks the system: " + next.getAction());
            }
        }
        return null;
    }

    private void show(Activity activity, int n) throws Exception {
        // Runs pending posts first, so the decor is laid out before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        File png = new File(screens, n + "-" + name + ".png");
        // The size comes from the laid-out decor, fixed by the qualifiers. A zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument does not change the image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + n + ": " + name + " -> " + png);
        print(decor, "  ");
        // Only dialogs still showing are printed, under the screen they appeared on.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("  dialog:");
                print(d.getWindow().getDecorView(), "    ");
            }
        }
    }

    private static void print(View v, String indent) {
        // A view that is not visible is skipped together with its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof WebView) {
            System.out.println(indent + "WebView page: " + shadowOf((WebView) v).getLastLoadedUrl());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are printed at the same indent, so the output is a flat list in tree order.
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
        }
    }
}
