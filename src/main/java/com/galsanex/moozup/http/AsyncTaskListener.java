/*
 * Interface through which a finished request returns its response text and the caller's flag.
 */
package com.galsanex.moozup.http;

public interface AsyncTaskListener {
    void onTaskComplete(String result, boolean check);
}
