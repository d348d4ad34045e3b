/*
 * Opens the picture screen from the trips menu and waits until its image view is hidden. It then
 * taps upload and checks that a content chooser was requested. It serves an 8x8 red PNG under a
 * content URI through the shadow content resolver and returns that URI as the chosen result.
 * Finally it waits for the image to show, and checks that the server now reports a picture as
 * found.
 */
package com.obtarix.dartdrive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.obtarix.dartdrive.util.apidata;
import com.obtarix.dartdrive.util.driverpicresult;
import com.obtarix.dartdrive.util.httpclient;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The driver's picture, opened from the trips menu. */
public class DriverPicTest extends AppTest {

    @Test
    public void aChosenImageIsUploadedAndShown() {
        String token = token("D1", "pass1");
        trips t = open(trips.class, new Intent().putExtra("drivertoken", token).putExtra("alltrip", "0"));
        shadowOf(t).clickMenuItem(R.id.action_pic);
        driverpic p = (driverpic) follow(t);
        View picture = p.findViewById(R.id.imageView);
        until(() -> picture.getVisibility() == View.GONE);

        p.findViewById(R.id.btnuploadpic).performClick();
        Intent chooser = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // The screen reads the chosen URI through the content resolver, so registering the PNG
        // bytes here makes them what it uploads.
        shadowOf(app().getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(p).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(chosen));

        until(() -> picture.getVisibility() == View.VISIBLE);
        assertEquals("1", new httpclient().Get(apidata.driverpic + token, driverpicresult[].class)[0].found);
    }
}
