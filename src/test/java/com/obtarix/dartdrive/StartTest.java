package com.obtarix.dartdrive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/** Job 1: MainActivity routes to sign-in, the vehicle screen or the trips screen. */
public class StartTest extends AppTest {

    @Test
    public void notSignedInLaunchesSignIn() {
        MainActivity main = open(MainActivity.class, new Intent());
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(login.class.getName(), next.getComponent().getClassName());
    }
}
