/*
 * Animation that the view system drives frame by frame. initialize creates a Camera once sizes are
 * known. applyTransformation then maps the interpolated time to an angle and a Z offset, lets the
 * Camera turn them into a 2D matrix, and shifts that matrix about the given centre. reverse only
 * chooses the direction of the Z movement; the angle always runs from fromDegrees to toDegrees.
 */
package com.zalrerix.androidapp.section.Coverture;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips a view in 3D around the vertical axis through (centerX, centerY), moving it along the
 * Z axis at the same time. Sets its own duration, since the callers do not.
 */
public class FlipAnimation extends Animation {

    /** Duration of the flip in milliseconds. */
    private static final long FLIP_DURATION = 600;

    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depthZ;
    private final boolean reverse;
    /**
     * Created in initialize rather than in the constructor, so initialize must run before the
     * first applyTransformation. The framework does this before the first frame.
     */
    private Camera camera;

    /**
     * Constructor.
     * <p/>
     *
     * @param fromDegrees start angle of the rotation around the Y axis
     * @param toDegrees   end angle of the rotation around the Y axis
     * @param centerX     X of the rotation centre, in pixels of the animated view
     * @param centerY     Y of the rotation centre, in pixels of the animated view
     * @param depthZ      distance along Z the view travels during the flip
     * @param reverse     true moves the view away from 0 to depthZ, false comes back from depthZ to 0
     */
    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
        setDuration(FLIP_DURATION);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation: from 0 to 90 degrees, an interpolatedTime of 0.5 gives 45.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        Matrix matrix = t.getMatrix();

        // save and restore bracket each frame, so the Camera starts untransformed every time.
        // Without them, translations and rotations would pile up across frames.
        camera.save();
        if (reverse) {
            // With depthZ 300, time 0.5 puts the view 150 units along Z; the other branch would
            // also give 150 at that moment, but coming back.
            camera.translate(0.0f, 0.0f, depthZ * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depthZ * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        // Fills the Transformation's own matrix with the combined 3D transform, replacing what it
        // held.
        camera.getMatrix(matrix);
        camera.restore();

        // Rotates around the centre instead of the top left corner.
        matrix.preTranslate(-centerX, -centerY);
        // The pre-translate moves the centre to the origin before the camera transform, and this
        // post-translate moves it back afterwards, so (centerX, centerY) stays fixed on screen.
        matrix.postTranslate(centerX, centerY);
    }
}
