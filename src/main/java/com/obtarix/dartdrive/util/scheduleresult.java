/*
 * Holds one schedule entry: its date and schedule text.
 */
package com.obtarix.dartdrive.util;

public class scheduleresult {
	public String date;
	public String sch;
}
