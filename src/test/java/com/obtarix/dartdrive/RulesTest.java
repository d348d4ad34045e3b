/*
 * Checks rules that the screens rest on without going through sign-in. httpclient.Get is run
 * against a local echo server to cover each reply shape. triplistadapter rows are drawn for flight
 * and local trips. Both trip screens are checked for the button pair each pd value gives. The test
 * also checks that a trip screen opened without a trip restores the last one, and that htmldecode
 * decodes each reference exactly once.
 */
package com.obtarix.dartdrive;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obtarix.dartdrive.util.checknewmsgresult;
import com.obtarix.dartdrive.util.commonprocedures;
import com.obtarix.dartdrive.util.httpclient;
import com.obtarix.dartdrive.util.remarkresult;
import com.obtarix.dartdrive.util.triplistadapter;
import com.obtarix.dartdrive.util.tripresult;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The rules the screens rest on: replies read, rows drawn, steps mapped, a trip kept, text decoded. */
public class RulesTest extends AppTest {

    /**
     * lrid "0" gives a flight trip, and any other value a local one. The adapter test shows this
     * through the f or l prefix of the row key.
     */
    private static tripresult trip(String lrid, String pd) {
        tripresult t = new tripresult();
        t.rid = "5";
        t.lrid = lrid;
        t.pd = pd;
        t.datemd = "12/17";
        t.ad = "D";
        t.actualtime = "14:40";
        t.al = "SA";
        t.flight = "SA9";
        t.driver = "Dana";
        t.lastname = "Ortiz";
        t.puadd = "Gate 1";
        t.doadd = "Hotel";
        t.TG = "T9";
        return t;
    }

    /**
     * Reports "-" for a view that is not visible, so one string compares both the text and whether
     * the view shows.
     */
    private static String shown(View v, int id) {
        TextView t = v.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "-";
    }

    @Test
    public void getWrapsABareObjectAndCutsListReplies() throws Exception {
        // The echo server replies with its decoded query string, so each Get receives exactly the
        // JSON encoded into the URL after "?".
        HttpServer echo = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        echo.createContext("/", x -> {
            byte[] b = URLDecoder.decode(x.getRequestURI().getRawQuery(), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        echo.start();
        String at = "http://localhost:" + echo.getAddress().getPort() + "/?";
        httpclient hc = new httpclient();
        // A bare object is read as a one-element array. An object holding a "lst" or "remark"
        // array yields that array's elements. A top-level array is read as it is, with both of its
        // two elements.
        assertEquals("3", hc.Get(at + URLEncoder.encode("{\"newmsg\":\"3\"}", "UTF-8"), checknewmsgresult[].class)[0].newmsg);
        assertEquals("4", hc.Get(at + URLEncoder.encode("{\"lst\": [{\"newmsg\":\"4\"}], \"n\": 1}", "UTF-8"), checknewmsgresult[].class)[0].newmsg);
        assertEquals("b", hc.Get(at + URLEncoder.encode("{\"remark\": [{\"user\":\"a\",\"remark\":\"b\"}]}", "UTF-8"), remarkresult[].class)[0].remark);
        assertEquals(2, hc.Get(at + URLEncoder.encode("[{\"newmsg\":\"1\"},{\"newmsg\":\"2\"}]", "UTF-8"), checknewmsgresult[].class).length);
        echo.stop(0);
    }

    @Test
    public void tripRowsShowFlightOrLocalFormsAndTheDriverLineOnlyInAllTrips() {
        ListView parent = new ListView(app());
        triplistadapter a = new triplistadapter(app(), new tripresult[] {trip("0", "0"), trip("7", "0")});
        a.triptype = "all";
        a.alltrip = "1";
        View flight = a.getView(0, null, parent);
        assertEquals("Date: 12/17 Departure: 14:40", shown(flight, R.id.txt1));
        assertEquals("Airline: SA Flight: SA9", shown(flight, R.id.txt2));
        assertEquals("Driver: Dana", shown(flight, R.id.txt5));
        // txt0 holds the list key, a type letter plus rid: lrid "0" gives "f5" and lrid "7" gives
        // "l5".
        assertEquals("f5", text(flight, R.id.txt0));
        View local = a.getView(1, null, parent);
        assertEquals("Date: 12/17   Pickup: 14:40", shown(local, R.id.txt1));
        assertEquals("Last Name: Ortiz", shown(local, R.id.txt2));
        assertEquals("-", shown(local, R.id.txt5));
        assertEquals("l5", text(local, R.id.txt0));
        // The driver line shows only when alltrip is "1" and triptype is "all"; changing either
        // one hides it.
        a.alltrip = "0";
        assertEquals("-", shown(a.getView(0, null, parent), R.id.txt5));
        a.alltrip = "1";
        a.triptype = "self";
        assertEquals("-", shown(a.getView(0, null, parent), R.id.txt5));
    }

    @Test
    public void bothTripScreensStartAtTheStepThatPdGives() {
        for (Class<? extends Activity> screen : Arrays.asList(tripdetail.class, tripdetaillm.class)) {
            // pd values map to the (btn1/btn2) pairs by index. "0" gives En Route alone, "20"
            // gives Arrive, "10" gives Pick Up with No Show, "1" gives Drop Off, and "5" hides
            // both.
            String[] pd = {"0", "20", "10", "1", "5"};
            String[] buttons = {"En Route/-", "Arrive/-", "Pick Up/No Show", "Drop Off/-", "-/-"};
            for (int i = 0; i < pd.length; i++) {
                // tripdetail is given a flight trip (lrid "0") and tripdetaillm a local one (lrid
                // "7").
                Activity a = open(screen, new Intent().putExtra("token", "t").putExtra("tripresult", trip(screen == tripdetail.class ? "0" : "7", pd[i])));
                View root = a.getWindow().getDecorView();
                assertEquals(screen.getSimpleName() + " pd " + pd[i], buttons[i], shown(root, R.id.btn1) + "/" + shown(root, R.id.btn2));
            }
        }
    }

    @Test
    public void aTripScreenOpenedWithoutATripRestoresTheLastOne() {
        // The first open keeps this trip; the second, with an empty intent, must show its fields
        // and the Drop Off step that pd "1" gives.
        open(tripdetail.class, new Intent().putExtra("token", "t").putExtra("tripresult", trip("0", "1")));
        tripdetail again = open(tripdetail.class, new Intent());
        assertEquals("T9", text(again, R.id.txttg));
        assertEquals("Gate 1", text(again, R.id.txtpu));
        assertEquals("Drop Off", text(again, R.id.btn1));
    }

    @Test
    public void htmlReferencesAreDecodedOnce() {
        // "&#13;" becomes a line break, and "&#65;" and "&#x42;" become A and B, in decimal and
        // hex.
        assertEquals("a & b <c> \"d\" 'e' AB\nf", commonprocedures.htmldecode("a &amp; b &lt;c&gt; &quot;d&quot; &#39;e&#39; &#65;&#x42;&#13;f"));
        // Decoded once only: "&amp;lt;" becomes "&lt;", not "<", and "&nbsp;", which is not in the
        // pattern, is left as it is.
        assertEquals("&lt; &nbsp;", commonprocedures.htmldecode("&amp;lt; &nbsp;"));
    }
}
