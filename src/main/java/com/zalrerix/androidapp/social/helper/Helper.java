/*
 * Base class that ties a social network's session, engine, dialogs and login flow to an Android
 * context. create must run first and destroy last: create builds the engine and DialogManager, and
 * destroy cancels the pending login and running tasks and releases the dialogs. execute runs the
 * login flow first when the session is logged out and reauthentication is asked for. It then runs
 * the request in a RequestTask whose progress dialog cancels the task. Sessions persist through
 * SessionManager under the configuration resource.
 */
package com.zalrerix.androidapp.social.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.zalrerix.androidapp.social.Engine;
import com.zalrerix.androidapp.social.LoginHelper;
import com.zalrerix.androidapp.social.LoginListener;
import com.zalrerix.androidapp.social.Session;
import com.zalrerix.androidapp.social.SocialException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public abstract class Helper<S extends Session, E extends Engine> {
    /**
     * The slot is fixed, so each configuration resource stores one session.
     */
    private static final int SESSION_ID = 0;

    protected final int configurationResourceId;
    protected final int progressTitleResourceId;
    protected final int progressMessageResourceId;

    private Context context;
    private S session;
    private E engine;
    private DialogManager dialogManager;
    private LoginHelper<S> loginHelper;

    /**
     * Holds the tasks that have started and have not finished or been cancelled; destroy cancels
     * each one still here.
     */
    private Collection<RequestTask<S, E>> tasks = Collections.synchronizedCollection(new ArrayList<RequestTask<S, E>>());

    public Helper(int configurationResourceId, int progressTitleResourceId, int progressMessageResourceId) {
        super();
        this.configurationResourceId = configurationResourceId;
        this.progressTitleResourceId = progressTitleResourceId;
        this.progressMessageResourceId = progressMessageResourceId;
    }

    protected abstract Class<S> getSessionClass();

    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    protected Context getContext() {
        return context;
    }

    protected abstract E newEngine();

    protected DialogManager newDialogManager() {
        return new DialogManager(context, getLogTag(), progressTitleResourceId, progressMessageResourceId);
    }

    public abstract LoginHelper<S> newLoginHelper();

    /**
     * True only between create and destroy, because destroy clears the context.
     */
    public final boolean isCreated() {
        return (context != null);
    }

    public final void create(Context context) {
        this.context = context;
        this.engine = newEngine();
        this.dialogManager = newDialogManager();
        engine.create(context);
    }

    public final void destroy() {
        // context and engine
        context = null;
        engine = null;

        if (loginHelper != null) {
            loginHelper.cancel();
        }

        // cancel pending request tasks
        for (RequestTask<S, E> task : tasks) {
            task.cancel(true);
        }

        // dialog manager
        dialogManager.release();
        dialogManager = null;
    }

    public final void clearSession() {
        // After the stored session is reset to resource defaults, reloading the cache makes
        // getSession return the reset session.
        SessionManager.clearSession(context, configurationResourceId, SESSION_ID, getSessionClass());
        loadSession();
    }

    public final S getSession() {
        // Loads on first use, then returns the cached instance until loadSession or saveSession
        // replaces it.
        return (session == null) ? loadSession() : session;
    }

    public final S loadSession() {
        this.session = SessionManager.loadSession(context, configurationResourceId, SESSION_ID, getSessionClass());
        return session;
    }

    public final void saveSession(S session) {
        this.session = session;
        SessionManager.saveSession(context, configurationResourceId, SESSION_ID, session);
    }

    public final E getEngine() {
        return engine;
    }

    public final DialogManager getDialogManager() {
        return dialogManager;
    }

    /**
     * Each call cancels any login in progress. It returns a fresh helper already set up to show
     * its dialogs, log events and persist the session on success.
     */
    public final LoginHelper<S> getLoginHelper() {
        // cancel pending login
        if (loginHelper != null) {
            loginHelper.cancel();
        }

        // login helper
        loginHelper = newLoginHelper();

        // login dialog
        LoginDialogListener<S> loginDialogListener = new LoginDialogListener<S>(context, dialogManager, loginHelper);

        // init, logger and login dialog
        loginHelper.init(loginDialogListener.getWebView(), loadSession());
        loginHelper.addLoginListener(new LoginListener.Logger<S>(Log.DEBUG, getLogTag()));
        loginHelper.addLoginListener(loginDialogListener);

        // cleanup
        loginHelper.addLoginListener(new LoginListener.Default<S>() {
            @Override
            public void onLoginFinished(S session) {
                saveSession(session);
                // Clearing the field on every outcome means destroy and the next getLoginHelper do
                // not cancel a login that has already ended.
                Helper.this.loginHelper = null;
            }

            @Override
            public void onLoginCanceled(S session) {
                Helper.this.loginHelper = null;
            }

            @Override
            public void onLoginFailed(S session, SocialException exception) {
                Helper.this.loginHelper = null;
            }
        });

        return loginHelper;
    }

    public final LoginHelper<S> getLoginHelper(LoginListener<S> loginListener) {
        LoginHelper<S> helper = getLoginHelper();
        // The caller's listener is registered after the cleanup listener that saves the session.
        helper.addLoginListener(loginListener);
        return helper;
    }

    // execute
    private void executeTask(Request<S, E> request, RequestListener<S, E> inner) {
        // request task
        final RequestTask<S, E> task = new RequestTask<S, E>(session, engine, request, dialogManager);

        // on cancel listener
        final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog cancels this task with interruption, which leads
                // to onCancelled below.
                task.cancel(true);
            }

        };

        // request listener
        RequestListener.Wrapper<S, E> listener = new RequestListener.Wrapper<S, E>();

        // local listener
        listener.addListener(new RequestListener<S, E>() {

            public void onPreExecute(E engine, S session) {
                tasks.add(task);
                dialogManager.showProgressDialog(onCancelListener);
            }

            public void onPostExecute(E engine, S session) {
                dialogManager.hideProgressDialog(onCancelListener);
                tasks.remove(task);
            }

            public void onCancelled(E engine, S session) {
                // destroy clears the dialog manager after cancelling tasks, so this callback may
                // run after it is gone.
                if (dialogManager != null) {
                    dialogManager.hideProgressDialog(onCancelListener);
                }
                tasks.remove(task);
            }

        });

        // outer listener
        if (inner != null) {
            listener.addListener(inner);
        }

        // set listener and execute
        task.setListener(listener);
        task.execute();
    }
    
    public final void execute(boolean reAuth, Request<S, E> request, RequestListener<S, E> inner) {
        // With reAuth true and a logged-out session, the request runs only after a successful
        // login and never after a failed or cancelled one. With reAuth false, it runs at once in
        // any session state.
        if (!getSession().isLoggedIn() && reAuth) {
            // perform auth
            getLoginHelper(new LoginListener.Default<S>() {

                @Override
                public void onLoginFinished(S session) {
                    executeTask(request, inner);
                }
            }).login();
        } else {
            executeTask(request, inner);
        }
    }
    
    public final void execute(boolean reAuth, Request<S, E> request) {
        execute(reAuth, request, null);
    }

    public final void execute(Request<S, E> request, RequestListener<S, E> inner) {
        execute(true, request, inner);
    }

    public final void execute(Request<S, E> request) {
        execute(true, request, null);
    }

    /**
     * The request is null, so only the listener callbacks fire around an empty background step.
     */
    public final void execute(RequestListener<S, E> listener) {
        execute(true, null, listener);
    }
}
