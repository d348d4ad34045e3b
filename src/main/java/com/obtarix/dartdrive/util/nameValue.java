package com.obtarix.dartdrive.util;

/**
 * One form field for httpclient.post.
 */
public class nameValue {
	public String name;
	public String value;

	public nameValue(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
