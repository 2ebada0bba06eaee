/*
 * Row kinds for the local album; ordinals run 0 to 2 in declared order.
 */
package com.torrelin.baselib.enums;

/**
 * 本地相册的一行：日期头、照片或视频
 */
public enum FileTypeEnum {
    TYPE_HEAD, TYPE_PHOTO, TYPE_VIDEO
}
