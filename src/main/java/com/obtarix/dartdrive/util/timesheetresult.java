/*
 * Holds one timesheet entry: its date and hour value.
 */
package com.obtarix.dartdrive.util;

public class timesheetresult {
	public String date;
	public String hour;
}
