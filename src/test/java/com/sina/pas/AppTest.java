/*
 * Sets up and tears down the Robolectric environment that every app test shares. Before each test
 * it fakes mounted storage and a connected Wi-Fi network, starts and resets the backend
 * replacement, and nulls the static fields of the listed singletons. After each test it cancels
 * pending Volley requests and destroys the screens the test opened. The static helpers drive the
 * main looper and follow activities and services the app starts; launch records each controller in
 * sCurrent's list, so launch, deliver and closeActivities only work while a test of this class is
 * running.
 */
package com.sina.pas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.sina.pas.http.volley.VolleyHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import zserver.ZServer;

/**
 * Base of the app's tests: the backend replacement running with its seed data, and the host's
 * part of Android (running posted work, following started activities and services).
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    /**
     * Set in startServer for the subclasses.
     */
    protected ZServer server;

    /** The app's singletons that hold state of a run; each test starts a fresh app. */
    private static final String[] SINGLETONS = {
        "com.sina.pas.weibo.SinaWeibo", "com.sina.pas.engine.LoginManager", "com.sina.pas.engine.DataManager",
        "com.sina.pas.engine.UpdateManager", "com.sina.pas.engine.MusicPlayer", "com.sina.pas.ui.data.SiteWorkingData",
        "com.sina.pas.ui.data.UserGuideHelper", "com.sina.pas.ui.data.SettingsHelper", "com.sina.pas.ui.WaitingDialogFragment",
        "com.sina.pas.ui.LoginActivity", "com.sina.pas.share.ShareHelper",
        "com.sina.statistics.sdk.DataHelper", "com.zxinsight.MLink",
        "com.sina.pas.http.volley.VolleyHelper", "com.sina.pas.http.ApiProcessorFactory", "com.sina.pas.http.BitmapCache",
        "com.sina.z.filecache.BitmapFileCache", "com.sina.z.filecache.StorageState",
    };

    /**
     * Every screen launch opened in this test, in the order opened; the last entry is the screen
     * on top.
     */
    private final List<ActivityController<?>> mActivities = new ArrayList<ActivityController<?>>();
    /**
     * The running test, so the static helpers can reach its mActivities.
     */
    private static AppTest sCurrent;

    @Before
    public void startServer() throws Exception {
        sCurrent = this;
        // A device's storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ...and it is on Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no parameter for the type name, so it is set by reflection for code
        // that reads getTypeName.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // reset restores the seed data before each test.
        server = ZServer.start();
        server.reset();
        // Nulling every static, non-final reference field makes each singleton build a fresh
        // instance for this test. Final fields cannot be set this way and primitive fields cannot
        // take null, so both are left alone.
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Closes what the test opened, so that nothing of it hears the next test's events. */
    @After
    public void closeActivities() {
        // Answers still on their way would reach screens that are gone.
        RequestQueue queue = VolleyHelper.getInstance().getRequestQueue();
        // A filter that accepts every request cancels all of them, so no callback arrives after
        // the screens are destroyed.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        // Stopping the queue halts its dispatchers. The next test gets a new queue because the
        // static field of VolleyHelper is nulled in startServer.
        queue.stop();
        for (ActivityController<?> controller : mActivities) {
            // Screens already destroyed are skipped; the rest go through pause, stop and destroy,
            // in lifecycle order.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Runs the main-looper work that the destruction posted, before the next test begins.
        idle();
    }

    /** Runs the main looper until the condition holds, for work that answers from other threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after ten seconds of real time. Each round sleeps 10 ms for background threads,
        // advances the main looper's clock by 50 ms and starts any services requested, so both
        // posted and delayed work get a chance to answer.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runStartedServices();
        }
    }

    /** What the backend replacement answers for a path, as text. */
    public static String fetch(ZServer server, String path) throws Exception {
        // Connects to LIVE_PORT on the loopback address.
        URLConnection connection = new URL("http://127.0.0.1:" + ZServer.LIVE_PORT + path).openConnection();
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // \A matches only at the start of input, so one next() returns the whole body; an
            // empty body makes hasNext false and gives "".
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    public static void idle() {
        // Runs everything due on the main looper now, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts, as Android would, the services the app asked for. */
    public static void runStartedServices() {
        Intent intent;
        // Drains the started-service queue. An explicit intent names its class, and an implicit
        // one is resolved through the package manager. Each service is created and given one
        // onStartCommand with flags 0 and start id 1.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                        : RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0)
                                .serviceInfo.name;
                Class<?> cls = Class.forName(name);
                Robolectric.buildService(cls.asSubclass(android.app.Service.class), intent).create()
                        .startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                // An unknown service class is a setup error, so it fails the test.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The activity that the given one started last, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the recorded start, so two calls to next follow two
        // starts of the same activity. The component must match the expected class before the
        // activity is launched.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started from " + from, intent != null);
        assertTrue("started " + intent.getComponent() + ", not " + expected.getName(),
                expected.getName().equals(intent.getComponent().getClassName()));
        return launch(expected, intent);
    }

    /** Hands an intent to an open screen, as Android does for a single-top one. */
    public static void deliver(Activity activity, Intent intent) {
        for (ActivityController<?> controller : sCurrent.mActivities) {
            if (controller.get() == activity) {
                // Only a controller opened through launch in this test receives the intent; any
                // other activity gets nothing.
                controller.newIntent(intent);
            }
        }
        idle();
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        List<ActivityController<?>> opened = sCurrent.mActivities;
        // Screens that finished are gone by the time another one opens.
        for (ActivityController<?> screen : opened) {
            // Each screen that is finishing but not yet destroyed goes through focus loss, pause,
            // stop and destroy, in that order, before the new screen is set up.
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.windowFocusChanged(false).pause().stop().destroy();
            }
        }
        // The new screen takes the window focus from the one under it.
        if (!opened.isEmpty() && !opened.get(opened.size() - 1).get().isDestroyed()) {
            opened.get(opened.size() - 1).windowFocusChanged(false);
        }
        opened.add(controller);
        // setup runs create, start, postCreate, resume and visible. Focus comes after that, and
        // idle then runs whatever those callbacks posted.
        controller.setup().windowFocusChanged(true);
        idle();
        return controller.get();
    }
}
