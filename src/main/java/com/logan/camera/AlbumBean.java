/*
 * One cell of the remote album: the device file plus independent selected and downloaded flags.
 * All three are plain mutable state with no checks.
 */
package com.logan.camera;

import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;

/**
 * 远程相册的一格：设备文件（缩略图到达前为 null）、是否选中、是否已下载
 */
public class AlbumBean {
    private WifiDeviceAlbumBean deviceAlbumBean;
    private boolean select;
    private boolean download;

    public WifiDeviceAlbumBean getDeviceAlbumBean() {
        return deviceAlbumBean;
    }

    public void setDeviceAlbumBean(WifiDeviceAlbumBean deviceAlbumBean) {
        this.deviceAlbumBean = deviceAlbumBean;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
