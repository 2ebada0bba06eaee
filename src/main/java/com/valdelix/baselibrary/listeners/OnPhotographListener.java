/*
 * CameraController.takePhoto calls onSuccess only after the photo file is written.
 */
package com.valdelix.baselibrary.listeners;

public interface OnPhotographListener {
    void onSuccess();
}
