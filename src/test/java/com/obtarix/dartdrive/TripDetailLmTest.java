package com.obtarix.dartdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.View;

import com.obtarix.dartdrive.util.apidata;
import com.obtarix.dartdrive.util.httpclient;
import com.obtarix.dartdrive.util.tripresult;

import org.junit.Test;

/** A local trip's steps on tripdetaillm, and its GPS reporting. */
public class TripDetailLmTest extends AppTest {

    @Test
    public void walksTheStepsReportsFixesAndStopsWhenDone() {
        String token = token("D1", "pass1");
        tripdetaillm d = open(tripdetaillm.class, new Intent().putExtra("token", token).putExtra("tripresult", tripOf(token, "self", "l2001")));
        assertEquals("5 Elm & Main", text(d, R.id.txtpu));
        assertEquals("City Clinic <East>", text(d, R.id.txtdo));
        assertEquals("Wheelchair \"ramp\" needed", text(d, R.id.txtnotes));
        assertNull(d.mGoogleApiClient);

        step(d, R.id.btn1, null);
        until(() -> text(d, R.id.btn1).equals("Arrive"));
        assertTrue(d.mGoogleApiClient.isConnecting());
        step(d, R.id.btn1, null);
        until(() -> text(d, R.id.btn1).equals("Pick Up"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn2).getVisibility());
        assertTrue(step(d, R.id.btn2, "").isShowing());
        step(d, R.id.btn1, null);
        until(() -> text(d, R.id.btn1).equals("Drop Off"));
        assertEquals("1", trip(token, "self", "l2001").get("pd"));

        Location here = new Location("gps");
        here.setLatitude(41.88);
        here.setLongitude(-87.63);
        d.onLocationChanged(here);
        until(() -> "41.88".equals(trip(token, "self", "l2001").get("lat")));

        step(d, R.id.btn1, null);
        until(() -> shadowOf(d).peekNextStartedActivity() != null);
        assertFalse(d.mGoogleApiClient.isConnected() || d.mGoogleApiClient.isConnecting());
        assertEquals(trips.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        until(() -> new httpclient().Get(apidata.completedtripurl + token + "&rid=l2001", tripresult[].class).length == 1);
        assertEquals("Completed", tripOf(token, "completed", "l2001").status);
    }

    @Test
    public void aStepTheServerDidNotTakeIsSaid() {
        String token = token("D2", "pass2");
        tripdetaillm d = open(tripdetaillm.class, new Intent().putExtra("token", "expired").putExtra("tripresult", tripOf(token, "self", "l2003")));
        step(d, R.id.btn1, null);
        until(() -> dialog("Error") != null);
        assertEquals("The step was not sent, please try again.", shadowOf(dialog("Error")).getMessage().toString());
        assertEquals("En Route", text(d, R.id.btn1));
        assertNull(d.mGoogleApiClient);
    }
}
