/*
 * CameraController only checks for LOCAL_REMOTE, which adds a card photo.
 */
package com.valdelix.baselibrary.model;

/**
 * 照片、视频保存到哪里：手机和设备卡、只在设备卡、只在手机
 */
public enum MediaSave {
    LOCAL_REMOTE, REMOTE, LOCAL
}
