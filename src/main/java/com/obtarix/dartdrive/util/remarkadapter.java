/*
 * Renders remarks as list rows of the user name and the decoded remark text, shading every other
 * row.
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

public class remarkadapter extends ArrayAdapter<remarkresult>
{
    private final Context context;
    private final remarkresult[] values;
 
    public remarkadapter(Context context, remarkresult[] values) {
        super(context, R.layout.remarkitem, values);
        this.context = context;
        this.values = values;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

       // A fresh row is inflated on every call because convertView is not reused, so even rows
       // never inherit a grey background from a recycled view.
       View rowView = inflater.inflate(R.layout.remarkitem, parent, false);
        
       TextView textView = (TextView) rowView.findViewById(R.id.txt1);
       
       remarkresult items = values[position]; 
      
       // The user name gets a trailing colon: user "Ops" shows "Ops:".
       textView.setText(items.user + ":");
      
       textView = (TextView) rowView.findViewById(R.id.txt2);
       textView.setText(commonprocedures.htmldecode(items.remark));
      
       // Odd positions 1, 3, 5 and so on get a dark grey background; even rows keep the layout's
       // own colour.
       if ((position % 2) == 1) {
	      View v1 = rowView.findViewById(R.id.l0);
	      v1.setBackgroundColor(Color.rgb(70, 70, 70));
        }
      return rowView;
    }
}
