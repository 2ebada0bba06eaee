/*
 * Holds the values of a version reply as public ints: eight plane values, the software version,
 * flightSN and remoteSN. getPlane and getVersion turn plane1 and version into text.
 */
package com.talnoria.gps;

import com.torrelin.baselib.netty.ParseUtil;

public class LGVersionInfoBean {
    public int plane1;
    public int plane2;
    public int plane3;
    public int plane4;
    public int plane5;
    public int plane6;
    public int plane7;
    public int plane8;

    /** 飞行器软件版本*/
    public int version;
    /** 飞行器SN号*/
    public int flightSN;
    /** 遥控器SN号*/
    public int remoteSN;

    /**
     * Uses plane1 only; plane2 to plane8 appear in toString but not here, and the hex text comes
     * from ParseUtil.intToHexString.
     */
    public String getPlane() {
        return ParseUtil.intToHexString(plane1);
    }

    /**
     * 获取新版本对应的字符串，见{@link LGVersionInfoBean#version}
     * 例如：VersionCode03 获取到：0.0.3
     *       VersionCode22 获取到：0.2.2
     *       VersionCode101获取到：1.0.1
     */
    public String getVersion() {
        // Same digit split as LG_RECV.getVersionCode: 101 gives 1.0.1, 22 gives 0.2.2, 3 gives
        // 0.0.3, and 1234 gives 12.3.4.
        if (version >= 100) {
            int bottom = version % 10;
            int middle = (version / 10) % 10;
            int top = (version / 10) / 10;
            return top + "." + middle + "." + bottom;
        } else if (version >= 10) {
            int bottom = version % 10;
            int top = (version / 10) % 10;
            return 0 + "." + top + "." + bottom;
        } else {
            return 0 + "." + 0 + "." + version;
        }
    }

    /**
     * Prints version under the label flightVersion rather than under its field name.
     */
    @Override
    public String toString() {
        return "LGVersionInfoBean{" +
                "plane1=" + plane1 +
                ", plane2=" + plane2 +
                ", plane3=" + plane3 +
                ", plane4=" + plane4 +
                ", plane5=" + plane5 +
                ", plane6=" + plane6 +
                ", plane7=" + plane7 +
                ", plane8=" + plane8 +
                ", flightVersion=" + version +
                ", flightSN=" + flightSN +
                ", remoteSN=" + remoteSN +
                '}';
    }
}
