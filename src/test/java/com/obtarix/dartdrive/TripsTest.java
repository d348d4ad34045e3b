package com.obtarix.dartdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obtarix.dartdrive.util.apidata;
import com.obtarix.dartdrive.util.commonprocedures;
import com.obtarix.dartdrive.util.completedtripadapter;
import com.obtarix.dartdrive.util.httpclient;
import com.obtarix.dartdrive.util.msgresult;
import com.obtarix.dartdrive.util.timesheetlistadapter;
import com.obtarix.dartdrive.util.triplistadapter;
import com.obtarix.dartdrive.util.tripresult;

import org.junit.Test;

/** The trips screen's lists, messages, unread alert, schedule and log out. */
public class TripsTest extends AppTest {

    private trips open(String token, String alltrip) {
        return open(trips.class, new Intent().putExtra("drivertoken", token).putExtra("alltrip", alltrip));
    }

    @Test
    public void aTappedRowOpensItsTrip() throws Exception {
        trips t = open(token("D2", "pass2"), "1");
        ListView list = t.findViewById(R.id.lst);
        until(() -> row(list, R.id.txt0, "f1003") != null);
        hide(t);
        assertTrue(cancelled(t));
        back(t);
        assertFalse(cancelled(t));
        assertEquals("self", commonprocedures.currentbtn);
        View mine = row(list, R.id.txt0, "f1003");
        assertEquals(View.GONE, mine.findViewById(R.id.txt5).getVisibility());
        list.performItemClick(mine, 0, 0);
        until(() -> shadowOf(t).peekNextStartedActivity() != null);
        Intent detail = shadowOf(t).getNextStartedActivity();
        assertEquals(tripdetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("NJ88", ((tripresult) detail.getSerializableExtra("tripresult")).flight);

        Object own = list.getAdapter();
        t.findViewById(R.id.btnallflight).performClick();
        until(() -> list.getAdapter() != own);
        assertEquals("Driver: Lee Park", text(row(list, R.id.txt0, "f1003"), R.id.txt5));
        list.performItemClick(row(list, R.id.txt0, "l2003"), 0, 0);
        until(() -> shadowOf(t).peekNextStartedActivity() != null);
        assertEquals(tripdetaillm.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAlltripOnlyOwnTripsOpen_andAMissingTripIsSaid() {
        String token = token("D1", "pass1");
        trips t = open(token, "0");
        ListView list = t.findViewById(R.id.lst);
        t.findViewById(R.id.btnallflight).performClick();
        until(() -> row(list, R.id.txt0, "l2003") != null);
        assertEquals(View.GONE, row(list, R.id.txt0, "f1003").findViewById(R.id.txt5).getVisibility());
        list.performItemClick(row(list, R.id.txt0, "l2003"), 0, 0);

        t.loadtrip(token, "all", "f9999", t);
        until(() -> dialog("Error") != null);
        assertEquals("Unable to find this trip", shadowOf(dialog("Error")).getMessage().toString());
        assertNull(shadowOf(t).getNextStartedActivity());
    }

    @Test
    public void messagesShowSendAndRefresh() throws Exception {
        String token = token("D1", "pass1");
        commonprocedures.showmsg = true;
        trips t = open(token, "0");
        ListView list = t.findViewById(R.id.lst);
        assertEquals("Message", text(t, R.id.txtheader));
        until(() -> row(list, R.id.txtmsgu2, "Good morning") != null);
        View dispatch = row(list, R.id.txtmsgu2, "Good morning");
        assertEquals("Dispatch @ 12/17/2026 8:00 AM", text(dispatch, R.id.txtmsgu1));
        assertEquals(View.GONE, dispatch.findViewById(R.id.msgd).getVisibility());

        int before = new httpclient().Get(apidata.getmessageurl + token, msgresult[].class).length;
        t.findViewById(R.id.btnnewmsg).performClick();
        ((EditText) t.findViewById(R.id.txtnewmsg)).setText("On my way & early");
        t.findViewById(R.id.btnnewmsg).performClick();
        assertEquals("", text(t, R.id.txtnewmsg));
        until(() -> row(list, R.id.txtmsgd2, "On my way & early") != null);
        assertTrue(text(row(list, R.id.txtmsgd2, "On my way & early"), R.id.txtmsgd1).startsWith("Me @ "));
        assertEquals(before + 1, new httpclient().Get(apidata.getmessageurl + token, msgresult[].class).length);

        new httpclient().Get(apidata.addmessageurl + token + "&msg=From+the+other+phone&knownuserid=31");
        until(() -> row(list, R.id.txtmsgd2, "From the other phone") != null);

        t.findViewById(R.id.btnmyflight).performClick();
        until(() -> list.getAdapter() instanceof triplistadapter);
        t.loadmessage(token, t);
        Thread.sleep(500);
        until(() -> true);
        assertTrue(list.getAdapter() instanceof triplistadapter);
    }

    @Test
    public void unreadMessagesAreAnnouncedOncePerCount() throws Exception {
        String token = token("D2", "pass2");
        trips t = open(token, "1");
        until(() -> dialog("New Message") != null);
        assertEquals("You have 2 new messages", shadowOf(dialog("New Message")).getMessage().toString());

        t.checknewmessage(token, t);
        Thread.sleep(500);
        until(() -> true);
        assertEquals(1, dialogs("New Message").size());
        assertEquals(2, commonprocedures.newmsgcount);

        String reader = token("D1", "pass1");
        new httpclient().Get(apidata.getmessageurl + reader);
        t.checknewmessage(reader, t);
        until(() -> commonprocedures.newmsgcount == 0);
    }

    @Test
    public void scheduleShowsTimesheetsThenCompletedTrips() {
        trips t = open(token("D1", "pass1"), "0");
        ListView list = t.findViewById(R.id.lst);
        t.findViewById(R.id.btnschedule).performClick();
        assertEquals(View.VISIBLE, t.findViewById(R.id.ltimesheets).getVisibility());
        until(() -> list.getAdapter() instanceof timesheetlistadapter);
        assertEquals("Hours: 8.00", text(row(list, R.id.txtts1, "12/16/2026"), R.id.txtts2));

        t.findViewById(R.id.btncompletetrip).performClick();
        until(() -> list.getAdapter() instanceof completedtripadapter);
        View done = row(list, R.id.txt2, "Flight: SA - SA101");
        assertEquals("Pick Up: ORD T2 @ 08:10", text(done, R.id.txt3));
        assertEquals("Status: Completed", text(done, R.id.txt5));
    }

    @Test
    public void logOutBlanksTheStoreTellsTheServerAndShowsSignIn() {
        String token = token("D1", "pass1");
        prefs().edit().putString("dartdrivetoken", token).putString("selectvehicle", "V100").putString("driverid", "D1").commit();
        trips t = open(token, "0");
        shadowOf(t).clickMenuItem(R.id.action_logout);
        assertEquals("", prefs().getString("dartdrivetoken", null));
        assertEquals("", prefs().getString("selectvehicle", null));
        assertEquals("", prefs().getString("driverid", null));
        MainActivity main = (MainActivity) follow(t);
        assertEquals(login.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        until(() -> new httpclient().Get(apidata.timesheeturl + token) == null);
    }
}
