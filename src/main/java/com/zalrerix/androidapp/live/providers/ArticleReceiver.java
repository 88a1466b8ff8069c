/*
 * Receives ArticleProvider's loaded article, or null when loading fails.
 */
package com.zalrerix.androidapp.live.providers;

import com.zalrerix.androidapp.model.Article;

public interface ArticleReceiver {

    void onArticleLoadCompleted(Article article);
}
