/*
 * Modal progress dialog for a batch of count files. The downloader reports through the inner
 * DownloadListener, which updates the shared finished counter and forwards events to the caller's
 * CancelListener. Back cannot dismiss it; only the cancel button, completion or lack of space
 * closes it, while errors are forwarded and leave it open.
 */
package com.torrelin.kernel.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrelin.baselib.base.BaseDialog;
import com.torrelin.baselib.utils.ToastUtil;
import com.torrelin.kernel.R;

/**
 * 下载进度框：已完成的文件数和这一批的进度，取消按钮中止下载
 */
public class DownloadFileDialog extends BaseDialog {
    private final int count;
    private final CancelListener cancelListener;
    private final DownloadListener downloadListener = new DownloadListener();
    private TextView tvCount;
    private ProgressBar progressBar;
    private int finished;

    public DownloadFileDialog(Context context, int count, CancelListener cancelListener) {
        super(context);
        this.count = count;
        this.cancelListener = cancelListener;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_file);
        tvCount = findViewById(R.id.tv_download_count);
        progressBar = findViewById(R.id.progress_download);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs with the dialog already closed.
                dismiss();
                cancelListener.onCancelClicked();
            }
        });
        showProgress(0);
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    private void showProgress(int filePercent) {
        // tvCount is null until onCreate, so progress before the dialog is shown is not displayed,
        // though finished still counts.
        if (tvCount != null) {
            tvCount.setText(getContext().getString(R.string.download_progress, finished, count));
            // Blends finished files with the current one: 2 of 4 done and the third at 50% gives
            // (200+50)/4 = 62. Math.max keeps a count of 0 from dividing by zero.
            progressBar.setProgress((finished * 100 + filePercent) / Math.max(1, count));
        }
    }

    public class DownloadListener {

        public void onDownloadStart() {
            // Restarts counting for a new batch.
            finished = 0;
            showProgress(0);
        }

        /**
         * @param percent   当前文件的进度
         * @param totalSize 这一批的总字节数
         */
        public void onDownloadProgress(int percent, long totalSize) {
            showProgress(percent);
        }

        public void onDownloadSingle() {
            // One more file is done, and the bar drops back to that file boundary until the next
            // progress event.
            finished++;
            showProgress(0);
            cancelListener.onDownloadSingle();
        }

        public void onDownloadEnd(Object result) {
            dismiss();
            cancelListener.onDownloadFinished();
        }

        public void onDownloadError(Object error) {
            cancelListener.onDownloadError();
        }

        public void notEnoughSpace() {
            dismiss();
            ToastUtil.toast(getContext(), getContext().getString(R.string.download_no_space));
            cancelListener.noEnoughMemory();
        }
    }

    public interface CancelListener {
        void onCancelClicked();

        void onDownloadFinished();

        void onDownloadError();

        void onDownloadSingle();

        void noEnoughMemory();
    }
}
