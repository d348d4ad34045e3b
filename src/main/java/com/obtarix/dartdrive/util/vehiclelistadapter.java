/*
 * Shows a string array as a list, one vehicleitem row per entry, with the entry's text in txt1 and
 * a gray band whose shade alternates from row to row.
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

public class vehiclelistadapter extends ArrayAdapter<String> {
  private final Context context;
  private final String[] values;

  public vehiclelistadapter(Context context, String[] values) {
    super(context, R.layout.vehicleitem, values);
    this.context = context;
    this.values = values;
  }

  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Each call inflates a new row, passing parent only for layout parameters and not attaching
    // it; convertView is not used.
    View rowView = inflater.inflate(R.layout.vehicleitem, parent, false);
    TextView textView = (TextView) rowView.findViewById(R.id.txt1);
    
    textView.setText(values[position]);    

    // Alternate the row background between two shades of gray
    View v1 = rowView.findViewById(R.id.l0);
    
    // Position 0 gets gray 150, position 1 the darker 120, position 2 gray 150 again, and so on.
    if (position % 2 == 1) {    	    	    	
    	v1.setBackgroundColor(Color.rgb(120,120,120));
    }
    else {    
    	v1.setBackgroundColor(Color.rgb(150,150,150));		/*gray*/
    }
    return rowView;
  }    
}
