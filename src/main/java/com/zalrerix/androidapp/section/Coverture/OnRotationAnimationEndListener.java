package com.zalrerix.androidapp.section.Coverture;

/**
 * Interface for defining an action to perform when the rotation animation ends
 */
public interface OnRotationAnimationEndListener {

    /**
     * Method to launch when the rotation animation finishes
     */
    void onAnimationEnd();

}
