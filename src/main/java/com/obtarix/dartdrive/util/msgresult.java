/*
 * Holds one chat message: its id, sender code, text, time and sender details.
 */
package com.obtarix.dartdrive.util;

public class msgresult {
	public String rid;	
	public String sendby;
	public String text;
	public String localtime;
	public String userid;
	public String username;
}
