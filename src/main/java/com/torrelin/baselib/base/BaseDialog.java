/*
 * Common Dialog base that adds nothing beyond the plain constructor.
 */
package com.torrelin.baselib.base;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }
}
