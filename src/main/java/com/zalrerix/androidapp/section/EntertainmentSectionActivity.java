/*
 * Entertainment section screen built on the base section activity. onCreate sets the layout,
 * builds the article views, puts a cinema placeholder in the third news slot, loads a header
 * banner when that view exists, sets the header and menu, then requests the section list whose
 * callback fills the articles. initSectionViews must follow setContentView because it looks views
 * up by id.
 */
package com.zalrerix.androidapp.section;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.section.CinemaPlaceHolder.CinemaPlaceholder;
import com.zalrerix.androidapp.xiti.XitiTag;

public class EntertainmentSectionActivity extends BaseSectionActivity {
    private final String XITI_TAG = "Entertainement";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, so a recreated activity, such as after rotation, tags the page
        // again.
        XitiTag.tagPage(XITI_TAG);

        // Call the appropriate view for the section
        setContentView(R.layout.section);

        // Init the section views and their advertising.
        initSectionViews(getResources().getInteger(R.integer.sas_site_id), getString(R.string.sas_entertainment_page_id), getResources().getInteger(R.integer.sas_pave_format_id), true);

        // Must come after initSectionViews, because it colors the slugs of the article views that
        // call created; it also starts the menu request.
        changeHeader(sectionId);

        // Prepare an empty service call
        GetSectionsNetworkServiceCallback callback = new GetSectionsNetworkServiceCallback(EntertainmentSectionActivity.this);
        // sectionUrl was set by the base onCreate from the intent's string resource or from the
        // saved state.
        networkService.getSections(sectionUrl, callback);
    }

    @Override
    protected void initSectionViews(Integer siteId, String pageId, Integer formatID, boolean forthPave) {
        super.initSectionViews(siteId, pageId, formatID, forthPave);
        // The super call runs first so the base views and article list exist before the third slot
        // is emptied.
        FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.thirdNewsLayout);

        // Delete the NewsSectionView in order to load the Cinema Placeholder
        frameLayout.removeAllViews();

        CinemaPlaceholder cinemaPlaceholder = new CinemaPlaceholder("http://movies.example/rss.xml", this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        frameLayout.addView(cinemaPlaceholder, params);
        cinemaPlaceholder.loadCinemaCovers();

        SASAdView.enableLogging();
        sasBannerView = (SASBannerView) this.findViewById(R.id.sas_header_banner);

        // Be careful, this view is not present in all views versions, need to test if not null.
        if (sasBannerView != null) {
            Resources resources = getResources();
            View imageLoader = new SASRotatingImageLoader(getApplicationContext());
            sasBannerView.setLoaderView(imageLoader);

            // Uses the header format id, not the pave format passed in, and sits inside the null
            // check because loadBannerAd dereferences sasBannerView.
            loadBannerAd(resources.getInteger(R.integer.sas_site_id),
                    resources.getString(R.string.sas_entertainment_page_id),
                    resources.getInteger(R.integer.sas_header_format_id));
        }
    }
}
