/*
 * Callbacks for when VR mode is turned on and when it is turned off.
 */
package com.valdelix.baselibrary.listeners;

public interface OnSwitchVRModeListener {
    void onOpen();
    void onClose();
}
