package com.zalrerix.androidapp.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Drives a WebView login: the login URL is prepared in the background and loaded, submission is
 * detected through processUrl, and postprocessing then runs in the background. Progress is
 * reported to listeners.
 */
public abstract class LoginHelper<S extends Session> {
    /**
     * Forwards every event to all registered listeners.
     */
    private final LoginListener.Wrapper<S> listener
            = new LoginListener.Wrapper<S>();
    private LoginHelper<S>.PrepareTask prepareTask;
    private LoginHelper<S>.PostprocessTask postprocessTask;

    private WebView webView;
    private S session;

    /**
     * True from login() until finish, fail or cancel. Events are sent only while busy, so one
     * login reports at most one of finished, failed or canceled.
     */
    private boolean busy;

    /**
     * Configures the WebView and installs the client that tracks loading
     * of the login form and its submission.
     *
     * @param webView WebView displayed to user
     * @see #processUrl(android.webkit.WebView, com.zalrerix.androidapp.social.Session, String)
     * @see #isLoginFormUrl(String)
     * @see #shouldOverride(android.webkit.WebView, com.zalrerix.androidapp.social.Session, String)
     */
    private void configureWebView(WebView webView) {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);

        webView.setWebViewClient(new WebViewClient() {
            // These flags belong to this client instance. login() installs a new client each time,
            // so they start false on every attempt.
            private boolean formSubmitted = false;
            private boolean loginFormLoaded = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Stays true after submission and after an exception, so the WebView then follows
                // no further links.
                boolean consumeEvent = true;
                try {
                    if (!formSubmitted) {
                        if (processUrl(webView, session, url)) {
                            formSubmitted = true;
                            submit();
                        } else {
                            consumeEvent = shouldOverride(webView, session, url);
                        }
                    }
                } catch (Exception ex) {
                    fail(new SocialException(SocialException.ErrorCode.UNEXPECTED, ex));
                }
                return consumeEvent;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                try {
                    if (!formSubmitted) {
                        if (processUrl(webView, session, url)) {
                            formSubmitted = true;
                            submit();
                            return;
                        }
                    }
                } catch (Exception ex) {
                    fail(new SocialException(SocialException.ErrorCode.UNEXPECTED, ex));
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                try {
                    // The form-loaded event fires only for the first page that matches.
                    if (!this.loginFormLoaded) {
                        if (isLoginFormUrl(url)) {
                            loginFormLoaded = true;
                            if (isBusy()) {
                                listener.onLoginFormLoaded(session);
                            }
                        }
                    }
                } catch (Exception ex) {
                    fail(new SocialException(SocialException.ErrorCode.UNEXPECTED, ex));
                }
            }

            @Override
            public void onReceivedError(WebView webView,
                                        int errorCode, String description, String failingUrl) {
                // Any page load error fails the whole login.
                fail(new SocialException(SocialException.ErrorCode.UNEXPECTED, String.format("errorCode:%d\ndescription:%s\nURL:%s", errorCode, description, failingUrl)));
            }
        });
    }

    /**
     * Called to init cookies before login form is loaded.
     * By default, all cookies are removed.
     *
     * @param context context of the WebView
     * @param s       session
     */
    protected void initCookies(Context context, S s) {
        // The sync manager must exist before CookieManager is used. Removing all cookies means no
        // earlier login state is reused.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Checks a URL loaded by the WebView. Returning <code>true</code> marks
     * the login form as submitted and starts postprocessing.
     *
     * @param webview   WebView that loads login form
     * @param s         session
     * @param urlToLoad URL loaded by WebView
     * @return <code>true</code> if the login form was submitted
     * @throws Exception if any error occurs while processing the URL
     */
    protected abstract boolean processUrl(WebView webview, S s, String urlToLoad)
            throws Exception;

    /**
     * Override this method to start activity with ACTION_VIEW
     * intent for URI located on login form page
     */
    protected void startViewActivity(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // http and https links are typed as text/html. Other schemes are passed by data only.
        if ("http".equals(uri.getScheme())) {
            intent.setDataAndType(uri, "text/html");
        } else if ("https".equals(uri.getScheme())) {
            intent.setDataAndType(uri, "text/html");
        } else {
            intent.setData(uri);
        }
        // A new task is required because the WebView context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        webView.getContext().startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Called for URLs that were not recognized by {@link #processUrl}.
     *
     * @return value returned from {@link WebViewClient#shouldOverrideUrlLoading}
     * @throws Exception if any error occurs while processing the URL
     */
    protected abstract boolean shouldOverride(WebView webView, S s, String urlToLoad) throws Exception;

    /**
     * Runs in background after the login form was submitted.
     *
     * @param s session
     * @throws Exception if any error occurs
     */
    protected abstract void postprocessing(S s) throws Exception;

    /**
     * Runs in background and returns the URL to load first in the WebView.
     *
     * @param s session
     * @return URL to load, or <code>null</code> to load nothing
     * @throws Exception if any error occurs
     */
    protected abstract String prepareLoginUrl(S s) throws Exception;

    /**
     * Checks whether a finished page is the login form.
     *
     * @param url URL of the finished page
     * @return <code>true</code> if the page is the login form
     * @throws Exception if any error occurs
     */
    protected abstract boolean isLoginFormUrl(String url) throws Exception;

    public final void addLoginListener(LoginListener<S> loginListener) {
        this.listener.addListener(loginListener);
    }

    public final void removeLoginListener(LoginListener<S> loginListener) {
        this.listener.removeListener(loginListener);
    }

    /**
     * Any login in progress is canceled first, reporting onLoginCanceled if busy.
     */
    public final synchronized void init(WebView webView, S s) {
        cancel();
        this.webView = webView;
        this.session = s;
    }

    public final synchronized void login() {
        if (this.webView == null || this.session == null)
            throw new IllegalStateException("not initialized");
        // cancel() clears the WebView and session through stop(), so both are saved and restored
        // around it.
        S s = session;
        WebView wv = webView;
        cancel();
        this.session = s;
        this.webView = wv;
        // busy is set before the task starts, so events raised during start-up are delivered.
        busy = true;
        configureWebView(wv);
        // The session is cleared before the prepare task reads it.
        s.clear();
        prepareTask = new PrepareTask();
        prepareTask.execute(s);
        // execute runs onPreExecute synchronously, so cookies are already reset when listeners
        // hear the start.
        listener.onLoginStarted(s);
    }

    /**
     * Resets all state without notifying listeners. Canceled tasks skip onPostExecute, so a
     * stopped login cannot load a URL or finish later.
     */
    private void stop() {
        if (webView != null) {
            webView.stopLoading();
            webView.clearView();
        }
        if (prepareTask != null) {
            prepareTask.cancel(true);
            prepareTask = null;
        }
        if (postprocessTask != null) {
            postprocessTask.cancel(true);
            postprocessTask = null;
        }
        webView = null;
        session = null;
        busy = false;
    }

    /**
     * Loading stops so the WebView does not go on to the page after the form. Postprocessing
     * starts at most once per login, and only while a login runs.
     */
    protected synchronized final void submit() {
        if (webView != null) {
            webView.stopLoading();
        }
        if (isBusy() && postprocessTask == null) {
            postprocessTask = new PostprocessTask();
            postprocessTask.execute(session);
        }
        if (isBusy()) {
            listener.onLoginFormSubmitted(session);
        }
    }

    /**
     * Notifies only while busy, then resets. A later finish, fail or cancel reports nothing.
     */
    protected synchronized final void finish() {
        if (isBusy()) {
            listener.onLoginFinished(session);
        }
        stop();
    }

    protected synchronized final void fail(SocialException ex) {
        if (isBusy()) {
            listener.onLoginFailed(session, ex);
        }
        stop();
    }

    public synchronized final void cancel() {
        if (isBusy()) {
            listener.onLoginCanceled(session);
        }
        stop();
    }

    public synchronized final boolean isBusy() {
        return busy;
    }

    private class PrepareTask extends AsyncTask<S, Exception, String> {
        @Override
        protected void onPreExecute() {
            initCookies(webView.getContext(), session);
        }

        @Override
        protected String doInBackground(S... sessions) {
            // Exceptions are published instead of thrown, so fail runs on the main thread through
            // onProgressUpdate.
            String url = null;
            try {
                // Reads the argument, the session login passed to execute, not the field, which
                // init or cancel may change meanwhile.
                url = prepareLoginUrl(sessions[0]);
            } catch (Exception ex) {
                publishProgress(ex);
            }
            return url;
        }

        @Override
        protected void onPostExecute(String url) {
            // A null URL loads nothing, and the login stays busy until it is canceled or fails.
            if (url != null) webView.loadUrl(url);
        }

        @Override
        protected void onProgressUpdate(Exception... exceptions) {
            fail(new SocialException(SocialException.ErrorCode.UNEXPECTED,
                    exceptions[0]));
        }
    }

    private class PostprocessTask extends AsyncTask<S, Exception, Boolean> {
        @Override
        protected Boolean doInBackground(S... params) {
            boolean success = false;
            try {
                LoginHelper.this.postprocessing(params[0]);
                success = true;
            } catch (Exception ex) {
                publishProgress(ex);
            }
            // On failure, false skips finish, because fail was already reported through
            // onProgressUpdate.
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                finish();
            }
        }

        @Override
        protected void onProgressUpdate(Exception... exceptions) {
            fail(new SocialException(SocialException.ErrorCode.UNEXPECTED,
                    exceptions[0]));
        }

    }
}
