package com.norvovio.act;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovio.localstorage.dbgrupoherrera;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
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
    private NetworkInfo connection;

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
        return configure(login, port);
    }

    /** Saves 127.0.0.1 and that port through the login screen's gear button. */
    protected Activity configure(Activity login, int port) {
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

    /** Recreates a screen, as turning the device does; returns the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T a) {
        ActivityController<T> controller = (ActivityController<T>) controllers.remove(a);
        controller.recreate();
        controllers.put(controller.get(), controller);
        return controller.get();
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

    /** Lets pending layout and frame callbacks run (the lists lay out their rows). */
    protected void frames() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The text of a TextView (label, field, button, switch) of the screen. */
    protected String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The text of a TextView within a view (a row, a dialog's view). */
    protected String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row on screen at that position, once the list has laid it out. */
    protected View row(ListView list, int position) {
        return waitFor(() -> {
            frames();
            return list.getChildAt(position - list.getFirstVisiblePosition());
        });
    }

    /** Taps the row at that position. */
    protected void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Long-presses the row: its context menu opens as the latest dialog. */
    protected void longPress(ListView list, int position) {
        row(list, position).performLongClick();
        idle();
    }

    /** Long-presses the row and picks the item at that place of its context menu. */
    protected void contextItem(ListView list, int position, int item) {
        longPress(list, position);
        dialogItem(item);
    }

    /** Picks the item at that place of the latest dialog's list (a context menu, a list of choices). */
    protected void dialogItem(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /** Taps a button (AlertDialog.BUTTON_POSITIVE, ...) of the latest dialog. */
    protected void dialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /** The positive button ("Si", "Aceptar", ...) of the latest dialog. */
    protected void accept() {
        dialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** Types a quantity into the row of the articles' quantities screen (SeleccionArticuloActivity). */
    protected void quantity(ListView list, int position, String quantity) {
        ((EditText) row(list, position).findViewById(R.id.et_sa_cant)).setText(quantity);
    }

    /** Picks an item of Home's options menu. */
    protected void homeOption(Activity home, int item) {
        tap(home, R.id.bt_options);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Home's "sincronizar": the sync screen. */
    protected Activity syncScreen(Activity home) {
        tap(home, R.id.mbt_sincro);
        return next(home);
    }

    /** Taps the sync screen's buttons one after another, each time until its loading dialogs have closed. */
    protected void syncTap(Activity sync, int... buttons) {
        for (int button : buttons) {
            tap(sync, button);
            waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        }
    }

    /** Syncs, through Home's "sincronizar" button, what the given buttons of the sync screen bring. */
    protected void sync(Activity home, int... buttons) {
        Activity sync = syncScreen(home);
        syncTap(sync, buttons);
        back(sync);
    }

    /** Counts the rows of the app's database that the SQL after "select count(*) from" finds. */
    protected long count(String fromWhere) {
        SQLiteDatabase db = new dbgrupoherrera(app()).getReadableDatabase();
        try {
            return DatabaseUtils.longForQuery(db, "select count(*) from " + fromWhere, null);
        } finally {
            db.close();
        }
    }

    /** Takes the device off the network (false), or gives it back the connection it had (true). */
    protected void online(boolean on) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        if (!on) {
            connection = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? connection : null);
    }
}
