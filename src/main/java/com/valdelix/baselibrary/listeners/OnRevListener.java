/*
 * Two callbacks: one when the operation starts and one when it ends.
 */
package com.valdelix.baselibrary.listeners;

public interface OnRevListener {
    void onStart();
    void onEnd();
}
