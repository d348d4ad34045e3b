/*
 * Shows a date picker and returns the chosen date as the "selecteddate" extra with RESULT_OK, in
 * month/day/year form.
 */
package com.obtarix.dartdrive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;

public class choosedate extends AppCompatActivity {


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosedate);

        Button btndateok = (Button)findViewById(R.id.btndateok);
        btndateok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rv=getIntent();
                DatePicker datepick=(DatePicker) findViewById(R.id.datePicker);
                // DatePicker months are zero-based, hence the +1, and there is no zero padding.
                // For example, month index 2 and day 5 give "3/5/" followed by the four-digit
                // year.
                String dt=(datepick.getMonth()+1)+"/"+datepick.getDayOfMonth()+"/"+datepick.getYear();
                rv.putExtra("selecteddate",dt);
                setResult(Activity.RESULT_OK,rv);
                finish();
            }
        });

    }
}
