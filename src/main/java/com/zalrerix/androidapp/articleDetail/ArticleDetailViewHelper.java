/*
 * Restyles a NewsSectionView used as a similar-article entry on the article detail screen. It
 * takes its image size, spacing and title line limit from integer resources. When the entry's
 * model has no image URL, it puts a bundled placeholder image in its place.
 */
package com.zalrerix.androidapp.articleDetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.section.views.NewsSectionView;

class ArticleDetailViewHelper {

    public static void customizeSimilarArticleView(Context context, NewsSectionView currentView) {

        int imageHeight = context.getResources().getInteger(R.integer.articles_detail_similar_articles_image_height);
        int imageWidth = context.getResources().getInteger(R.integer.articles_detail_similar_articles_image_width);
        int spaceBetweenArticles =
                context.getResources().getInteger(R.integer.articles_detail_similar_articles_space_between_articles);
        int titleMaxLines = context.getResources().getInteger(R.integer.article_detail_similar_articles_max_title_lines);

        // The entry fills the parent's width and is exactly as tall as its image; the resource
        // integers are applied as raw pixel values, and the top margin spaces it from the view
        // above.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                imageHeight
        );
        params.topMargin = spaceBetweenArticles;
        currentView.setLayoutParams(params);
        currentView.setTitleMaxLines(titleMaxLines);

        currentView.setImageHeight(imageHeight);
        currentView.setImageWidth(imageWidth);

        // With no URL nothing will be downloaded, so the placeholder bitmap is set directly and
        // the progress bar is removed from layout.
        if (currentView.getModel().getImageUrl() == null) {
            Bitmap cap = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_cap);
            currentView.getDownloadableImageView().setBitmapImage(cap);
            currentView.getDownloadableImageView().getProgressBar().setVisibility(View.GONE);
        }
    }
}
