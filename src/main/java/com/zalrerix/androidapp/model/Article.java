/*
 * Holds one article detail as Gson reads it, with getters only and no setters. It also offers a
 * static helper that strips anchor tags from HTML. Unannotated fields take their JSON key from the
 * field name as written. Absent keys leave null, 0, or a null list.
 */
package com.zalrerix.androidapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of an article detail. Annotated fields map snake_case keys; the summary comes from
 * the "abstract" key. Serializable, so the activity can keep it across a recreation.
 */
public class Article implements Serializable {

	private long id;

	private String title;

	/**
	 * "abstract" is a Java keyword, so the field gets another name and the annotation maps the
	 * key.
	 */
	@SerializedName("abstract")
	private String summary;

	private String body;

	private String signature;

	@SerializedName("article_url")
	private String articleUrl;

	private Photo photo;

	@SerializedName("rubrique_name")
	private String rubriqueName;

	@SerializedName("section_id")
	private int sectionId;

	/**
	 * Only tested for null: live articles carry a model.
	 */
	private String model;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("updated_at")
	private String updatedAt;

	/**
	 * Null, not an empty list, when the reply has no similar_articles key.
	 */
	@SerializedName("similar_articles")
	private List<SimilarArticle> similarArticles;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getBody() {
		return body;
	}

	public String getSignature() {
		return signature;
	}

	public String getArticleUrl() {
		return articleUrl;
	}

	public Photo getPhoto() {
		return photo;
	}

	public String getRubriqueName() {
		return rubriqueName;
	}

	public int getSectionId() {
		return sectionId;
	}

	public String getModel() {
		return model;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public List<SimilarArticle> getSimilarArticles() {
		return similarArticles;
	}

	/**
	 * Removes the link tags (opening &lt;a ...&gt; and closing &lt;/a&gt;) from the HTML and keeps
	 * the text between them. Null stays null.
	 */
	public static String removeLinksTagsFromHtml(String html) {
		// (?i) ignores case, and the optional group requires whitespace after "a", so tags such as
		// <abbr> or <area> stay. For example, 'see <A href="x">here</a>.' becomes 'see here.'.
		return html != null ? html.replaceAll("(?i)</?a(\\s[^>]*)?>", "") : html;
	}
}
