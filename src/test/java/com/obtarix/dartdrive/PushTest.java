/*
 * Seeds the prefs that MainActivity reads (token, alltrip and a vehicle chosen today) so that a
 * tap routes straight to trips. It then feeds a push message to the messaging service. The test
 * checks the posted notification's text and that its channel is not silenced. The notification's
 * content intent must lead through MainActivity to the trips screen on its Message tab. While that
 * tab is showing, with inmsg true, a second push posts nothing.
 */
package com.obtarix.dartdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.obtarix.dartdrive.util.MyFirebaseMessagingService;
import com.obtarix.dartdrive.util.commonprocedures;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A push message becomes a notification that opens the Message tab. */
public class PushTest extends AppTest {

    /**
     * Builds a RemoteMessage from bundle keys, carrying the title "Dispatch" and the given body as
     * notification fields.
     */
    private static RemoteMessage push(String body) {
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.notification.title", "Dispatch");
        b.putString("gcm.notification.body", body);
        return new RemoteMessage(b);
    }

    @Test
    public void theNotificationOpensTheMessageTab_andIsDroppedThere() {
        // The vehicle date is today's, in MM/dd/yyyy form; a date from another day would route to
        // the vehicle screen instead, as StartTest shows.
        prefs().edit().putString("dartdrivetoken", token("D1", "pass1")).putString("dartdrivealltrip", "0").putString("selectvehicle", "V100")
                .putString("selectvehicledate", new SimpleDateFormat("MM/dd/yyyy").format(new Date())).commit();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(push("Call the office"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(0);
        assertEquals("Call the office", shadowOf(shown).getContentText().toString());
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, nm.getNotificationChannel(shown.getChannelId()).getImportance());

        // getSavedIntent takes the intent out of the PendingIntent, so the test can open it as a
        // tap would.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        MainActivity main = open(MainActivity.class, tap);
        trips t = (trips) follow(main);
        assertEquals("Message", text(t, R.id.txtheader));
        assertTrue(commonprocedures.inmsg);

        // Clearing first means a count of zero proves that the second push posted no notification.
        nm.cancelAll();
        service.onMessageReceived(push("Second"));
        assertEquals(0, shadowOf(nm).size());
    }
}
