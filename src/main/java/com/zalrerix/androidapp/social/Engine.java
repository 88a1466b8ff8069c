package com.zalrerix.androidapp.social;

import android.content.Context;

/**
 * Lifecycle contract: create once, query with isCreated, and destroy when done. Calling create on
 * an already created engine throws IllegalStateException.
 */
public interface Engine {
    /**
     * Check if engine is created.
     *
     * @return boolean value. <tt>true</tt> if this engine is
     * created. <tt>false</tt> otherwise.
     */
    boolean isCreated();

    /**
     * Create this engine. After engine will be no more needed, call {@link #destroy()}.
     *
     * @param context
     * @throws IllegalStateException if engine has been already created.
     */
    void create(Context context) throws IllegalStateException;

    /**
     * Frees all resources and destroys engine state. Client should not use engine
     * after this method was called.
     *
     * @throws IllegalStateException if engine is in an invalid state.
     */
    void destroy() throws IllegalStateException;
}
