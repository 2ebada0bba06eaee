/*
 * Mutable holder for one file on the device card; WifiDeviceAlbumUtils passes lists of it to the
 * download and delete tasks. Only the name, size and two local paths have getters, so resolution,
 * date, format and duration can be set but are read back only through toString. Every field starts
 * as null or 0 until a setter runs.
 */
package com.valdelix.baselibrary.model;

/**
 * 设备卡上的一个媒体文件
 */
public class WifiDeviceAlbumBean {
    private String sourceFileName;
    /**
     * Size as reported for the card file, held as a long so files over 2 GB still fit.
     */
    private long sourceFileSize;
    /**
     * Phone path of the downloaded thumbnail; stays null until something sets it.
     */
    private String localThumPath;
    /**
     * Phone path of the downloaded original; stays null until it has been downloaded and set.
     */
    private String localSourceFilePath;
    private String resolvingPower;
    private String date;
    private String format;
    private int duration;

    public String getSourceFileName() {
        return sourceFileName;
    }

    public void setSourceFileName(String sourceFileName) {
        this.sourceFileName = sourceFileName;
    }

    public long getSourceFileSize() {
        return sourceFileSize;
    }

    public void setSourceFileSize(long sourceFileSize) {
        this.sourceFileSize = sourceFileSize;
    }

    public String getLocalThumPath() {
        return localThumPath;
    }

    public void setLocalThumPath(String localThumPath) {
        this.localThumPath = localThumPath;
    }

    public String getLocalSourceFilePath() {
        return localSourceFilePath;
    }

    public void setLocalSourceFilePath(String localSourceFilePath) {
        this.localSourceFilePath = localSourceFilePath;
    }

    public void setResolvingPower(String resolvingPower) {
        this.resolvingPower = resolvingPower;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null field prints as 'null' inside
        // them.
        return "WifiDeviceAlbumBean{" +
                "sourceFileName='" + sourceFileName + '\'' +
                ", sourceFileSize=" + sourceFileSize +
                ", localThumPath='" + localThumPath + '\'' +
                ", localSourceFilePath='" + localSourceFilePath + '\'' +
                ", resolvingPower='" + resolvingPower + '\'' +
                ", date='" + date + '\'' +
                ", format='" + format + '\'' +
                ", duration=" + duration +
                '}';
    }
}
