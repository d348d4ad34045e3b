package com.obtarix.dartdrive.util;

/**
 * Server endpoints. Constants ending in "token=" get the login token appended directly. tripurl
 * gets the token as a POST field instead.
 */
public class apidata {
	public final static String drivertokenurl = "https://www.dartops.example/dart/api/common?id=drivertoken";
	public final static String driverlogouturl = "https://www.dartops.example/dart/api/common?id=driverlogout";
	public final static String drivervehicleurl = "https://www.dartops.example/dart/api/common?id=drivervehicle";
	public final static String tripurl = "https://www.dartops.example/dart/api/trip";
	public final static String getmessageurl = "https://www.dartops.example/dart/msg/getmsg?token=";
	public final static String addmessageurl = "https://www.dartops.example/dart/msg/addnew?token=";
	public final static String checknewmessageurl = "https://www.dartops.example/dart/msg/getunread?token=";
	public final static String checkinouturl = "https://www.dartops.example/dart/op/checkinout?token=";
	public final static String checkedinurl = "https://www.dartops.example/dart/op/checkedin?token=";
	/**
	 * This URL already has a query string, so the token lands after "type=completed&".
	 */
	public final static String completedtripurl = "https://www.dartops.example/dart/api/trip?type=completed&token=";
	public final static String driverpic = "https://www.dartops.example/dart/api/common/driverpic?token=";
	public final static String driverpicupload = "https://www.dartops.example/dart/op/submitpic?token=";
	public final static String scheduleurl = "https://www.dartops.example/dart/op/schedules?token=";
	public final static String timesheeturl = "https://www.dartops.example/dart/op/timesheets?token=";
}
