/*
 * A FrameLayout that inflates an image view and two progress bars, a dark one and a white one. It
 * downloads a picture through NetworkServiceFacade and shows the chosen bar until a callback swaps
 * in the bitmap or a placeholder. Each callback remembers the URL it was made for and drops its
 * reply if another URL has been set since. The bitmap shown from a download is kept in
 * currentBitmap, which recycleBitmap and subclasses use.
 */
package com.zalrerix.androidapp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.backend.net.NetworkServiceFacade;
import com.zalrerix.androidapp.backend.net.callback.AbstractBitmapNetworkRequestCallback;
import com.zalrerix.androidapp.section.Coverture.OnRotationAnimationEndListener;

public class DownloadableImageView extends FrameLayout {

    /**
     * Read with a null namespace from the XML attributes at construction.
     */
    protected static final String IMAGE_URL = "imageUrl";
    protected OnRotationAnimationEndListener onRotationAnimationEndListener;
    protected Boolean showAnimation = false;
    protected ImageView imageView;
    protected ProgressBar progressBar;
    protected ProgressBar progressBarWhite;
    protected Bitmap currentBitmap;
    private String imageUrl;
    private float scaleFactor = 1f;
    private boolean resize = false;
    /**
     * Chooses which bar setImageUrl shows; changeBarStyle flips it.
     */
    protected boolean progresBarBlack = true;
    private boolean isShowAnimation = false;

    public DownloadableImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Must run before setImageUrl, which uses the inflated views.
        initLayout();

        if (attrs != null) {
            setImageUrl(attrs.getAttributeValue(null, IMAGE_URL));
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView view) {
        this.imageView = view;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setOnRotationAnimationEndListener(OnRotationAnimationEndListener onRotationAnimationEndListener) {
        this.onRotationAnimationEndListener = onRotationAnimationEndListener;
    }

    public boolean isShowAnimation() {
        return isShowAnimation;
    }

    public void setShowAnimation(boolean isShowAnimation) {
        this.isShowAnimation = isShowAnimation;
    }

    public DownloadableImageView(final Context context) {
        this(context, null);
    }

    public DownloadableImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be an Activity; any other context fails the cast.
     */
    protected void initLayout() {
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.downloadable_image, this, true);

        imageView = (ImageView) findViewById(R.id.downloadableImageView);
        progressBar = (ProgressBar) findViewById(R.id.downloadableImageProgressBar);
        progressBarWhite = (ProgressBar) findViewById(R.id.downloadableImageProgressBarWhite);
    }

    /**
     * Swaps which bar is visible and records the choice for later downloads.
     */
    public void changeBarStyle() {

        if (progresBarBlack) {
            progressBar.setVisibility(GONE);
            progressBarWhite.setVisibility(VISIBLE);
            progresBarBlack = false;
        } else {
            progressBarWhite.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            progresBarBlack = true;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setImageUrl(final String imageUrl) {
        setImageUrl(imageUrl, false);
    }

    /**
     * Every call hides the image and shows a bar. A null URL makes no request, so that bar stays
     * up.
     */
    public void setImageUrl(final String imageUrl, Boolean showAnimation) {
        this.imageUrl = imageUrl;

        imageView.setVisibility(View.GONE);
        if (progresBarBlack)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBarWhite.setVisibility(View.VISIBLE);
        if (imageUrl != null) {
            NetworkServiceFacade networkService = new NetworkServiceFacade(getContext(), true);
            networkService.getPicture(imageUrl, new BitmapNetworkRequestCallback(showAnimation));
        }
    }

    /**
     * The bitmap is not stored in currentBitmap, so recycleBitmap ignores it and the subclass
     * animations treat the view as empty.
     */
    public void setBitmapImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressBarWhite.setVisibility(GONE);
    }

    public void recycleBitmap() {
        if (currentBitmap != null) {
            currentBitmap.recycle();
        }
    }

    /**
     * From the first call on, every later download is scaled; e.g. 0.5 turns a 400 by 300 bitmap
     * into 200 by 150.
     */
    public void setScaleFactor(float factor) {
        this.scaleFactor = factor;
        resize = true;
    }

    public void setBlank() {
        // The bitmap is recycled but currentBitmap still refers to it.
        recycleBitmap();
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBarWhite.setVisibility(GONE);

    }

    protected class BitmapNetworkRequestCallback extends AbstractBitmapNetworkRequestCallback {

        protected final Boolean showAnimation;
        // The URL set when this request was made. A reply that arrives after another URL was set
        // is dropped, so it cannot replace the newer image.
        private final String requestedUrl = imageUrl;

        /**
         * The URL is captured as this object is made, after setImageUrl has stored the new value,
         * so it is never null.
         */
        public BitmapNetworkRequestCallback(Boolean showAnimation) {
            super(DownloadableImageView.this.getContext());

            this.showAnimation = showAnimation;
        }

        /**
         * The placeholder becomes currentBitmap, so recycleBitmap will recycle it too.
         */
        @Override
        public void onFailure(Exception e) {
            // A stale failure leaves the current image and bars untouched.
            if (!requestedUrl.equals(imageUrl))
                return;
            final Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.image_cap);
            imageView.setImageBitmap(bmp);
            currentBitmap = bmp;
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressBarWhite.setVisibility(GONE);

        }

        @Override
        public void onSuccess(Bitmap bmp) {
            if (!requestedUrl.equals(imageUrl))
                return;
            if (bmp != null) {
                // resize is read when the reply arrives, not when the request was made.
                if (resize) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleFactor, scaleFactor);
                    // The scaled copy is made before the source is recycled. It replaces the
                    // source from here on; at scale 1 createBitmap may return the source itself.
                    final Bitmap new_bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
                    if (new_bmp != bmp)
                        bmp.recycle();
                    bmp = new_bmp;
                }
                imageView.setImageBitmap(bmp);
                currentBitmap = bmp;
            } else {
                // The placeholder is shown and becomes currentBitmap, as in onFailure.
                final Bitmap cap_bmp = BitmapFactory.decodeResource(getResources(),R.drawable.image_cap);
                imageView.setImageBitmap(cap_bmp);
                currentBitmap = cap_bmp;
            }
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressBarWhite.setVisibility(GONE);
        }

        /**
         * The image view stays hidden and currentBitmap keeps its previous value.
         */
        @Override
        public void onNoNetwork() {
            progressBar.setVisibility(View.GONE);
            if (progressBarWhite != null) {
                progressBarWhite.setVisibility(GONE);
            }
        }
    }
}
