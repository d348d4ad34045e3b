/*
 * Renders completed trips from a fixed tripresult array as list rows. Each row shows the date,
 * flight, pick-up and drop-off with optional times, and the status; the sixth text field is
 * hidden.
 */
package com.obtarix.dartdrive.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtarix.dartdrive.R;

public class completedtripadapter extends ArrayAdapter<tripresult>
{
    private final Context context;
    private final tripresult[] values;
    public String triptype;
 
    public completedtripadapter(Context context, tripresult[] values) {
        super(context, R.layout.completedtripdetail, values);
        this.context = context;
        this.values = values;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

       View rowView = inflater.inflate(R.layout.completedtripdetail, parent, false);
        
       TextView textView = (TextView) rowView.findViewById(R.id.txt1);
       
       tripresult items = values[position]; 
      
       textView.setText("Date: " + items.date);
      
       textView = (TextView) rowView.findViewById(R.id.txt2);
       textView.setText("Flight: " + items.al + " - " + items.flight);

       textView = (TextView) rowView.findViewById(R.id.txt3);
       
       String pu = "Pick Up: " + items.pu;
       // The time is appended only when present: pu "Gate 3" with putime "10:30" gives "Pick Up:
       // Gate 3 @ 10:30", and with an empty putime just "Pick Up: Gate 3".
       if (items.putime!=null && items.putime.length() > 0) pu +=  " @ " + items.putime;
       
       textView.setText(pu);
       
       textView = (TextView) rowView.findViewById(R.id.txt4);
       
       String dof = "Drop Off: " + items.do2;
       // The same rule applies to the drop-off time; the drop-off place is read from do2.
       if (items.dotime!=null && items.dotime.length() > 0) dof += " @ " + items.dotime;
       
       textView.setText(dof);
      
      textView = (TextView) rowView.findViewById(R.id.txt5);
      textView.setText("Status: " + items.status);
      
      textView = (TextView) rowView.findViewById(R.id.txt6);
      // txt6 is not used for completed trips, so GONE removes it from the row's layout space.
      textView.setVisibility(View.GONE);
     
      return rowView;
    }
    
}
