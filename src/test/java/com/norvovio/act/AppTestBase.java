package com.norvovio.act;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.WebServiceStandIn;

/**
 * Runs the app from its launcher activity against the web service stand-in (stubs/), started
 * in-process on a free port for each test, the way a user drives it: type, tap, wait.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected HttpServer server;
    protected int port;
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void startStandIn() throws Exception {
        server = WebServiceStandIn.start(0, "stubs/data.json");
        port = server.getAddress().getPort();
        System.setProperty("sunat.url", "http://127.0.0.1:" + port + WebServiceStandIn.LOOKUP);
    }

    @After
    public void stopStandIn() {
        server.stop(0);
        System.clearProperty("sunat.url");
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app as the launcher does; screens that earlier ones started and no test followed are dropped. */
    protected Activity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(launch);
    }

    /** Starts the activity of an intent that the app fired. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) {
        assertNotNull("no activity was started", intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity that the given one started, started. */
    protected <T extends Activity> T next(Activity from) {
        return start(waitFor(() -> shadowOf(from).getNextStartedActivity()));
    }

    /** Points the app at the stand-in through the login screen's gear button. */
    protected Activity configure(Activity login) {
        tap(login, R.id.bt_config_open);
        Activity config = next(login);
        type(config, R.id.txDirIP, "127.0.0.1");
        type(config, R.id.txPuerto, String.valueOf(port));
        tap(config, R.id.bt_save_conf);
        back(config);
        return login;
    }

    /** Closes a screen and brings the one below back (its onResume runs). */
    protected void back(Activity closed) {
        ActivityController<?> controller = controllers.get(closed);
        for (ActivityController<?> below : controllers.values()) {
            if (below != controller && !below.get().isFinishing()) {
                below.pause();
            }
        }
        controller.pause().stop().destroy();
        controllers.remove(closed);
        for (ActivityController<?> below : controllers.values()) {
            if (!below.get().isFinishing()) {
                below.resume();
            }
        }
        idle();
    }

    /** Launches, configures and logs in; returns the home screen. */
    protected <T extends Activity> T login(String user, String pass) {
        Activity login = configure(launch());
        type(login, R.id.txusuario, user);
        type(login, R.id.txpass, pass);
        tap(login, R.id.btlogin);
        return next(login);
    }

    protected void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the value is non-null and not false (at most 10 s). */
    protected <T> T waitFor(Callable<T> value) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                T v = value.call();
                if (v != null && !Boolean.FALSE.equals(v)) {
                    return v;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
        return null;
    }

    /** Waits for a toast with that text. */
    protected void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
