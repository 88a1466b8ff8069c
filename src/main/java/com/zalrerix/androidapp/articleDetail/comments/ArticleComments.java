/*
 * Loads the comments of one article over the network and shows them in two views: a text view gets
 * the count, and tapping an anchor layout opens a menu listing the comments. getCommentsList
 * starts the request, and the inner callback parses the reply. On success the callback fills both
 * views.
 */
package com.zalrerix.androidapp.articleDetail.comments;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.backend.json.GsonFactory;
import com.zalrerix.androidapp.backend.net.NetworkServiceFacade;
import com.zalrerix.androidapp.backend.net.callback.AbstractToastedNetworkRequestCallback;
import com.zalrerix.androidapp.menu.CustomArticleCommentsMenuCreator;
import com.zalrerix.androidapp.model.Comment;

import java.util.List;

public class ArticleComments {


    private final long currentArticleId;
    private Context context;
    private final LinearLayout anchorView;
    private final TextView commentsTextView;
    private NetworkServiceFacade networkCommentsService;

    public ArticleComments(Context context, long currentArticleId, LinearLayout anchorView, TextView commentsTextView) {
        this.currentArticleId = currentArticleId;
        this.context = context;
        this.anchorView = anchorView;
        this.commentsTextView = commentsTextView;
    }

    /**
     * The request URL is the comments URL resource with the article id appended; each call builds
     * a new facade.
     */
    public void getCommentsList() {
        networkCommentsService = new NetworkServiceFacade(context);
        networkCommentsService.getArticleComments(
                context.getString(R.string.article_detail_comments_url) + String.valueOf(currentArticleId),
                    new GetCommentsNetworkServiceCallback(context)
        );
    }

    /**
     * An empty list removes any click listener, so the anchor does nothing when tapped; otherwise
     * each tap calls initializeAndShowMenu on the one creator built here.
     */
    private void fillMenuWithComments(List<Comment> comments) {
        final CustomArticleCommentsMenuCreator commentsMenuCreator = new CustomArticleCommentsMenuCreator(
                context, anchorView, comments, R.drawable.meteo_field
        );
        if(comments.size() != 0) anchorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsMenuCreator.initializeAndShowMenu();
            }
        });
        else anchorView.setOnClickListener(null);
    }

    private class GetCommentsNetworkServiceCallback extends AbstractToastedNetworkRequestCallback<List<Comment>>{

        public GetCommentsNetworkServiceCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(List<Comment> response) {

            // A null parse result leaves the text and click handling as they were.
            if(response != null){
                int commentsAmount = response.size();
                String s;
                // Zero and one share a string, so 1 comment shows "1 " plus that string, while 3
                // comments show "3 " plus the other.
                if(commentsAmount == 0 || commentsAmount == 1) s = context.getResources().getString
                            (R.string.article_detail_zero_comments);
                else s = context.getResources().getString(R.string.article_detail_comments);
                commentsTextView.setText(commentsAmount + " " + s );
                fillMenuWithComments(response);
            }
        }

        @Override
        public List<Comment> parseMessage(Message msg) {
            // The response handed over is a file name; its content is read and parsed as a JSON
            // array, with the TypeToken supplying List<Comment> as the full generic type that a
            // plain class literal would lose.
            String fileName = getResponse(msg);
            if (fileName == null) {
                return null;
            } else {
                String content = getFileContent(fileName);
                TypeToken<List<Comment>> typeToken = new TypeToken<List<Comment>>(){};
                return GsonFactory.getGson().fromJson(content, typeToken.getType());
            }

        }

    }
}
