/*
 * Sends HTTP requests and returns the JSON object reply as a map. Both public senders build a form
 * string with genFormParamsString, pass it to sendRequest, and turn the text into a map through
 * parseJsonObjectText, which uses Util2.jsonObjectToMap. sendRequest adds the stored cookies
 * through addCookies before the request goes out. It saves the reply's cookies into the shared
 * CookieStoreManager for every status, so later calls carry the same session.
 */
package com.sollavel.liban;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * HTTP requests to the backend: form-encoded params (query string for GET, body for POST), one
 * cookie store for the whole app so the login session is kept, and the JSON object reply as
 * HashMap (arrays ArrayList, numbers Integer / Long / Double). Any failure (I/O, status other
 * than 200, reply not a JSON object) throws RuntimeException.
 */
public class ManagerHttp {
	static final String LogTag = ManagerHttp.class.getSimpleName();

	/**
	 * The limit applies separately to connecting and to each read, so a stalled request fails
	 * after about 15 s in either phase.
	 */
	static final int TimeoutInMilliSec = 15000;

	/** Session cookies of all requests; read and written by hand on each connection. */
	static final CookieManager CookieStoreManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	public static Map<String, Object> sendGetAndParseData(Context ctx, String url, Map<String, Object> params, boolean needGzip) {
		String query = genFormParamsString(params);
		String fullUrl = url;
		// With empty params the url is sent unchanged. A url that already has a query gets "&":
		// "/a?x=1" plus "v=2" gives "/a?x=1&v=2".
		if (query.length() > 0) {
			fullUrl = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		String text = sendRequest("GET", fullUrl, null, needGzip);
		return parseJsonObjectText(text);
	}

	public static Map<String, Object> sendPostAndParseData(Context ctx, String url, Map<String, Object> params, boolean needGzip) {
		String body = genFormParamsString(params);
		// The params go in the body, so the url is used as given. Even with no params the body is
		// "", not null, so a POST always sends a form body, possibly of length 0.
		String text = sendRequest("POST", url, body, needGzip);
		return parseJsonObjectText(text);
	}

	/** "k1=v1&k2=v2", each value's String.valueOf, URL-encoded UTF-8; null values are left out. */
	static String genFormParamsString(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Entries with a null key or null value are skipped, so the map {a=1, b=null}
				// gives "a=1".
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the platform, so this path is not expected to run.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	static String sendRequest(String method, String url, String body, boolean needGzip) {
		HttpURLConnection conn = null;
		try {
			// The URI is parsed first, so a malformed url fails before any connection is opened.
			// The same URI is then the key for reading and storing cookies.
			URI uri = new URI(url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TimeoutInMilliSec);
			conn.setReadTimeout(TimeoutInMilliSec);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			if (needGzip) {
				// This only allows the server to compress. Whether the reply is decompressed
				// depends on the reply's own header, checked further down.
				conn.setRequestProperty("Accept-Encoding", "gzip");
			}
			// Cookie headers must be set before the body is written, because request headers can
			// no longer change once getOutputStream has been called.
			addCookies(conn, uri);

			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length streaming sends a Content-Length header for the exact UTF-8 byte
				// count instead of buffering the body.
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream os = conn.getOutputStream();
				try {
					os.write(bytes);
				} finally {
					os.close();
				}
			}

			// getResponseCode sends the request and waits for the status line. An I/O failure here
			// lands in the IOException handler.
			int code = conn.getResponseCode();
			// Cookies are stored before the status check, so a session cookie sent with an error
			// reply is still kept.
			CookieStoreManager.put(uri, conn.getHeaderFields());
			if (code != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("HTTP " + code + " from " + method + " " + url);
			}
			InputStream is = conn.getInputStream();
			// A gzip reply is unwrapped even when needGzip was false.
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				is = new GZIPInputStream(is);
			}
			try {
				return readAllAsUtf8(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			Log.w(LogTag, method + " " + url + " failed: " + e);
			throw new RuntimeException(e);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		} finally {
			if (conn != null) {
				// The finally block disconnects on every path: success, a non-200 status and
				// exceptions.
				conn.disconnect();
			}
		}
	}

	static void addCookies(HttpURLConnection conn, URI uri) throws IOException {
		// CookieManager returns ready-made request headers, normally "Cookie" mapped to one string
		// per cookie. The values are joined with "; " into a single header.
		Map<String, List<String>> cookieHeaders = CookieStoreManager.get(uri, Collections.<String, List<String>>emptyMap());
		for (Map.Entry<String, List<String>> entry : cookieHeaders.entrySet()) {
			List<String> vals = entry.getValue();
			if (vals == null || vals.isEmpty()) {
				continue;
			}
			StringBuilder sb = new StringBuilder();
			for (String v : vals) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(v);
			}
			conn.setRequestProperty(entry.getKey(), sb.toString());
		}
	}

	static String readAllAsUtf8(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 at the end of the stream. With a non-empty buffer it never returns 0, so
		// the loop stops only at the end.
		while ((n = is.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return new String(bos.toByteArray(), "UTF-8");
	}

	static Map<String, Object> parseJsonObjectText(String text) {
		try {
			JSONObject jo = new JSONObject(text);
			return Util2.jsonObjectToMap(jo);
		} catch (JSONException e) {
			// Only the first 200 characters of the reply go into the message, which keeps a large
			// HTML error page out of the log.
			String head = text == null ? "null" : (text.length() > 200 ? text.substring(0, 200) : text);
			throw new RuntimeException("reply is not a JSON object: " + head, e);
		}
	}
}
