/*
 * Holds one trip's details as public string fields and copies them to and from SharedPreferences
 * under keys prefixed "tripresult.". savetosharedPref writes 24 of the fields through one editor
 * and commits them, and restorefromSharedPref reads the same keys back, so the two key lists must
 * be changed together. drivertype, driverrate, status, putime and dotime are in neither list, so
 * they do not survive a save and restore.
 */
package com.obtarix.dartdrive.util;

import android.content.SharedPreferences;

import java.io.Serializable;

public class tripresult implements Serializable {
	public String ad;
	public String scheduled ;	
	public String rid;
	public String airline ;
	public String ap ;
	public String type;
	public String flight;
	public String date ;
	public String datemd;
	public String actualtime ;
	
	public String driver;
	public String drivertype;
	public String driverrate;
			
	public String pu ;
	public String do2 ;
	
	public String lastname;
	public String doadd; //dropoff address
	public String puadd;//pickup address
	public String isself;
	public String remark;
	
	public String pilot;
	public String fa ;
	public String pd ;
	public String lrid;
	public String TG;
	public String al;
	public String status;
	public String putime;
	public String dotime;
	
	/**
	 * commit() stores the values synchronously on the calling thread. A field that is null makes
	 * putString remove its key, so a later restore leaves that field holding whatever it already
	 * had.
	 */
	public void savetosharedPref(SharedPreferences p) {	
		SharedPreferences.Editor editor = p.edit();
		editor.putString("tripresult.rid", rid);
		editor.putString("tripresult.al", al);
		editor.putString("tripresult.flight", flight);
		editor.putString("tripresult.date", date);
		editor.putString("tripresult.datemd", datemd);
		editor.putString("tripresult.actualtime", actualtime);
		editor.putString("tripresult.ad", ad);
		editor.putString("tripresult.pu", pu);
		editor.putString("tripresult.do2", do2);
		editor.putString("tripresult.puadd", puadd);
		editor.putString("tripresult.doadd", doadd);
		editor.putString("tripresult.isself", isself);
		editor.putString("tripresult.type", type);
		editor.putString("tripresult.ap", ap);
		editor.putString("tripresult.airline", airline);
		editor.putString("tripresult.scheduled", scheduled);
		editor.putString("tripresult.pilot", pilot);
		editor.putString("tripresult.fa", fa);
		editor.putString("tripresult.pd", pd);
		editor.putString("tripresult.lastname", lastname);
		editor.putString("tripresult.lrid", lrid);
		editor.putString("tripresult.remark", remark);
		editor.putString("tripresult.tg", TG);
		editor.putString("tripresult.driver", driver);
		editor.commit();
	}
	public void restorefromSharedPref(SharedPreferences p) {	
		// Each read passes the field's current value as the default. A key that was never saved
		// therefore leaves the field unchanged rather than setting it to null, and on a fresh
		// object that field stays null.
		rid= p.getString("tripresult.rid", rid);
		al= p.getString("tripresult.al", al);
		flight= p.getString("tripresult.flight", flight);
		date= p.getString("tripresult.date", date);
		datemd= p.getString("tripresult.datemd", datemd);
		actualtime= p.getString("tripresult.actualtime", actualtime);
		ad= p.getString("tripresult.ad", ad);
		pu= p.getString("tripresult.pu", pu);
		do2= p.getString("tripresult.do2", do2);
		puadd= p.getString("tripresult.puadd", puadd);
		doadd= p.getString("tripresult.doadd", doadd);
		isself= p.getString("tripresult.isself", isself);
		type= p.getString("tripresult.type", type);
		ap= p.getString("tripresult.ap", ap);
		airline= p.getString("tripresult.airline", airline);
		scheduled= p.getString("tripresult.scheduled", scheduled);
		pilot= p.getString("tripresult.pilot", pilot);					
		fa= p.getString("tripresult.fa", fa);
		pd= p.getString("tripresult.pd", pd);
		lastname= p.getString("tripresult.lastname", lastname);
		lrid= p.getString("tripresult.lrid", lrid);
		remark= p.getString("tripresult.remark", remark);		
		TG= p.getString("tripresult.tg", TG);
		driver= p.getString("tripresult.driver", driver);
	}
	public tripresult() {}
}
