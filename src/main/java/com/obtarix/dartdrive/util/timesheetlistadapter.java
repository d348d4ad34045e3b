/*
 * Shows each timesheet entry as a row with its date and "Hours: " followed by the hour value.
 */
package com.obtarix.dartdrive.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtarix.dartdrive.R;

public class timesheetlistadapter extends ArrayAdapter<timesheetresult>
{
    private final Context context;
    private final timesheetresult[] values;
 
    public timesheetlistadapter(Context context, timesheetresult[] values) {
        // The superclass gets the scheduleitem layout id, but getView below inflates timesheetitem
        // itself, so the rows come from that layout.
        super(context, R.layout.scheduleitem, values);
        this.context = context;
        this.values = values;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

       View rowView = inflater.inflate(R.layout.timesheetitem, parent, false);
       
       timesheetresult items = values[position]; 
      
       TextView tv = (TextView) rowView.findViewById(R.id.txtts1);
       tv.setText(items.date);
      
       tv = (TextView) rowView.findViewById(R.id.txtts2);
       // The label is joined before decoding, so the whole string, e.g. "Hours: 7.5", goes through
       // commonprocedures.htmldecode.
       tv.setText(commonprocedures.htmldecode("Hours: " + items.hour));
       
       
      return rowView;
    }
}
