package com.obtarix.dartdrive;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.Gson;
import com.obtarix.dartdrive.util.apidata;
import com.obtarix.dartdrive.util.commonprocedures;
import com.obtarix.dartdrive.util.httpclient;
import com.obtarix.dartdrive.util.tokenresult;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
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

    private final List<Activity> opened = new ArrayList<>();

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
        for (Activity a : opened)
            for (Class<?> c = a.getClass(); c != Activity.class; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if (f.getType() == Timer.class) {
                        f.setAccessible(true);
                        if (f.get(a) != null) ((Timer) f.get(a)).cancel();
                    }
    }

    /** Starts a screen the way the system does: created, started and resumed. */
    <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        opened.add(a);
        return a;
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

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.dartdrive), 0);
    }

    /** Signs a seeded driver in through the app's own client. */
    static String token(String driver, String password) {
        return new httpclient().Get(apidata.drivertokenurl + "&id1=100&id2=" + driver + "&pwd=" + password, tokenresult[].class)[0].gettoken();
    }

    /** A trip as the server now holds it, by its list key (f or l and rid). */
    @SuppressWarnings("unchecked")
    static Map<String, String> trip(String token, String type, String key) {
        String json = new httpclient().Get(apidata.tripurl + "?type=" + type + "&token=" + token + "&rid=" + key);
        return new Gson().fromJson(json, Map[].class)[0];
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

    /** The last dialog shown with this title, or null. */
    static AlertDialog dialog(String title) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) found = (AlertDialog) d;
        return found;
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
