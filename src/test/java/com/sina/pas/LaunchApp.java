/*
 * Runs a headless start of the app from a main method. JUnit runs the single test, which shows the
 * launcher screen; then, for ten simulated seconds, it opens every activity that a shown screen
 * started and prints each screen's visible view tree. Output goes to standard out, and the exit
 * status follows the test result.
 */
package com.sina.pas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.pas.ui.LauncherActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.internal.TextListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would: the backend replacement running, then the launcher's
 * MAIN/LAUNCHER intent; each screen the app reaches is printed with its view tree. Run with
 * mvn -q test-compile exec:exec@launch.
 */
public class LaunchApp extends AppTest {

    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        Result result = core.run(LaunchApp.class);
        // The exit status is 0 only when the test passed, so a calling script can tell success
        // from failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        // The action and category match the launcher icon's intent, and the component is named
        // explicitly.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.sina.z", LauncherActivity.class.getName());
        List<Activity> screens = new ArrayList<Activity>();
        screens.add(show(LauncherActivity.class, main));
        // Let the app run: each second, open whatever a screen started.
        for (int second = 0; second < 10; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            runStartedServices();
            for (Activity from : new ArrayList<Activity>(screens)) {
                Intent intent;
                // A screen that started several activities has all of them opened, in the order
                // getNextStartedActivity returns them.
                while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                    try {
                        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                                .asSubclass(Activity.class);
                        screens.add(show(cls, intent));
                    } catch (ClassNotFoundException e) {
                        System.out.println("(not an activity of the app: " + intent + ")");
                    }
                }
            }
        }
    }

    private static Activity show(Class<? extends Activity> cls, Intent intent) {
        Activity activity = launch(cls, intent);
        System.out.println("=== screen: " + cls.getName() + " ===");
        print(activity.getWindow().getDecorView(), "");
        return activity;
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry, such as a generated one, is printed as its number
                // instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        // Empty text is left out, so only views showing text carry a quoted part; for example:
        // TextView #title "Settings".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of children is indented two more spaces than its parent.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
