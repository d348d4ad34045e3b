/*
 * Builds a multipart/form-data body from the parts a subclass returns, and hands the network
 * response, unparsed, to the listener. getBodyContentType and getBody read the same boundary
 * field, so the header and the delimiters in the body always match. getByteData is called each
 * time getBody runs, so the subclass decides the parts at send time. parseNetworkResponse passes
 * the response through with cache headers attached, and deliverResponse forwards it to the
 * listener given at construction.
 */
package com.obtarix.dartdrive.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request that sends getByteData()'s parts as multipart/form-data and hands the raw
 * response to its listener.
 */
public abstract class VolleyMultipartRequest extends Request<NetworkResponse> {
	/**
	 * Fixed once per request, so the Content-Type header and every delimiter written by getBody
	 * use this exact value.
	 */
	private final String boundary = "dartdrive" + System.currentTimeMillis();
	private final Response.Listener<NetworkResponse> listener;

	public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	/**
	 * The file parts by part name; subclasses fill it.
	 */
	protected abstract Map<String, DataPart> getByteData() throws AuthFailureError;

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (Map.Entry<String, DataPart> e : getByteData().entrySet()) {
			// Each part is a delimiter line, then a Content-Disposition naming the map key as the
			// field and the DataPart's fileName, then a generic octet-stream type and a blank line
			// before the raw bytes.
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ e.getValue().fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
			byte[] h = head.getBytes(StandardCharsets.UTF_8);
			bos.write(h, 0, h.length);
			bos.write(e.getValue().content, 0, e.getValue().content.length);
			// CRLF ends the content so that the next delimiter, or the closing one, starts on its
			// own line.
			bos.write('\r');
			bos.write('\n');
		}
		// The closing delimiter has a trailing "--". With an empty map, the body is this line
		// alone.
		byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		bos.write(end, 0, end.length);
		return bos.toByteArray();
	}

	@Override
	protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
		return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(NetworkResponse response) {
		listener.onResponse(response);
	}

	public static class DataPart {
		String fileName;
		byte[] content;

		public DataPart(String fileName, byte[] content) {
			this.fileName = fileName;
			this.content = content;
		}
	}
}
