/*
 * Shows one trip's details and walks the driver through its steps, posting each step and the
 * phone's position to the trip endpoint. onCreate takes the token and trip from the launching
 * intent, or restores both from shared preferences when the intent has no trip. It then fills the
 * text views and sets the step buttons from the trip's pd code. Each confirmed step is sent on a
 * background thread, and on success the buttons advance or the trips screen opens. The static
 * commonprocedures.currenttripid and logintoken control location reporting: reportlocation sends
 * positions only while currenttripid is non-empty. While the screen is resumed, a timer polls for
 * new messages every 20 seconds and fused location updates feed reportlocation.
 */
package com.obtarix.dartdrive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.obtarix.dartdrive.util.apidata;
import com.obtarix.dartdrive.util.checknewmsgresult;
import com.obtarix.dartdrive.util.googlelocationservice;
import com.obtarix.dartdrive.util.commonprocedures;
import com.obtarix.dartdrive.util.httpclient;
import com.obtarix.dartdrive.util.nameValue;
import com.obtarix.dartdrive.util.tripresult;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class tripdetail extends AppCompatActivity {
    SharedPreferences mPref;
    SharedPreferences.Editor medit;
    String mtoken;
    /**
     * Selected vehicle ID, read from preferences in onCreate, replaced by the vehicle screen's
     * result in onActivityResult and sent as vid with every step post; empty when none is chosen.
     */
    String vid;
    /**
     * Trip being shown; its rid is sent as manifestid and its flight appears in every step prompt.
     */
    tripresult mtk;
    Context mctx;
    /**
     * Recreated in each onResume and cancelled in onPause, so polling runs only while the screen
     * is in front.
     */
    private Timer msgtimer;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private LocationRequest mLocationRequest;


    /**
     * Stops message polling and location updates while the screen is not in front. A cancelled
     * Timer cannot schedule again, which is why onResume builds a new one.
     */
    protected void onPause() {
        super.onPause();
        msgtimer.cancel(); //this will cancel the timer of the system
        msgtimer.purge();
        try {
            // Removing the callback stops GPS fixes from reaching reportlocation, and onResume
            // registers a new callback through getlocation. The client is null if permission was
            // never granted, and any failure here is ignored.
            if (mFusedLocationClient != null) {
                mFusedLocationClient.removeLocationUpdates(locationCallback);
            }
        }
        catch (Exception ex)
        {

        }
    }

    protected void onResume() {
        super.onResume();
        // With a period, schedule uses fixed-delay timing on the Timer's own thread; the task hops
        // to the UI thread, and checknewmessage then starts its own network thread.
        msgtimer = new Timer(); // This will create a new Thread
        msgtimer.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // runs right away, then every 20 seconds
                        checknewmessage(mtoken, mctx);
                    }
                });
            }
        }, 0, 20 * 1000);
        // Registers a new location callback on every resume; onPause removes it.
        getlocation();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String token;
        tripresult tk;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tripdetail);
        Intent myLocalIntent = getIntent();
        token = myLocalIntent.getStringExtra("token");
        // tk is null when the activity is started without a trip extra, and the branch below then
        // restores the trip and the token from preferences.
        tk = (tripresult)myLocalIntent.getSerializableExtra("tripresult");
        tripdetail ctx;
        ctx = this;

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.dartdrive), MODE_PRIVATE);
        vid = sharedPref.getString("selectvehicle","");
        Button btnvid = (Button)findViewById(R.id.btnvid);
        if (vid.length() > 0){
            btnvid.setText("Your Vehicle ID: " + vid);
        }
        else
        {
            btnvid.setText("Tab to select your vehicle ID");
        }


        // A trip passed in is handed to savetosharedPref so a later start without extras can
        // rebuild it with restorefromSharedPref; in that case the token is read from preferences
        // under the dartdrivetoken key.
        if (tk != null) {
            tk.savetosharedPref(sharedPref);
        }
        else {
            tk = new tripresult();
            tk.restorefromSharedPref(sharedPref);
            token = sharedPref.getString( getString(R.string.dartdrivetoken), "");
        }
        mctx = this;
        mtoken = token;
        mtk = tk;

        TextView txt;
        txt = (TextView) findViewById(R.id.txtdate);
        txt.setText(tk.date);
        txt = (TextView) findViewById(R.id.txttype);
        txt.setText(tk.type);
        txt = (TextView) findViewById(R.id.txtad);
        txt.setText(tk.ad);
        txt = (TextView) findViewById(R.id.txtap);
        txt.setText(tk.ap);
        txt = (TextView) findViewById(R.id.txtairline);
        txt.setText(tk.airline);
        txt = (TextView) findViewById(R.id.txtflight);
        txt.setText(tk.flight);
        txt = (TextView) findViewById(R.id.txtscheduled);
        txt.setText(tk.scheduled);
        txt = (TextView) findViewById(R.id.txtactual);
        txt.setText(tk.actualtime);
        txt = (TextView) findViewById(R.id.txtpilot);
        txt.setText(tk.pilot);
        txt = (TextView) findViewById(R.id.txtfa);
        txt.setText(tk.fa);
        // Server addresses carry "&#13;" as a line break, which is turned into the platform line
        // separator for display.
        String puaddress = tk.puadd.replace("&#13;", System.getProperty("line.separator"));
        txt = (TextView) findViewById(R.id.txtpu);
        txt.setText(puaddress);
        txt = (TextView) findViewById(R.id.txttg);
        txt.setText(tk.TG);
        String doaddress = tk.doadd.replace("&#13;", System.getProperty("line.separator"));
        txt = (TextView) findViewById(R.id.txtdo);
        txt.setText(doaddress);

        // Must run before the btn1 text check below, which reads the label chosen here.
        setbuttons(tk.pd);
        startService(new Intent(this, googlelocationservice.class));

        Button btn;
        btn = (Button)findViewById(R.id.btn1);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonclick(v, ctx);
            }
        });
        String btnname;
        btnname = btn.getText().toString();
        // At the En Route step the trip has not started, so the static trip id and token are
        // cleared and reportlocation sends nothing. At any later step they are set so positions
        // are reported for this trip. The check ignores case, so it matches the "En Route" label
        // from setbuttons.
        if (btnname.equalsIgnoreCase("En route"))
        {
            commonprocedures.currenttripid = "";
            commonprocedures.logintoken = "";
        }
        else
        {
            commonprocedures.currenttripid = mtk.rid;
            commonprocedures.logintoken = mtoken;
        }
        btn = (Button)findViewById(R.id.btn2);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonclick(v, ctx);
            }
        });
        btn = (Button)findViewById(R.id.btnremark);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(ctx, remark.class);
                myIntent.putExtra("drivertoken", mtoken); //Optional parameters
                myIntent.putExtra("tk", mtk); //Optional parameters
                startActivity(myIntent);
            }

        });
        btn = (Button)findViewById(R.id.btnvid);
        btn.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       Intent myIntent = new Intent(ctx, vehicle.class);
                                       myIntent.putExtra("token", mtoken); //Optional parameters
                                       myIntent.putExtra("tk", mtk); //Optional parameters
                                       // Request code 201 is matched in onActivityResult to read
                                       // the chosen vehicle ID.
                                       startActivityForResult(myIntent, 201);

                                   }
                               });

    }

    /**
     * Fetches the unread-message count for token and shows a dialog when it changes. The request
     * runs on a new thread because Android does not allow network calls on the main thread, and
     * the dialog is posted back with runOnUiThread. Called from the 20-second timer.
     */
    protected void checknewmessage(String token, Context ctx) {

        String url = apidata.checknewmessageurl+token;
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    httpclient client = new httpclient();
                    try {
                        // Only the first element of the returned array is used. A non-numeric
                        // newmsg makes parseInt throw, which lands in the catch below and is
                        // logged.
                        checknewmsgresult tk = client.Get(url, checknewmsgresult[].class)[0];
                        final int cnt = Integer.parseInt(tk.newmsg);
                        // Alerts only when the unread count changes to a new positive value, so
                        // the 20-second poll does not repeat the same dialog. Counts 2, 2, 3 give
                        // dialogs at 2 and 3. A zero count resets the stored count, so 2, 0, 2
                        // alerts twice.
                        if (cnt == 0) commonprocedures.newmsgcount = 0;
                        if (cnt > 0 && cnt != commonprocedures.newmsgcount) {
                            commonprocedures.newmsgcount = cnt;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                    String strmsg;
                                    if (cnt == 1)
                                    {
                                        strmsg = "You have 1 new message";
                                    }
                                    else
                                    {
                                        strmsg = "You have " + tk.newmsg + " new messages";
                                    }
                                    builder.setTitle("New Message")
                                            .setMessage(strmsg)
                                            .setPositiveButton("OK", null);
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        // The outer catch takes anything thrown by the logging itself, such as
                        // substring when the URL has no '?'.
                        Log.e("loadmsg", ex.toString());
                        // the token is left out of the log
                        Log.e("url", url.substring(0, url.indexOf('?')));
                    }
                } catch (Exception ex) {

                }
            }
        };
        new Thread(runnable).start();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the vehicle picker started with code 201; the new vid is used by later step
        // posts.
        if(requestCode==201){
            vid = data.getStringExtra("selectedvehicleid");
            Button btnvid = (Button)findViewById(R.id.btnvid);
            if (vid.length() > 0){
                btnvid.setText("Your Vehicle ID: " + vid);
            }
            else
            {
                btnvid.setText("Tab to select your vehicle ID");
            }
        }
    }

    /**
     * Shows a confirmation for the step named on the clicked button and, on OK, posts that step.
     * The label decides the prompt, whether a text box is shown, the next btn1 label (yes) and
     * whether btn2 stays visible (no non-empty). For example, OK on Arrive posts action Arrive
     * and, on success, sets btn1 to Pick Up and shows btn2. OK on Drop Off or No Show posts the
     * step and then opens the trips screen.
     */
    private void  buttonclick(View v, Context ctx)
    {
        String txt;
        String yes;
        String no;

        Button btn;
        btn = (Button)v;
        final String txt1 = btn.getText().toString();
        txt = "";
        yes = "";
        no = "";
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Created for every step but only attached for Pick Up and No Show, so other steps send an
        // empty data1.
        final EditText txtinput = new  EditText(ctx);
        if (txt1.equals("En Route")){
            txt = "Driver en route for " + mtk.flight + "?";
            yes = "Arrive";
            no = "";
        }
        else if (txt1.equals("Arrive")){
            txt = "Driver at pick up point for " + mtk.flight + "?";
            yes = "Pick Up";
            no = "No Show";
        }
        else if (txt1.equals("Pick Up")){
            txt = "Please enter one of the crew members ID # for " + mtk.flight + ":";
            yes = "Drop Off";
            no = "";
            builder.setView(txtinput);
        }
        else if (txt1.equals("Drop Off")){
            txt = "Are you sure you want to confirm drop-off "+ mtk.flight + "?";
            yes = "done";
            no = "";
        }
        else if (txt1.equals("No Show")){
            txt = "Are you sure you want to 'NO SHOW' "+ mtk.flight + "? Please enter authorization code and comments below:";
            yes = "done";
            no = "";
            builder.setView(txtinput);
        }

        // OK gets a null listener here and is replaced after show() below, because getButton
        // returns null until the dialog is shown.
        builder.setTitle(txt1)
                .setMessage(txt)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        final String nextaction = yes;
        final String nextaction2 = no;

            // A listener set directly on the button does not dismiss the dialog by itself. An
            // empty entry can therefore return and leave the dialog open, and dismiss is called
            // explicitly once the post starts.
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String dat = txtinput.getText().toString();
                    if ((txt1.equals("Pick Up") || txt1.equals("No Show")) && dat.length() == 0)
                    {
                        return;
                    }

                    // The action sent is the current step label, not the next one, with the crew
                    // ID or authorization text as data1.
                    final List<nameValue> nvl = new ArrayList<nameValue>(5);
                    nvl.add(new nameValue("token", mtoken));
                    nvl.add(new nameValue("manifestid", mtk.rid));
                    nvl.add(new nameValue("action", txt1));
                    nvl.add(new nameValue("data1", dat));
                    nvl.add(new nameValue("vid", vid));

                    final Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                httpclient client = new httpclient();

                                // Runs off the main thread; the reply decides the UI change below.
                                String rst = client.post(apidata.tripurl, nvl);

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // A "-2" reply, one starting with "Error:" or none (post
                                        // returns "" when the request fails) leaves the buttons
                                        // unchanged. "-2" and no reply get a fixed message, while
                                        // "Error:" replies are shown as received.
                                        if (rst.equalsIgnoreCase("-2")) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                            builder.setTitle("Error")
                                                    .setMessage("You are no longer on this trip, please contact dispatch.")
                                                    .setPositiveButton("OK", null);
                                            AlertDialog dialog = builder.create();
                                            dialog.show();
                                        }
                                        else if (rst.length() == 0 || rst.startsWith("Error:")) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                            builder.setTitle("Error")
                                                    .setMessage(rst.length() == 0 ? "The step was not sent, please try again." : rst)
                                                    .setPositiveButton("OK", null);
                                            AlertDialog dialog = builder.create();
                                            dialog.show();
                                        }
                                        else if (nextaction.equalsIgnoreCase("done")) {
                                            // Clearing the trip id stops reportlocation from
                                            // sending positions once the trip is dropped off or
                                            // marked no-show.
                                            commonprocedures.currenttripid = "";
                                            commonprocedures.logintoken = "";
                                            Intent myIntent = new Intent(ctx, trips.class);
                                            startActivity(myIntent);
                                        }
                                        else {
                                            // Advances the screen. For example, a confirmed Pick
                                            // Up sets btn1 to Drop Off and hides btn2 because its
                                            // no value is empty.
                                            Button btn1;
                                            Button btn2;
                                            btn1 = (Button) findViewById(R.id.btn1);
                                            btn2 = (Button) findViewById(R.id.btn2);
                                            btn1.setText(nextaction);
                                            if (nextaction2.length() == 0) {
                                                btn2.setVisibility(View.GONE);
                                            } else {
                                                btn2.setVisibility(View.VISIBLE);
                                            }
                                            // Set after every successful step so position reports
                                            // continue, including when the screen opened at En
                                            // Route with them cleared.
                                            commonprocedures.currenttripid = mtk.rid;
                                            commonprocedures.logintoken = mtoken;
                                        }

                                    }
                                });

                            } catch (Exception ex) {
                                // Exceptions from the post are only printed: no dialog is shown
                                // and the buttons stay as they were.
                                ex.printStackTrace();
                            }
                        }
                    };
                    new Thread(runnable).start();
                    dialog.dismiss();

                }

            });


    }
    private void setbuttons(String pd)
    {
        Button btn1;
        Button btn2;
        btn1 = (Button)findViewById(R.id.btn1);
        btn2 = (Button)findViewById(R.id.btn2);
        // pd picks the starting step: "0" En Route, "20" Arrive, "10" Pick Up, "1" Drop Off. Any
        // value not listed hides both buttons. pd must not be null.
        if (pd.equals("0"))
        {
            btn1.setText("En Route");
            btn2.setVisibility(View.GONE);
        }
        else if (pd.equals("20"))
        {
            btn1.setText("Arrive");
            btn2.setVisibility(View.GONE);
        }
        else if (pd.equals("10"))
        {
            // At Pick Up, btn2 keeps its visibility and gets the No Show label, giving the driver
            // both choices.
            btn1.setText("Pick Up");
            btn2.setText("No Show");
        }
        else if (pd.equals("1"))
        {
            btn1.setText("Drop Off");
            btn2.setVisibility(View.GONE);
        }
        else
        {
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
        }

    }

    /**
     * Starts fused location updates only when fine location permission is already granted. Without
     * it nothing is requested and mFusedLocationClient is not set here. Each call builds a fresh
     * callback stored in locationCallback so onPause can remove it.
     */
    private void getlocation()
    {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }

                // only the first location is reported
                for (Location location : locationResult.getLocations()) {
                    // With the 5-second maximum update delay a result can hold several fixes, and
                    // the rest are dropped.
                    reportlocation(location);
                    return;
                }
            }
        };

        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            // ✅ Permission already granted, start location updates here.
            locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 4000) // GPS
                    .setWaitForAccurateLocation(false)
                    .setMinUpdateIntervalMillis(3000) // 3 seconds
                    .setMaxUpdateDelayMillis(5000) // 5 second
                    .build();

            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            // Callbacks run on the main looper, so reportlocation is called on the UI thread and
            // starts its own thread for the post.
            mFusedLocationClient.requestLocationUpdates(locationRequest,
                    locationCallback,
                    Looper.getMainLooper());
        }
    }
    /**
     * Posts one position for the active trip using the static trip id and token rather than this
     * activity's fields, and does nothing while currenttripid is empty. A new thread is started
     * for each fix, roughly every 3 to 5 seconds.
     */
    private void reportlocation(Location location)
    {
        if (commonprocedures.currenttripid.length() == 0) return;
        final List<nameValue> nvl = new ArrayList<nameValue>(4);
        double speed = location.getSpeed(); //m/s
        // getSpeed is in m/s. Times 3.6 gives km/h and dividing by 1.6 gives approximate miles per
        // hour, so 10 m/s becomes 36 km/h and then 22.5 mph.
        speed=speed * 3.6 / 1.6;   // mile / hour
        nvl.add(new nameValue("token", commonprocedures.logintoken));
        nvl.add(new nameValue("manifestid", commonprocedures.currenttripid));
        nvl.add(new nameValue("action", "savegps"));
        nvl.add(new nameValue("data1", String.valueOf(location.getLatitude())));
        nvl.add(new nameValue("data2", String.valueOf(location.getLongitude())));
        nvl.add(new nameValue("data3", String.valueOf(speed)));
        final Runnable runnable = new Runnable() {
            public void run() {
                try {
                    httpclient client = new httpclient();

                    String rst = client.post(apidata.tripurl, nvl);

                    // Any reply other than "-1", including an empty one, logs the trip URL;
                    // nothing else is done with the reply.
                    if (!"-1".equals(rst)) {
                        Log.e("gpsurl", apidata.tripurl);

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("postposition", ex.toString());

                }

            }
        };
        new Thread(runnable).start();
    }

}
