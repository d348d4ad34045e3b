/*
 * Shows one trip's details and walks the driver through its steps, posting each confirmed step to
 * the trip endpoint and, after a step succeeds, sending GPS fixes for the trip. onCreate takes the
 * token and tripresult from the launching Intent, or restores both from shared preferences when
 * the Intent carries no trip, and setbuttons turns the trip's pd code into the first step label.
 * buttonclick confirms the tapped step in a dialog and posts it in the background. On a non-empty
 * reply it either moves the buttons to the next step and starts a fused location client, or stops
 * location and opens the trips screen. onConnected and onLocationChanged feed reportlocation,
 * which posts each fix with the same token and trip ids.
 */
package com.obtarix.dartdrive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.obtarix.dartdrive.util.apidata;
import com.obtarix.dartdrive.util.commonprocedures;
import com.obtarix.dartdrive.util.httpclient;
import com.obtarix.dartdrive.util.nameValue;
import com.obtarix.dartdrive.util.tripresult;

import java.util.ArrayList;

/**
 * Acts as its own connection and location callback, so the client built in buildGoogleApiClient
 * reports straight back to onConnected, onConnectionFailed and onLocationChanged.
 */
public class tripdetaillm extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener {
    /**
     * Most recent fix, taken from getLastLocation on connect or from each location update.
     */
    protected Location mLastLocation;
    /**
     * Null until the first step post succeeds; each call to buildGoogleApiClient disconnects the
     * old client and replaces it.
     */
    protected GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    /**
     * Trip shared by every post: rid is sent as manifestid and lrid as lrid.
     */
    tripresult tripResult;
    /**
     * Driver token; an empty string when restored from preferences that hold none.
     */
    String mtoken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tripdetaillm);
        Intent i = getIntent();
        String token=i.getStringExtra("token");
        tripresult tk=(tripresult)i.getSerializableExtra("tripresult");
        SharedPreferences prefs=getSharedPreferences(getString(R.string.dartdrive), Context.MODE_PRIVATE);
        // A trip passed in is saved so the screen can be rebuilt from preferences when started
        // without extras; in that case the token also comes from preferences.
        if (tk!=null){
            tk.savetosharedPref(prefs);
        }else{
            tk=new tripresult();
            tk.restorefromSharedPref(prefs);
            token=prefs.getString(getString(R.string.dartdrivetoken),"");
        }
        this.mtoken=token;
        this.tripResult=tk;
        ((TextView)findViewById(R.id.txtdate)).setText(tk.date);
        ((TextView)findViewById(R.id.txttype)).setText(tk.type);
        ((TextView)findViewById(R.id.txtstart)).setText(tk.actualtime);
        ((TextView)findViewById(R.id.txtname)).setText(tk.lastname);
        ((TextView)findViewById(R.id.txtpu)).setText(commonprocedures.htmldecode(tk.pu));
        ((TextView)findViewById(R.id.txtdo)).setText(commonprocedures.htmldecode(tk.do2));
        ((TextView)findViewById(R.id.txtnotes)).setText(commonprocedures.htmldecode(tk.remark));
        // Picks the step labels from the trip's pd code.
        setbuttons(tk.pd);
        // Keeps the activity for the inner listeners, which build dialogs and intents from it.
        final Context ctx = this;
        Button btn1 = (Button) findViewById(R.id.btn1);
        // Both step buttons share buttonclick, which reads the button's current label to decide
        // which step is being confirmed.
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buttonclick(v,ctx);
            }
        });
        Button btn2 = (Button) findViewById(R.id.btn2);
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buttonclick(v,ctx);
            }
        });
        Button btnremark = (Button) findViewById(R.id.btnremark);
        btnremark.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The remark screen receives the token under drivertoken and the trip under tk.
                Intent armrk = new Intent(ctx, remark.class);
                armrk.putExtra("drivertoken",mtoken);
                armrk.putExtra("tk",tripResult);
                startActivity(armrk);
            }
        });
    }
    /**
     * The tapped label chooses the dialog message, the next label for btn1 and any second label.
     * For example, tapping "Arrive" asks to confirm arrival and, if the server answers, sets btn1
     * to "Pick Up" and shows btn2.
     */
    private void buttonclick(View v,final Context ctx){
        final String txt=((Button)v).getText().toString();
        String message="";
        String nextButtonLabel="";
        String secondButtonLabel="";
        final String finalNextButtonLabel;
        final String finalSecondButtonLabel;
        AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
        // The input box is only attached to the dialog for No Show, so every other step sends
        // data1 as an empty string.
        final EditText txtinput = new EditText(ctx);
        if(txt.equals("En Route")){
            nextButtonLabel="Arrive";
            message="Driver en route for this trip?";
        } else if (txt.equals("Arrive")) {
            nextButtonLabel="Pick Up";
            message="Driver at pick up point for this trip?";
            secondButtonLabel = "No Show";
        } else if (txt.equals("Pick Up")) {
            nextButtonLabel="Drop Off";
            message="Are you sure you want to confirm pickup the client?";
        } else if (txt.equals("Drop Off")) {
            nextButtonLabel="done";
            message="Are you sure you want to confirm drop-off?";
        } else if (txt.equals("No Show")) {
            ad.setView(txtinput);
            nextButtonLabel="done";
            message = "Are you sure you want to 'NO SHOW'? Please enter comments below:";
        }
        // Copied into finals so the OK listener and AsyncTask below can read them.
        finalNextButtonLabel=nextButtonLabel;
        finalSecondButtonLabel=secondButtonLabel;
        // Null listeners here; the real OK handler is set after show().
        ad.setTitle(txt).setMessage(message).setPositiveButton("OK", null).setNegativeButton("Cancel", null);
        final AlertDialog dialog=ad.create();
        dialog.show();
        // Setting the listener on the shown button replaces AlertDialog's auto-dismiss, so the
        // dialog closes only through dismiss() below and stays open on an early return.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputtxt=txtinput.getText().toString();
                if (txt.equals("No Show"))
                if(inputtxt.length()==0){  //if user clicked OK on no show but without comments
                    //comments are required, so the dialog stays open
                    return;
                }
                // The step label itself is posted as the action, with the No Show comment in
                // data1.
                final ArrayList<nameValue> nameValuePairs = new ArrayList<nameValue>(4);
                nameValuePairs.add(new nameValue("token",mtoken));
                nameValuePairs.add(new nameValue("manifestid",tripResult.rid));
                nameValuePairs.add(new nameValue("action",txt));
                nameValuePairs.add(new nameValue("data1",inputtxt));
                nameValuePairs.add(new nameValue("lrid",tripResult.lrid));
                AsyncTask<Void,Void,String> mytask = new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        try {
                            httpclient http=new httpclient();
                            // Any exception is printed and turned into an empty reply, which
                            // onPostExecute treats as not sent.
                            return http.post(apidata.tripurl,nameValuePairs);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return "";
                    }
                    @Override
                    protected void onPostExecute(String rst) {
                        // post returns "" when the request fails: the step was not recorded, so
                        // the screen stays at it.
                        if (rst.length()==0){
                            new AlertDialog.Builder(ctx).setTitle("Error").setMessage("The step was not sent, please try again.").setPositiveButton("OK", null).show();
                            return;
                        }
                        // "done" is the next label set for Drop Off and No Show, the steps that
                        // end the trip.
                        if (finalNextButtonLabel=="done"){
                            stoplocationrequest();
                            Intent i = new Intent(ctx, trips.class);
                            startActivity(i);
                        }else{
                            // Starts, or restarts, location reporting while the trip is in
                            // progress.
                            buildGoogleApiClient();
                            Button btn1=(Button)findViewById(R.id.btn1);
                            Button btn2=(Button)findViewById(R.id.btn2);
                            btn1.setText(finalNextButtonLabel);
                            // the second button is only shown when the next step offers an alternative action
                            if (finalSecondButtonLabel.length()==0){
                                btn2.setVisibility(View.GONE);
                            }else{
                                btn2.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                };
                // The post runs in the background; the screen advances once the server has answered.
                mytask.execute();
                // Dismissed right after the post starts; a failed post later shows its own error
                // dialog.
                dialog.dismiss();
            }
        });
    }
    /**
     * Maps pd to the current step: "0" gives En Route, "20" gives Arrive, "10" gives Pick Up with
     * No Show as the second button, and "1" gives Drop Off. Any other code hides both buttons,
     * leaving no step to take.
     */
    private void setbuttons(String pd){
        Button btn1=(Button)findViewById(R.id.btn1);
        Button btn2=(Button)findViewById(R.id.btn2);
        if(pd.equals("0")){
            btn1.setText("En Route");
            btn2.setVisibility(View.GONE);
        } else if (pd.equals("20")) {
            btn1.setText("Arrive");
            btn2.setVisibility(View.GONE);
        } else if (pd.equals("10")) {
            btn1.setText("Pick Up");
            btn2.setText("No Show");
        } else if (pd.equals("1")) {
            btn1.setText("Drop Off");
            btn2.setVisibility(View.GONE);
        }else{
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
        }
    }
    /**
     * Disconnects any earlier client first so only one feeds onLocationChanged, then connects a
     * new one with the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        stoplocationrequest();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
        try{
            // Asks for updates every 60 s, no faster than every 30 s, at balanced power accuracy;
            // onConnected hands this request to requestLocationUpdates.
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(60000);
            mLocationRequest.setFastestInterval(30000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Disconnecting on stop ends the location updates registered through this client while the
        // screen is not visible.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
    @Override
    public void onConnected(Bundle connectionHint) {
        // May be null when no fix is cached yet, so only a real fix is reported before registering
        // for updates.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);
        if (mLastLocation != null) {
            reportlocation(mLastLocation.getLatitude(),mLastLocation.getLongitude(),mLastLocation.getSpeed());
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }
    @Override
    public void onLocationChanged(Location location) {
        // Each update is posted at once, so GPS posts follow the request's 30 to 60 s interval.
        mLastLocation=location;
        reportlocation(mLastLocation.getLatitude(),mLastLocation.getLongitude(),mLastLocation.getSpeed());
    }
    /**
     * Sends action savegps with latitude in data1 and longitude in data2. The reply is ignored and
     * failures are only printed.
     */
    private void reportlocation(double lat, double lng, float spd){
        final ArrayList<nameValue> nameValuePairs = new ArrayList<nameValue>(5);
        nameValuePairs.add(new nameValue("token",mtoken));
        nameValuePairs.add(new nameValue("manifestid",tripResult.rid));
        nameValuePairs.add(new nameValue("action","savegps"));
        nameValuePairs.add(new nameValue("data1",String.valueOf(lat)));
        nameValuePairs.add(new nameValue("data2",String.valueOf(lng)));
        nameValuePairs.add(new nameValue("lrid",tripResult.lrid));
        AsyncTask<Void,Void,Void> mytask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    httpclient http=new httpclient();
                    http.post(apidata.tripurl,nameValuePairs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
            }
        };
        mytask.execute();
    }
    /**
     * Removes updates only while connected, then disconnects; does nothing before any client
     * exists.
     */
    private void stoplocationrequest(){
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }
    private void updatestatus(String action,tripresult tk,String newstatus){

    }
    @Override
    public void onConnectionSuspended(int cause) {

    }
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Shows the Play Services error dialog for the failure code, with request code 0.
        GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),this,0).show();
    }
}
