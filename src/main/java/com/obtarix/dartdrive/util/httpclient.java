/*
 * Wraps HttpURLConnection for the app's GET and form-POST calls, with a 15 s connect timeout and a
 * 10 s read timeout. Both requests read the reply through streamToString, which joins the lines
 * and trims the result. The typed Get reshapes the reply into a JSON array and parses it with
 * Gson.
 */
package com.obtarix.dartdrive.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;

public class httpclient {
    	/**
    	 * Returns the trimmed body, or null if anything fails, including an HTTP error status,
    	 * because getInputStream throws for error codes.
    	 */
    	public String Get(String strUrl) {
		InputStream is = null;
		try {
			java.net.URL url = new java.net.URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();

			conn.getResponseCode();
			is = conn.getInputStream();

			return streamToString(is);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
				}
			}
		}

		return null;
	}
    	
	public <T> T Get(String strUrl, Class<T> classT) {
		String sret = Get(strUrl);
		if (sret == null)
			return null;
		// A reply with no '[' is a single object and is wrapped: {"a":1} becomes [{"a":1}], so
		// classT is expected to be an array type such as msgresult[].class.
		if (sret.indexOf('[') < 0)
			sret = "[" + sret + "]";	// List<T> -> Gson().fromJson(), sret 必須以[ ]起始
		else {
			// For a wrapped list such as {"lst": [{"a":1}]}, the text from the first '[' to the
			// first ']' is kept, giving [{"a":1}].
			if ((sret.indexOf("{\"lst\": [") >= 0) || (sret.indexOf("{\"remark\": [") >= 0)) {
				sret = sret.substring(sret.indexOf('['), sret.indexOf(']') + 1);
			}
		}
		Gson g = new GsonBuilder().create();
		return g.fromJson(sret, classT);
	}

	private String streamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// trim() drops the newline added after the last line. On a read error, the lines read so
		// far are returned.
		return sb.toString().trim();
	}
	
	public String post(String url,List<nameValue> postParameters) {
		String rtnstr = "";
		String params = "";
		for (nameValue pair : postParameters) {
			// The separator is added only once params holds something, so the first pair has none:
			// token=abc then action=savegps gives token=abc&action=savegps.
			if (params.length() > 1) params += "&";
			try {
				// Only the value is URL-encoded; names are sent as given.
				params += pair.name + "=" + URLEncoder.encode(pair.value,"UTF-8");
			}
			catch(UnsupportedEncodingException uex)
			{
				
			}
		}
		InputStream responseStream = null;
		try{
		java.net.URL u = new java.net.URL(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setReadTimeout(10000 /* milliseconds */);
		conn.setConnectTimeout(15000 /* milliseconds */);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		// Fixed-length mode needs the exact byte count up front, and headers must be set before
		// getOutputStream opens the request.
		conn.setFixedLengthStreamingMode(params.getBytes().length);
		//make some HTTP header nicety
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		//open
		PrintWriter out = new PrintWriter(conn.getOutputStream());
		out.print(params);
		out.close();
		// setup the returned values			 
		conn.getResponseCode();
		responseStream = conn.getInputStream();			
		rtnstr = streamToString(responseStream);
    }
    catch (Exception e)
    {
    	e.printStackTrace();
    }
	finally {
		try {
			if (responseStream != null)responseStream.close();
		} catch (IOException e) {
			
		}
	}
	// Returns the trimmed reply, or "" when the request fails.
	return rtnstr;
}	
}
