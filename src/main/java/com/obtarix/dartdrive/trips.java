/*
 * Runs the driver's main screen after login, where five image buttons share one ListView and
 * switch it between the driver's own trips, all trips, messages, and timesheets or completed
 * trips, while the check-in button opens a separate screen. Each loader sends an HTTP GET on a new
 * thread and posts the resulting adapter back to the UI thread. The msgtimer field drives polling:
 * every 2 s for messages while that tab is shown, otherwise every 20 s for a new-message count,
 * and that check also reloads a shown trip list. Static fields in commonprocedures (inmsg,
 * msgcount, currentbtn, newmsgcount) let togglebtn, the timers and the loaders agree on which tab
 * is active and whether a reply should still be drawn.
 */
package com.obtarix.dartdrive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obtarix.dartdrive.util.apidata;
import com.obtarix.dartdrive.util.checkedinresult;
import com.obtarix.dartdrive.util.checknewmsgresult;
import com.obtarix.dartdrive.util.commonprocedures;
import com.obtarix.dartdrive.util.completedtripadapter;
import com.obtarix.dartdrive.util.httpclient;
import com.obtarix.dartdrive.util.msglistadapter;
import com.obtarix.dartdrive.util.msgresult;
import com.obtarix.dartdrive.util.schedulelistadapter;
import com.obtarix.dartdrive.util.scheduleresult;
import com.obtarix.dartdrive.util.timesheetlistadapter;
import com.obtarix.dartdrive.util.timesheetresult;
import com.obtarix.dartdrive.util.triplistadapter;
import com.obtarix.dartdrive.util.tripresult;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class trips extends AppCompatActivity {
    /**
     * Driver token appended to every request URL, taken from the intent or else from preferences.
     */
    private String token;
    /**
     * Only one timer is live at a time, because togglebtn cancels it before scheduling a new one;
     * a cancelled java.util.Timer cannot be scheduled again, so each tab switch creates a fresh
     * instance.
     */
    private Timer msgtimer;
    /**
     * A value of "1" lets taps on the all-trips list open trip details; it comes from the intent
     * extra, or else from preferences with a default of "0".
     */
    private String alltrip;
    /**
     * Holds the list type last loaded by loadtrip in list mode, and is checked by the trip row
     * click handler; the other loaders clear it.
     */
    private String ttype;
    /**
     * Holds the tab button last passed to togglebtn, so onRestart and the trip-not-found path can
     * reopen that tab.
     */
    private View tab;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips);

        final Context ctx=this;
        ImageButton myflight=(ImageButton)findViewById(R.id.btnmyflight);
        ImageButton allflight=(ImageButton)findViewById(R.id.btnallflight);
        ImageButton msg=(ImageButton)findViewById(R.id.btnmsg);
        ImageButton schedule=(ImageButton)findViewById(R.id.btnschedule);
        ImageButton checkin=(ImageButton)findViewById(R.id.btncheckin);
        Button newmsg=(Button)findViewById(R.id.btnnewmsg);

        DisplayMetrics metrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Gives each of the five buttons the same height, taken from the screen width minus 82 px;
        // for example a 1080 px wide screen gives (1080-82)/5 = 199 px after integer division.
        int h=(metrics.widthPixels-82)/5;

        allflight.getLayoutParams().height=h;
        myflight.getLayoutParams().height=h;
        msg.getLayoutParams().height=h;
        schedule.getLayoutParams().height=h;
        checkin.getLayoutParams().height=h;

        commonprocedures.currenttripid="";
        commonprocedures.logintoken="";

        final Intent intent=getIntent();
        String intoken =intent.getStringExtra("drivertoken");
        SharedPreferences sp = getSharedPreferences(getString(R.string.dartdrive), Context.MODE_PRIVATE);

        // A non-empty intent extra wins; otherwise the stored token is used, or "" if none was
        // stored.
        if (intoken ==null || intoken.length()==0)
            token= sp.getString(getString(R.string.dartdrivetoken),"");
        else
            token= intoken;

        alltrip=intent.getStringExtra("alltrip");
        ttype="";
        if (alltrip ==null || alltrip.length()==0)
            alltrip =sp.getString("dartdrivealltrip","0");


        // The four tab buttons all go through togglebtn, which tells them apart by comparing the
        // clicked view with each button.
        myflight.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                togglebtn(v,ctx, token);
            }
        });
        allflight.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                togglebtn(v,ctx, token);
            }
        });
        msg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                togglebtn(v,ctx, token);
            }
        });
        schedule.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                togglebtn(v,ctx, token);
            }
        });
        // Check-in does not switch tabs; it fetches the check-in status and opens its own screen.
        checkin.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                checkinout(token,ctx);
            }
        });

        final ListView listView = (ListView) findViewById(R.id.lst);
        // sendnewmsg reads and encodes the text before it starts its thread, so clearing the box
        // right after does not change what is sent.
        newmsg.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                sendnewmsg(token,ctx);

                EditText editText=(EditText)findViewById(R.id.txtnewmsg);
                editText.setText("");
            }
        });

        // A timer must exist before the first togglebtn call, because togglebtn cancels the
        // current one first.
        msgtimer=new Timer();
        commonprocedures.inmsg =false;
        commonprocedures.msgcount=-1;

        // showmsg is a one-shot request to open the message tab instead of My Trips; it is cleared
        // once used.
        if (commonprocedures.showmsg) {
            togglebtn(msg, this, token);
            commonprocedures.showmsg=false;
        }
        else
            togglebtn(myflight, this, token);

    }
    /**
     * The polls stop while the screen is hidden or gone; on return the tab shown last opens again,
     * which reloads its list and starts its poll.
     */
    @Override
    protected void onStop() {
        super.onStop();
        msgtimer.cancel();
        msgtimer.purge();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // tab is set at this point because onCreate calls togglebtn on both of its branches.
        togglebtn(tab, this, token);
    }

    /**
     * Posts the typed text as a new message and then reloads the message list from the worker
     * thread; an empty box sends nothing.
     */
    protected void sendnewmsg(final String drivertoken,final Context ctx) {
        EditText editText=(EditText)findViewById(R.id.txtnewmsg);

        String json= editText.getText().toString();

        if (json.length()>0) {
            try {
                // If encoding fails, the exception is swallowed and the raw text is used as is.
                json = URLEncoder.encode(json, "utf-8");
            } catch (Exception e) {
            }


            final String url = apidata.addmessageurl + drivertoken + "&msg=" + json + "&knownuserid=" + commonprocedures.knownuserid;

            Runnable task = new Runnable() {

                @Override
                public void run() {
                    httpclient client = new httpclient();

                    try {
                        client.Get(url);
                        // The new message changes the count that loadmessage compares against, so
                        // the list redraws with it.
                        loadmessage(drivertoken,ctx);
                    } catch (Exception e) {
                        Log.e("newmsg", e.toString());
                        // Only the URL up to the first '?' is logged, which keeps the query string
                        // out of the log.
                        Log.e("url", url.substring(0, url.indexOf('?')));
                    }
                }
            };
            new Thread(task).start();
        }
    }



    /**
     * Switches the shared list to the tab for v, which must be one of the ImageButtons. It clears
     * every highlight and marks v, hides the message and timesheet panels, stops the running poll
     * and resets the shared state, then loads that tab's data and starts the poll that fits it.
     */
    protected void  togglebtn (View v, final Context ctx, final String drivertoken) {
        ImageButton myflight=(ImageButton)findViewById(R.id.btnmyflight);
        ImageButton allflight=(ImageButton)findViewById(R.id.btnallflight);
        ImageButton msg=(ImageButton)findViewById(R.id.btnmsg);
        ImageButton schedule=(ImageButton)findViewById(R.id.btnschedule);
        ImageButton checkin=(ImageButton)findViewById(R.id.btncheckin);

        TextView txtheader=(TextView)findViewById(R.id.txtheader);
        ImageButton btn=(ImageButton)v;
        tab=v;
        LinearLayout lnewmsg =(LinearLayout)findViewById(R.id.lnewmsg);
        LinearLayout ltimesheets =(LinearLayout)findViewById(R.id.ltimesheets);

        ltimesheets.setVisibility(View.GONE);
        txtheader.setVisibility(View.VISIBLE);
        // The active tab gets a translucent gray background (alpha 66 of 255).
        int clr=Color.argb(66,120,120,120);
        myflight.setBackgroundColor(Color.TRANSPARENT);
        allflight.setBackgroundColor(Color.TRANSPARENT);
        msg.setBackgroundColor(Color.TRANSPARENT);
        schedule.setBackgroundColor(Color.TRANSPARENT);
        checkin.setBackgroundColor(Color.TRANSPARENT);
        btn.setBackgroundColor(clr);
        lnewmsg.setVisibility(View.GONE);

        // The old poll stops before the reset. Setting inmsg to false makes any 2 s tick that is
        // already queued do nothing. A msgcount of -1 matches no real count, so the next message
        // load always redraws. An empty currentbtn stops checknewmessage from reloading a trip
        // list until loadtrip sets it again.
        msgtimer.cancel();
        msgtimer.purge();
        commonprocedures.inmsg =false;
        commonprocedures.msgcount=-1;
        commonprocedures.currentbtn="";


        if (btn==myflight) {
            // loadtrip records "self" in currentbtn, so the 20 s poll below keeps this list
            // refreshed.
            loadtrip(drivertoken,"self","",ctx);
            txtheader.setText("My Trips");
        }
        else if (btn==allflight) {
            txtheader.setText("All Trips");
            loadtrip(drivertoken,"all","",ctx);
            lnewmsg.setVisibility(View.GONE);
            commonprocedures.msgcount=-1;
        }
        else if (btn==msg) {
            txtheader.setText("Message");
            loadmessage(drivertoken, ctx);
            lnewmsg.setVisibility(View.VISIBLE);
            // This flag lets loadmessage replies be drawn, and it keeps the 20 s new-message poll
            // below from starting.
            commonprocedures.inmsg=true;

            // refresh the message list every 2 seconds while the message tab is shown
            try {
                // The first tick fires at once, straight after the load above. If that load has
                // already stored the count, the tick finds the same count and skips the redraw.
                msgtimer=new Timer();
                msgtimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The check runs again on the UI thread because the tab may have
                                // changed after the tick was posted.
                                if (commonprocedures.inmsg)
                                    loadmessage(drivertoken,ctx);
                            }
                        });
                    }
                }, 0, 2000);
            }
            catch (Exception e) {
            }
        }
        else if (btn==schedule) {
            // The timesheet panel replaces the header. Timesheets start as the selected sub-view,
            // shown by the light gray button, while completed trips shows dark gray.
            loadtimesheets(drivertoken, ctx);
            txtheader.setVisibility(View.GONE);
            ltimesheets.setVisibility(View.VISIBLE);

            final Button btntimesheet=(Button)findViewById(R.id.btntimesheet);
            btntimesheet.setTextColor(Color.DKGRAY);
            btntimesheet.setBackgroundColor(Color.argb(255,210,210,210));

            final Button btncompletetrip=(Button)findViewById(R.id.btncompletetrip);
            btncompletetrip.setTextColor(Color.WHITE);
            btncompletetrip.setBackgroundColor(Color.DKGRAY);


            // The two sub-buttons swap their colors to show which view is active. Their listeners
            // are set again each time this tab opens.
            btntimesheet.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    btntimesheet.setTextColor(Color.DKGRAY);
                    btntimesheet.setBackgroundColor(Color.argb(255,210,210,210));

                    btncompletetrip.setTextColor(Color.WHITE);
                    btncompletetrip.setBackgroundColor(Color.DKGRAY);

                    loadtimesheets(drivertoken,ctx );
                }
            });
            btncompletetrip.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    btncompletetrip.setTextColor(Color.DKGRAY);
                    btncompletetrip.setBackgroundColor(Color.argb(255,210,210,210));

                    btntimesheet.setTextColor(Color.WHITE);
                    btntimesheet.setBackgroundColor(Color.DKGRAY);

                    loadcompletedtrips(drivertoken, ctx);
                }
            });
        }
        // outside the message tab, poll for unread messages every 20 seconds
        if (!commonprocedures.inmsg) {
            try {
                msgtimer = new Timer();
                msgtimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checknewmessage(drivertoken, ctx);
                            }
                        });
                    }
                }, 0, 20000);
            } catch (Exception e) {
            }
        }

    }
    /**
     * Fetches schedule entries and shows them with schedulelistadapter; a null reply clears the
     * list.
     */
    protected  void loadschedule(final String drivertoken,final Context ctx) {
        final String url = apidata.scheduleurl + drivertoken;

        ttype="";
        Runnable task = new Runnable() {

            @Override
            public void run() {
                httpclient client = new httpclient();

                try {
                    final scheduleresult[] result = client.Get(url,scheduleresult[].class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            final ListView listView = (ListView) findViewById(R.id.lst);
                            // A null reply leaves the list empty.
                            if (result==null)
                                listView.setAdapter(null);
                            else
                                listView.setAdapter(new schedulelistadapter(ctx,result));

                        }
                    });

                } catch (Exception e) {
                    Log.e("loadschedule", e.toString());
                    Log.e("url", url.substring(0, url.indexOf('?')));
                }
            }
        };
        new Thread(task).start();

    }
    /**
     * Fetches the timesheet rows and shows them in the shared list, top-aligned.
     */
    protected  void loadtimesheets(final String drivertoken,final Context ctx) {
        final String url = apidata.timesheeturl + drivertoken;

        ttype="";
        Runnable task = new Runnable() {

            @Override
            public void run() {
                httpclient client = new httpclient();

                try {
                    final timesheetresult[] results = client.Get(url,timesheetresult[].class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            final ListView listView = (ListView) findViewById(R.id.lst);
                            if (results ==null) listView.setAdapter(null);
                            else {
                                listView.setAdapter(new timesheetlistadapter(ctx,results));
                                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                listView.setStackFromBottom(false);
                            }
                            // This no-op listener replaces any trip-list listener, so tapping a
                            // timesheet row does not open a trip lookup.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

                                }
                            });
                        }
                    });

                } catch (Exception e) {
                    Log.e("timesheets", e.toString());
                    Log.e("url", url.substring(0, url.indexOf('?')));
                }
            }
        };
        new Thread(task).start();
    }

    /**
     * Fetches completed trips as tripresult rows, but shows them with completedtripadapter and a
     * no-op click listener, so rows do not open details.
     */
    protected  void loadcompletedtrips(final String drivertoken,final Context ctx) {
        final String url = apidata.completedtripurl + drivertoken;

        ttype="";
        Runnable task = new Runnable() {

            @Override
            public void run() {
                httpclient client = new httpclient();

                try {
                    final tripresult[] results = client.Get(url,tripresult[].class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            final ListView listView = (ListView) findViewById(R.id.lst);
                            if (results ==null) listView.setAdapter(null);
                            else
                                listView.setAdapter(new completedtripadapter(ctx,results));
                            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                            listView.setStackFromBottom(false);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

                                }
                            });
                        }
                    });

                } catch (Exception e) {
                    Log.e("completed trip", e.toString());
                    Log.e("url", url.substring(0, url.indexOf('?')));
                }
            }
        };
        new Thread(task).start();
    }

    /**
     * Starts the unread-count check on a worker thread, and then, on the calling thread, reloads
     * the trip list if one is shown. The reply's first element carries newmsg as a decimal string;
     * an empty array or a non-numeric value throws, which is caught and logged.
     */
    protected void checknewmessage(final String drivertoken,final Context ctx) {
        final String url = apidata.checknewmessageurl + drivertoken;


        Runnable task = new Runnable() {

            @Override
            public void run() {
                httpclient client = new httpclient();

                try {
                    checknewmsgresult[] rs = client.Get(url, checknewmsgresult[].class);
                    final checknewmsgresult r=rs[0];
                    final int cnt = Integer.parseInt(r.newmsg);
                    // The dialog shows only for a positive count that differs from the last one
                    // announced. Repeated polls with the same count stay silent, and a zero count
                    // resets it, so that the next new messages are announced again.
                    if (cnt == 0) commonprocedures.newmsgcount = 0;
                    // For example, polls returning 2, 2, 0, 2 show a dialog on the first and
                    // fourth poll only.
                    if (cnt>0 && cnt != commonprocedures.newmsgcount) {
                        commonprocedures.newmsgcount=cnt;
                        runOnUiThread(new Runnable() {

                            @Override
                                public void run() {
                                AlertDialog.Builder builder =
                                        new AlertDialog.Builder(ctx);
                                String msg = "";
                                // Uses singular wording for one message; otherwise the count
                                // string from the server is shown.
                                if (cnt == 1)
                                    msg = "You have 1 new message";
                                else
                                    msg = "You have " + r.newmsg + " new messages";

                                builder.setTitle("New Message")
                                        .setMessage(msg)
                                        .setPositiveButton("OK", null);
                                // Any exception from creating or showing the dialog is ignored.
                                try {
                                    AlertDialog dlg = builder.create();

                                    dlg.show();
                                }
                                catch (Exception e) {
                                }
                            }
                        });

                    }


                } catch (Exception e) {
                    Log.e("loadmsg", e.toString());
                    Log.e("url", url.substring(0, url.indexOf('?')));
                }
            }
        };
        new Thread(task).start();


        // This runs straight after the thread starts, without waiting for the check. It makes
        // every 20 s poll also refresh the My Trips or All Trips list while one of them is shown.
        if (commonprocedures.currentbtn=="self" || commonprocedures.currentbtn=="all") {
            loadtrip(drivertoken,commonprocedures.currentbtn,"",ctx);
        }


    }

    /**
     * Fetches all messages and redraws the list only when the count has changed. For example,
     * after a tab switch (msgcount -1) a reply of 5 redraws and stores 5, a second reply of 5
     * returns early, and a reply of 6 redraws again.
     */
    protected  void loadmessage(final String drivertoken,final Context ctx) {
        final String url = apidata.getmessageurl + drivertoken;


        ttype="";
        Runnable task = new Runnable() {

            @Override
            public void run() {
                httpclient client = new httpclient();

                try {
                    final msgresult[] results = client.Get(url, msgresult[].class);

                    // only redraw the list when the message count has changed
                    if (results !=null && results.length ==commonprocedures.msgcount) return;
                    // The count is stored on the worker thread before the UI update is posted, so
                    // a tick that follows compares against the new value.
                    commonprocedures.msgcount=results==null?-1:results.length;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply that lands after the message tab was left would replace the
                            // list now shown, so it is dropped.
                            if (!commonprocedures.inmsg) return;
                            final ListView listView = (ListView) findViewById(R.id.lst);
                            if (results ==null) listView.setAdapter(null);
                            else {
                                listView.setAdapter(new msglistadapter(ctx, results));
                                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                // The list fills from the bottom, and transcript mode keeps the
                                // last row in view as rows are added.
                                listView.setStackFromBottom(true);
                            }
                        }
                    });

                } catch (Exception e) {
                    Log.e("loadmsg", e.toString());
                    Log.e("url", url.substring(0, url.indexOf('?')));
                }
            }
        };
        new Thread(task).start();
    }


    /**
     * Fetches the driver's check-in status and, if a reply arrives, opens checkinoutActivity with
     * the first result and the token. A null reply opens nothing. An empty array throws on
     * result[0], which is caught and logged.
     */
    protected void checkinout(final String drivertoken,final Context ctx) {
        final String url = apidata.checkedinurl + drivertoken;


        Runnable task = new Runnable() {

            @Override
            public void run() {
                httpclient client = new httpclient();

                try {
                    checkedinresult[] result = client.Get(url,checkedinresult[].class);
                    if (result !=null) {
                        Intent intent = new Intent(trips.this, checkinoutActivity.class);
                        intent.putExtra("checkedinresult", result[0]);
                        intent.putExtra("token", drivertoken);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.e("checkedin", e.toString());
                    Log.e("url", url.substring(0, url.indexOf('?')));
                }
            }
        };
        new Thread(task).start();
    }




    /**
     * Has two modes. With an empty rid it loads the triptype list into the shared ListView. With a
     * rid it looks up that one trip and opens its detail screen. Only list mode updates ttype.
     */
    protected  void loadtrip(final String drivertoken,final String triptype,final String rid,final Context ctx) {
        String url =apidata.tripurl + "?type=" + triptype + "&token=" + drivertoken;
        if (rid.length()>0)
            url += "&rid=" + rid;
        else
            ttype=triptype;

        // Lookup mode sets currentbtn to "all" as well; it is cleared again once a detail screen
        // opens.
        commonprocedures.currentbtn=triptype;

        final String u=url;
        Runnable task = new Runnable() {

            @Override
            public void run() {
                httpclient client = new httpclient();

                try {
                    final tripresult[] results = client.Get(u,tripresult[].class);
                    if (results !=null) {
                        if (rid.length()==0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    triplistadapter tadapter = new triplistadapter(ctx, results);
                                    tadapter.triptype=triptype;
                                    tadapter.alltrip= alltrip;
                                    final ListView listView = (ListView) findViewById(R.id.lst);
                                    listView.setAdapter(tadapter);
                                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                    listView.setStackFromBottom(false);
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                                            // A tap opens a detail for the driver's own trips
                                            // always, and for all trips only when alltrip is "1".
                                            if (ttype.equalsIgnoreCase("self") || alltrip.equalsIgnoreCase("1")) {
                                                try {
                                                    TextView t = v.findViewById(R.id.txt0);
                                                    // The row's txt0 text is passed back into loadtrip
                                                    // as the rid for the single-trip lookup.
                                                    String rid = t.getText().toString();

                                                    // Polling stops before the lookup, so no reload
                                                    // replaces the list while the detail opens.
                                                    // togglebtn starts it again, on return from the
                                                    // detail (onRestart) or when no trip is found.
                                                    msgtimer.cancel();
                                                    msgtimer.purge();
                                                    loadtrip(drivertoken, "all", rid, ctx);
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                        else {
                            // Exactly one match opens a detail screen: tripdetail when lrid is
                            // "0", otherwise tripdetaillm. Zero matches or several show the error
                            // dialog.
                            if (results.length == 1) {
                                if (results[0].lrid.equals("0")) {
                                    Intent intent = new Intent(trips.this, tripdetail.class);
                                    intent.putExtra("tripresult", results[0]);
                                    intent.putExtra("token", drivertoken);
                                    startActivity(intent);
                                }
                                else {
                                    Intent intent = new Intent(trips.this, tripdetaillm.class);
                                    intent.putExtra("tripresult", results[0]);
                                    intent.putExtra("token", drivertoken);
                                    startActivity(intent);
                                }
                                // Leaves no trip list marked as current while the detail screen is
                                // open.
                                commonprocedures.currentbtn="";
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder builder =
                                                new AlertDialog.Builder(ctx);

                                        builder.setTitle("Error")
                                                .setMessage("Unable to find this trip")
                                                .setPositiveButton("OK", null);
                                        AlertDialog dlg = builder.create();
                                        dlg.show();
                                        // Reopens the last tab, which reloads its list and
                                        // restarts the poll that the row tap cancelled.
                                        togglebtn(tab, ctx, drivertoken);
                                    }
                                });
                            }
                        }
                    }
                    else
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                final ListView listView = (ListView) findViewById(R.id.lst);
                                listView.setAdapter(null);

                            }
                        });

                } catch (Exception e) {
                    Log.e("loadlist", e.toString());
                    Log.e("url", u.substring(0, u.indexOf('?')));
                }
            }
        };
        new Thread(task).start();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The stored token is read before it is blanked, so dologout can still tell the server
        // which session to end.
        if (id == R.id.action_logout) {
            try {
                msgtimer.cancel();
                msgtimer.purge();
            }
            catch (Exception e){
            }
            SharedPreferences sp = getSharedPreferences(getString(R.string.dartdrive), Context.MODE_PRIVATE);
            String drivertoken= sp.getString(getString(R.string.dartdrivetoken),"");
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(getString(R.string.dartdrivetoken), "");
            editor.putString("selectvehicle", "");
            editor.putString("selectvehicledate", "");
            editor.putString("companyid", "");
            editor.putString("driverid", "");
            editor.putString("driverpassword", "");
            // commit writes the cleared values synchronously, before MainActivity is started.
            editor.commit();
            dologout(drivertoken);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            return true;
        }
        // This branch does not return true, so it also falls through to the superclass handler.
        if (id == R.id.action_pic) {
            Intent intent = new Intent(this, driverpic.class);
            intent.putExtra("token",this.token);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Sends the logout request without waiting for it, and ignores any failure.
     */
    private  void dologout(final String drivertoken) {
        final String url = apidata.driverlogouturl + "&token=" + drivertoken;

        Runnable task = new Runnable() {
            public void run() {
                httpclient client = new httpclient();

                try {

                    client.Get(url);
                } catch (Exception e) {
                }
            }
        };
        new Thread(task).start();
    }

    /**
     * An empty override, so the back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

}
