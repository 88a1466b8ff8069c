/*
 * Shows a shared progress dialog, error toasts and dialogs that wrap views. Each
 * showProgressDialog adds a cancel listener and each hideProgressDialog removes one, and the
 * progress dialog stays up while any listener remains. Hiding is deferred by posting a dismiss to
 * a private background handler thread, and a later show removes that pending dismiss, so
 * back-to-back operations reuse one dialog. Content dialogs are tracked by their view so they can
 * be hidden later. release ends the thread and dismisses whatever still shows.
 */
package com.zalrerix.androidapp.social.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogManager {
    /** Delay in milliseconds before an unused progress dialog is dismissed, so that a dialog shown again shortly afterwards is reused. */
    public static final int DISMISS_DELAY = 500;
    /**
     * This thread's looper runs the delayed dismissCallback until release quits it.
     */
    private final HandlerThread handlerThread;
    private final Handler handler;
    // states
    private ProgressDialog progressDialog;
    private final Context context;
    private final String logtag;
    private final int progressTitleResourceId;
    private final int progressMessageResourceId;
    /**
     * Holds the cancel listeners of the operations that currently hold the progress dialog. It may
     * contain nulls and duplicates, and each hide removes one matching entry.
     */
    private final List<DialogInterface.OnCancelListener> onProgressCancelListeners;
    /**
     * Maps each content view to the dialog showing it; a later show for the same view replaces the
     * entry.
     */
    private final Map<View, Dialog> contentDialogs;
    private final Runnable dismissCallback = new Runnable() {

        public void run() {
            // Checks and dismisses under the manager's lock, so a show on another thread cannot
            // reuse the dialog in between.
            synchronized (DialogManager.this) {
                // Another operation still holds the progress dialog, so it stays visible.
                if (onProgressCancelListeners.size() > 0) {
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // Clearing the field makes the next show build a fresh dialog.
                    progressDialog = null;
                }
            }
        }
    };

    public DialogManager(Context context, String logtag, int progressTitleResourceId, int progressMessageResourceId) {
        super();
        this.context = context;
        this.logtag = logtag;

        this.handlerThread = new HandlerThread("thread-" + logtag);
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());

        this.progressTitleResourceId = progressTitleResourceId;
        this.progressMessageResourceId = progressMessageResourceId;
        this.onProgressCancelListeners = new ArrayList<DialogInterface.OnCancelListener>();
        this.contentDialogs = new HashMap<View, Dialog>();
    }

    /**
     * Subclasses can override this to turn an exception into the toast text; by default the toast
     * shows the exception's own message.
     */
    protected String getMessage(Exception exception) {
        return exception.getMessage();
    }

    public void showException(Exception exception) {
        Log.e(logtag, "an exception occured", exception);
        Toast.makeText(context, getMessage(exception), Toast.LENGTH_LONG).show();
    }

    public synchronized void showProgressDialog(final DialogInterface.OnCancelListener onCancelListener) {
        Log.d(logtag, "show progress dialog: " + onCancelListener);

        // add listener
        onProgressCancelListeners.add(onCancelListener);

        // show dialog, if it is not already shown
        if (onProgressCancelListeners.size() > 0) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(true);
                progressDialog.setTitle(progressTitleResourceId);
                progressDialog.setMessage(context.getString(progressMessageResourceId));
                // Cancelling notifies every current holder. The list is copied and cleared under
                // the lock, so listeners run without holding it and can show or hide the dialog
                // again.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        List<DialogInterface.OnCancelListener> listeners;
                        synchronized (DialogManager.this) {
                            listeners = new ArrayList<DialogInterface.OnCancelListener>(onProgressCancelListeners);
                            onProgressCancelListeners.clear();
                        }
                        for (DialogInterface.OnCancelListener listener : listeners) {
                            if (listener != null) {
                                listener.onCancel(dialog);
                            }
                        }
                    }
                });

                progressDialog.show();
            }
        }

        // cancel dismiss runnable
        handler.removeCallbacks(dismissCallback);
    }

    /**
     * Example: a hide at 0 ms posts the dismiss for 500 ms. A show at 200 ms removes it and the
     * dialog stays. With no show, the callback at 500 ms finds the list empty and dismisses, but
     * it returns early if another holder remains.
     */
    public synchronized void hideProgressDialog(final DialogInterface.OnCancelListener onCancelListener) {
        Log.d(logtag, "hide progress dialog: " + onCancelListener);

        // remove listener
        onProgressCancelListeners.remove(onCancelListener);

        // call dismiss callback
        handler.postDelayed(dismissCallback, DISMISS_DELAY);
    }

    public void showContentDialog(View content) {
        showContentDialog(content, null);
    }

    public void showContentDialog(View content, final DialogInterface.OnCancelListener onCancelListener) {
        Log.d(logtag, "show content dialog: " + content);
        // Each call builds a new untitled, cancelable dialog sized to its content. The given
        // listener, which may be null, runs when the user cancels.
        Dialog contentDialog = new Dialog(context);
        contentDialog.setCancelable(true);
        contentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentDialog.setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentDialog.setOnCancelListener(onCancelListener);
        contentDialogs.put(content, contentDialog);
        contentDialog.show();
    }

    public void hideContentDialog(View content) {
        Log.d(logtag, "hide content dialog: " + content);
        Dialog contentDialog = contentDialogs.remove(content);
        if (contentDialog != null && contentDialog.isShowing()) {
            // do not call cancel listener
            contentDialog.setOnCancelListener(null);
            contentDialog.dismiss();
        }
    }

    public void release() {
        Log.d(logtag, "release progress and content dialogs");
        // Quitting the looper drops any pending delayed dismiss, so the dialogs are dismissed
        // directly below.
        handlerThread.getLooper().quit();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        for (Dialog contentDialog : contentDialogs.values()) {
            if (contentDialog != null && contentDialog.isShowing()) {
                contentDialog.dismiss();
            }
        }
    }
}
