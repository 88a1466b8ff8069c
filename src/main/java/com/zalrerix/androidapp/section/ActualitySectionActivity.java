/*
 * Shows the news section screen, optionally preceded by a timed cover grid of section photos.
 * onCreate requests the section list and, depending on the SHOW_COVERTURE extra, either loads
 * header ads and waits for the data or shows the cover and schedules CovertureTimerHandler. The
 * network callback fills cover images while the cover is up, or fills the articles otherwise. When
 * the timer fires it fills articles if data has arrived, animates the logo and cover images away,
 * and posts CloseActivityHandler, which moves to WallActivity three seconds later. isSectionFilled
 * records that the timer fired before data arrived, so the callback fills articles instead of
 * cover images.
 */
package com.zalrerix.androidapp.section;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.WallActivity;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.json.GsonFactory;
import com.zalrerix.androidapp.backend.net.callback.AbstractToastedNetworkRequestCallback;
import com.zalrerix.androidapp.model.PhotoContainer;
import com.zalrerix.androidapp.model.Section;
import com.zalrerix.androidapp.section.Coverture.Coverture;
import com.zalrerix.androidapp.section.Coverture.OnRotationAnimationEndListener;
import com.zalrerix.androidapp.widget.AnimatedDownloadableImageView;
import com.zalrerix.androidapp.widget.CovertureLogoView;
import com.zalrerix.androidapp.xiti.XitiTag;

import java.util.List;

public class ActualitySectionActivity extends BaseSectionActivity {
    private static final String RUN_WALL_ACTIVITY_ON_CLOSE_ACTUALITY_ACTIVITY = "runWallActivity";
    private static final String TAG = LogUtils.getLogTag(ActualitySectionActivity.class);
    /**
     * Static, so the value outlives this instance; onCreate overwrites it from each launching
     * intent.
     */
    private static boolean showCoverture = false;
    /**
     * Static reference to the launching intent, kept so onDestroy can remove the cover extra from
     * it.
     */
    private static Intent intent;
    private List<AnimatedDownloadableImageView> covertureImages;
    private boolean runWallActivity;
    /**
     * Starts true and is set false only by the cover timer when no sections have arrived yet.
     */
    private Boolean isSectionFilled = true;
    private final String XITI_TAG = "Actualite";
    private RelativeLayout covertureLayout;
    private RelativeLayout sectionLayout;
    private CloseActivityHandler closeActivityHandler = new CloseActivityHandler();
    private CovertureTimerHandler covertureTimerHandler = new CovertureTimerHandler();
    private Handler covertureHandler = new Handler();
    private Handler activityHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        XitiTag.tagPage(XITI_TAG);

        networkService.getSections(sectionUrl, new GetActualitySectionsNetworkServiceCallback(this));

        intent = getIntent();

        runWallActivity = intent.getBooleanExtra(RUN_WALL_ACTIVITY_ON_CLOSE_ACTUALITY_ACTIVITY, false);

        showCoverture = intent.getBooleanExtra(SectionConstants.SHOW_COVERTURE, false);

        setContentView(R.layout.actuality_section);

        if (showCoverture) {
            initSectionViews(null, null, null);
        } else {
            initSectionViews(getResources().getInteger(R.integer.sas_site_id),
                             getString(R.string.sas_actuality_page_id),
                             getResources().getInteger(R.integer.sas_pave_format_id));
        }

        changeHeader(sectionId);

        covertureLayout = (RelativeLayout) this.findViewById(R.id.actuality_section_coverture_layout);

        sectionLayout = (RelativeLayout) findViewById(R.id.sectionLayoutToHide);

        sasBannerView = (SASBannerView) findViewById(R.id.sas_header_banner);
        // Without the cover, the header banner gets a rotating loader and an ad request, and the
        // progress bar stays up until the sections callback hides it.
        if (!showCoverture) {
            covertureLayout.setVisibility(View.GONE);

            SASAdView.enableLogging();

            if (sasBannerView != null) {
                Resources resources = getResources();

                //We load a SASRotatingImageLoader into the BannerView instance
                SASRotatingImageLoader loaderView = new SASRotatingImageLoader(getApplicationContext());
                sasBannerView.setLoaderView(loaderView);

                loadBannerAd(resources.getInteger(R.integer.sas_site_id),
                        resources.getString(R.string.sas_actuality_page_id),
                        resources.getInteger(R.integer.sas_header_format_id));
            }
            showProgressBar();
        } else {
            // With the cover, the article layout is INVISIBLE rather than GONE, so it keeps its
            // space until the fade-in after the timer.
            covertureImages = new Coverture().initCoverture(this);

            sasBannerView.setVisibility(View.GONE);
            covertureLayout.setVisibility(View.VISIBLE);

            sectionLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);

            // splash_cover_timeout is in seconds; multiplying by 1000 gives the milliseconds
            // postDelayed expects, so a value of 3 fires after 3000 ms.
            covertureHandler.postDelayed(covertureTimerHandler,
                                         getResources().getInteger(R.integer.splash_cover_timeout) * 1000
            );
        }

        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launched with the runWallActivity extra, exiting goes to WallActivity; otherwise
                // the screen just finishes.
                if (runWallActivity) {
                    Intent wallIntent = new Intent(ActualitySectionActivity.this, WallActivity.class);
                    startActivity(wallIntent);
                }
                finish();
            }
        });
    }

    protected void initSectionViews(final Integer sasSiteId, final String pageTag, final Integer sasPaveFormatId) {
        // forthBanner is always false for this screen.
        super.initSectionViews(sasSiteId, pageTag, sasPaveFormatId, false);
    }

    @Override
    public void onBackPressed() {
        networkService.cancelPendingRequests();
        // Same rule as the exit button: with runWallActivity, back leads to WallActivity instead
        // of the default back behaviour.
        if (runWallActivity) {
            Intent wallIntent = new Intent(this, WallActivity.class);
            startActivity(wallIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        intent.removeExtra(SectionConstants.SHOW_COVERTURE);
        networkService.cancelPendingRequests();
        // Both pending runnables are removed so neither the cover timer nor the delayed close runs
        // after destruction, which would otherwise start WallActivity from a destroyed activity.
        if (activityHandler != null) {
            activityHandler.removeCallbacks(closeActivityHandler);
        }
        if (covertureHandler != null) {
            covertureHandler.removeCallbacks(covertureTimerHandler);
        }
        super.onDestroy();
    }

    /**
     * First pass: the sequence resource holds 1-based slot numbers, and entry i gets the photo of
     * section i. For example, sequence {3, 1} puts section 0's photo in slot index 2 and section
     * 1's in slot index 0. A section without photos leaves its slot unanimated. Any exception,
     * including fewer sections than sequence entries, puts the image_cap bitmap into that slot,
     * and finally still advances both counters.
     */
    private void fillCovertureWithImages(List<Section> sectionContainer) {
        Coverture coverture = new Coverture();
        int[] sequence = getResources().getIntArray(R.array.sequence_of_filling_coverture);

        int numberOfSection = 0;
        for(int i = 0; i < sequence.length;) {
            try {
                if (sectionContainer.get(numberOfSection).getPhotos() == null) {
                    covertureImages.get(sequence[i] - 1).setShowAnimation(false);
                } else {
                    coverture.downloadImageAndPutToImageView(this,
                                                             covertureImages.get(sequence[i] - 1),
                                                             sectionContainer.get(numberOfSection)
                                                                             .getPhotos().getPhoto().getUrl());
                    covertureImages.get(sequence[i] - 1).setShowAnimation(true);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
                Bitmap cap = BitmapFactory.decodeResource(getResources(), R.drawable.image_cap);
                covertureImages.get(sequence[i] - 1).setBitmapImage(cap);
            } finally {
                i++;
                numberOfSection++;
            }
        }

        // numberOfSection continues from where the first pass stopped, so these slots take photos
        // from sections not already placed. Once the sections run out, the slots left get no photo.
        for (int i = 0; i < covertureImages.size(); i++) {
            // Only slots not marked for animation are refilled here.
            if (!covertureImages.get(i).isShowAnimation()) {
                PhotoContainer photos = null;
                while (photos == null && sectionContainer != null && numberOfSection < sectionContainer.size()) {
                    photos = sectionContainer.get(numberOfSection).getPhotos();
                    if (photos == null) {
                        numberOfSection++;
                    }
                }
                try {
                    coverture.downloadImageAndPutToImageView(this, covertureImages.get(i),
                                                             photos.getPhoto().getUrl());
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                } finally {
                    // Advanced even after a failure, so each refilled slot consumes one section
                    // index.
                    numberOfSection++;
                }
            }
        }
    }

    private class GetActualitySectionsNetworkServiceCallback extends AbstractToastedNetworkRequestCallback<List<Section>> {

        public GetActualitySectionsNetworkServiceCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(final List<Section> response) {
            // Stored in the shared field so the cover timer can use the list if it fires after
            // this.
            sectionContainer = response;

            // Three cases: cover shown and timer already fired without data, so fill articles and
            // hide the progress bar; cover still up, so fill cover images only and leave the
            // articles to the timer; no cover, so fill articles at once.
            if (showCoverture) {
                if (!isSectionFilled) {
                    networkService.cancelPendingRequests();
                    fillArticlesWithInfo(response);
                    hideProgressBar();
                    isSectionFilled = true;
                } else {
                    fillCovertureWithImages(response);
                }
            } else {
                hideProgressBar();
                fillArticlesWithInfo(response);
            }
        }

        @Override
        public List<Section> parseMessage(final Message msg) {
            // The response is a path to a file holding the JSON body; a null path makes this
            // return null.
            String filePath = getResponse(msg);
            if (filePath == null) {
                return null;
            }
            String jsonString = getFileContent(filePath);

            // The anonymous TypeToken subclass keeps the generic type List<Section> so Gson can
            // build the list elements as Section.
            final TypeToken<List<Section>> typeToken = new TypeToken<List<Section>>() {
            };
            return GsonFactory.getGson().fromJson(jsonString, typeToken.getType());
        }

        @Override
        public void onNoNetwork() {
            // Without a network the screen does not wait; it goes straight to WallActivity.
            noNetwork = true;
            Intent wallIntent = new Intent(ActualitySectionActivity.this, WallActivity.class);
            startActivity(wallIntent);
            finish();
        }
    }

    private class CovertureTimerHandler implements Runnable {

        @Override
        public void run() {
            final CovertureLogoView logo = (CovertureLogoView) findViewById(R.id.splashCoverLogImageView);
            logo.startAnimation();
            networkService.cancelPendingRequests();

            // If data has arrived, articles are filled now and faded in once the logo's rotation
            // ends; otherwise the progress bar is shown, isSectionFilled tells the callback to
            // fill articles later, and the logo is hidden at once.
            if (sectionContainer != null) {
                fillArticlesWithInfo(sectionContainer);
            } else {
                showProgressBar();
                isSectionFilled = false;
            }

            if (sectionContainer != null) {
                logo.setOnRotationAnimationEndListener(new OnRotationAnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        logo.setVisibility(View.GONE);
                        Animation fadeInAnimation = AnimationUtils.loadAnimation(ActualitySectionActivity.this, R.anim.fadein_anim);
                        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(final Animation animation) {
                                sectionLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(final Animation animation) {
                                // After the fade-in, the cover bitmaps are recycled and the cover
                                // views removed, so covertureImages must not be drawn after this
                                // point.
                                covertureLayout.setVisibility(View.GONE);
                                for (AnimatedDownloadableImageView item : covertureImages) {
                                    item.recycleBitmap();
                                }
                                covertureLayout.removeAllViews();
                            }

                            @Override
                            public void onAnimationRepeat(final Animation animation) {
                            }
                        });
                        sectionLayout.startAnimation(fadeInAnimation);
                    }
                });
            } else {
                logo.setVisibility(View.GONE);
            }

            // The first imagesToRotate slots rotate away and the rest fade out, and only slots
            // whose showAnimation flag is false are animated. imagesToRotate must not exceed
            // covertureImages.size(), or get throws.
            int imagesToRotate = getResources().getInteger(R.integer.actuality_section_number_of_images_to_rotate);

            for (int i = 0; i < imagesToRotate; i++) {
                if (!covertureImages.get(i).isShowAnimation()) {
                    covertureImages.get(i).startRotationAnimation();
                }
            }

            for (int i = imagesToRotate; i < covertureImages.size(); i++) {
                if (!covertureImages.get(i).isShowAnimation()) {
                    covertureImages.get(i).startFadeOutAnimation();
                }
            }

            // The screen closes into WallActivity 3000 ms after the timer fires; onDestroy removes
            // this callback if it has not run yet.
            activityHandler.postDelayed(closeActivityHandler, 3000);
        }
    }

    private class CloseActivityHandler implements Runnable {
        @Override
        public void run() {
            Intent wallIntent = new Intent(ActualitySectionActivity.this, WallActivity.class);
            startActivity(wallIntent);
            finish();
        }
    }
}
