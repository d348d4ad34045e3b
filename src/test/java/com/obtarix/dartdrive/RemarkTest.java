/*
 * Opens the remark screen from the trip screen for trip f1003 and waits for the row "Crew of 6 &
 * bags", showing the server's entity text decoded, with "Dispatch:" as its author. A remark of
 * only spaces is refused, and the screen stays open. A remark holding &, =, % and + is sent and
 * read back from the server unchanged. It is the newest remark, and the signed-in driver's name is
 * its user.
 */
package com.obtarix.dartdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obtarix.dartdrive.util.apidata;
import com.obtarix.dartdrive.util.httpclient;
import com.obtarix.dartdrive.util.remarkresult;

import org.junit.Test;

/** A trip's remarks, opened from the trip screen. */
public class RemarkTest extends AppTest {

    @Test
    public void listsDecodedRemarksAndPostsANewOne() {
        String token = token("D2", "pass2");
        tripdetail trip = open(tripdetail.class, new Intent().putExtra("token", token).putExtra("tripresult", tripOf(token, "self", "f1003")));
        trip.findViewById(R.id.btnremark).performClick();
        remark r = (remark) follow(trip);
        ListView list = r.findViewById(R.id.lst);
        until(() -> row(list, R.id.txt2, "Crew of 6 & bags") != null);
        assertEquals("Dispatch:", text(row(list, R.id.txt2, "Crew of 6 & bags"), R.id.txt1));

        EditText box = r.findViewById(R.id.txtnewremark);
        box.setText("   ");
        r.findViewById(R.id.btnsubmitnewremark).performClick();
        assertFalse(r.isFinishing());

        // These characters would split or change a form body if sent raw, so reading the remark
        // back exactly shows they reached the server intact.
        box.setText("Gate B & C = 50%+");
        r.findViewById(R.id.btnsubmitnewremark).performClick();
        until(r::isFinishing);
        remarkresult[] all = new httpclient().Get(apidata.tripurl + "?token=" + token + "&getremark=1&rid=f1003", remarkresult[].class);
        assertEquals("Gate B & C = 50%+", all[all.length - 1].remark);
        assertEquals("Lee Park", all[all.length - 1].user);
    }
}
