/*
 * Sends form POSTs and GETs over HttpURLConnection with 5-second connect and read timeouts,
 * sharing open() for setup and read() for the answer. read() checks the status before reading the
 * body and disconnects in every case, so each connection serves a single request.
 */
package com.selsafen.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Plain HTTP requests; each returns the body and throws on a failure or a non-2xx answer.
 */
public class HTTP_Post {

	/** Form POST of the pairs (none when null). */
	public static String postData(String url, List<NameValuePair> pairs) throws Exception {
		StringBuilder body = new StringBuilder();
		// Pairs are joined as name=value with '&', each part URL-encoded in UTF-8 and a null value
		// sent as empty. For example, (a, "x y") and (b, null) give "a=x+y&b=".
		if (pairs != null) {
			for (NameValuePair p : pairs) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		byte[] data = body.toString().getBytes("UTF-8");
		// The body length is known in advance, so the body is sent with a fixed Content-Length
		// instead of being buffered or chunked.
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream out = conn.getOutputStream();
		out.write(data);
		out.close();
		return read(conn);
	}

	public static String getData(String url) throws Exception {
		return read(open(url));
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		try {
			int code = conn.getResponseCode();
			// Any status outside 200-299, for example 404, throws before the body is read.
			if (code < 200 || code > 299)
				throw new Exception("HTTP " + code + " " + conn.getResponseMessage());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			in.close();
			// The body is decoded as UTF-8, whatever charset the server declares.
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
