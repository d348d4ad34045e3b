package com.obtarix.dartdrive;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obtarix.dartdrive.util.apidata;
import com.obtarix.dartdrive.util.commonprocedures;
import com.obtarix.dartdrive.util.httpclient;
import com.obtarix.dartdrive.util.nameValue;
import com.obtarix.dartdrive.util.tokenresult;
import com.obtarix.dartdrive.util.tripresult;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import stubs.DispatchServer;

/**
 * Shared by the tests: the stand-in dispatch server (started in-process unless -Ddartdrive.server
 * names one), a fresh process's shared state, and waiting on the app's threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        if (System.getProperty("dartdrive.server") == null) {
            try {
                System.setProperty("dartdrive.server", "http://localhost:" + DispatchServer.start(0).port());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void freshProcess() {
        commonprocedures.showmsg = false;
        commonprocedures.inmsg = false;
        commonprocedures.msgcount = -1;
        commonprocedures.newmsgcount = 0;
        commonprocedures.currenttripid = "";
        commonprocedures.logintoken = "";
        commonprocedures.currentbtn = "";
        commonprocedures.knownuserid = "";
    }

    /** Stops the polls of the screens a test opened, so that they reach no later test. */
    @After
    public void stopPolls() throws Exception {
        for (ActivityController<? extends Activity> controller : opened) {
            Activity a = controller.get();
            for (Field f : a.getClass().getDeclaredFields())
                if (f.getType() == Timer.class) {
                    f.setAccessible(true);
                    if (f.get(a) != null) ((Timer) f.get(a)).cancel();
                }
        }
    }

    /** Starts a screen the way the system does: created, started and resumed. */
    <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> controller : opened)
            if (controller.get() == a) return controller;
        throw new AssertionError(a + " was not opened");
    }

    /** The system's move when another screen covers this one. */
    void hide(Activity a) {
        controller(a).pause().stop();
    }

    /** The system's return to a screen after the one above it closed. */
    void back(Activity a) {
        controller(a).restart().resume();
    }

    /** The intent that the screen started last, handed to the screen it names. */
    Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.dartdrive), 0);
    }

    /** Signs a seeded driver in through the app's own client. */
    static String token(String driver, String password) {
        String reply = new httpclient().post(apidata.drivertokenurl + "&id1=100&id2=" + driver, List.of(new nameValue("pwd", password)));
        return new Gson().fromJson(reply, tokenresult[].class)[0].gettoken();
    }

    private static String tripLookup(String token, String type, String key) {
        return apidata.tripurl + "?type=" + type + "&token=" + token + "&rid=" + key;
    }

    /** A trip as the server now holds it, by its list key (f or l and rid). */
    @SuppressWarnings("unchecked")
    static Map<String, String> trip(String token, String type, String key) {
        return new Gson().fromJson(new httpclient().Get(tripLookup(token, type, key)), Map[].class)[0];
    }

    /** A trip as the app reads it from the server. */
    static tripresult tripOf(String token, String type, String key) {
        return new httpclient().Get(tripLookup(token, type, key), tripresult[].class)[0];
    }

    /** The text of a view in a row. */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of a view on a screen. */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The row of a list whose view with this id shows the given text, or null. */
    static View row(ListView list, int id, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (text(v, id).equals(text)) return v;
        }
        return null;
    }

    /** Taps a trip step's button and confirms its dialog, typing the input where one is given. */
    static AlertDialog step(Activity a, int button, String input) {
        String label = text(a, button);
        a.findViewById(button).performClick();
        AlertDialog d = dialog(label);
        if (input != null) ((EditText) shadowOf(d).getView()).setText(input);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return d;
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The dialogs shown with this title, oldest first. */
    static List<AlertDialog> dialogs(String title) {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) found.add((AlertDialog) d);
        return found;
    }

    /** The last dialog shown with this title, or null. */
    static AlertDialog dialog(String title) {
        List<AlertDialog> found = dialogs(title);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Whether a screen's poll timer has been cancelled: a cancelled Timer takes no new task. */
    static boolean cancelled(Activity a) throws Exception {
        try {
            ((Timer) field(a, "msgtimer")).schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
