/*
 * getStatus raises BaseApplication.cardStatusAsked before it sends, so the flag is already set
 * when the reply comes back; getSpace sets no flag. Both send an empty payload.
 */
package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.base.BaseApplication;

/**
 * 询问设备的 SD 卡，回复由 BaseApplication 处理（133、134、136、148）；状态的回复总是发出 133 或 134
 */
public class TFCardUtils {

    public static void getStatus() {
        BaseApplication.cardStatusAsked = true;
        BaseApplication.getInstance().send(BaseApplication.CMD_TF_STATUS, new byte[0]);
    }

    public static void getSpace() {
        BaseApplication.getInstance().send(BaseApplication.CMD_TF_SPACE, new byte[0]);
    }
}
