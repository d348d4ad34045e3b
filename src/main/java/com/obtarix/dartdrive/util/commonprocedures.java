package com.obtarix.dartdrive.util;

import android.os.Build;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State shared by the screens and services, and the helpers they call.
 */
public class commonprocedures {
	public static boolean showmsg = false;
	public static boolean inmsg = false;
	public static int msgcount = -1;
	public static int newmsgcount = 0;
	public static String currenttripid = "";
	public static String logintoken = "";
	public static String currentbtn = "";
	public static String knownuserid = "";

	private static final Pattern entity = Pattern.compile("&(amp|lt|gt|quot|#[0-9]{1,6}|#[xX][0-9a-fA-F]{1,5});");

	/**
	 * Goes into the sign-in URL unencoded, so it holds no space, e.g. "Android35".
	 */
	public static String getAndroidVersion() {
		return "Android" + Build.VERSION.SDK_INT;
	}

	/**
	 * Decodes the HTML character references the server sends in text. "&#13;" becomes a line break.
	 */
	public static String htmldecode(String s) {
		if (s == null) return null;
		Matcher m = entity.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r;
			if (e.equals("amp")) r = "&";
			else if (e.equals("lt")) r = "<";
			else if (e.equals("gt")) r = ">";
			else if (e.equals("quot")) r = "\"";
			else {
				int c = (e.charAt(1) == 'x' || e.charAt(1) == 'X') ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1));
				r = c == 13 ? "\n" : new String(Character.toChars(c));
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
