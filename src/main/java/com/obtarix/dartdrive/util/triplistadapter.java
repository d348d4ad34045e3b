/*
 * Renders the trip list from a fixed tripresult array, choosing one of two row formats by lrid.
 * Rows with lrid "0" show flight details and, when allowed, the driver; other rows show the pickup
 * time and last name. Every row writes a prefixed trip id into txt0, and odd rows are shaded.
 */
package com.obtarix.dartdrive.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtarix.dartdrive.R;

public class triplistadapter extends ArrayAdapter<tripresult>
{
    private final Context context;
    private final tripresult[] values;
    /**
     * triptype and alltrip are read in getView for lrid "0" rows, so the caller must set both
     * before the list is shown.
     */
    public String triptype;
    public String alltrip;
 
    public triplistadapter(Context context, tripresult[] values) {
        super(context, R.layout.tripdetail, values);
        this.context = context;
        this.values = values;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

       View rowView = inflater.inflate(R.layout.tripdetail, parent, false);
        
       TextView textView = (TextView) rowView.findViewById(R.id.txt1);
       
       tripresult items = values[position]; 

      if (items.lrid.equals("0")) {
    	  String td = "Date: " + items.datemd;
          // ad "D" labels actualtime as a departure; any other value labels it as an arrival.
          if (items.ad.equals("D")) td = td + " Departure: "+ items.actualtime ; else td = td + " Arrival: "+ items.actualtime;
    	  textView.setText(td);
    	  
          textView = (TextView) rowView.findViewById(R.id.txt2);
          textView.setText("Airline: " + items.al + " Flight: " + items.flight);
          textView = (TextView) rowView.findViewById(R.id.txt3);
          textView.setText("PU: " + items.pu);
          textView = (TextView) rowView.findViewById(R.id.txt4);
          textView.setText("DO: " + items.do2);
          textView = (TextView) rowView.findViewById(R.id.txt5);
          // The driver line appears only when triptype is not "self" and alltrip is not "0", both
          // compared ignoring case; otherwise txt5 is removed.
          if (!triptype.equalsIgnoreCase("self") && !alltrip.equalsIgnoreCase("0")) {
        	  textView.setVisibility(View.VISIBLE);
        	  textView.setText("Driver: " + items.driver);
          } else {
        	  textView.setVisibility(View.GONE);
          }
          
      } else {
    	  textView.setText("Date: " + items.datemd + "   Pickup: " + items.actualtime); 
          textView = (TextView) rowView.findViewById(R.id.txt2);
          textView.setText("Last Name: " + items.lastname);
          textView = (TextView) rowView.findViewById(R.id.txt3);
          textView.setText("PU: " + items.pu);
          textView = (TextView) rowView.findViewById(R.id.txt4);
          textView.setText("DO: " + items.do2);
      }
     
      textView = (TextView) rowView.findViewById(R.id.txt0);
      // txt0 carries a type-tagged id: lrid "0" with rid "57" gives "f57", and any other lrid
      // gives "l57".
      textView.setText((items.lrid.equals("0") ? "f" : "l") + items.rid);
      
      View v1 = rowView.findViewById(R.id.l0);
      // Odd positions get a grey background. Rows are freshly inflated, so even rows never keep a
      // stale colour.
      if ((position % 2) == 1) {
        
        v1.setBackgroundColor(Color.rgb(90, 90, 90));
      }
      
      return rowView;
    }
    
}
