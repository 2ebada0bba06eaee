package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.base.BaseApplication;

/**
 * 询问设备的 SD 卡，回复由 BaseApplication 处理（133、134、136、148）
 */
public class TFCardUtils {

    public static void getStatus() {
        BaseApplication.getInstance().send(BaseApplication.CMD_TF_STATUS, new byte[0]);
    }

    public static void getSpace() {
        BaseApplication.getInstance().send(BaseApplication.CMD_TF_SPACE, new byte[0]);
    }
}
