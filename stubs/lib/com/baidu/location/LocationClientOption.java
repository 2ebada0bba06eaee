package com.baidu.location;

/**
 * Stand-in for the location SDK's options (com.baidu.location, native and online, not served). The
 * client reads the coordinate type, the scan span and whether GPS may be used; the other options
 * (address, description, POI, altitude...) have no use here and change nothing.
 */
public class LocationClientOption {
    public String serviceName = "android.location.LocationManager";
    /**
     * Defaults to wgs84 in this stub, while the real SDK defaults to gcj02.
     */
    String coorType = "wgs84";
    int scanSpan;
    boolean openGps;

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String type) {
        coorType = type;
    }

    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    public void setIsNeedAltitude(boolean need) {
    }
}
