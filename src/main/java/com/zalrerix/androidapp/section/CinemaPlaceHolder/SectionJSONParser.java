/*
 * Prepares section previews for a NewsSectionView. fillArticlesWithInfo rewrites the section photo
 * URL to a fixed 348x260 resolution, wraps the section in a NewsPreviewModel and passes it to the
 * view. getArticleDetailAbstractField fetches the article detail for a section. Its callback
 * decodes the response JSON into an Article with Gson, then rebuilds the preview with the article
 * summary as its abstract.
 */
package com.zalrerix.androidapp.section.CinemaPlaceHolder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonSyntaxException;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.json.GsonFactory;
import com.zalrerix.androidapp.backend.net.NetworkServiceFacade;
import com.zalrerix.androidapp.backend.net.callback.AbstractToastedNetworkRequestCallback;
import com.zalrerix.androidapp.model.Article;
import com.zalrerix.androidapp.model.Section;
import com.zalrerix.androidapp.model.SimilarArticle;
import com.zalrerix.androidapp.section.NewsPreviewModel;
import com.zalrerix.androidapp.section.views.NewsSectionView;
import com.zalrerix.androidapp.utils.StringParser;

import java.util.List;

public class SectionJSONParser {

    private final String TAG;

    {
        TAG = LogUtils.getLogTag(SectionJSONParser.class);
    }

    private Bitmap cap;

    /**
     * Fills the list of articles with info
     */
    public void fillArticlesWithInfo(Activity context, Section section, View currentArticleView) throws Exception {

        /** Set a fixed resolution on the image url **/
        if (section.getPhotos() != null) {
            // Runs only when the section has photos, and getPhoto() is then expected to be
            // non-null.
            String photoUrl = section.getPhotos().getPhoto().getUrl();
            //Add image Resolution
            String photoResolution = "348x260";

            // The resource-defined sequence in the URL is swapped for the resolution, so a URL
            // holding that sequence ends up asking for 348x260.
            photoUrl = StringParser.replaceSequence(photoUrl, context.getString(R.string.photo_url_sequence_to_replace),
                    photoResolution);
            Log.d("SECTION IMAGE URL: ", photoUrl);
            // Written back into the section before the NewsPreviewModel below is built from it, so
            // the preview uses the resized URL.
            section.getPhotos().getPhoto().setUrl(photoUrl);

        }

        /** Fills the news control **/
        NewsPreviewModel preparableNews = new NewsPreviewModel(section);

        /**
         * Prepare the news to display
         */
        try{
            ((NewsSectionView)currentArticleView).prepareNews(preparableNews);

        }catch(Exception e){
        }
    }

    /**
     *
     * Requests the detail article to get the abstract
     * @param section
     * @param newsSectionView
     */
    private void getArticleDetailAbstractField(final Section section, final NewsSectionView newsSectionView, final Activity activity){
        // The detail URL is the resource base string followed by the section id; id 42 gives the
        // base plus 42.
        final String articleUrl = activity.getString(R.string.article_detail_url) + section.getId();
        NetworkServiceFacade nsf = new NetworkServiceFacade(activity);
        GetArticleNetworkServiceCallback callback = new GetArticleNetworkServiceCallback(activity, articleUrl) {

            @Override
            public void onSuccess(Article result) {
                // The preview is rebuilt from the section; with a null result it is shown without
                // an abstract.
                NewsPreviewModel preparableNews = new NewsPreviewModel(section);
                //Retrieve and prepare the abstract
                if(result != null){
                    preparableNews.setAbstract(result.getSummary());
                }
                newsSectionView.prepareNews(preparableNews);
            }

        };
        nsf.getArticle(articleUrl, callback);
    }

    /**
     * Left abstract so each caller supplies its own onSuccess while sharing this JSON decoding.
     */
    private abstract class GetArticleNetworkServiceCallback extends AbstractToastedNetworkRequestCallback<Article> {

        private final String url;

        public GetArticleNetworkServiceCallback(Context context, final String url) {
            super(context);
            this.url = url;
        }

        @Override
        public Article parseMessage(Message msg) {
            String response = getResponse(msg);
            // No response means no article: null is returned without reading any file.
            if (null == response) {
                return null;
            }else {
                final String json = super.getFileContent(response);
                Article theArticle = null;
                try {
                    try {
                        theArticle = GsonFactory.getGson().fromJson(json, Article.class);
                        // Each similar article gets the parent article's rubrique name copied onto
                        // it.
                        if(theArticle.getSimilarArticles() != null) {
                            for (SimilarArticle similarArticle : theArticle.getSimilarArticles()) {
                                similarArticle.setRubriqueName(theArticle.getRubriqueName().toString());
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        // Malformed JSON is logged and theArticle stays null, so null is returned.
                        Log.e(TAG, e.getMessage(), e);
                    }
                } finally {
                    return theArticle;
                }
            }
        }
    }
}
