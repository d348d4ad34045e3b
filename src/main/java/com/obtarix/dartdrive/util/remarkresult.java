/*
 * Holds one remark: the user who wrote it and its text.
 */
package com.obtarix.dartdrive.util;

public class remarkresult {
	public String user;
	public String remark;
}
