/*
 * Builds the ordered list of article slot views for a section screen from its activity's layout,
 * using the ad parameters to decide whether a pave ad or an article fills the third slot, and
 * starting the ad load through the ad SDK. It also creates alternating four- and two-article rows
 * and appends them to the scroll layout, so every call adds twelve more rows to that layout.
 */
package com.zalrerix.androidapp.section;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.section.views.HorizontalSectionFourArticlesView;
import com.zalrerix.androidapp.section.views.HorizontalSectionTwoArticlesView;

import java.util.ArrayList;

class AddArticleViewsToSectionActivity {

    private Context context;
    /**
     * Twelve rows alternating four and two articles give 6*4 + 6*2 = 36 row slots, so the returned
     * list holds 4 + 36 = 40 views.
     */
    private final int NUM_OF_ROWS_IN_SECTION = 12;
    private final Activity sectionActivity;

    public AddArticleViewsToSectionActivity(Activity sectionActivity, Context context) {
        this.sectionActivity = sectionActivity;
        this.context = context;
    }

    /**
     * Order is the two top news views, then slot 2 (the sectionPave banner or thirdNews), then
     * forthNewsLayout, then the row articles.
     */
    public ArrayList<View> getArticlesViewsArray(final Integer sasSiteId, final String pageTag, final Integer sasPaveFormatId, final boolean forthBanner) {
        ArrayList<View> articlesViewsArray = new ArrayList<View>();
        articlesViewsArray.add(sectionActivity.findViewById(R.id.firstNewsLayout));
        articlesViewsArray.add(sectionActivity.findViewById(R.id.secondNewsLayout));

        // A null sasSiteId means no ad: sectionPave is hidden and thirdNews fills slot 2.
        if (sasSiteId != null) {
            if (forthBanner) {
                // forthPave replaces forthNewsLayout visually, so thirdNews keeps slot 2 and
                // sectionPave is hidden. The hidden forthNewsLayout is still added at index 3.
                sectionActivity.findViewById(R.id.sectionPave).setVisibility(View.GONE);
                SASBannerView sasBannerView = (SASBannerView) sectionActivity.findViewById(R.id.forthPave);
                sectionActivity.findViewById(R.id.forthNewsLayout).setVisibility(View.GONE);
                sasBannerView.setVisibility(View.VISIBLE);
                sasBannerView.loadAd(sasSiteId, pageTag, sasPaveFormatId, true);
                articlesViewsArray.add(sectionActivity.findViewById(R.id.thirdNews));
            } else {
                sectionActivity.findViewById(R.id.thirdNews).setVisibility(View.GONE);
                SASBannerView sasBannerView = (SASBannerView) sectionActivity.findViewById(R.id.sectionPave);
                // The empty handlers ignore the load outcome; the banner view itself is returned
                // in slot 2, whether or not an ad arrives.
                sasBannerView.loadAd(sasSiteId, pageTag, sasPaveFormatId, true, "", new SASAdView.AdResponseHandler() {
                    @Override
                    public void adLoadingCompleted(final SASAdElement adElement) {
                    }

                    @Override
                    public void adLoadingFailed(final Exception e) {
                    }
                });
                articlesViewsArray.add(sasBannerView);
            }
        } else {
            sectionActivity.findViewById(R.id.sectionPave).setVisibility(View.GONE);
            articlesViewsArray.add(sectionActivity.findViewById(R.id.thirdNews));
        }

        articlesViewsArray.add(sectionActivity.findViewById(R.id.forthNewsLayout));

        LinearLayout scrollViewLayout = (LinearLayout) sectionActivity.findViewById(R.id.sectionScrollViewLayout);

        for (int i = 1; i <= NUM_OF_ROWS_IN_SECTION; i++) {
            // Odd i (1, 3, ..., 11) gets a four-article row and even i a two-article row, so the
            // last row (i = 12) has two articles.
            if (i % 2 != 0) {
                HorizontalSectionFourArticlesView row = new HorizontalSectionFourArticlesView(context);

                scrollViewLayout.addView(row);

                articlesViewsArray.add(row.findViewById(R.id.fourArticlesFirstArticle));
                articlesViewsArray.add(row.findViewById(R.id.fourArticlesSecondArticle));
                articlesViewsArray.add(row.findViewById(R.id.fourArticlesThirdArticle));
                articlesViewsArray.add(row.findViewById(R.id.fourArticlesFourthArticle));
            } else {
                HorizontalSectionTwoArticlesView row = new HorizontalSectionTwoArticlesView(context);

                scrollViewLayout.addView(row);

                articlesViewsArray.add(row.findViewById(R.id.twoArticlesFirstArticle));
                articlesViewsArray.add(row.findViewById(R.id.twoArticlesSecondArticle));
            }
        }

        // The last two entries are the two articles of the final two-article row, and both get a
        // bottom margin of 10. Their layout params must be MarginLayoutParams, or the cast fails.
        View lastArticle = articlesViewsArray.get(articlesViewsArray.size() - 1);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lastArticle.getLayoutParams();
        marginLayoutParams.bottomMargin = 10;

        View penultimateArticle = articlesViewsArray.get(articlesViewsArray.size() - 2);
        marginLayoutParams = (ViewGroup.MarginLayoutParams) penultimateArticle.getLayoutParams();
        marginLayoutParams.bottomMargin = 10;
        return articlesViewsArray;
    }
}
