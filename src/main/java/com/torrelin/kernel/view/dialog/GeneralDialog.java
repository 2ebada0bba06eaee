/*
 * Confirmation dialog built on BaseDialog, with an optional title, a message and one or two
 * buttons. All texts are stored at construction and bound in onCreate. Either button dismisses the
 * dialog first and then calls back. Two listener kinds coexist: ClickConfirmListener hears only
 * confirm, while DialogListener hears both confirm and cancel.
 */
package com.torrelin.kernel.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrelin.baselib.base.BaseDialog;
import com.torrelin.kernel.R;

/**
 * 提示框：标题、内容、取消和确认按钮
 */
public class GeneralDialog extends BaseDialog implements View.OnClickListener {
    private final String title;
    private final String message;
    private final String cancelText;
    private final String confirmText;
    /**
     * A value of 1 hides the cancel button; any other value shows it.
     */
    private final int buttonCount;
    private DialogListener dialogListener;
    private ClickConfirmListener clickConfirmListener;

    /**
     * 提示格式化 SD 卡
     */
    public GeneralDialog(Context context, DialogListener listener) {
        // Uses the two-button, cancelable form with the SD format message. The listener is
        // assigned after delegating because the full constructor only accepts the confirm-only
        // kind.
        this(context, null, context.getString(R.string.dialog_format_sd), null, null, true, 2, null);
        this.dialogListener = listener;
    }

    public GeneralDialog(Context context, String message, ClickConfirmListener listener) {
        this(context, null, message, null, null, true, 2, listener);
    }

    /**
     * @param cancelText  为 null 时用默认文字
     * @param confirmText 为 null 时用默认文字
     * @param buttonCount 1 只有确认按钮，2 有取消和确认按钮
     */
    public GeneralDialog(Context context, String title, String message, String cancelText, String confirmText,
                         boolean cancelable, int buttonCount, ClickConfirmListener listener) {
        super(context);
        this.title = title;
        this.message = message;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.buttonCount = buttonCount;
        this.clickConfirmListener = listener;
        // Decides whether the back key can close the dialog.
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_general);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);
        // A null title hides the header instead of showing empty text.
        tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        TextView btnCancel = findViewById(R.id.btn_cancel);
        TextView btnConfirm = findViewById(R.id.btn_confirm);
        // Null keeps the layout's default label.
        if (cancelText != null) {
            btnCancel.setText(cancelText);
        }
        if (confirmText != null) {
            btnConfirm.setText(confirmText);
        }
        btnCancel.setVisibility(buttonCount == 1 ? View.GONE : View.VISIBLE);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before any callback runs, whichever button was hit.
        dismiss();
        if (v.getId() == R.id.btn_confirm) {
            if (clickConfirmListener != null) {
                clickConfirmListener.confirm();
            }
            // When both listeners are set, the confirm-only one runs first.
            if (dialogListener != null) {
                dialogListener.confirm();
            }
        } else if (dialogListener != null) {
            // Any click other than confirm counts as cancel, and ClickConfirmListener is not told.
            dialogListener.cancel();
        }
    }

    public interface DialogListener {
        void confirm();

        void cancel();
    }

    public interface ClickConfirmListener {
        void confirm();
    }
}
