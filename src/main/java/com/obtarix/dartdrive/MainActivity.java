/*
 * Decides on every resume which screen the driver sees next, using the preferences file named by
 * R.string.dartdrive as the only state. With no stored token or trip data it opens the login
 * screen, and loginlauncher saves what login returns. With both stored, it opens the trip list if
 * a vehicle was chosen today, and otherwise the vehicle selection screen. The result callback runs
 * before the activity resumes, so the onResume that follows a successful login already sees the
 * new values and moves on.
 */
package com.obtarix.dartdrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import com.obtarix.dartdrive.util.commonprocedures;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 111;
    /**
     * Registered as a field initializer so that registration happens before the activity is
     * started, which registerForActivityResult requires. Only RESULT_OK stores anything, so a
     * cancelled login leaves the preferences empty and the next onResume opens login again.
     */
    final ActivityResultLauncher<Intent> loginlauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result-> {
        if(result.getResultCode()==Activity.RESULT_OK){
            Intent intent=result.getData();
            String tk=intent.getStringExtra("logintoken");
            SharedPreferences sharedPref=getSharedPreferences(getString(R.string.dartdrive),Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(getString(R.string.dartdrivetoken), tk);
            editor.putString("dartdrivealltrip", intent.getStringExtra("alltrip"));
            // commit writes synchronously, so the token and trip data are stored before onResume
            // reads them back.
            editor.commit();
        }
    });


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPref=getSharedPreferences(getString(R.string.dartdrive),Context.MODE_PRIVATE);
        String tk=sharedPref.getString(getString(R.string.dartdrivetoken),"");
        String at=sharedPref.getString("dartdrivealltrip","");
        // A missing key reads as the default "", so an absent token or absent trip data counts as
        // not signed in.
        if (tk.length()==0 || at.length()==0){
            //not sign in yet
            Intent intent = new Intent(MainActivity.this, login.class);
            intent.putExtra("requestCode",99);
            loginlauncher.launch(intent);
        }
        else{
            String selv=sharedPref.getString("selectvehicle","");
            String seldt=sharedPref.getString("selectvehicledate","");
            boolean selectvehicle=true;
            // The vehicle screen is skipped only when both values exist and the stored date equals
            // today's date in MM/dd/yyyy form, with two-digit month and day. A date from an
            // earlier day, or one written in any other format, sends the driver back to vehicle
            // selection.
            if(seldt.length()>0 && selv.length()>0) {
                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    String dt=format.format(new Date());
                    if(dt.equalsIgnoreCase(seldt))
                        selectvehicle=false;
                }catch (Exception ee){}
            }
            if(selectvehicle) {
                Intent intent = new Intent(this, vehicle.class);
                intent.putExtra("token", tk);
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(this, trips.class);
                intent.putExtra("drivertoken", tk);
                intent.putExtra("alltrip", at);
                // Only the presence of the "type" key in the intent that started this activity
                // matters; its value is never read.
                Bundle b = getIntent().getExtras();
                if (b != null && b.containsKey("type"))
                    commonprocedures.showmsg = true;
                startActivity(intent);

            }
        }
    }
}
