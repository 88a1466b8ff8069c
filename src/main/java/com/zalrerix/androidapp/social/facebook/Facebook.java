/*
 * Plugs the Facebook session, engine and login helper into the generic Helper, and adds a flow for
 * sharing an Article. post calls execute with only a listener, whose onPostExecute receives the
 * engine and session and shows a dialog filled in with the article's title and body. Cancel only
 * hides the dialog. Share queues a second request that posts the typed message with the article's
 * link, picture and summary, then hides the dialog. A success toast appears only if the post
 * completed.
 */
package com.zalrerix.androidapp.social.facebook;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.model.Article;
import com.zalrerix.androidapp.social.LoginHelper;
import com.zalrerix.androidapp.social.facebook.widget.FacebookPostView;
import com.zalrerix.androidapp.social.helper.Helper;
import com.zalrerix.androidapp.social.helper.Request;
import com.zalrerix.androidapp.social.helper.RequestListener;
import com.zalrerix.androidapp.utils.StringParser;

public class Facebook extends Helper<FacebookSession, FacebookEngine> {

	/**
	 * Uses the app's generic progress title and progress message strings.
	 */
	public Facebook(int configurationResourceId) {
		this(configurationResourceId, R.string.progress_title,
				R.string.progress_message);
	}

	public Facebook(int configurationResourceId, int progressTitleResourceId,
			int progressMessageResourceId) {
		super(configurationResourceId, progressTitleResourceId,
				progressMessageResourceId);
	}

	/**
	 * These three factories let Helper create the session type, engine and login helper without
	 * knowing they are for Facebook.
	 */
	@Override
	protected Class<FacebookSession> getSessionClass() {
		return FacebookSession.class;
	}

	@Override
	protected FacebookEngine newEngine() {
		return new FacebookEngine();
	}

	@Override
	public LoginHelper<FacebookSession> newLoginHelper() {
		return new FacebookLoginHelper();
	}

	public void post(final Article article, final Context context) {
		execute(new RequestListener.Default<FacebookSession, FacebookEngine>() {

			@Override
			public void onPostExecute(FacebookEngine engine,
					FacebookSession session) {

				final FacebookPostView facebookPostView = new FacebookPostView(Facebook.this.getContext());
				
				facebookPostView.setTitle(article.getTitle());
				facebookPostView.setBody(article.getBody());
				facebookPostView.setOnCancelClickListener(
						new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Facebook.this.getDialogManager().hideContentDialog(facebookPostView);			
					}
				});
				facebookPostView.setOnShareClickListener(
						new View.OnClickListener() {
					
							@Override
							public void onClick(View v) {
								// Set once the post went through; the listener below also runs
								// after a failed post.
								final boolean[] posted = {false};
		
								Facebook.this.execute(new Request<FacebookSession, FacebookEngine>() {
		
									@Override
									public void run(FacebookEngine engine,
											FacebookSession session)
											throws Exception {
										
										// A missing URL, like a missing summary below, is sent as
										// an empty string rather than null.
										String link = article.getArticleUrl() == null ? "" : article.getArticleUrl();
										
										String picture = "";
										// Without a photo the picture stays empty. Otherwise
										// StringParser replaces the resource-defined sequence in
										// the photo URL with the literal "84x63".
										if (article.getPhoto() != null) {
											String sequenceToReplace = context.getResources()
													.getString(R.string.photo_url_sequence_to_replace);
											String replacement = "84x63";
											picture = StringParser.replaceSequence(
													article.getPhoto().getUrl(), 
													sequenceToReplace, 
													replacement);
										}
										
										String description = article.getSummary() == null ? "" : article.getSummary();
										
										// Posts to the "me" profile with the text typed into the
										// dialog. Name and caption are sent empty and source as
										// null.
										engine.post(
												session, 
												"me", 
												facebookPostView.getMessage(), 
												picture, 
												link, 
												"", 
												"", 
												description, 
												null);
										// This line is reached only if engine.post did not throw.
										posted[0] = true;
									}
								}, new RequestListener.Default<FacebookSession, FacebookEngine>() {
										@Override
										public void onPostExecute(FacebookEngine engine,
												FacebookSession session) {
											if (posted[0]) {
												Toast.makeText(
														context,
														R.string.facebook_success_message,
														Toast.LENGTH_LONG).show();
											}
										}
								});
		
								// The dialog is hidden as soon as execute returns, without waiting
								// on the posted flag.
								Facebook.this.getDialogManager().hideContentDialog(facebookPostView);
							}
						});
				Facebook.this.getDialogManager().showContentDialog(facebookPostView);
			}
		});
	}
}
