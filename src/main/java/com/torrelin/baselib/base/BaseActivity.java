/*
 * Lazily creates one loading dialog per activity and reuses it. Cancelling it with back finishes
 * the activity, and onDestroy dismisses it so it isn't left showing.
 */
package com.torrelin.baselib.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 带加载框的界面：返回键关闭加载框，也关闭界面
 */
public class BaseActivity extends AppCompatActivity {
    private Dialog loadingDialog;

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
            // Only outside touches are blocked; back still cancels the dialog, which leads to
            // finish().
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
        // Skipped while finishing, because showing a dialog on a closing activity can fail.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }
}
