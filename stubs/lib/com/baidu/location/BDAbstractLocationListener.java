package com.baidu.location;

/**
 * Stand-in for the location SDK's listener (com.baidu.location, native and online, not served).
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
