/*
 * Holds a driver picture reply: the pic value and a found flag.
 */
package com.obtarix.dartdrive.util;

public class driverpicresult {
	public String pic;
	public String found; 
}
