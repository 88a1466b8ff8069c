package com.zalrerix.androidapp.live;

import android.content.Context;

import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.model.Article;
import com.zalrerix.androidapp.utils.AssetsProvider;

class ArticleFormatter {
	private static final String TEMPLATE_FILE_NAME = "article_format.html";

	private static final String TAG = LogUtils.getLogTag(ArticleFormatter.class);

	private final String template;

	/**
	 * The template is read once here and reused for every article.
	 */
	public ArticleFormatter(Context context) {
		AssetsProvider assetsProvider = new AssetsProvider(context);
		template = assetsProvider.getAsString(TEMPLATE_FILE_NAME);
	}

	public String format(Article article) {
		String title = article.getTitle();
		String body = article.getBody();
		// A missing signature leaves its place empty.
		String signature = article.getSignature() == null ? "" : article.getSignature();

		// The template's format specifiers receive title, body and signature in that order. A
		// literal percent sign in the HTML must be written as %%, or String.format throws. Every
		// "&#8239;" entity is removed from the result.
		return String.format(template, title, body, signature).replace("&#8239;", "");
	}
}
