package com.cylalor.comm;

import android.util.Log;

import com.cylalor.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequest {
	/**
	 * HTTP wrapper
	 */
	static final Logger L = Logger.getLogger(HttpRequest.class);

	/**
	 * One client is shared by every request.
	 */
	private static volatile HttpClient client = null;
	/**
	 * 30 s, used for connect, socket read and waiting for a pooled connection.
	 */
	private static final int TIMEOUT = 30000; // in milliseconds

	private String url = null;

	/**
	 * Constructor
	 * 
	 * @param url Base URL of the request
	 */
	public HttpRequest(String url) {
		this.url = url;
	}
	


	/**
	 * Lazy loads the http client
	 * 
	 * @return HttpClient
	 */
	private static HttpClient getClient() {
		if (client == null) {
			synchronized (HttpRequest.class) {
				if (client == null) {
					// This default client is only used to borrow its params and scheme registry.
					HttpClient defaults = new DefaultHttpClient();

					final HttpParams params = defaults.getParams();
					final ClientConnectionManager mgr = defaults.getConnectionManager();

					// The thread-safe connection manager lets concurrent CommThreads share this
					// client.
					HttpClient shared = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
					
					// These are set on the params object the new client holds, so they still take
					// effect. Other threads see the client only once they are set.
					HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
					HttpConnectionParams.setSoTimeout(params, TIMEOUT);
					ConnManagerParams.setTimeout(params, TIMEOUT);
					client = shared;

				}
			}
		}

		return client;
	}



	/**
	 * GET request
	 * 
	 * @param parameters
	 * @return
	 */
	public String get(ArrayList<NameValuePair> parameters) {
		String content = null;
		HttpURLConnection conn = null;
		try {
			String finalURL = getFinalURL(url, parameters);

			URL url = new URL(finalURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Accept-Encoding", "gzip");

			content = getResponseBodyString(new BufferedInputStream(conn.getInputStream()), "gzip".equalsIgnoreCase(conn.getContentEncoding()));

		} catch (Exception e) {
			Log.e("Request.Get", e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Null on any failure.
		return content;
	}



	/**
	 * Issue a GET request
	 * 
	 * @param parameters
	 */
	public HttpResponse doGET(ArrayList<NameValuePair> parameters) {
		HttpResponse res = null;
		try {
			HttpClient client = getClient();
			String finalURL = getFinalURL(url, parameters);
			HttpGet get = new HttpGet(finalURL);
			get.setHeader("Accept-Encoding", "gzip");

			res = client.execute(get);
		} catch (Exception e) {
			L.error("Failed to make GET request - " + e.getMessage());
		}
		// Null if the request failed; the error is logged.
		return res;
	}



	/**
	 * Builds the final url to be called
	 * 
     * @param url
	 * @param parameters
	 * @return
	 */
	public String getFinalURL(String url, ArrayList<NameValuePair> parameters) {
		// Names and values are appended exactly as given, so callers must URL-encode them. [a=1,
		// b=2] gives url?a=1&b=2, an empty list leaves a trailing "?", and null leaves the url
		// unchanged.
		StringBuilder finalURL = new StringBuilder(url);

		if (parameters != null) {
			boolean first = true;
			finalURL.append("?");
			for (NameValuePair nvp : parameters) {
				if (!first) {
					finalURL.append("&");
				}
				finalURL.append(nvp.getName());
				finalURL.append("=");
				finalURL.append(nvp.getValue());

				if (first) {
					first = false;
				}
			}
		}

		return finalURL.toString();
	}



	/**
	 * Issue a POST request
	 * 
	 * @param parameters
	 */
	public HttpResponse doPOST(ArrayList<NameValuePair> parameters) {
		HttpResponse res = null;
		try {
			HttpClient client = getClient();
			HttpPost post = new HttpPost(url);
			post.setHeader("Accept-Encoding", "gzip");

			if (parameters != null) {
				// POST parameters go in the form-encoded body, not the URL.
				UrlEncodedFormEntity formData = new UrlEncodedFormEntity(parameters);
				post.setEntity(formData);
			}

			res = client.execute(post);
		} catch (Exception e) {
			L.error("Failed to make POST request - " + e.getMessage());
		}
		return res;
	}

	/**
	 * Gets an HTTP response body as a (String)
	 * 
	 * @param is The InputStream from an HTTP response
	 * @param isGzipped Whether the response is gzipped
	 * @return The entity's content as a String
	 */
	public static String getResponseBodyString(InputStream is, boolean isGzipped) {
		BufferedReader reader = null;
		String content = null;

		try {
			if (isGzipped) {
				is = new GZIPInputStream(is);
			}
			
			reader = new BufferedReader(new InputStreamReader(is));

			// Each line ends with the platform separator, including the last one, so "\r\n" line
			// endings are normalised.
			StringBuffer sb = new StringBuffer("");
			String NL = System.getProperty("line.separator");
			String line;

			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append(NL);
			}
			is.close();

			content = sb.toString();
		} catch (Exception e) {
			L.error("Failed to get response body as string - " + e.getMessage());
		} finally {
			try {
				// reader is still null if opening the gzip stream failed; the stream is closed then.
				(reader != null ? reader : is).close();
			} catch (Exception e) {
				// What? Couldn't close the bufferreader?
			}
		}

		// Null if reading failed.
		return content;
	}

	public static String getResponseBodyAsString(HttpResponse res) throws Exception {
		String content = null;

		if (res == null) {
			return content;
		}

		StatusLine statusLine = res.getStatusLine();
		if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
			// A non-200 status is only logged. The body is still read and returned.
			handleBadResponse(res);
		}

		boolean isGzipped = false;
		Header encoding = res.getFirstHeader("Content-Encoding");

		// The body is unzipped only when the server declared gzip.
		if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) {
			isGzipped = true;
		}

		content = getResponseBodyString(res.getEntity().getContent(), isGzipped);

		return content;
	}

	public static void handleBadResponse(HttpResponse res) throws Exception {
		final String CLASS = "HttpRequest";
		final String reason = res.getStatusLine().getReasonPhrase();
		android.util.Log.e(CLASS, reason);
	}

}
