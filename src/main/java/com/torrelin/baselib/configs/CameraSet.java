/*
 * Static camera state; isNoSdCard starts true until it is set otherwise.
 */
package com.torrelin.baselib.configs;

/**
 * 相机的状态（设备连接的回复）
 */
public class CameraSet {
    /** 最后一次是拍照（手势） */
    public static boolean isPhotoMode;
    /** SD 卡剩余空间（MB），0 为未知 */
    public static volatile int sdfreespace;
    public static volatile boolean isNoSdCard = true;
}
