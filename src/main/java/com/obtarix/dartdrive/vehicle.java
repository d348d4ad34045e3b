/*
 * Fetches the driver's vehicles off the main thread as one delimited string and shows them in a
 * ListView. A successful pick and a failed request both finish the screen with RESULT_OK, and they
 * differ only in the selectedvehicleid extra that is returned.
 */
package com.obtarix.dartdrive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obtarix.dartdrive.util.apidata;
import com.obtarix.dartdrive.util.httpclient;
import com.obtarix.dartdrive.util.vehiclelistadapter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lists the driver's vehicles. A tap stores the choice with today's date and returns it as
 * "selectedvehicleid".
 */
public class vehicle extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle);

        final Context ctx=this;
        final Intent intent = getIntent();
        String tk = intent.getStringExtra("token");
        // The token comes from the "token" extra of the launching intent.
        final String url = apidata.drivervehicleurl + "&token=" + tk;

        new Thread(() -> {
            httpclient client = new httpclient();

            try {
                final String vehicles = client.Get(url);
                // An empty reply leaves the list blank and does not finish the screen.
                if (vehicles.length()>0)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ListView listView = (ListView) findViewById(R.id.lstv);
                            // Each record is separated by ";;", giving one row per record; for
                            // example "A;;B" gives two rows.
                            String[] vehicles1 = vehicles.split(";;");
                            listView.setAdapter(new vehiclelistadapter(ctx, vehicles1));
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                                    // The row's txt1 text is the value stored in preferences and
                                    // returned to the caller.
                                    TextView t = (TextView) v.findViewById(R.id.txt1);
                                    String vh = t.getText().toString();

                                    SharedPreferences sp = getSharedPreferences(getString(R.string.dartdrive), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("selectvehicle",vh);

                                    // The date is stored as month/day/year with two-digit month
                                    // and day, for example 03/07/2024.
                                    String s = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
                                    editor.putString("selectvehicledate",s);
                                    editor.commit();

                                    // putExtra returns the launching intent itself, so the result
                                    // carries the original extras plus the chosen id.
                                    setResult(RESULT_OK, intent.putExtra("selectedvehicleid", vh));
                                    finish();
                                }
                            });
                        }
                    });
                }

            } catch (Exception e) {
                // on failure, clear the stored token and return to the caller
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = getIntent();
                        // An empty id signals that no vehicle was chosen.
                        intent.putExtra("selectedvehicleid", "");
                        SharedPreferences sp = getSharedPreferences(getString(R.string.dartdrive), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString(getString(R.string.dartdrivetoken), "");
                        editor.commit();

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }).start();




    }
    /**
     * Back is disabled, so the screen closes only through a selection or a failed request.
     */
    @Override
    public void onBackPressed() {
    }
}
