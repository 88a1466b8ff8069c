/*
 * Loads one article by URL through the network facade and hands the outcome to an ArticleReceiver.
 * getArticle starts the request with a fresh callback. Its parseMessage reads the response file,
 * parses the JSON into an Article and copies the article's rubrique name onto each similar
 * article. On success the parsed article goes to the receiver. When there is no network or the
 * request fails, the base class's handling runs first and then null is passed, so receivers must
 * accept null.
 */
package com.zalrerix.androidapp.live.providers;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.json.GsonFactory;
import com.zalrerix.androidapp.backend.net.NetworkServiceFacade;
import com.zalrerix.androidapp.backend.net.callback.AbstractToastedNetworkRequestCallback;
import com.zalrerix.androidapp.model.Article;
import com.zalrerix.androidapp.model.SimilarArticle;

import java.util.List;

public class ArticleProvider {

    private static final String TAG = LogUtils.getLogTag(ArticleProvider.class);

    private final NetworkServiceFacade networkService;
    private final Context context;
    private final ArticleReceiver articleReceiver;

    public ArticleProvider(Context context, ArticleReceiver articleReceiver) {
        this.context = context;
        this.articleReceiver = articleReceiver;
        networkService = new NetworkServiceFacade(context);
    }

    public void getArticle(String url){
        // Each call builds its own callback, and each callback reports to the same receiver.
        networkService.getArticle(url, new GetArticleNetworkServiceCallback(context));
    }

    private void articleLoaded(Article response) {
        articleReceiver.onArticleLoadCompleted(response);
    }

    private class GetArticleNetworkServiceCallback extends AbstractToastedNetworkRequestCallback<Article> {

        public GetArticleNetworkServiceCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Article result) {
            articleLoaded(result);
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
            articleLoaded(null);
        }

        @Override
        public void onFailure(Exception exception) {
            // A failed load also reaches the receiver, with null.
            super.onFailure(exception);
            articleLoaded(null);
        }

        @Override
        public Article parseMessage(Message msg) {
            Article result;
            // The response yields a name that is passed to getFileContent. When that name is null,
            // no parsing happens and null is returned.
            String fileName = getResponse(msg);
            if (fileName == null) {
                result = null;
            } else {
                String fileContent = getFileContent(fileName);
                try {
                    result = GsonFactory.getGson().fromJson(fileContent, Article.class);

                    // An empty file parses to null, which yields null like malformed JSON.
                    List<SimilarArticle> similarArticles = result == null ? null : result.getSimilarArticles();

                    if (similarArticles != null) {

                        for (SimilarArticle similarArticle : similarArticles) {
                            // Similar articles take the parent's rubrique name, replacing any they
                            // carried; with three similar articles, all three get it.
                            similarArticle.setRubriqueName(result.getRubriqueName());
                        }
                    }

                } catch (JsonSyntaxException e) {
                    // Malformed JSON is logged and turned into null, not rethrown.
                    Log.e(TAG, e.getMessage(), e);
                    result = null;
                }
            }
            return result;
        }
    }

}
