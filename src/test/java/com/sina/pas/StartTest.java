/*
 * Checks a cold start: the launcher intent starts LauncherActivity, three seconds of main-looper
 * time pass, and then the launcher must have handed off to LoginActivity and be finishing.
 */
package com.sina.pas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sina.pas.ui.LauncherActivity;
import com.sina.pas.ui.LoginActivity;

import org.junit.Test;

import java.time.Duration;

public class StartTest extends AppTest {

    @Test
    public void freshStartReachesSignIn() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.sina.z", LauncherActivity.class.getName());
        LauncherActivity launcher = launch(LauncherActivity.class, main);
        // Advances the main looper's clock so that work the launcher posted with a delay of up to
        // three seconds runs before the next activity is looked for.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        LoginActivity login = next(launcher, LoginActivity.class);
        assertEquals(true, launcher.isFinishing());
    }
}
