/*
 * Requests device information by sending the info command, with no payload, through the
 * application instance.
 */
package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.base.BaseApplication;

/**
 * 询问设备信息（Wi-Fi 信号、类型、分辨率），回复由 BaseApplication 处理（97、132）
 */
public class WifiDeviceInfoUtils {

    public static void getInfo() {
        BaseApplication.getInstance().send(BaseApplication.CMD_INFO, new byte[0]);
    }
}
