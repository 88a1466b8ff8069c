/*
 * Work that RequestTask runs off the main thread; any exception it throws is shown as a toast.
 */
package com.zalrerix.androidapp.social.helper;

import com.zalrerix.androidapp.social.Engine;
import com.zalrerix.androidapp.social.Session;

public interface Request<S extends Session, E extends Engine> {
    void run(E engine, S session) throws Exception;
}
