/*
 * Checks the driver in or out, starting from a checkedinresult passed in the intent along with the
 * driver token. The date and time buttons keep the chosen values as their text. Taps open
 * choosedate and choosetime, and onActivityResult writes the picks back onto those buttons. The
 * check button reads the buttons and posts the request on a background task. A reply of "1" or "2"
 * returns RESULT_OK with the incoming intent and closes the screen; any other reply reveals the
 * llckmsg layout and leaves the screen open.
 */
package com.obtarix.dartdrive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obtarix.dartdrive.util.apidata;
import com.obtarix.dartdrive.util.checkedinresult;
import com.obtarix.dartdrive.util.commonprocedures;
import com.obtarix.dartdrive.util.httpclient;
import com.obtarix.dartdrive.util.nameValue;

import java.util.ArrayList;

public class checkinoutActivity extends AppCompatActivity {


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkinout);

        Intent intent=getIntent();
        final String token=intent.getStringExtra("token");
        // Both extras must be supplied, because tk is dereferenced as soon as the labels are set.
        final checkedinresult tk=(checkedinresult)intent.getSerializableExtra("checkedinresult");

        TextView txtcheckedin = (TextView) findViewById(R.id.txtcheckedin);
        final Button btnckdate = (Button) findViewById(R.id.btnckdate);
        final Button btncktime = (Button) findViewById(R.id.btncktime);
        Button btnCheck = (Button) findViewById(R.id.btnck);
        // Only "1" (case-insensitive) means checked in; any other value is treated as checked out
        // and offers Check In.
        if (tk.checkedin.equalsIgnoreCase("1")) {
            txtcheckedin.setText("You are checked in at:\n"+tk.checkindate+" "+tk.checkintime);
            btnCheck.setText("Check Out");
        }
        else
        {
            txtcheckedin.setText("");
            btnCheck.setText("Check In");
        }
        btnckdate.setText(tk.currdate);
        final Context ctx=this;
        btnckdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, choosedate.class);
                // Request code 441 is matched in onActivityResult to update the date button.
                startActivityForResult(intent,441);
            }
        });
        btncktime.setText(tk.currtime);
        btncktime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, choosetime.class);
                // Request code 451 is matched in onActivityResult to update the time button.
                startActivityForResult(intent,451);
            }
        });
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = apidata.checkinouturl + token;
                final ArrayList<nameValue> nameValuePairs = new ArrayList<nameValue>(5);
                // On a check-in these shared values are cleared before the request is sent, so
                // they stay empty even if the post then fails.
                if(!tk.checkedin.equalsIgnoreCase("1")){
                    commonprocedures.currenttripid = "";
                    commonprocedures.logintoken = "";
                }
                nameValuePairs.add(new nameValue("dt", btnckdate.getText().toString()));
                nameValuePairs.add(new nameValue("tm", btncktime.getText().toString()));
                // The direction follows the state shown on screen: "O" when checked in, so this is
                // a check-out, and "I" otherwise.
                nameValuePairs.add(new nameValue("io", (tk.checkedin.equalsIgnoreCase("1") ? "O" : "I")));

                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            httpclient hc = new httpclient();
                            String re=hc.post(url, nameValuePairs);
                            // Any other reply, including an empty one, shows the message layout so
                            // the driver can change the values and try again. Exceptions are only
                            // printed, so the screen then stays as it was with no message.
                            if(re.equalsIgnoreCase("1") || re.equalsIgnoreCase("2")) {
                                Intent rv = getIntent();
                                setResult(Activity.RESULT_OK, rv);
                                finish();
                            }
                            else
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                       LinearLayout ll=(LinearLayout) findViewById(R.id.llckmsg);
                                       ll.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                       return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                    }
                }.execute();
            }
        });

    }

    /**
     * Writes a picked value back onto its button. The picker screens return their own intent with
     * the extra set, so data is non-null whenever the result is RESULT_OK, and cancelled picks
     * leave the button text unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(requestCode==441) {
            if(resultCode==Activity.RESULT_OK) {
                String dt = data.getStringExtra("selecteddate");
                Button btnckdate = (Button) findViewById(R.id.btnckdate);
                btnckdate.setText(dt);
            }
        }
        else if(requestCode==451) {
            if(resultCode==Activity.RESULT_OK) {
                String tm = data.getStringExtra("selectedtime");
                Button btncktime = (Button) findViewById(R.id.btncktime);
                btncktime.setText(tm);
            }
        }
    }
}
