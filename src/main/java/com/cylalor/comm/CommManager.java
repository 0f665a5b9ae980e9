/*
 * Keeps one process-wide dispatcher: callers queue HTTP requests by priority, and four worker
 * threads started in the constructor poll the queues while the device reports a connected network.
 * Each request is a CommThread holding its URL, parameters, method and callback. A worker removes
 * the highest-priority request and starts it as its own thread, which makes the call through
 * HttpRequest and reports to ICommCaller by status code. Queueing and dequeuing share the pending
 * map under the instance lock, and workers sleep SLEEP_TIME milliseconds whenever they are offline
 * or idle.
 */
package com.cylalor.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

public class CommManager implements Runnable {
	private static CommManager instance = null;
	/**
	 * Maps each priority to a FIFO list of requests not yet started; lists are created on first
	 * use by getPriorityCommThreads.
	 */
	protected Map<Priority, List<CommThread>> pendingThreads = new HashMap<Priority, List<CommThread>>();
	protected Map<Priority, List<CommThread>> uploadThreads = new HashMap<Priority, List<CommThread>>();

	/**
	 * Milliseconds a worker waits between polls when idle or offline.
	 */
	protected long SLEEP_TIME = 100;
	protected int NUM_THREADS = 4;

	/**
	 * Workers share a group named after the class and are named like "CommManager:0".
	 */
	private ThreadGroup threadGroup = new ThreadGroup(getClass().getSimpleName());
	protected Context appContext = null;

	private CommManager() {
		initializeCommManager(NUM_THREADS);
	}

	/**
	 * Double-checked locking: only the first caller's context is stored. Workers start in the
	 * constructor before the context is set, and because a null context counts as no network, they
	 * sleep until it arrives.
	 */
	public static CommManager getInstance(Context ctx) {
		/**
		 * Lazily initialize CommManager
		 */
		if (instance == null) {
			synchronized (CommManager.class) {
				if (instance == null) {
					instance = new CommManager();
					instance.setAppContext(ctx);
				}
			}
		}
		return instance;
	}

	protected void initializeCommManager(int threadCount) {
		/**
		 * Start up network threads
		 */
		for (int i = 0; i < threadCount; i++) {
			// Every worker runs this object's run method, so all of them compete for the same
			// pending map through the synchronized dequeue.
			new Thread(threadGroup, this, getClass().getSimpleName() + ":" + i).start();
		}
	}

	/**
	 * The result comes from ArrayList.add, so it is true whenever the request is stored; the
	 * network is not checked here.
	 */
	public boolean queueRequest(String url, ArrayList<NameValuePair> params, RequestType type, ICommCaller callback, Priority pty) {
		CommThread thread = new CommThread(callback, url, pty, type, params);
		return putRequestThread(thread);
	}

	public boolean queueInitRequest(String url, ArrayList<NameValuePair> params, RequestType type, ICommCaller callback) {
		return queueRequest(url, params, type, callback, Priority.INIT);
	}

	public boolean queueHighRequest(String url, ArrayList<NameValuePair> params, RequestType type, ICommCaller callback) {
		return queueRequest(url, params, type, callback, Priority.HIGH);
	}

	public boolean queueMediumRequest(String url, ArrayList<NameValuePair> params, RequestType type, ICommCaller callback) {
		return queueRequest(url, params, type, callback, Priority.MEDIUM);
	}

	public boolean queueLowRequest(String url, ArrayList<NameValuePair> params, RequestType type, ICommCaller callback) {
		return queueRequest(url, params, type, callback, Priority.LOW);
	}

	/**
	 * Shares the instance lock with dequeue, so adding and removing never overlap.
	 */
	private synchronized boolean putRequestThread(CommThread thread) {
		/**
		 * Add a new thread into the idle threads map Idle threads gets picked
		 * up by the internal thread pool.
		 */
		List<CommThread> commList = getPriorityCommThreads(thread.priority);
		return commList.add(thread);
	}

	/**
	 * Called only from putRequestThread here, so it runs under the instance lock.
	 */
	protected List<CommThread> getPriorityCommThreads(Priority pty) {
		List<CommThread> threadList = pendingThreads.get(pty);
		if (threadList == null) {
			threadList = new ArrayList<CommThread>();
			pendingThreads.put(pty, threadList);
		}
		return threadList;
	}

	public boolean queueUpload() {
		return false;
	}

	public void run() {
		// Thread.sleep clears the interrupt flag when it throws, so in that case the loop ends
		// through sleep returning false rather than through this check.
		while (!(Thread.currentThread().isInterrupted())) {
			CommThread reqThread = null;
			if (isNetworkAvailable()) {
				reqThread = dequeue();
				if (reqThread != null) {
					try {
						// The request runs on its own new thread, so this worker goes straight
						// back for the next one without sleeping.
						reqThread.start();
					} catch (Exception e) {
			    		e.printStackTrace();
			    	}
				} else {
					if (!sleep()) {
						break;
					}
				}
			} else {
				if (!sleep()) {
					break;
				}
			}
		} // while
	}

	protected boolean sleep() {
		boolean succeed = false;
		try {
			Thread.sleep(getSleepDuration());
			succeed = true;
		} catch (InterruptedException e) {
		}
		return succeed;
	}

	/**
	 * Returns false when the context, the connectivity service or the active network is missing.
	 */
	public boolean isNetworkAvailable() {
		if (getAppContext() != null) {
			ConnectivityManager cm = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null) {
					return ni.isConnected();
				}
			}
		}
		return false;
	}

	public void setAppContext(Context ctx) {
		appContext = ctx;
	}

	public Context getAppContext() {
		return appContext;
	}

	/**
	 * Strict priority: a lower list is examined only when every higher list is empty, and within a
	 * list the oldest request at index 0 goes first. Returns null when all lists are empty.
	 */
	protected synchronized CommThread dequeue() {
		CommThread ret = null;
		// this attempts to do priority queueing.
		List<CommThread> ct = pendingThreads.get(Priority.INIT);
		if (ct != null && ct.size() > 0) {
			ret = ct.remove(0);
		} else {
			List<CommThread> ct2 = pendingThreads.get(Priority.HIGH);
			if (ct2 != null && ct2.size() > 0) {
				ret = ct2.remove(0);
			} else {
				List<CommThread> ct3 = pendingThreads.get(Priority.MEDIUM);
				if (ct3 != null && ct3.size() > 0) {
					ret = ct3.remove(0);
				} else {
					List<CommThread> ct4 = pendingThreads.get(Priority.LOW);
					if (ct4 != null && ct4.size() > 0) {
						ret = ct4.remove(0);
					}
				}
			}
		}
		return ret;
	}

	protected long getSleepDuration() {
		return SLEEP_TIME;
	}

	public enum Priority {
		INIT, HIGH, MEDIUM, LOW
	}

	public enum RequestType {
		GET, POST
	}

	public class CommThread extends Thread {
		protected ICommCaller caller;
		protected String url;
		protected Priority priority;
		protected RequestType type;
		protected ArrayList<NameValuePair> params;

		public CommThread(ICommCaller caller_, String url_, Priority priority_, RequestType type_, ArrayList<NameValuePair> nvps) {
			this.caller = caller_;
			this.url = url_;
			this.priority = priority_;
			this.type = type_;
			this.params = nvps;
		}

		public void run() {
			byte[] responseStream = null;
			// Stays -1 when no response arrived, and the switch below then sends it to onError.
			int statusCode = -1;
			String charSet = "UTF-8";
			String contentType = "";

			HttpRequest request = new HttpRequest(url);
			HttpResponse res = null;
			// A type other than GET or POST, or a request that threw inside HttpRequest, leaves
			// res null.
			if (type.equals(RequestType.GET)) {
				res = request.doGET(params);
			} else if (type.equals(RequestType.POST)) {
				res = request.doPOST(params);
			}

			if (res != null) {
				try {
					// The body is decoded text re-encoded as UTF-8, whatever charSet reports. A
					// missing Content-Type header leaves the content type "".
					responseStream = HttpRequest.getResponseBodyAsString(res).getBytes("UTF-8");
					contentType = res.getEntity().getContentType() == null ? "" : res.getEntity().getContentType().getValue();
					statusCode = res.getStatusLine().getStatusCode();
					// Returns null when the entity declares no charset, which replaces the UTF-8
					// default.
					charSet = EntityUtils.getContentCharSet(res.getEntity());
				} catch (Exception e) {
					// Fields set before the failure are kept; if reading the body throws,
					// statusCode stays -1 even though the server answered.
					e.printStackTrace();
				}
			}
			CommResponse commResponse = new CommResponse(statusCode, responseStream, charSet, contentType);
			// 200 and 401 have their own callbacks; every other code, and -1, is an error.
			switch (statusCode) {
			case 200:
				caller.onSuccess(commResponse);
				break;
			case 401:
				caller.onNotAuthorized(commResponse);
				break;
			case 400:
			case 404:
			default:
				caller.onError(commResponse);
				break;
			}
		}
	}

}
