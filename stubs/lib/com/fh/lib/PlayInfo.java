package com.fh.lib;

/**
 * Stand-in for the camera module's video SDK state (com.fh.lib, native and not served): what the
 * connected camera is. The device link fills udpDevType, deviceType and deviceId from the device's answer; udpDevType
 * 0 means none.
 */
public class PlayInfo {
    public static boolean mirror;
    public static int udpDevType;
    public static DeviceType deviceType;
    public static int deviceId;

    public enum DeviceType {
        VGA2, VGA2_872ET_320_320, VGA2_872AT_640_640, RTSP_1080, HZ_5G_1080_2, UDP_2K_30, UDP_4K
    }

    public enum DeviceId {
        _872_720(0x872), _872_DOUBLE_CAMERA(0x8722);

        private final int id;

        DeviceId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
