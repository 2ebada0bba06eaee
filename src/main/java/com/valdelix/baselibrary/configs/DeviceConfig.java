/*
 * Each field is read once, when the class loads, so later property changes are ignored; the public
 * fields can still be reassigned at run time.
 */
package com.valdelix.baselibrary.configs;

/**
 * 飞机（Wi-Fi 设备）的地址：设备连接、飞控连接和远程相册都从这里读取。
 * 启动时可用系统属性 device.host、device.ftp.port、device.udp.port、device.flight.port 指向别的地址。
 */
public class DeviceConfig {
    public static String host = System.getProperty("device.host", "192.168.0.1");
    /**
     * Integer.getInteger uses the default when the property is missing or is not a valid integer.
     */
    public static int ftpPort = Integer.getInteger("device.ftp.port", 21);
    /** 设备（相机模块）连接 */
    public static int udpPort = Integer.getInteger("device.udp.port", 8080);
    /** 飞控连接 */
    public static int flightPort = Integer.getInteger("device.flight.port", 8090);
}
