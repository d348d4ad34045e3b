/*
 * Checks how MainActivity routes on the prefs it finds. With no token it starts sign-in for a
 * result. Once that result is delivered, it stores a 32-character token with alltrip "0" and opens
 * the vehicle screen, which lists three vehicles. With a token and a vehicle chosen today, it
 * opens trips with the token and alltrip, and a "type" of "msg" sets showmsg. With a vehicle
 * chosen on another day, it opens the vehicle screen with the token.
 */
package com.obtarix.dartdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obtarix.dartdrive.util.commonprocedures;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** MainActivity routes to sign-in, the vehicle screen or the trips screen. */
public class StartTest extends AppTest {

    @Test
    public void signsInThenListsTheDriversVehicles() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = open(MainActivity.class, new Intent());
        Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(login.class.getName(), toLogin.getComponent().getClassName());

        login signin = open(login.class, toLogin);
        // main is paused and stopped while sign-in covers it. The result is delivered before
        // restart and resume, the order the system uses.
        hide(main);
        ((EditText) signin.findViewById(R.id.txtcompanyid)).setText("100");
        ((EditText) signin.findViewById(R.id.txtusername)).setText("D1");
        ((EditText) signin.findViewById(R.id.password)).setText("pass1");
        signin.findViewById(R.id.btnsignin).performClick();
        until(signin::isFinishing);
        shadowOf(main).receiveResult(toLogin, shadowOf(signin).getResultCode(), shadowOf(signin).getResultIntent());
        back(main);
        // MainActivity stores the token under its own keys ("dartdrivetoken", "dartdrivealltrip"),
        // apart from the fields login stores.
        assertEquals(32, prefs().getString("dartdrivetoken", "").length());
        assertEquals("0", prefs().getString("dartdrivealltrip", ""));
        vehicle v = (vehicle) follow(main);
        until(() -> ((ListView) v.findViewById(R.id.lstv)).getCount() == 3);
    }

    @Test
    public void todaysVehicleOpensTrips_aPushOpensTheMessageTab() {
        // Today's date, in MM/dd/yyyy form, is what makes the stored vehicle count as chosen
        // today.
        prefs().edit().putString("dartdrivetoken", "t1").putString("dartdrivealltrip", "1").putString("selectvehicle", "V100")
                .putString("selectvehicledate", new SimpleDateFormat("MM/dd/yyyy").format(new Date())).commit();
        MainActivity main = open(MainActivity.class, new Intent().putExtra("type", "msg"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(trips.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", next.getStringExtra("drivertoken"));
        assertEquals("1", next.getStringExtra("alltrip"));
        assertTrue(commonprocedures.showmsg);
    }

    @Test
    public void aVehicleChosenAnotherDayAsksAgain() {
        prefs().edit().putString("dartdrivetoken", "t1").putString("dartdrivealltrip", "1").putString("selectvehicle", "V100")
                .putString("selectvehicledate", "01/02/2020").commit();
        MainActivity main = open(MainActivity.class, new Intent());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(vehicle.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", next.getStringExtra("token"));
    }
}
