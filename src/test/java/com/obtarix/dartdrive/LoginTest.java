/*
 * Drives the sign-in screen with company id "100" and checks four outcomes. A good password
 * finishes with a 32-character token and alltrip "1", and stores company id, driver id and
 * password in the app's prefs. A wrong password shows the server's message and keeps the screen
 * open. Without location permission the refusal is shown at once. With all three fields already
 * stored, opening the screen signs in without any typing.
 */
package com.obtarix.dartdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/** Sign in with company id, driver id and password. */
public class LoginTest extends AppTest {

    /**
     * Location permission is not granted here, so each test grants it first when it needs the
     * request to go out.
     */
    private login signIn(String driver, String password) {
        login l = open(login.class, new Intent());
        ((EditText) l.findViewById(R.id.txtcompanyid)).setText("100");
        ((EditText) l.findViewById(R.id.txtusername)).setText(driver);
        ((EditText) l.findViewById(R.id.password)).setText(password);
        l.findViewById(R.id.btnsignin).performClick();
        return l;
    }

    @Test
    public void returnsTheTokenAndStoresTheFields() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        login l = signIn("D2", "pass2");
        until(l::isFinishing);
        Intent result = shadowOf(l).getResultIntent();
        // D2's sign-in is expected to yield alltrip "1", while D1 in StartTest yields "0", so the
        // flag comes from the server per driver.
        assertEquals(32, result.getStringExtra("logintoken").length());
        assertEquals("1", result.getStringExtra("alltrip"));
        assertEquals("D2", prefs().getString("driverid", ""));
        assertEquals("pass2", prefs().getString("driverpassword", ""));
        assertEquals("100", prefs().getString("companyid", ""));
    }

    @Test
    public void aWrongPasswordIsRefusedByTheServer() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        login l = signIn("D1", "wrong");
        TextView msg = l.findViewById(R.id.txtmsg);
        until(() -> msg.getText().toString().equals("User name or password is invalid"));
        assertFalse(l.isFinishing());
    }

    @Test
    public void withoutLocationPermissionNothingIsSent() {
        login l = signIn("D1", "pass1");
        // No waiting: the message is expected right after the click, because nothing goes to the
        // server.
        assertEquals("Unable to login without location service permission.", text(l, R.id.txtmsg));
        assertFalse(l.isFinishing());
    }

    @Test
    public void storedFieldsSignInByThemselves() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs().edit().putString("companyid", "100").putString("driverid", "D1").putString("driverpassword", "pass1").commit();
        login l = open(login.class, new Intent());
        until(l::isFinishing);
        assertTrue(shadowOf(l).getResultIntent().hasExtra("logintoken"));
    }
}
