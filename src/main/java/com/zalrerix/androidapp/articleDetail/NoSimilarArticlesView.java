/*
 * Placeholder row shown when there are no similar articles; it inflates its layout into itself,
 * and the cast means the context must be an Activity.
 */
package com.zalrerix.androidapp.articleDetail;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.zalrerix.androidapp.R;

class NoSimilarArticlesView extends LinearLayout {
    public NoSimilarArticlesView(Context context) {
        super(context);
        Activity activity = (Activity) getContext();
        activity.getLayoutInflater().inflate(R.layout.article_detail_similar_articles_no_similar, this, true);

    }
}
