/*
 * Holds the single newmsg field of an unread-message check reply.
 */
package com.obtarix.dartdrive.util;

public class checknewmsgresult {
	public String newmsg;	
}
