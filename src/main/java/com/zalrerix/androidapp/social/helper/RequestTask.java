/*
 * AsyncTask that runs one Request in the background with a fixed session and engine, and reports
 * lifecycle events to its listener on the main thread. An exception from the request goes through
 * publishProgress, so the dialog manager shows it on the main thread. When the task is cancelled,
 * AsyncTask calls onCancelled instead of onPostExecute.
 */
package com.zalrerix.androidapp.social.helper;

import android.os.AsyncTask;

import com.zalrerix.androidapp.social.Engine;
import com.zalrerix.androidapp.social.Session;

public class RequestTask<S extends Session, E extends Engine> extends AsyncTask<Object, Exception, Boolean> {
    private final Request<S, E> request;
    private final S session;
    private final E engine;
    private final DialogManager dialogManager;
    private RequestListener<S, E> listener;

    public RequestTask(S session, E engine, Request<S, E> request, DialogManager dialogManager) {
        super();
        this.session = session;
        this.engine = engine;
        this.request = request;
        this.dialogManager = dialogManager;
    }

    public void setListener(RequestListener<S, E> listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            if (request != null) {
                request.run(engine, session);
            }
            // True means the request finished or was null, and false means it threw; onPostExecute
            // ignores the value.
            return true;
        } catch (Exception e) {
            publishProgress(e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) {
            listener.onPostExecute(engine, session);
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute(engine, session);
        }
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onCancelled(engine, session);
        }
    }

    @Override
    protected void onProgressUpdate(Exception... values) {
        if (dialogManager == null) {
            return;
        }
        // Errors from a task that has been cancelled are not shown.
        if (isCancelled()) {
            return;
        }

        dialogManager.showException(values[0]);
    }
}
