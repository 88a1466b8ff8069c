/*
 * A single consumer loop that sends queued hits as HTTP GETs. Producers call addOperation from any
 * thread, and run takes operations one at a time. When the queue is empty, run refills it with up
 * to ten stored offline hits, newest first. An online hit that fails is saved to the database as a
 * template, and an offline hit that succeeds is deleted by its URL. END_SIGNAL ends the loop after
 * saving whatever is still queued.
 */
package com.zalrerix.androidapp.xiti;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RequestSender implements Runnable {

	private static final String LOG_TAG = "AWLXITI";
	private static final int DEFAULT_OFFLINE_REQUESTS_SIZE = 10;
	private static final int SLEEP_TIMEOUT = 15000;

	/**
	 * run compares with equals, which this anonymous class inherits from Object, so only this
	 * exact instance stops the loop.
	 */
	static final XitiRequest END_SIGNAL = new XitiRequest() {
		public long getTime() {
			return 0;
		}

		public String getUrl() {
			return "END_SIGNAL";
		}
	};

	private BlockingQueue<XitiTagOperation> operationQueue;
	private XitiDatabase db;
	/**
	 * This field is volatile so that XitiTag, on other threads, sees the loop stop.
	 */
	private volatile boolean isThreadRunning = true;
	
	public RequestSender(XitiDatabase database) {
		db = database;
		operationQueue = new LinkedBlockingQueue<XitiTagOperation>();
	}

	public void addOperation(XitiTagOperation xitiTagOperation) {
		Log.d(LOG_TAG, "Operation added to queue");
		// The queue is unbounded, so offer does not reject operations.
		operationQueue.offer(xitiTagOperation);
	}

	/**
	 * Returns true whenever execute returns without throwing, whatever the HTTP status. Each call
	 * uses its own client.
	 */
	private boolean doRequest(XitiRequest request) {
		HttpClient httpClient = new DefaultHttpClient();
		String url = "";
		try {

			url = request.getUrl();
			Log.i(LOG_TAG, "Sending request to xiti: (" + url + ")");
			HttpGet httpGet = new HttpGet(url);
			httpClient.execute(httpGet);

			Log.i(LOG_TAG, "XitiTag.doRequest(" + url + ") succeed ! ");
			return true;

		} catch (ClientProtocolException e) {
			// The hit is kept. An online hit is saved here, and an offline hit keeps its existing
			// row for a later retry.
			saveInDatabase(request);
			Log.w(LOG_TAG, "XitiTag.doRequest(" + url + ") failed ! ", e);
		} catch (IOException e) {
			saveInDatabase(request);
			Log.w(LOG_TAG, "XitiTag.doRequest(" + url + ") failed ! ", e);
		} catch (IllegalArgumentException e) {
			// This catches format errors raised by getUrl and bad URIs rejected by HttpGet. url is
			// still "" if getUrl threw.
			Log.w(LOG_TAG, "XitiTag.doRequest(" + url + ") failed ! ", e);
			// the request cannot be built, so a stored one is dropped from the database
			if (request instanceof OfflineRequest) {
				db.removeRequest(((OfflineRequest)request).getTemplateUrl());
			}
			Log.w(LOG_TAG, "Illegal Argument such request is deleted from queue");
		} catch (RuntimeException e) {
			saveInDatabase(request);
			Log.w(LOG_TAG, "XitiTag.doRequest(" + url + ") failed ! ", e);
		} finally {
			// The client serves this one request, so its connection is closed here.
			httpClient.getConnectionManager().shutdown();
		}

		return false;
	}

	@Override
	public void run() {
		// The flag is set again because XitiTag may start this same Runnable again after it has
		// ended.
		isThreadRunning = true;
		while (true) {
			try {
				// For example, with 25 stored rows, the 10 newest are queued, and the next 10 load
				// once the queue empties again. Rows that failed were not deleted, so a refill
				// queues them again.
				if (operationQueue.isEmpty()) {
					final Iterator<OfflineRequest> allItems = db
					.getItems(DEFAULT_OFFLINE_REQUESTS_SIZE);
					// This wraps the iterator as an Iterable for the for-each loop. The iterator
					// closes its cursor when it runs out.
					for (OfflineRequest request : new Iterable<OfflineRequest>() {
						public Iterator<OfflineRequest> iterator() {
							return allItems;
						}
					}) {
						operationQueue.add(new XitiTagOperation(request));
					}
				}
				// take blocks until an operation is available.
				XitiTagOperation operation = operationQueue.take();
				Log.d(LOG_TAG, "GET Operation from queue");
				XitiRequest request = operation.getOperation();

				if (END_SIGNAL.equals(request)) {
					saveItemsToOffline();
					isThreadRunning = false;
					return;
				}
				
				boolean success = doRequest(request);
				if (success) {
					if (request instanceof OfflineRequest) {
						// Every row with this exact template is deleted, and i counts them.
						int i = db.removeRequest(((OfflineRequest) request)
								.getTemplateUrl());
						
						if (i < 1) {
							Log.w(LOG_TAG, "Cannot remove request: " + request.getUrl());
						} else {
							Log.i(LOG_TAG, "Removed processed request from database: " + request.getUrl());
						}
					}
				} else {
					// request hasn't been properly sent, thread sleeps for a moment before making another attempt
					Thread.sleep(SLEEP_TIMEOUT);
				}
			} catch (InterruptedException e) {
				// An interrupt during take or sleep is logged and the loop continues.
				Log.e(LOG_TAG, "queue interrupted", e);
			}
		}
	}

	private void saveInDatabase(XitiRequest request) {
		// Only online hits are stored. Offline hits already have a row, and END_SIGNAL is skipped.
		if (request instanceof OnlineRequest) {
			// store_offlineurl
			String template = ((OnlineRequest) request).getUrlForOffline();
			db.addRequest(template, request.getTime());
		}
	}

	private void saveItemsToOffline() {

		List<XitiTagOperation> toOffline = new ArrayList<XitiTagOperation>();
		// This moves out everything queued after END_SIGNAL, so those hits go to the database
		// instead of being sent.
		operationQueue.drainTo(toOffline);

		for (XitiTagOperation tagOperation : toOffline) {
			XitiRequest request = tagOperation.getOperation();
			saveInDatabase(request);
		}

	}

	public boolean isThreadRunning() {
		return isThreadRunning;
	}
}
