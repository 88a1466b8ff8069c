/*
 * Compound view for composing a post about an article. It inflates its layout into itself and
 * holds the message field, the share and cancel buttons, and the title and body views. Callers
 * fill in the article, read the typed message and react to the two buttons through listener hooks.
 */
package com.zalrerix.androidapp.social.facebook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.widget.EllipsizingTextView;

public class FacebookPostView extends FrameLayout {
    private final EditText messageEditText;
    private final Button shareButton;
    private final Button cancelButton;

    private final TextView titleTextView;
    private final EllipsizingTextView bodyTextView;

    public FacebookPostView(Context context) {
        this(context, null);
    }

    public FacebookPostView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FacebookPostView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below search that tree.
        LayoutInflater.from(context).inflate(R.layout.facebook_widget_post, this);



        messageEditText = (EditText) findViewById(R.id.facebook_widget_post_message);
        shareButton = (Button) findViewById(R.id.facebook_widget_post_share);
        cancelButton = (Button) findViewById(R.id.facebook_widget_post_cancel);
        titleTextView = (TextView) findViewById(R.id.facebook_widget_post_article_title);
        bodyTextView = (EllipsizingTextView) findViewById(R.id.facebook_widget_post_article_body);
        // The body preview is limited to five lines, and the ellipsizing view cuts longer text.
        bodyTextView.setMaxLines(5);

        // Index 0 is the first attribute of the PostView styleable, and getString returns null
        // when the XML omits it. recycle must follow once the value is read.
        TypedArray style = context.obtainStyledAttributes(attributeSet, R.styleable.PostView, 0, 0);
        String message = style.getString(0);
        style.recycle();
        setMessage(message);
    }

    public void setMessage(String message) {
        messageEditText.setText(message);
    }

    public void setTitle(String articleTitle) {
        // A null title is ignored, so the previous text stays; setBody behaves the same way.
        if (articleTitle != null) {
            titleTextView.setText(articleTitle);
        }
    }

    public void setBody(String body) {
        if (body != null) {
            // The body is parsed as HTML, so its tags render as styled text.
            bodyTextView.setText(Html.fromHtml(body));
        }
    }

    public String getMessage() {
        return messageEditText.getText().toString();
    }

    public void setOnShareClickListener(View.OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
