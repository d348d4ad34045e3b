/*
 * A driver opens the check-in screen from the trips screen and picks a date and a time on the two
 * picker screens. Their results are handed back by hand, and the test checks in and reads the
 * checked-in state from the server. Reopening the screen with its intent from before check-in must
 * show a message instead. A fresh screen from trips then offers Check Out, and afterwards the
 * newest timesheet entry carries the chosen date. The picker results must be delivered before
 * btnck is tapped, because the check-in uses them.
 */
package com.obtarix.dartdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.obtarix.dartdrive.util.apidata;
import com.obtarix.dartdrive.util.checkedinresult;
import com.obtarix.dartdrive.util.httpclient;
import com.obtarix.dartdrive.util.timesheetresult;

import org.junit.Test;

/** Check in and out from the trips screen, with a chosen date and time. */
public class CheckInOutTest extends AppTest {

    /**
     * Waits for the next started screen instead of reading it at once, since the trips screen
     * starts the check-in screen only after the click has been handled.
     */
    private checkinoutActivity fromTrips(String token) {
        trips t = open(trips.class, new Intent().putExtra("drivertoken", token).putExtra("alltrip", "1"));
        t.findViewById(R.id.btncheckin).performClick();
        until(() -> shadowOf(t).peekNextStartedActivity() != null);
        return (checkinoutActivity) follow(t);
    }

    @Test
    public void checksInAtAChosenTimeThenOut() {
        String token = token("D2", "pass2");
        checkinoutActivity in = fromTrips(token);
        assertEquals("Check In", text(in, R.id.btnck));
        assertEquals("", text(in, R.id.txtcheckedin));

        in.findViewById(R.id.btnckdate).performClick();
        // Robolectric does not route results between screens, so each picker is opened from the
        // intent the check-in screen started, and its result code and intent are passed back with
        // receiveResult.
        Intent toDate = shadowOf(in).getNextStartedActivity();
        choosedate date = open(choosedate.class, toDate);
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(2026, 0, 5);
        date.findViewById(R.id.btndateok).performClick();
        shadowOf(in).receiveResult(toDate, shadowOf(date).getResultCode(), shadowOf(date).getResultIntent());
        in.findViewById(R.id.btncktime).performClick();
        Intent toTime = shadowOf(in).getNextStartedActivity();
        choosetime time = open(choosetime.class, toTime);
        ((TimePicker) time.findViewById(R.id.timePicker)).setHour(14);
        ((TimePicker) time.findViewById(R.id.timePicker)).setMinute(5);
        time.findViewById(R.id.btntimeok).performClick();
        shadowOf(in).receiveResult(toTime, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        // updateDate's month is zero-based, so (2026, 0, 5) shows as "1/5/2026", and hour 14 with
        // minute 5 shows as "2:05 PM".
        assertEquals("1/5/2026", text(in, R.id.btnckdate));
        assertEquals("2:05 PM", text(in, R.id.btncktime));

        // Kept from before check-in, so that a second screen opened with it has the state from
        // then. That screen must show the message area rather than finish.
        Intent stale = in.getIntent();
        in.findViewById(R.id.btnck).performClick();
        until(in::isFinishing);
        checkedinresult now = new httpclient().Get(apidata.checkedinurl + token, checkedinresult[].class)[0];
        assertEquals("1", now.checkedin);
        assertEquals("2:05 PM", now.checkintime);

        checkinoutActivity refused = open(checkinoutActivity.class, stale);
        refused.findViewById(R.id.btnck).performClick();
        until(() -> refused.findViewById(R.id.llckmsg).getVisibility() == View.VISIBLE);

        checkinoutActivity out = fromTrips(token);
        assertEquals("You are checked in at:\n1/5/2026 2:05 PM", text(out, R.id.txtcheckedin));
        assertEquals("Check Out", text(out, R.id.btnck));
        out.findViewById(R.id.btnck).performClick();
        until(out::isFinishing);
        timesheetresult[] sheets = new httpclient().Get(apidata.timesheeturl + token, timesheetresult[].class);
        assertEquals("1/5/2026", sheets[sheets.length - 1].date);
        // Checking out happens at the real current time, so the entry is expected to hold more
        // than 24 hours since the chosen check-in.
        assertTrue(Double.parseDouble(sheets[sheets.length - 1].hour) > 24);
    }
}
