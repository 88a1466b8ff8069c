/*
 * Client side of a request round trip. Each request becomes an Intent started on NetworkService,
 * carrying the URL, the action, any options and a Messenger. The Messenger wraps a handler that
 * receives the service's reply, reads its status and routes it to the caller's callback.
 * Subclasses call sendRequest, and the cache-on-no-network flag fixed at construction goes into
 * every intent.
 */
package com.zalrerix.androidapp.backend.net.client;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.net.NetworkRequestStatus;
import com.zalrerix.androidapp.backend.net.model.Action;
import com.zalrerix.androidapp.backend.net.model.NetworkServiceCallback;
import com.zalrerix.androidapp.backend.net.model.Request;
import com.zalrerix.androidapp.backend.net.model.RequestOption;
import com.zalrerix.androidapp.backend.net.model.Response;
import com.zalrerix.androidapp.backend.net.service.NetworkService;

import java.io.Serializable;

public abstract class AbstractNetworkServiceFacade {

    private static final String TAG = LogUtils.getLogTag(AbstractNetworkServiceFacade.class);

    protected Context context;
	protected boolean useCacheOnNoNetwork;

	public AbstractNetworkServiceFacade(Context context,
			boolean useCacheOnNoNetwork) {
		this.context = context;
		this.useCacheOnNoNetwork = useCacheOnNoNetwork;
	}

	/**
	 * Builds the base intent for every request: a new handler bound to this callback, wrapped in a
	 * Messenger so the service can reply, plus the cache flag.
	 */
	protected <T> Intent prepareIntent(NetworkServiceCallback<T> onResultCallback) {

        Intent i = new Intent(context, NetworkService.class);
		i.putExtra(Request.EXTRA_MESSENGER.getKey(),
				new Messenger(new DownloadHandler<T>(onResultCallback)));
		i.putExtra(Request.USE_CACHE_ON_NO_NETWORK.getKey(), useCacheOnNoNetwork);

		return i;
	}

	public void cancelPendingRequests() {
		// Cancelling needs no reply handling, so a callback that ignores every outcome fills the
		// messenger slot.
		Intent i = prepareIntent(new EmptyNetworkServiceCallback());
		i.putExtra(Request.ACTION.getKey(), Action.CANCEL_PENDING_REQUESTS);
		context.startService(i);
	}

	@SuppressWarnings("unchecked")
	protected <T> void sendRequest(String url, Action action,
			NetworkServiceCallback<T> onResultCallback, RequestOption ... requestOptions) {
  	    Log.d(TAG, "Preparing intent to send: " + url);
		Intent intent = prepareIntent(onResultCallback);

		intent.putExtra(Request.ACTION.getKey(), action);
		intent.putExtra(Request.URL.getKey(), url);

		// Options are written after the URL and action, so an option keyed by URL or ACTION
		// replaces the value set above.
		for (RequestOption<? extends Serializable> requestOption : requestOptions) {
			intent.putExtra(requestOption.getRequest().getKey(), requestOption.getValue());
		}

		context.startService(intent);
	}

    @SuppressWarnings("unchecked")
	private class DownloadHandler<T> extends Handler {

		private final NetworkServiceCallback<T> onResultCallback;

		public DownloadHandler(NetworkServiceCallback<T> onResultCallback) {
			super();
			this.onResultCallback = onResultCallback;
		}

		@Override
		public void handleMessage(Message msg) {
			NetworkRequestStatus status = (NetworkRequestStatus) msg.getData()
					.getSerializable(Response.STATUS);
            switch (status) {
			case OK:
				T result = onResultCallback.parseMessage(msg);
				onResultCallback.onSuccess(result);
				break;
			case FAILED:
				onResultCallback.onFailure((Exception) msg.getData()
						.getSerializable(Response.EXCEPTION));
				break;
			case NO_NETWORK:
				onResultCallback.onNoNetwork();
				break;
			// Any other status is ignored, so the callback hears nothing for it.
			default:
				break;
			}
		}
	}

	private static class EmptyNetworkServiceCallback implements NetworkServiceCallback<Object> {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onFailure(Exception exception) {
		}

		@Override
		public void onNoNetwork() {
		}

		@Override
		public void onSuccess(Object response) {
		}

		@Override
		public Object parseMessage(Message msg) {
			return null;
		}

	}
}
