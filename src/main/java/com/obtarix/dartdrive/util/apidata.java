/*
 * Holds the server endpoints as constants built from one base address. Each one is computed once
 * when the class loads, so the dartdrive.server property must be set before first use.
 */
package com.obtarix.dartdrive.util;

public class apidata {
	/**
	 * The server's base, from the system property dartdrive.server.
	 */
	public final static String server = System.getProperty("dartdrive.server", "https://www.dartops.example");
	public final static String drivertokenurl = server + "/dart/api/common?id=drivertoken";
	public final static String driverlogouturl = server + "/dart/api/common?id=driverlogout";
	public final static String drivervehicleurl = server + "/dart/api/common?id=drivervehicle";
	/**
	 * tripurl has no query string; the location service posts its form fields, including the
	 * token, to it.
	 */
	public final static String tripurl = server + "/dart/api/trip";
	/**
	 * URLs ending in "token=" expect the caller to append the login token directly to the string.
	 */
	public final static String getmessageurl = server + "/dart/msg/getmsg?token=";
	public final static String addmessageurl = server + "/dart/msg/addnew?token=";
	public final static String checknewmessageurl = server + "/dart/msg/getunread?token=";
	public final static String checkinouturl = server + "/dart/op/checkinout?token=";
	public final static String checkedinurl = server + "/dart/op/checkedin?token=";
	public final static String completedtripurl = server + "/dart/api/trip?type=completed&token=";
	public final static String driverpic = server + "/dart/api/common/driverpic?token=";
	public final static String driverpicupload = server + "/dart/op/submitpic?token=";
	public final static String scheduleurl = server + "/dart/op/schedules?token=";
	public final static String timesheeturl = server + "/dart/op/timesheets?token=";
}
