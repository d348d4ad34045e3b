package com.obtarix.dartdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.obtarix.dartdrive.util.apidata;
import com.obtarix.dartdrive.util.commonprocedures;
import com.obtarix.dartdrive.util.googlelocationservice;
import com.obtarix.dartdrive.util.httpclient;
import com.obtarix.dartdrive.util.tripresult;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

/** A trip's steps on tripdetail, and its GPS reporting. */
public class TripDetailTest extends AppTest {

    private tripdetail open(String token, tripresult trip) {
        return open(tripdetail.class, new Intent().putExtra("token", token).putExtra("tripresult", trip));
    }

    private static LocationResult fix(double lat, float metersPerSecond) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(-87.9);
        l.setSpeed(metersPerSecond);
        return LocationResult.create(Collections.singletonList(l));
    }

    @Test
    public void walksTheStepsWithTheChosenVehicle() {
        String token = token("D1", "pass1");
        prefs().edit().putString("selectvehicle", "V100").commit();
        tripdetail d = open(token, tripOf(token, "self", "f1001"));
        assertEquals("Terminal 2\nDoor 4", text(d, R.id.txtpu));
        assertEquals("Your Vehicle ID: V100", text(d, R.id.btnvid));
        assertEquals(View.GONE, d.findViewById(R.id.btn2).getVisibility());

        d.findViewById(R.id.btnvid).performClick();
        Intent pick = shadowOf(d).getNextStartedActivity();
        vehicle v = open(vehicle.class, pick);
        until(() -> row(v.findViewById(R.id.lstv), R.id.txt1, "V300") != null);
        shadowOf((ListView) v.findViewById(R.id.lstv)).performItemClick(2);
        shadowOf(d).receiveResult(pick, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
        assertEquals("Your Vehicle ID: V300", text(d, R.id.btnvid));

        step(d, R.id.btn1, null);
        until(() -> text(d, R.id.btn1).equals("Arrive"));
        assertEquals("20", trip(token, "self", "f1001").get("pd"));
        assertEquals("V300", trip(token, "self", "f1001").get("vid"));
        assertEquals("1001", commonprocedures.currenttripid);
        step(d, R.id.btn1, null);
        until(() -> text(d, R.id.btn1).equals("Pick Up"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn2).getVisibility());

        assertTrue(step(d, R.id.btn2, "").isShowing());
        AlertDialog crew = step(d, R.id.btn1, "");
        assertTrue(crew.isShowing());
        ((TextView) shadowOf(crew).getView()).setText("C7");
        crew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> text(d, R.id.btn1).equals("Drop Off"));
        assertEquals("C7", trip(token, "self", "f1001").get("data1"));

        step(d, R.id.btn1, null);
        until(() -> shadowOf(d).peekNextStartedActivity() != null);
        assertEquals(trips.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", commonprocedures.currenttripid);
        tripresult done = new httpclient().Get(apidata.completedtripurl + token + "&rid=f1001", tripresult[].class)[0];
        assertEquals("Completed", done.status);
    }

    @Test
    public void refusedAndErrorRepliesAreShown_unreadIsAnnounced() {
        String other = token("D2", "pass2");
        tripdetail d = open(other, tripOf(other, "all", "f1002"));
        until(() -> dialog("New Message") != null);
        assertEquals("You have 2 new messages", shadowOf(dialog("New Message")).getMessage().toString());
        step(d, R.id.btn1, "C1");
        until(() -> dialog("Error") != null);
        assertEquals("You are no longer on this trip, please contact dispatch.", shadowOf(dialog("Error")).getMessage().toString());
        assertEquals("Pick Up", text(d, R.id.btn1));

        String token = token("D1", "pass1");
        tripresult finished = new httpclient().Get(apidata.completedtripurl + token + "&rid=f1004", tripresult[].class)[0];
        tripdetail late = open(token, finished);
        step(late, R.id.btn1, null);
        until(() -> dialog("Error") != null && shadowOf(dialog("Error")).getMessage().toString().startsWith("Error:"));
        assertEquals("Drop Off", text(late, R.id.btn1));

        tripdetail lost = open("expired", finished);
        step(lost, R.id.btn1, null);
        until(() -> shadowOf(dialog("Error")).getMessage().toString().equals("The step was not sent, please try again."));
        assertEquals("Drop Off", text(lost, R.id.btn1));

        new httpclient().Get(apidata.getmessageurl + token);
        d.checknewmessage(token, d);
        until(() -> commonprocedures.newmsgcount == 0);
    }

    @Test
    public void fixesArePostedWhileATripIsActive() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String token = token("D1", "pass1");
        tripdetail idle = open(token, tripOf(token, "self", "f1002"));
        assertEquals("1002", commonprocedures.currenttripid);
        ((LocationCallback) field(idle, "locationCallback")).onLocationResult(fix(41.97, 10));
        until(() -> "41.97".equals(trip(token, "self", "f1002").get("lat")));
        assertEquals("22.5", trip(token, "self", "f1002").get("mph"));

        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(googlelocationservice.class.getName(), started.getComponent().getClassName());
        googlelocationservice service = Robolectric.buildService(googlelocationservice.class, started).create().startCommand(0, 1).get();
        ((LocationCallback) field(service, "locationCallback")).onLocationResult(fix(41.98, 0));
        until(() -> "41.98".equals(trip(token, "self", "f1002").get("lat")));

        commonprocedures.currenttripid = "";
        ((LocationCallback) field(service, "locationCallback")).onLocationResult(fix(41.99, 0));
        ((LocationCallback) field(idle, "locationCallback")).onLocationResult(fix(41.99, 0));
        Thread.sleep(300);
        assertEquals("41.98", trip(token, "self", "f1002").get("lat"));
        assertFalse(idle.isFinishing());
        assertNull(dialog("Error"));
    }
}
