package com.obtarix.dartdrive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Choose today's vehicle. */
public class VehicleTest extends AppTest {

    @Test
    public void listsTheVehicles_aTapStoresAndReturnsIt() {
        vehicle v = open(vehicle.class, new Intent().putExtra("token", token("D1", "pass1")));
        ListView list = v.findViewById(R.id.lstv);
        until(() -> list.getCount() == 3);
        shadowOf(list).populateItems();
        assertEquals("V200", text(list.getChildAt(1), R.id.txt1));

        shadowOf(list).performItemClick(1);
        assertEquals("V200", prefs().getString("selectvehicle", ""));
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), prefs().getString("selectvehicledate", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
        assertEquals("V200", shadowOf(v).getResultIntent().getStringExtra("selectedvehicleid"));
        assertEquals(true, v.isFinishing());
    }

    @Test
    public void aRefusedTokenIsBlankedAndTheScreenCloses() {
        prefs().edit().putString("dartdrivetoken", "stale").commit();
        vehicle v = open(vehicle.class, new Intent().putExtra("token", "stale"));
        until(v::isFinishing);
        assertEquals("", prefs().getString("dartdrivetoken", null));
        assertEquals("", shadowOf(v).getResultIntent().getStringExtra("selectedvehicleid"));
    }
}
