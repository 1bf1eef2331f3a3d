/*
 * Fetches a URL with HttpURLConnection and returns the whole response as a UTF-8 string, or logs
 * the exception and returns null. The method argument only picks GET or POST, and this code writes
 * no request body and sets no headers.
 */
package com.selneno.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP(S) call for the web APIs; method 1 is GET, anything else POST. Returns the body, or
 * null when the call fails.
 */
public class ServiceHandler {
	public static final int GET = 1;
	public static final int POST = 2;

	public String makeServiceCall(Context context, String url, int method) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod(method == GET ? "GET" : "POST");
			// An HTTP error status makes getInputStream throw, so such replies also end in the
			// catch and return null.
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					body.write(buffer, 0, n);
				}
				// The text is decoded only after every byte is collected, so a multi-byte
				// character split across two reads still decodes correctly.
				return body.toString("UTF-8");
			} finally {
				in.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e("ServiceHandler", "" + e);
			return null;
		}
	}
}
