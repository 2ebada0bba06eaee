/*
 * Callbacks for a recording starting, stopping, or failing with its cause.
 */
package com.valdelix.baselibrary.listeners;

public interface OnRecordListener {
    void onStart();
    void onStop();
    void onError(Throwable error);
}
