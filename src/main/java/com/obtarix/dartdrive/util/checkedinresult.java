/*
 * Serializable holder for check-in status, with the current and check-in dates and times.
 */
package com.obtarix.dartdrive.util;

import java.io.Serializable;

public class checkedinresult implements Serializable {
	public String checkedin;
	public String currdate;
	public String currtime;
	public String checkindate;
	public String checkintime;
}
