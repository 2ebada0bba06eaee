/*
 * A static flag shared by all instances is set after show and cleared after any dismiss.
 */
package com.torrelin.baselib.base;

import android.content.Context;

/**
 * 需要用户等待的对话框；显示时其它提示框不弹出
 */
public class BaseSyncDialog extends BaseDialog {
    public static boolean isShow;

    public BaseSyncDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        isShow = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isShow = false;
    }
}
