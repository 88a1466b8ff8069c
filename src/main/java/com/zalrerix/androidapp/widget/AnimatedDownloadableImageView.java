/*
 * Extends the downloadable image with two exit animations that can run once a bitmap has arrived.
 * One is a randomly signed 90-degree flip played together with a fade; the other is the fade
 * alone. In both, the inner image view is hidden through a shared listener. If no download has set
 * currentBitmap, neither animation runs and only the dark progress bar is hidden.
 */
package com.zalrerix.androidapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.section.Coverture.FlipAnimation;

import java.util.Random;

/**
 * Adds animations to the existing downloadable image
 */
public class AnimatedDownloadableImageView extends DownloadableImageView {

    public AnimatedDownloadableImageView(Context context) {
        super(context);
    }

    public AnimatedDownloadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedDownloadableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Picks the flip direction at random, so repeated calls can turn either way.
     */
    public void startRotationAnimation() {
        if (currentBitmap != null) {
            final Random rand = new Random();
            final Boolean leftToRightRotation = rand.nextBoolean();
            int rotationDegree;

            // nextBoolean true gives 90 and false gives -90.
            if (leftToRightRotation)
                rotationDegree = 90;
            else
                rotationDegree = -90;

            // Passing false lets each animation in the set keep its own interpolator instead of a
            // shared one.
            final AnimationSet animationSet = new AnimationSet(false);
            // Half the bitmap's width and height are passed, e.g. a 200 by 100 bitmap gives 100
            // and 50; the view's own size is not used.
            final FlipAnimation flipAnimation = new FlipAnimation(0, rotationDegree, ((float) currentBitmap.getWidth()) / 2, ((float) currentBitmap.getHeight()) / 2, 310.0f, true);
            final Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout_anim);

            fadeOutAnimation.setAnimationListener(new FadeOutAnimationListener());
            animationSet.addAnimation(flipAnimation);
            animationSet.addAnimation(fadeOutAnimation);

            imageView.startAnimation(animationSet);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void startFadeOutAnimation() {
        if (currentBitmap != null) {
            final Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout_anim);
            fadeOutAnimation.setAnimationListener(new FadeOutAnimationListener());
            imageView.startAnimation(fadeOutAnimation);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Used by both animations; only onAnimationStart acts.
     */
    private class FadeOutAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // The image is hidden as soon as the fade starts; later downloads still show in it.
            imageView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
