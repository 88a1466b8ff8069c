/*
 * Callbacks around a RequestTask's run: before it starts, after it completes and when it is
 * cancelled. Default gives empty implementations to override selectively. Wrapper passes each
 * callback on to its listeners in the order they were added.
 */
package com.zalrerix.androidapp.social.helper;

import com.zalrerix.androidapp.social.Engine;
import com.zalrerix.androidapp.social.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public interface RequestListener<S extends Session, E extends Engine> {
    void onPreExecute(E engine, S session);
    
    void onPostExecute(E engine, S session);
    
    void onCancelled(E engine, S session);

    static class Default<S extends Session, E extends Engine> implements RequestListener<S, E> {

        public void onPreExecute(E engine, S session) {
            // Ignored
        }

        public void onPostExecute(E engine, S session) {
            // Ignored
        }

        public void onCancelled(E engine, S session) {
            // Ignored
        }
    }
    
    static class Wrapper<S extends Session, E extends Engine> implements RequestListener<S, E> {
        /**
         * Guarded by its own monitor, so listeners can be added or removed while callbacks run on
         * another thread.
         */
        private final List<RequestListener<S, E>> listeners = new ArrayList<RequestListener<S, E>>();
        
        public Wrapper() {
            super();
        }
        
        public Wrapper(RequestListener<S, E>... listeners) {
            super();
            this.listeners.addAll(Arrays.asList(listeners));
        }
        
        public void addListener(RequestListener<S, E> listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
        
        public void removeListener(RequestListener<S, E> listener) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
        
        /**
         * Callbacks iterate over this snapshot, so a listener that adds or removes listeners
         * during a callback does not disturb the loop, and the lock is not held while listeners
         * run.
         */
        private List<RequestListener<S, E>> copyListeners() {
            synchronized (listeners) {
                return new ArrayList<RequestListener<S,E>>(listeners);
            }
        }

        public void onPreExecute(E engine, S session) {
            for (RequestListener<S, E> listener : copyListeners()) {
                listener.onPreExecute(engine, session);
            }
        }

        public void onPostExecute(E engine, S session) {
            for (RequestListener<S, E> listener : copyListeners()) {
                listener.onPostExecute(engine, session);
            }
        }

        public void onCancelled(E engine, S session) {
            for (RequestListener<S, E> listener : copyListeners()) {
                listener.onCancelled(engine, session);
            }
        }
    }
}
