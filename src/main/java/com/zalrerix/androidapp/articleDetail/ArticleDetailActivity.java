/*
 * Displays one article fetched by numeric id, with its photo, comments, related items and two
 * banner ads, and lets the reader resize the body text and slide the related-items column in and
 * out. onCreate either restores a serialized Article from the saved state or builds the request
 * URL from the intent and asks NetworkServiceFacade for it. GetArticleNetworkServiceCallback then
 * stores the result in currentArticle and drives the view updates. Those updates start further
 * requests: the main picture through GetBitmapNetworkRequestCallback, and extra related sections
 * through GetSectionsNetworkServiceCallback, which appends to the list and listener that
 * updateSimilarArticlesView creates first. The body WebView is rebuilt, not restyled, whenever the
 * font size changes, and it always reads currentArticle, so that field must be set before any view
 * update.
 */
package com.zalrerix.androidapp.articleDetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.SettingsActivity;
import com.zalrerix.androidapp.SplashScreenActivity;
import com.zalrerix.androidapp.articleDetail.comments.ArticleComments;
import com.zalrerix.androidapp.articleDetail.socialShare.ShareToFacebook;
import com.zalrerix.androidapp.articleDetail.socialShare.ShareToTwitter;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.json.GsonFactory;
import com.zalrerix.androidapp.backend.net.NetworkServiceFacade;
import com.zalrerix.androidapp.backend.net.callback.AbstractBitmapNetworkRequestCallback;
import com.zalrerix.androidapp.backend.net.callback.AbstractToastedNetworkRequestCallback;
import com.zalrerix.androidapp.backend.net.model.Request;
import com.zalrerix.androidapp.backend.net.model.RequestOption;
import com.zalrerix.androidapp.model.Article;
import com.zalrerix.androidapp.model.Comment;
import com.zalrerix.androidapp.model.Photo;
import com.zalrerix.androidapp.model.Section;
import com.zalrerix.androidapp.model.SimilarArticle;
import com.zalrerix.androidapp.section.NewsPreviewModel;
import com.zalrerix.androidapp.section.SectionDateHelper;
import com.zalrerix.androidapp.section.views.NewsSectionOrientation;
import com.zalrerix.androidapp.section.views.NewsSectionView;
import com.zalrerix.androidapp.utils.CloseActivityListener;
import com.zalrerix.androidapp.utils.DrawablesUnbinder;
import com.zalrerix.androidapp.utils.StringParser;
import com.zalrerix.androidapp.xiti.XitiTag;

import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArticleDetailActivity extends Activity {
	private final String TAG = LogUtils.getLogTag(ArticleDetailActivity.class);

	/**
	 * View variables
	 */
	private TextView articleSlugTextView, articleTitleTextView, articleDetailTimeTextView, articleLegendTextView,
			articleAbstractTextView, commentsTextView;
	private ImageView articleImageView;
	private WebView articleBodyWebView;
	private LinearLayout articleLayout;
	private RelativeLayout mainLayout;
	private LinearLayout increaseText, decreaseText;
	private LinearLayout headerLayout, closeArticleDetail, commentsLayout, similarArticlesLayout,
			similarArticlesLayoutToHide;
	private TextView articleDetailImageCredits;
	private ScrollView articleScrollView, similarArticleScrollView;
	private ImageView shareToTwitter, shareToFacebook;
	private ImageView showSimilarArticlesVerticalImage;
	private ProgressBar progressBarWhileLoad;
	private SASBannerView sasHeaderBannerView, sasPaveBannerView;
	private List<NewsSectionView> similarArticlesViews;
	private SimilarArticleOnClickListener onClickListener;
	private LinearLayout refreshButton;

	/**
	 * Final variables (static or not)
	 */

	/**
	 * Constant for intent to build this activity
	 */
	public static final String ARTICLE_URL = "article_url";
	/**
	 * Keys for the saved-state Bundle; BUNDLE_URL has the same text as ARTICLE_URL, but it is
	 * stored in the Bundle, not in the Intent extras.
	 */
	private final String BUNDLE_ARTICLE = "article_json_string";
	private final String BUNDLE_TEXT_SIZE = "text_size";
	private final String BUNDLE_URL = "article_url";
	/**
	 * Bounds and step for the body text size in WebView font units; the listeners test a bound
	 * before taking a step, so the size can pass a bound by part of one step.
	 */
	private static final int MINIMUM_FONT_SIZE = 12;
	private static final int MAXIMUM_FONT_SIZE = 25;
	private static final int FONT_STEP = 2;
	/**
	 * Stays 0 only until setOnClickListenersToViews copies the WebView's default font size into it
	 * during initViews, which runs before any reloadWebView call.
	 */
	private int currentTextSize = 0;
	/**
	 * Flag for animation (show or hide similar articles)
	 */
	private Boolean isSimilarArticlesHidden = true;

	/**
	 * Full request URL of the shown article; the refresh button reuses it to fetch the same
	 * article again without the cache.
	 */
	private String currentArticleUrl;
	/**
	 * Last article received or restored; reloadWebView and both share buttons read it, so it is
	 * null until the first load succeeds.
	 */
	private Article currentArticle;

	private NetworkServiceFacade networkService;
	private Animation hideSimilarArticlesAnimation, showSimilarArticlesAnimation;

	private List<Comment> commentsList = new ArrayList<Comment>();
	/**
	 * Placed between the section name and the article id to build the page tag passed to
	 * XitiTag.tagPage.
	 */
	private final String XITI_SUFFIX = "::Article_";
	/**
	 * True when the intent carries the "notification" extra set to true;
	 * setOnClickListenersToViews reads it to pick the close listener, so it must be set before
	 * initViews runs.
	 */
	private boolean isArticleFromNotification = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_detail);

		if (getIntent().hasExtra("notification")) {
			isArticleFromNotification = getIntent().getBooleanExtra("notification", false);
		}

		// initViews must run first, because hideViews and the ad loaders use the views it looks
		// up.
		initViews();
		hideViews();
		loadHeaderAdBanner();
		loadPaveAdBanner();

		// Both branches below issue requests whose callbacks touch the views, so the facade is
		// created only after the views exist.
		networkService = new NetworkServiceFacade(this);

		// Restore path: the article comes from the bundle, not the network. Its comments are
		// fetched again and the saved font size is reapplied by rebuilding the WebView. A state
		// saved before the article arrived holds none, so the article is then loaded again.
		if (savedInstanceState != null && savedInstanceState.getSerializable(BUNDLE_ARTICLE) != null) {
			Article article = (Article) savedInstanceState.getSerializable(BUNDLE_ARTICLE);
			currentArticleUrl = savedInstanceState.getString(BUNDLE_URL);
			try {
				currentArticle = article;
				updateArticleView(article);
				updateSimilarArticlesView(article);

				ArticleComments articleComments = new ArticleComments(this, currentArticle.getId(), commentsLayout,
						commentsTextView);
				articleComments.getCommentsList();
				showViews();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}

			// updateArticleView above already built the body once, at the default size read in
			// initViews; this second rebuild replaces it with the saved size.
			currentTextSize = savedInstanceState.getInt(BUNDLE_TEXT_SIZE);
			reloadWebView(currentTextSize);
		}
		else {

			// Opens the activity
			Intent intent = getIntent();
			// The intent carries the article id as a long, which is appended to the base URL
			// string. For example, id 12345 gives base plus "12345", and a missing extra gives id
			// 0.
			String url = getString(R.string.article_detail_url) + intent.getLongExtra(ARTICLE_URL, 0);
			this.currentArticleUrl = url;
			// true keeps the facade's default cache behaviour; only the refresh button passes
			// false.
			loadArticle(this.currentArticleUrl, true);

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// Only the settings item is handled; returning false for any other item lets the system
		// process it.
		switch (item.getItemId()) {
			case R.id.settings:
				Intent intent = new Intent(this, SettingsActivity.class);
				this.startActivity(intent);
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		return handled;

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The whole Article is written as a Serializable, so onCreate can rebuild the page without
		// a network round trip. It is null if the state is saved before the first load finishes,
		// and onCreate then loads the article again.
		outState.putSerializable(BUNDLE_ARTICLE, currentArticle);
		outState.putString(BUNDLE_URL, currentArticleUrl);

		// The size is read back from the live WebView, so the saved value matches what is shown,
		// including any steps taken with the text buttons.
		currentTextSize = articleBodyWebView.getSettings().getDefaultFontSize();
		outState.putInt(BUNDLE_TEXT_SIZE, currentTextSize);

		super.onSaveInstanceState(outState);
	}

	/**
	 * View initialization
	 */
	private void initViews() {
		progressBarWhileLoad = (ProgressBar) findViewById(R.id.articleDetailProgressBar);

		headerLayout = (LinearLayout) findViewById(R.id.articleDetailHeaderLayout);

		mainLayout = (RelativeLayout) findViewById(R.id.articleDetailMainLayout);

		closeArticleDetail = (LinearLayout) findViewById(R.id.articleDetailCloseArticle);

		articleSlugTextView = (TextView) findViewById(R.id.articleDetailHeaderSlugTextView);

		commentsLayout = (LinearLayout) findViewById(R.id.articleDetailCommentsLayout);

		commentsTextView = (TextView) findViewById(R.id.articleDetailCommentsTextView);

		decreaseText = (LinearLayout) findViewById(R.id.articleDetailReduceText);

		increaseText = (LinearLayout) findViewById(R.id.articleDetailIncreaseText);

		articleTitleTextView = (TextView) findViewById(R.id.articleDetailTitleTextView);

		articleDetailTimeTextView = (TextView) findViewById(R.id.articleDetailTimeTextview);

		articleImageView = (ImageView) findViewById(R.id.articleDetailArticleImage);

		articleLegendTextView = (TextView) findViewById(R.id.articleDetailImageLegendTextView);

		articleAbstractTextView = (TextView) findViewById(R.id.articleDetailAbstractTextView);
		articleBodyWebView = (WebView) findViewById(R.id.articleDetailBodyWebView);
		articleDetailImageCredits = (TextView) findViewById(R.id.articleDetailImageCreditsTextView);
		articleScrollView = (ScrollView) findViewById(R.id.articleDetailScrollView);
		articleLayout = (LinearLayout) findViewById(R.id.articleDetailLayout);

		// The share handlers read currentArticle when clicked, not when registered, so they see
		// whichever article was loaded last.
		this.shareToTwitter = (ImageView) findViewById(R.id.articleDetailShareToTwitter);
		this.shareToTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ShareToTwitter.share(ArticleDetailActivity.this, currentArticle);
			}
		});

		this.shareToFacebook = (ImageView) findViewById(R.id.articleDetailShareToFacebook);
		// Looked up with a null check, so a layout without this view simply has no Facebook
		// sharing; the toggle image and related-items scroll view below are handled the same way.
		if (this.shareToFacebook != null) {
			this.shareToFacebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ShareToFacebook.shareToFacebook(ArticleDetailActivity.this, currentArticle);
				}
			});
		}

		similarArticlesLayout = (LinearLayout) findViewById(R.id.articlesDetailSimilarArticlesLayout);

		showSimilarArticlesVerticalImage = (ImageView) findViewById(R.id.verticalSimilarArticlesImageView);
		if (showSimilarArticlesVerticalImage != null) {
			showSimilarArticlesVerticalImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (isSimilarArticlesHidden) {
						showSimilarArticles();
					} else {
						// Closing passes 1000 ms, the same duration that showSimilarArticles fixes
						// internally for opening.
						hideSimilarArticles(1000);
					}

				}
			});
		}

		similarArticlesLayoutToHide = (LinearLayout) findViewById(R.id.articleDetailSimilarArticlesLayoutToHide);

		similarArticleScrollView = (ScrollView) findViewById(R.id.similarArticlesScrollView);
		// Must follow the WebView lookup above, because it reads the default font size from
		// articleBodyWebView's settings.
		setOnClickListenersToViews();
		// Nothing earlier in initViews uses refreshButton, but setDrawableToAllLayouts and
		// loadArticle need it later.
		refreshButton = (LinearLayout) findViewById(R.id.articleDetailRefreshButton);

	}

	@Override
	protected void onDestroy() {
		// Works on the current articleBodyWebView, which by now is usually a WebView built by
		// reloadWebView, not the one inflated from the layout.
		pauseFlash();
		if (articleImageView.getDrawable() != null) {
			// The cast expects a BitmapDrawable, which is what setImageBitmap in
			// GetBitmapNetworkRequestCallback installs; the bitmap is recycled before the view
			// tree is unbound.
			BitmapDrawable drawable = (BitmapDrawable) articleImageView.getDrawable();
			Bitmap bitmap = drawable.getBitmap();
			bitmap.recycle();
		}

		// The list holds the related-item views from both the article's own list and the sections
		// callback, so every downloaded thumbnail is recycled here.
		if (similarArticlesViews != null) {
			Iterator<NewsSectionView> it = similarArticlesViews.iterator();
			while (it.hasNext()) {
				NewsSectionView view = it.next();
				view.getDownloadableImageView().recycleBitmap();
			}
		}

		unbindDrawables(mainLayout);

		// Only the header banner gets a null check here, because it comes from the layout and may
		// be absent.
		if (sasHeaderBannerView != null) {
			sasHeaderBannerView.onDestroy();
		}

		super.onDestroy();
	}

	private void setOnClickListenersToViews() {

		// Seeds currentTextSize from the WebView declared in the layout; the increase and decrease
		// listeners step from this value.
		currentTextSize = articleBodyWebView.getSettings().getDefaultFontSize();

		decreaseText.setOnClickListener(new DecreaseTextClickListener());
		increaseText.setOnClickListener(new IncreaseTextClickListener());
		// From a notification, the close button goes to the splash screen; otherwise the plain
		// CloseActivityListener is used.
		if (isArticleFromNotification) {
			closeArticleDetail.setOnClickListener(new CloseActivityFromANotificationListener(this));
		}
		else {
			closeArticleDetail.setOnClickListener(new CloseActivityListener(this));
		}
	}

	/**
	 * Maps the three known section ids to header backgrounds; any other id leaves the layout's own
	 * backgrounds unchanged.
	 */
	private void changeHeaderColor(int idRubrique) {
		switch (idRubrique) {
			case ArticleDetailConstants.ACTUALITY_SECTION_ID:
				setDrawableToAllLayouts(R.drawable.section_header_blue);
				break;
			case ArticleDetailConstants.SPORT_SECTION_ID:
				setDrawableToAllLayouts(R.drawable.section_header_lightblue);
				break;
			case ArticleDetailConstants.ENTERTAINMENT_SECTION_ID:
				setDrawableToAllLayouts(R.drawable.section_header_red);
				break;
			default:
				break;
		}
	}

	/**
	 * Applies one background to the header and to every coloured button, including refreshButton
	 * while it is invisible, so the button already matches when it is shown.
	 */
	private void setDrawableToAllLayouts(int drawable) {
		headerLayout.setBackgroundResource(drawable);
		commentsLayout.setBackgroundResource(drawable);
		decreaseText.setBackgroundResource(drawable);
		increaseText.setBackgroundResource(drawable);
		refreshButton.setBackgroundResource(drawable);
	}

	/**
	 * Loads the given article from network service
	 */
	private void loadArticle(String url, boolean checkCache) {
		// Hidden for every load; updateArticleView shows it again only for a live article, once
		// the response has arrived.
		refreshButton.setVisibility(View.INVISIBLE);
		try {
			if (checkCache) {
				this.networkService.getArticle(url, new GetArticleNetworkServiceCallback(ArticleDetailActivity.this, url));
			} else {
				// IGNORE_CACHE forces a fresh download; the refresh button uses it to pick up new
				// content at the same URL.
				RequestOption<Boolean> requestOption = new RequestOption<Boolean>(Request.IGNORE_CACHE, true);
				this.networkService.getArticle(url,
						new GetArticleNetworkServiceCallback(ArticleDetailActivity.this, url), requestOption);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Shows necessary views when article is loaded
	 */
	private void showViews() {
		progressBarWhileLoad.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);

		if (this.showSimilarArticlesVerticalImage != null) {
			showSimilarArticlesVerticalImage.setVisibility(View.VISIBLE);
		}

		if (this.similarArticleScrollView != null) {
			similarArticleScrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the content views and shows the progress bar while the article is loading
	 */
	private void hideViews() {
		// Called once in onCreate before any request, so the progress bar covers the page until
		// showViews or onArticleFailure runs.
		progressBarWhileLoad.setVisibility(View.VISIBLE);
		mainLayout.setVisibility(View.GONE);

		if (this.showSimilarArticlesVerticalImage != null) {
			showSimilarArticlesVerticalImage.setVisibility(View.GONE);
		}

		if (this.similarArticleScrollView != null) {
			similarArticleScrollView.setVisibility(View.GONE);
		}
	}

	/**
	 * Updates the view with the Article in parameter
	 * 
	 * @param article
	 *            The article to show
	 */
	private void updateArticleView(Article article) {
		// Each field is set only when the article provides it. The whole body sits in one try, so
		// an exception partway leaves the earlier fields set and skips the rest, including the
		// header colour.
		try {
			if (article.getRubriqueName() != null) {
				articleSlugTextView.setText(article.getRubriqueName());
			}

			if (article.getTitle() != null) {
				articleTitleTextView.setText(Html.fromHtml(article.getTitle()));
			}

			// Builds one line from string resources and helper output, with single spaces between
			// parts. With every part present it reads: created-at label, date, at-label, time,
			// separator, updated-at label, date, at-label, time. Any part the helper returns as
			// null is left out.
			if (article.getCreatedAt() != null) {
				StringBuilder builder = new StringBuilder();
				String createdAtDate = SectionDateHelper.getDate(article.getCreatedAt());
				if (createdAtDate != null) {
					builder.append(getString(R.string.article_detail_created_at)).append(" ");
					builder.append(createdAtDate);
				}
				String createdAtTime = SectionDateHelper.getTime(article.getCreatedAt());
				if (createdAtTime != null) {
					builder.append(" ").append(getString(R.string.article_detail_at)).append(" ");
					builder.append(createdAtTime);
				}

				if (article.getUpdatedAt() != null) {
					String updatedAtDate = SectionDateHelper.getDate(article.getUpdatedAt());
					if (updatedAtDate != null) {
						builder.append(" ").append(getString(R.string.article_detail_time_separator)).append(" ")
								.append(getString(R.string.article_detail_updated_at)).append(" ").append(updatedAtDate);
					}
					String updatedAtTime = SectionDateHelper.getTime(article.getUpdatedAt());
					if (updatedAtTime != null) {
						builder.append(" ").append(getString(R.string.article_detail_at)).append(" ")
								.append(updatedAtTime);
					}
				}
				if (articleDetailTimeTextView != null) {
					articleDetailTimeTextView.setText(builder);
				}
			}

			if (article.getSummary() != null) {
				articleAbstractTextView.setText(Html.fromHtml(article.getSummary()));
			}

			Photo photo = article.getPhoto();
			if (photo != null) {
				// The size segment in the photo URL is replaced with the main-image size resource
				// before the request; USE_CACHE_ON_NO_NETWORK lets a cached copy be shown when
				// offline.
				String photoURL = StringParser.substitutePhotoSize(this, photo.getUrl(),
						getString(R.string.article_detail_main_image_size));
				this.networkService.getPicture(photoURL, new GetBitmapNetworkRequestCallback(photo),
						new RequestOption<Boolean>(Request.USE_CACHE_ON_NO_NETWORK, true));
			} else {
				// Without a photo, the image, its legend and its credits are all hidden; with one,
				// they stay as laid out until the bitmap callback decides.
				articleImageView.setVisibility(View.GONE);
				articleLegendTextView.setVisibility(View.GONE);
				articleDetailImageCredits.setVisibility(View.GONE);
			}

			if (article.getBody() != null) {
				// reloadWebView reads currentArticle, not this parameter, so callers set
				// currentArticle before calling here, as both onCreate and
				// GetArticleNetworkServiceCallback do.
				reloadWebView(currentTextSize);
			}

			changeHeaderColor(article.getSectionId());
			// The refresh button is shown only when the article has a model and its body text
			// equals "a_live"; a click reloads currentArticleUrl with the cache ignored.
			if ((article.getModel() != null) && (article.getBody().compareTo("a_live") == 0)) {
				refreshButton.setVisibility(View.VISIBLE);
				refreshButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadArticle(currentArticleUrl, false);

					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Updates the view with cached/refreshed similar articles
	 * 
	 * @param article
	 *            The current article
	 */
	private void updateSimilarArticlesView(Article article) {
		// A new listener and a new view list are made on every call.
		// GetSectionsNetworkServiceCallback appends to both later, which is why the sections
		// request is issued only at the end of this method.
		onClickListener = new SimilarArticleOnClickListener();
		try {
			// A null list makes isEmpty throw; the catch below logs it, and no sections request is
			// made.
			List<SimilarArticle> similarArticles = article.getSimilarArticles();
			similarArticlesViews = new ArrayList<NewsSectionView>();
			if (!similarArticles.isEmpty()) {
				for (SimilarArticle similarArticle : similarArticles) {
					NewsSectionView currentSimilarArticleView = new NewsSectionView(this);
					if (similarArticle.getPhoto() != null && similarArticle.getPhoto().getUrl() != null) {
						String substitutedURL = similarArticle.getPhoto().getUrl();
						// Replaces the placeholder sequence in each related photo URL with the
						// related-item image size and writes the URL back into the model, so the
						// view built next downloads the sized image.
						substitutedURL = StringParser.replaceSequence(substitutedURL,
								getString(R.string.photo_url_sequence_to_replace),
								getString(R.string.article_detail_similar_articles_image_size));
						similarArticle.getPhoto().setUrl(substitutedURL);
					}
					currentSimilarArticleView.setOnClickListener(onClickListener);
					currentSimilarArticleView.setOrientation(NewsSectionOrientation.HORIZONTAL);
					currentSimilarArticleView.prepareNews(new NewsPreviewModel(similarArticle));
					ArticleDetailViewHelper.customizeSimilarArticleView(this, currentSimilarArticleView);
					similarArticlesLayout.addView(currentSimilarArticleView);
					similarArticlesViews.add(currentSimilarArticleView);
				}
			}

			String rubrique = null;
			// The default case covers every id other than sport and entertainment, so each article
			// issues exactly one sections request, named by a string resource.
			switch (article.getSectionId()) {
				case ArticleDetailConstants.SPORT_SECTION_ID:
					rubrique = getString(R.string.sport);
					break;
				case ArticleDetailConstants.ENTERTAINMENT_SECTION_ID:
					rubrique = getString(R.string.arts_stars);
					break;
				default:
					rubrique = getString(R.string.actu_generale);
					break;
			}
			if (rubrique != null) {
				networkService.getSections(rubrique, new GetSectionsNetworkServiceCallback(this));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void clearSimilarArticles() {
		// Called before updateSimilarArticlesView on each successful load, so a refresh does not
		// add a second set of items under the first.
		similarArticlesLayout.removeAllViews();
	}

	/**
	 * Hides the right similar articles bar
	 */
	private void hideSimilarArticles(int duration) {
		// When the layout has no such view, nothing moves and the flag keeps its value.
		final LinearLayout layoutToMove = (LinearLayout) findViewById(R.id.articleDetailLayoutToMove);

		if (layoutToMove != null) {
			// translate articles view in its new place
			hideSimilarArticlesAnimation = new TranslateAnimation(0, 237, 0, 0);
			hideSimilarArticlesAnimation.setDuration(duration);
			hideSimilarArticlesAnimation.setInterpolator(this, android.R.anim.accelerate_interpolator);
			hideSimilarArticlesAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					return;

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					return;

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutToMove.getLayoutParams();
					mlp.setMargins(mlp.leftMargin + 225 + 12, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
					layoutToMove.setLayoutParams(mlp);
					showSimilarArticlesVerticalImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.show_similar_articles_vertical_show));

					// The flag changes only here and in the show callback, so a click while an
					// animation runs still sees the old value.
					isSimilarArticlesHidden = true;

				}

			});
			layoutToMove.startAnimation(hideSimilarArticlesAnimation);
		}
	}

	/**
	 * Displays the right similar articles bar
	 */
	private void showSimilarArticles() {
		final LinearLayout layoutToMove = (LinearLayout) findViewById(R.id.articleDetailLayoutToMove);

		if (layoutToMove != null) {
			// The reverse move: at the start the left margin drops by 237, and the animation runs
			// from a 237 offset to 0, so the column appears to slide in from where it sat. The new
			// LayoutParams set at the start also reset the top, right and bottom margins to 0,
			// with wrap-content width and match-parent height.
			showSimilarArticlesAnimation = new TranslateAnimation(237, 0, 0, 0);
			showSimilarArticlesAnimation.setDuration(1000);
			showSimilarArticlesAnimation.setInterpolator(this, android.R.anim.accelerate_interpolator);
			showSimilarArticlesAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutToMove.getLayoutParams();
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					layout.setMargins(mlp.leftMargin - 225 - 12, 0, 0, 0);
					layoutToMove.setLayoutParams(layout);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					return;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					isSimilarArticlesHidden = false;
					showSimilarArticlesVerticalImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.show_similar_articles_vertical_hide));
				}
			});
			layoutToMove.startAnimation(showSimilarArticlesAnimation);
		}
	}

	/**
	 * When font changed, this method allows to reload webView with correct font size
	 * 
	 * @param currentTextSize
	 *            The font size to apply to the article body
	 */
	private void reloadWebView(int currentTextSize) {
		// Instead of changing the settings of the existing view, the old WebView is removed and a
		// new one with the given font size is appended as the last child of articleLayout. The
		// field then points to the new view, which onSaveInstanceState and pauseFlash use.
		articleLayout.removeView(articleBodyWebView);

		articleBodyWebView = new WebView(this);
		articleBodyWebView.getSettings().setJavaScriptEnabled(true);
		articleBodyWebView.getSettings().setPluginsEnabled(true);
		
		articleBodyWebView.getSettings().setDefaultFontSize(currentTextSize);
		articleBodyWebView.setScrollContainer(false);
		articleLayout.addView(articleBodyWebView);

		articleBodyWebView.getSettings().setDefaultTextEncodingName("utf-8");
		// When a signature exists it is added in bold after two newlines. For example, body
		// "<p>Text</p>" with signature "Staff" gives "<p>Text</p>\n\n<b>Staff</b>".
		String body = currentArticle.getSignature() == null ? currentArticle.getBody() : currentArticle.getBody()
				+ "\n\n<b>" + currentArticle.getSignature() + "</b>";

		// Loads the HTML from a string with a base URL; the MIME type and encoding come from
		// string resources, and "about:blank" is given as the history URL.
		articleBodyWebView.loadDataWithBaseURL("http://", body, getString(R.string.webview_getting_data_format),
				getString(R.string.webview_gettin_data_coding), "about:blank");
	}

	/**
	 * Asynchronous Tasks and Listeners
	 */

	private class GetSectionsNetworkServiceCallback extends AbstractToastedNetworkRequestCallback<List<Section>> {

		public GetSectionsNetworkServiceCallback(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(List<Section> sectionList) {
			// A null list, which parseMessage returns after a read error, adds nothing, not even
			// the banner.
			if (sectionList == null)
				return;
			else {
				int i = 0;
				int numOfArticlesToAdd = getResources().getInteger(R.integer.articleDetailNumOfSimilarArticlesFromSection);
				for (Section section : sectionList) {

					// Up to numOfArticlesToAdd sections are added. With a value of 3, indexes 0
					// through 2 pass.
					if (i < numOfArticlesToAdd) {
						NewsSectionView currentSimilarArticleView = new NewsSectionView(ArticleDetailActivity.this);
						if (section.getPhotos() != null && section.getPhotos().getPhoto() != null) {
							String substitutedURL = section.getPhotos().getPhoto().getUrl();
							substitutedURL = StringParser.replaceSequence(substitutedURL,
									getString(R.string.photo_url_sequence_to_replace),
									getString(R.string.article_detail_similar_articles_image_size));
							section.getPhotos().getPhoto().setUrl(substitutedURL);
						}
						currentSimilarArticleView.setOnClickListener(onClickListener);
						currentSimilarArticleView.setOrientation(NewsSectionOrientation.HORIZONTAL);
						currentSimilarArticleView.prepareNews(new NewsPreviewModel(section));
						ArticleDetailViewHelper.customizeSimilarArticleView(ArticleDetailActivity.this,
								currentSimilarArticleView);
						similarArticlesLayout.addView(currentSimilarArticleView);
						similarArticlesViews.add(currentSimilarArticleView);
						i++;
					} else {
						break;
					}

				}

				// Let's add a smartadserver advert to the list
				LinearLayout.LayoutParams sasAdParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 250);
				// Inserts the banner created in loadPaveAdBanner at the index from an integer
				// resource, with a fixed height of 250 pixels; ViewGroup.addView throws if that
				// index is greater than the number of children already present.
				similarArticlesLayout.addView(sasPaveBannerView, getResources().getInteger(R.integer.similar_articles_ad_position),
						sasAdParams);
			}
		}

		@Override
		public List<Section> parseMessage(Message msg) {
			// getResponse yields a file path, and Gson parses straight from a reader on that file.
			// The TypeToken supplies the generic List<Section> type, which a plain class literal
			// cannot express.
			String response = getResponse(msg);
			if (response == null)
				return null;
			else {
				Type listOfSectionType = new TypeToken<List<Section>>() {
				}.getType();
				List<Section> sectionsList = null;
				try (FileReader fileReader = new FileReader(response)) {
					sectionsList = GsonFactory.getGson().fromJson(fileReader, listOfSectionType);
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				} finally {
					// The return in finally discards any exception from the try, so on any failure
					// the caller gets null.
					return sectionsList;
				}
			}

		}

	}

	/**
	 * This class gets the article after its loading
	 */
	private class GetArticleNetworkServiceCallback extends AbstractToastedNetworkRequestCallback<Article> {

		private final String url;

		public GetArticleNetworkServiceCallback(Context context, String url) {
			super(context);
			this.url = url;
		}

		@Override
		public void onSuccess(Article result) {
			if (result == null) {
				onArticleFailure();
			} else {
				/* Update Xiti */
				String rubriqueName = result.getRubriqueName() == null ? "" : result.getRubriqueName();
				// The page tag is the section name without spaces, plus XITI_SUFFIX, plus the id.
				// For example, "Top News" with id 42 gives "TopNews::Article_42", and a missing
				// name gives "::Article_42".
				XitiTag.tagPage(rubriqueName.replace(" ", "") + XITI_SUFFIX + result.getId());

				// Set before updateArticleView, because reloadWebView reads this field.
				currentArticle = result;
				updateArticleView(result);
				clearSimilarArticles();
				updateSimilarArticlesView(result);
				showViews();

				// Comments are requested only after the views are shown, using the id of the new
				// article.
				ArticleComments articleComments = new ArticleComments(ArticleDetailActivity.this, currentArticle.getId(),
						commentsLayout, commentsTextView);
				articleComments.getCommentsList();

			}

		}

		@Override
		public Article parseMessage(Message msg) {
			Article article = null;
			String response = getResponse(msg);
			if (response == null)
				return article;
			else {
				// getFileContent reads the whole response file into a string before Gson parses
				// it.
				String json = getFileContent(response);
				try {
					article = GsonFactory.getGson().fromJson(json, Article.class);
					List<SimilarArticle> similarArticles = article.getSimilarArticles();
					if (similarArticles != null) {
						// Each related item takes the parent article's section name. A null name
						// on the article throws here, but the return in finally still hands back
						// the parsed article and discards that exception.
						for (SimilarArticle similarArticle : similarArticles) {
							similarArticle.setRubriqueName(article.getRubriqueName().toString());
						}
					}
				} catch (JsonSyntaxException jsonEx) {
					Log.e(TAG, jsonEx.getMessage(), jsonEx);
				} finally {
					// A JSON syntax error therefore returns null, which onSuccess passes to
					// onArticleFailure.
					return article;
				}
			}
		}

		@Override
		public void onNoNetwork() {
			super.onNoNetwork();
			onArticleFailure();
		}

		@Override
		public void onFailure(Exception exception) {
			super.onFailure(exception);
			onArticleFailure();
		}

		private void onArticleFailure() {
			// Hides the page and the progress bar, then closes the activity one second later. The
			// delay is posted through a Handler created here, which is bound to the looper of the
			// calling thread.
			mainLayout.setVisibility(View.GONE);
			progressBarWhileLoad.setVisibility(View.GONE);
			if (similarArticlesLayoutToHide != null) {
				similarArticlesLayoutToHide.setVisibility(View.GONE);
			}
			Handler handler = new Handler();
			Runnable command = new Runnable() {

				@Override
				public void run() {
					finish();
				}
			};
			handler.postDelayed(command, 1000);
		}

	};

	/**
	 * Asynchronous task to get the main image
	 * 
	 */
	private class GetBitmapNetworkRequestCallback extends AbstractBitmapNetworkRequestCallback {
		Photo photo;

		public GetBitmapNetworkRequestCallback(Photo photo) {
			super(ArticleDetailActivity.this);
			this.photo = photo;
		}

		/**
		 * A failed download is ignored, so the image, legend and credits views keep their current
		 * state.
		 */
		@Override
		public void onFailure(Exception exception) {

		}

		@Override
		public void onSuccess(Bitmap response) {
			articleImageView.setVisibility(View.VISIBLE);
			articleImageView.setImageBitmap(response);
			// The integer resource is used directly as a height in pixels.
			articleImageView.getLayoutParams().height = getResources().getInteger(
					R.integer.article_detail_imageview_height);
			if (photo.getLegend() != null) {
				// The literal text "null" is treated like a missing legend and hides the view.
				if (photo.getLegend().compareTo("null") != 0) {
					articleLegendTextView.setVisibility(View.VISIBLE);
					// Html.fromHtml decodes markup and entities, and every newline character in
					// the result is then removed.
					articleLegendTextView.setText(Html.fromHtml(photo.getLegend()).toString().replace("\n", ""));
				} else {
					articleLegendTextView.setVisibility(View.GONE);
				}

			}

			else {
				articleLegendTextView.setVisibility(View.GONE);
			}

			if (photo.getCredits() != null) {
				if (photo.getCredits().compareTo("null") != 0) {
					articleDetailImageCredits.setVisibility(View.VISIBLE);
					articleDetailImageCredits.setText(Html.fromHtml(getString(R.string.copyright) + " " + photo.getCredits()));
				} else {
					articleDetailImageCredits.setVisibility(View.GONE);
				}
			} else {
				articleDetailImageCredits.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Listeners
	 */

	private class IncreaseTextClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The check comes before the step: from 24, one click gives 26, and since 26 is not
			// below 25, further clicks do nothing.
			if (currentTextSize < MAXIMUM_FONT_SIZE) {
				currentTextSize += FONT_STEP;
				reloadWebView(currentTextSize);
			}

		}

	}

	private class DecreaseTextClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Same pattern downward: from 13, one click gives 11, so the lowest size reached
			// depends on whether the starting size is odd or even.
			if (currentTextSize > MINIMUM_FONT_SIZE) {
				currentTextSize -= FONT_STEP;
				reloadWebView(currentTextSize);
			}

		}

	}

	private class SimilarArticleOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Only NewsSectionView instances get this listener, so the cast holds; the pave banner
			// in the same column has no listener.
			NewsSectionView selectedArticle = (NewsSectionView) view;
			Intent intent = new Intent(ArticleDetailActivity.this, ArticleDetailActivity.class);
			// Passes the model id under ARTICLE_URL, which onCreate reads back with getLongExtra.
			intent.putExtra(ARTICLE_URL, selectedArticle.getModel().getId());
			startActivity(intent);
			// Finishing here replaces the current article, instead of stacking one activity per
			// followed link.
			finish();
		}
	}

	private void unbindDrawables(View view) {
		DrawablesUnbinder.unbindDrawables(view);
	}

	/**
	 * Shows the top advertisement bar
	 */
	private void loadHeaderAdBanner() {
		// Turns on the ad SDK's logging each time a banner is set up.
		SASAdView.enableLogging();

		// Looked up from the layout, so a layout without this view gets no header ad.
		sasHeaderBannerView = (SASBannerView) findViewById(R.id.article_detail_sas_header_banner);
		if (sasHeaderBannerView != null) {
			Resources resources = getResources();

			int adSiteId = resources.getInteger(R.integer.sas_site_id);
			String adPageName = resources.getString(R.string.sas_articles_page_id);
			int adFormatId = resources.getInteger(R.integer.sas_header_format_id);
			boolean isTransparent = true;
			View animatedImageLoader = new SASRotatingImageLoader(getApplicationContext());
			sasHeaderBannerView.setLoaderView(animatedImageLoader);
			sasHeaderBannerView.loadAd(adSiteId, adPageName, adFormatId, isTransparent, "", new SASAdView.AdResponseHandler() {

				@Override
				public void adLoadingCompleted(SASAdElement adElement) {
					Log.i(TAG, "Banner loading completed");
				}

				@Override
				public void adLoadingFailed(Exception exception) {
					Log.i(TAG, "Banner loading failed: " + exception.getMessage());
				}
			});
		}
	}

	/**
	 * Shows the "pavé" advertisement bar at the end of the similar articles
	 */
	private void loadPaveAdBanner() {
		SASAdView.enableLogging();

		// Built in code with the application context and kept in a field until
		// GetSectionsNetworkServiceCallback inserts it into the related-items column; its ad
		// request starts here, before that column is filled.
		sasPaveBannerView = new SASBannerView(getApplicationContext());
		Resources resources = getResources();

		int adSiteId = resources.getInteger(R.integer.sas_site_id);
		String adPageName = resources.getString(R.string.sas_articles_page_id);
		int adFormatId = resources.getInteger(R.integer.sas_pave_format_id);
		boolean isTransparent = true;
		View animatedImageLoader = new SASRotatingImageLoader(getApplicationContext());
		sasPaveBannerView.setLoaderView(animatedImageLoader);
		sasPaveBannerView.loadAd(adSiteId, adPageName, adFormatId, isTransparent, "", new SASAdView.AdResponseHandler() {

			@Override
			public void adLoadingCompleted(SASAdElement adElement) {
				// The load can complete with a null element, and only the log message differs
				// between the two cases.
				if (adElement != null) {
					Log.i(TAG, "Banner loading completed");
				} else {
					Log.i(TAG, "Banner loading completed is null");
				}
			}

			@Override
			public void adLoadingFailed(Exception exception) {
				Log.i(TAG, "Banner loading failed: " + exception.getMessage());
			}
		});
	}

	private void pauseFlash() {
		// onPause is looked up and called by reflection on the runtime class of the current
		// WebView. Each reflection failure is logged, and onDestroy carries on.
		Class clazz = articleBodyWebView.getClass();
		try {
			Method onPause = clazz.getMethod("onPause");
			onPause.invoke(articleBodyWebView);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "Faild to find onPause method", e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Faild to use onPause method", e);
		} catch (InvocationTargetException e) {
			Log.e(TAG, "Faild to use onPause method", e);
		}
		Log.d(TAG, "using reflexion in onPause is OK");
	}

	private class CloseActivityFromANotificationListener extends CloseActivityListener {

		public CloseActivityFromANotificationListener(Activity activityToClose) {
			super(activityToClose);
		}

		@Override
		public void onClick(View view) {
			// FLAG_ACTIVITY_CLEAR_TASK with FLAG_ACTIVITY_NEW_TASK empties the current task, this
			// activity included, and starts the splash screen as its new root; the parent
			// listener's click handling is not called.
			Intent intent = new Intent(ArticleDetailActivity.this, SplashScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}

	}

}
