/*
 * Renders chat messages from a fixed msgresult array, choosing one of two blocks in the msgitem
 * layout for each row. Messages with sendby "U" show the sender's name in the msgu block; all
 * others show "Me" in the msgd block. Rendering also records a sender id in
 * commonprocedures.knownuserid.
 */
package com.obtarix.dartdrive.util;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarix.dartdrive.R;

public class msglistadapter extends ArrayAdapter<msgresult>
{
    private final Context context;
    private final msgresult[] values;
 
    public msglistadapter(Context context, msgresult[] values) {
        super(context, R.layout.msgitem, values);
        this.context = context;
        this.values = values;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	 LayoutInflater inflater = (LayoutInflater) context
		          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		       View rowView = inflater.inflate(R.layout.msgitem, parent, false);
		        
		       msgresult items = values[position];
		       
		       // The test ignores case, so "u" also selects the other-user block. The unused block
		       // is set GONE so it takes no space.
		       if(items.sendby.equalsIgnoreCase("U") ) {
		    	    LinearLayout l1 = (LinearLayout) rowView.findViewById(R.id.msgu); 
		       		RelativeLayout l2 = (RelativeLayout) rowView.findViewById(R.id.msgd);
		       		l1.setVisibility(View.VISIBLE);
		       		l2.setVisibility(View.GONE);
		    	    TextView tt = (TextView) rowView.findViewById(R.id.txtmsgu1);
		       		tt.setText(items.username + " @ " + items.localtime);
		       		// OR-ing UNDERLINE_TEXT_FLAG into the existing paint flags underlines the
		       		// header without clearing any other flags.
		       		tt.setPaintFlags(tt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		       		tt = (TextView) rowView.findViewById(R.id.txtmsgu2);
		       		tt.setText(commonprocedures.htmldecode(items.text));
		       }
		       else
		       {
		    	  LinearLayout l1 = (LinearLayout) rowView.findViewById(R.id.msgu); 
		       	  RelativeLayout l2 = (RelativeLayout) rowView.findViewById(R.id.msgd);
		       	  l2.setVisibility(View.VISIBLE);
		       	  l1.setVisibility(View.GONE);
		       	  TextView tt = (TextView) rowView.findViewById(R.id.txtmsgd1);
		       	  tt.setText("Me" + " @ " + items.localtime);
		       	  tt.setPaintFlags(tt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		       	  tt = (TextView) rowView.findViewById(R.id.txtmsgd2);
		       	  tt.setText(commonprocedures.htmldecode(items.text));
		       }
		      
		       // This is a side effect of drawing: each rendered row whose userid is non-empty and
		       // not "0" overwrites knownuserid, so its value depends on which row the list drew
		       // last.
		       if (items.userid.length() > 0 && !items.userid.equalsIgnoreCase("0"))
		    	   commonprocedures.knownuserid=items.userid;
		      
		     
		      return rowView;
    	
    }
}
