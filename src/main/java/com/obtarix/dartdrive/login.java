/*
 * Signs the driver in and returns the token to the activity that launched this screen. The fine
 * location permission is requested at start, and the sign-in button refuses to proceed until it
 * has been granted. Sign-in sends the company and driver ids in the URL and the password in the
 * POST body, then parses the reply on a plain thread. A valid reply saves the credentials to
 * preferences and returns the token, the request code and the trip data with RESULT_OK. When saved
 * credentials exist, onCreate fills the fields and clicks sign-in itself, so a returning driver
 * signs in without typing.
 */
package com.obtarix.dartdrive;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.obtarix.dartdrive.util.apidata;
import com.obtarix.dartdrive.util.commonprocedures;
import com.obtarix.dartdrive.util.httpclient;
import com.obtarix.dartdrive.util.nameValue;
import com.obtarix.dartdrive.util.tokenresult;

import java.util.Collections;
import java.util.List;

public class login extends AppCompatActivity {
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 111;
    protected boolean gotpermission;
    protected Integer requestCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        gotpermission=false;
        Intent intent = getIntent();
        // The default 99 is the same value MainActivity sends; it is echoed back unchanged in the
        // result.
        requestCode=intent.getIntExtra("requestCode",99);
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            gotpermission=false;
        else
            gotpermission=true;
        // The grant arrives later in onRequestPermissionsResult, which is the only place
        // gotpermission becomes true after this point.
        if(!gotpermission)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_FINE_LOCATION);
        Button btnsignin = (Button)findViewById(R.id.btnsignin);
        final login context=this;
        btnsignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!gotpermission){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView txtmsg=(TextView)findViewById(R.id.txtmsg);
                            txtmsg.setText("Unable to login without location service permission.");
                        }
                    });
                    return;
                }
                String companyid=((EditText)findViewById(R.id.txtcompanyid)).getText().toString();
                String driverid=((EditText)findViewById(R.id.txtusername)).getText().toString();
                final String driverpassword=((EditText)findViewById(R.id.password)).getText().toString();
                String did="";
                // The operating-system text is followed by ",V" and VERSION_NAME, so this build
                // appends ",V76".
                String os=commonprocedures.getAndroidVersion()+",V"+BuildConfig.VERSION_NAME;
                final String url = apidata.drivertokenurl + "&id1=" + Uri.encode(companyid) + "&id2="+ Uri.encode(driverid)
                        + "&did="+ did + "&os=" + os;
                // The password travels in the POST body, never in the URL.
                final List<nameValue> pwd = Collections.singletonList(new nameValue("pwd", driverpassword));

                Runnable runnable=() -> {
                    httpclient hc = new httpclient();
                    try {
                        String re = hc.post(url, pwd);
                        // The server may answer with a single object or with an array. A reply
                        // starting with "{" is wrapped in brackets so that both forms parse as an
                        // array. An empty array shows no message, and an empty or malformed reply
                        // ends in the catch block's retry message.
                        final tokenresult[] tk = new Gson().fromJson(re.startsWith("{") ? "[" + re + "]" : re, tokenresult[].class);
                        if(tk.length>0 )
                        {
                            final tokenresult ttk=tk[0];
                            // Only a valid value of exactly "1" counts as success; anything else
                            // shows the invalid-credentials message and keeps the screen open.
                            if (ttk.getvalid().equals("1")) {
                                SharedPreferences sharedPref = context.getSharedPreferences(getString(R.string.dartdrive), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("companyid", companyid);
                                editor.putString("driverid", driverid);
                                // The saved ids and password are what the auto sign-in at the end
                                // of onCreate reads on the next visit.
                                editor.putString("driverpassword", driverpassword);
                                editor.commit();
                                // The launching intent is reused as the result carrier, so
                                // MainActivity reads logintoken and alltrip from it.
                                Intent rv = getIntent();
                                rv.putExtra("logintoken", ttk.gettoken());
                                rv.putExtra("requestCode", requestCode);
                                rv.putExtra("alltrip", ttk.getAlltrip());
                                setResult(Activity.RESULT_OK, rv);
                                finish();
                            }
                            else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TextView txtmsg=(TextView)findViewById(R.id.txtmsg);
                                        txtmsg.setText("User name or password is invalid");
                                    }
                                });
                            }
                        }
                    } catch (Exception ex) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView txtmsg=(TextView)findViewById(R.id.txtmsg);
                                txtmsg.setText("Unable to sign in, please try again.");
                            }
                        });
                    }
                };
                // The network call runs on its own thread, so every view update inside it goes
                // through runOnUiThread.
                new Thread(runnable).start();


            }
        });

        //if there is companyid,driverid,password in sharedpreference use them
        SharedPreferences sharedPref=getSharedPreferences(getString(R.string.dartdrive),Context.MODE_PRIVATE);
        String companyid=sharedPref.getString("companyid","");
        String driverid=sharedPref.getString("driverid","");
        String pwd=sharedPref.getString("driverpassword","");
        // Both ids must be non-empty for auto sign-in, but the password may be empty and is sent
        // as it is.
        if(companyid.length()>0 && driverid.length()>0){
            EditText txtcompanyid=(EditText)findViewById(R.id.txtcompanyid);
            txtcompanyid.setText(companyid);
            EditText txtusername=(EditText)findViewById(R.id.txtusername);
            txtusername.setText(driverid);
            EditText password=(EditText)findViewById(R.id.password);
            password.setText(pwd);
            // When the permission dialog is still open at this point, gotpermission is false, so
            // this click only shows the permission message and the driver must tap sign-in after
            // granting.
            btnsignin.performClick();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case MY_PERMISSIONS_REQUEST_FINE_LOCATION:
            {
                // Only one permission is requested, so only the first result is checked. A denial
                // leaves gotpermission false, and sign-in keeps showing the permission message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // permission was granted
                    gotpermission=true;
                }
                break;
            }
        }
    }

    /**
     * Back press does nothing, so this screen can only be left by a successful sign-in, which
     * returns RESULT_OK.
     */
    @Override
    public void onBackPressed() {

    }
}
