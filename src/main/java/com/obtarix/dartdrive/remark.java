/*
 * Lists the remarks for one trip and lets the driver add a remark. The driver token and a
 * tripresult come from the intent. onCreate calls loadremark with the trip id prefixed by "f" or
 * "l" to fill the list. The submit button posts a driverremark action with the trip's rid and lrid
 * to the trip endpoint, and the screen closes once the server sends back a non-empty reply.
 */
package com.obtarix.dartdrive;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.obtarix.dartdrive.util.apidata;
import com.obtarix.dartdrive.util.httpclient;
import com.obtarix.dartdrive.util.nameValue;
import com.obtarix.dartdrive.util.remarkadapter;
import com.obtarix.dartdrive.util.remarkresult;
import com.obtarix.dartdrive.util.tripresult;

import java.util.ArrayList;

public class remark extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);

        Intent intent = getIntent();
        final String token = intent.getStringExtra("drivertoken");
        // The tripresult must be present, because its rid and lrid are read immediately.
        final tripresult tk=(tripresult)intent.getSerializableExtra("tk");
        final String rid=tk.rid;
        final String lrid=tk.lrid;
        //getting remark list
        loadremark(token,(tk.lrid.equalsIgnoreCase("0")?"f":"l")+tk.rid,this);
        Button btnsubmitnewremark=(Button) findViewById(R.id.btnsubmitnewremark);
        btnsubmitnewremark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText newremark=(EditText) findViewById(R.id.txtnewremark);
                String remk=newremark.getText().toString();
                // A blank or whitespace-only remark is not sent, but a remark that is sent keeps
                // its original spacing.
                if(remk.trim().length()==0)
                    return;
                final ArrayList<nameValue> nameValuePairs = new ArrayList<nameValue>(4);
                nameValuePairs.add(new nameValue("token",token));
                nameValuePairs.add(new nameValue("manifestid",rid));
                nameValuePairs.add(new nameValue("action","driverremark"));
                nameValuePairs.add(new nameValue("data1",remk));
                nameValuePairs.add(new nameValue("lrid",lrid));
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            httpclient hc = new httpclient();
                            // post returns "" when the request fails; the screen then stays open
                            // with the remark, so that it can be sent again.
                            if (hc.post(apidata.tripurl, nameValuePairs).length() > 0)
                                finish();
                        } catch (Exception ex) {
                            // Exceptions are only printed, so the screen stays open with the typed
                            // remark, just as on an empty reply.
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
     * rid arrives already prefixed from onCreate: "f" plus the trip rid when lrid is "0", and "l"
     * plus the rid otherwise. For example, rid 42 with lrid 0 gives rid=f42. The reply is expected
     * to be a JSON array of remarkresult, and the adapter is set on the UI thread. Any failure in
     * the fetch, the parse or the adapter setup is swallowed, which leaves the list empty.
     */
    protected void loadremark(final String token,String rid,final Context ctx){
        String url1 = apidata.tripurl + "?token=" + token+"&getremark=1&rid="+rid;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                httpclient hc = new httpclient();
                try {

                    final remarkresult[] ttk=hc.Get(url1, remarkresult[].class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                remarkadapter adapter = new remarkadapter(ctx, ttk);
                                ListView lst = (ListView) findViewById(R.id.lst);
                                lst.setAdapter(adapter);
                            }catch (Exception eee){}
                        }
                    });

                } catch (Exception ex) {
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute();

    }
}
