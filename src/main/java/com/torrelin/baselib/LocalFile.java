/*
 * One entry in a local media list: either a photo or video, or a date header whose path is null
 * and whose childNum LocalFileManager fills in. Only the selection flag and childNum change after
 * construction.
 */
package com.torrelin.baselib;

import com.torrelin.baselib.enums.FileTypeEnum;

import java.io.Serializable;
import java.util.Locale;

/**
 * 本地的照片、视频，或它们上面的日期头（createTime 为那一天的文件时间）
 */
public class LocalFile implements Serializable {
    private final String absPath;
    private final FileTypeEnum fileTypeEnum;
    private final long createTime;
    private final long duration;
    private boolean select;
    /** 日期头下的文件数 */
    int childNum;

    LocalFile(String absPath, FileTypeEnum fileTypeEnum, long createTime, long duration) {
        this.absPath = absPath;
        this.fileTypeEnum = fileTypeEnum;
        this.createTime = createTime;
        this.duration = duration;
    }

    public String getAbsPath() {
        return absPath;
    }

    public FileTypeEnum getFileTypeEnum() {
        return fileTypeEnum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getChildNum() {
        return childNum;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * 视频时长，例如 75 秒为 01:15
     */
    public String getDurationFormatStr() {
        // Integer division drops the milliseconds and minutes aren't capped at 59, so 3725000 ms
        // shows as 62:05.
        long seconds = duration / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
