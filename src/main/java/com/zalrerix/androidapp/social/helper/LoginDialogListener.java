/*
 * Turns login progress into dialogs. A progress dialog shows while the login starts and while a
 * submitted form is processed, and the login web view shows in a content dialog once its form
 * loads. Both dialogs close on finish, failure or cancel, and a failure is also shown as a toast.
 * Every dialog shares one cancel listener, so cancelling any of them cancels the login. Because it
 * is the same object, each hide removes the entry its show added.
 */
package com.zalrerix.androidapp.social.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.zalrerix.androidapp.social.LoginHelper;
import com.zalrerix.androidapp.social.LoginListener;
import com.zalrerix.androidapp.social.Session;
import com.zalrerix.androidapp.social.SocialException;

class LoginDialogListener<S extends Session> implements LoginListener<S> {
    private final LoginHelper<S> loginHelper;
    private final DialogManager dialogManager;
    private final WebView webView;
    private final DialogInterface.OnCancelListener onCancelListener;

    public LoginDialogListener(Context context, DialogManager dialogManager, LoginHelper<S> loginHelper) {
        super();

        this.dialogManager = dialogManager;
        this.loginHelper = loginHelper;

        // Helper passes this view to the login helper's init; it is later shown in the content
        // dialog.
        this.webView = new WebView(context);
        this.onCancelListener = new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                if (LoginDialogListener.this.loginHelper != null) {
                    LoginDialogListener.this.loginHelper.cancel();
                }
            }
        };
    }
    
    public WebView getWebView() {
        return webView;
    }

    public void onLoginStarted(S session) {
        dialogManager.showProgressDialog(onCancelListener);
    }

    public void onLoginFormLoaded(S session) {
        dialogManager.hideProgressDialog(onCancelListener);
        dialogManager.showContentDialog(webView, onCancelListener);
    }

    public void onLoginFormSubmitted(S session) {
        dialogManager.hideContentDialog(webView);
        dialogManager.showProgressDialog(onCancelListener);
    }

    public void onLoginFinished(S session) {
        dialogManager.hideProgressDialog(onCancelListener);
    }

    public void onLoginFailed(S session, SocialException exception) {
        dialogManager.hideContentDialog(webView);
        dialogManager.hideProgressDialog(onCancelListener);
        dialogManager.showException(exception);
    }

    public void onLoginCanceled(S session) {
        dialogManager.hideContentDialog(webView);
        dialogManager.hideProgressDialog(onCancelListener);
    }

}
