/*
 * Shows a time picker and returns the chosen time as the "selectedtime" extra with RESULT_OK, as
 * 12-hour text such as "1:05 PM".
 */
package com.obtarix.dartdrive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

public class choosetime extends AppCompatActivity {


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosetime);

        Button btntimeok = (Button)findViewById(R.id.btntimeok);
        btntimeok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rv=getIntent();
                TimePicker timepick=(TimePicker) findViewById(R.id.timePicker);
                int h=timepick.getCurrentHour();
                int m=timepick.getCurrentMinute();
                String tm;
                String ampm="AM";
                // Converts the picker's 0–23 hour to 12-hour form: 0 becomes 12 AM, 12 stays 12
                // PM, and 13 becomes 1 PM.
                if(h>=12) {
                    ampm="PM";
                    if(h>12)
                        h-=12;
                }
                else if(h==0)
                    h=12;
                tm=h+":";
                // Only the minutes are zero-padded. For example, 0:07 becomes "12:07 AM" and 13:05
                // becomes "1:05 PM".
                if(m<10)
                    tm+="0";
                tm+=m+" "+ampm;
                rv.putExtra("selectedtime",tm);
                setResult(Activity.RESULT_OK,rv);
                finish();
            }
        });

    }
}
