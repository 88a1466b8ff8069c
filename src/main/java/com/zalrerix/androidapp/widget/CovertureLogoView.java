/*
 * An ImageView that plays a 0-to-90 flip built from its own current size. It reports the end of
 * the flip through an optional listener. The flip centre is read when the animation starts, so it
 * is only meaningful after layout; before that the width and height are 0.
 */
package com.zalrerix.androidapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.zalrerix.androidapp.section.Coverture.FlipAnimation;
import com.zalrerix.androidapp.section.Coverture.OnRotationAnimationEndListener;

public class CovertureLogoView extends ImageView {

    protected OnRotationAnimationEndListener mOnRotationAnimationEndListener;

    public CovertureLogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


    }

    public CovertureLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CovertureLogoView(Context context) {
        super(context);
    }

    public void setOnRotationAnimationEndListener(OnRotationAnimationEndListener mOnRotationAnimationEndListener) {
        this.mOnRotationAnimationEndListener = mOnRotationAnimationEndListener;
    }

    /**
     * Overloads View.startAnimation(Animation), which this method calls at its end with the flip
     * it builds.
     */
    public void startAnimation() {
        // For a 300 by 200 view the centre passed is 150 and 100.
        FlipAnimation animation = new FlipAnimation(0, 90, getWidth() / 2.0f, getHeight() / 2.0f, 310.0f, true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Having no listener is allowed; the flip then ends silently.
                if (mOnRotationAnimationEndListener != null) {
                    mOnRotationAnimationEndListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

}
