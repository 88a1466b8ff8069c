/*
 * Builds the sport section screen: onCreate tags the page for analytics, sets the section layout,
 * sets up ad views, updates the header and then requests the section data with a callback bound to
 * this activity. initSectionViews defers to the base version and then loads a header banner when
 * the layout has one.
 */
package com.zalrerix.androidapp.section;

import android.content.res.Resources;
import android.os.Bundle;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.xiti.XitiTag;

/**
 * SportSectionActivity is activity with sport section data.
 */
public class SportSectionActivity extends BaseSectionActivity {
    /** Xiti analytic identifier name.*/
    private final String XITI_TAG = "Sport";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XitiTag.tagPage(XITI_TAG);
        // The layout must be set before initSectionViews, whose findViewById lookups return null
        // until then.
        setContentView(R.layout.section);
        initSectionViews(
                getResources().getInteger(R.integer.sas_site_id),
                getString(R.string.sas_sport_page_id),
                getResources().getInteger(R.integer.sas_pave_format_id)
        );
        changeHeader(sectionId);
        networkService.getSections(sectionUrl, new GetSectionsNetworkServiceCallback(this));
    }

    /**
     * Initialize and turn on ads.
     *
     * @param siteId
     *      Numerical site id.
     * @param pageId
     *      Page id.
     * @param formatId
     *      Format id of the ads.
     */
    protected void initSectionViews(Integer siteId, String pageId, Integer formatId) {
        super.initSectionViews(siteId, pageId, formatId, false);

        SASAdView.enableLogging();
        sasBannerView = (SASBannerView) findViewById(R.id.sas_header_banner);
        // The header banner is optional in the layout, and without it no header ad is loaded.
        if (sasBannerView != null) {
            Resources resources = getResources();
            SASRotatingImageLoader sasRotatingImageLoader =
                    new SASRotatingImageLoader(getApplicationContext());
            sasBannerView.setLoaderView(sasRotatingImageLoader);
            // The header format id is used here, not the pave format id passed in as formatId.
            loadBannerAd(
                    resources.getInteger(R.integer.sas_site_id),
                    resources.getString(R.string.sas_sport_page_id),
                    resources.getInteger(R.integer.sas_header_format_id)
            );
        }
    }
}
