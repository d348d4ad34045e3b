/*
 * Shows each schedule entry as a row with its date and its schedule text, the text passed through
 * commonprocedures.htmldecode.
 */
package com.obtarix.dartdrive.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtarix.dartdrive.R;

public class schedulelistadapter extends ArrayAdapter<scheduleresult>
{
    private final Context context;
    private final scheduleresult[] values;
 
    public schedulelistadapter(Context context, scheduleresult[] values) {
        super(context, R.layout.scheduleitem, values);
        this.context = context;
        this.values = values;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

       // Each call inflates a new scheduleitem row; convertView is ignored.
       View rowView = inflater.inflate(R.layout.scheduleitem, parent, false);
       
       // values is the same array handed to ArrayAdapter, whose count sets the range of position.
       scheduleresult items = values[position]; 
      
       TextView tv = (TextView) rowView.findViewById(R.id.txt1);
       tv.setText(items.date);
      
       tv = (TextView) rowView.findViewById(R.id.txt2);
       tv.setText(commonprocedures.htmldecode(items.sch));
       
      return rowView;
    }
}
