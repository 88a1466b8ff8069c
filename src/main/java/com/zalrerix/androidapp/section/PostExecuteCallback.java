package com.zalrerix.androidapp.section;

/**
 * Interface for callback methods.
 *
 * @param <T> type to pass to doPostExecute function.
 */
public interface PostExecuteCallback<T> {
    /**
     * Called with the result of the finished work; T is the result type.
     */
    void doPostExecute(T result);
}
