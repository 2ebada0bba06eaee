/*
 * Hosts the photo and video fragments in one container and hides the inactive one instead of
 * removing it, so each keeps its state. current is the fragment that the select, download and
 * delete buttons act on, and isSelectMode mirrors the select button. Switching tabs always leaves
 * select mode. The video fragment is created only on the first switch to it. The activity listens
 * on EventDispatcher for the event that ends select mode and unregisters in onDestroy.
 */
package com.torrelin.kernel.album;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.torrelin.baselib.base.BaseActivity;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.R;
import com.torrelin.kernel.fragment.BaseFragment;
import com.torrelin.kernel.fragment.RemotePhotoFragment;
import com.torrelin.kernel.fragment.RemoteVideoFragment;

/**
 * 设备卡上的相册：照片、视频两个分页，选择、下载、删除按钮作用于显示的分页
 */
public class RemoteMediaActivity extends BaseActivity implements View.OnClickListener, EventDispatcher.OnEventListener {
    /**
     * The tags let fragments be found again in the FragmentManager after the activity is
     * recreated.
     */
    private static final String PHOTO_TAG = "photo";
    private static final String VIDEO_TAG = "video";
    private BaseFragment photoFragment;
    private BaseFragment videoFragment;
    private BaseFragment current;
    private boolean isSelectMode;
    private TextView tvPhotos, tvVideos;
    private ImageButton btnSelect, btnDownload, btnDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_media);
        tvPhotos = findViewById(R.id.tv_photos);
        tvVideos = findViewById(R.id.tv_videos);
        btnSelect = findViewById(R.id.btn_select);
        btnDownload = findViewById(R.id.btn_download);
        btnDelete = findViewById(R.id.btn_delete);
        for (View view : new View[]{findViewById(R.id.btn_return), tvPhotos, tvVideos, btnSelect, btnDownload, btnDelete}) {
            view.setOnClickListener(this);
        }
        // 系统重建页面时沿用它恢复的两个分页，先显示照片
        photoFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(PHOTO_TAG);
        // current starts as the restored video fragment, if there is one, so showFragment hides it
        // before showing photos; on a fresh start both are null.
        current = videoFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(VIDEO_TAG);
        if (photoFragment == null) {
            photoFragment = new RemotePhotoFragment(this);
        }
        showFragment(photoFragment);
        EventDispatcher.get().registerEvent(this);
    }

    private void showFragment(BaseFragment fragment) {
        // Runs while current is still the old fragment, so the fragment being left is told to
        // leave select mode.
        setSelectMode(false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        // A fragment that is already added, whether restored or shown before, is only shown.
        // Otherwise it is added under the tag matching its identity.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.layout_content, fragment, fragment == photoFragment ? PHOTO_TAG : VIDEO_TAG);
        }
        // commitNow applies the transaction synchronously, so current and the tab backgrounds
        // change only after the fragments have been swapped.
        transaction.commitNow();
        current = fragment;
        tvPhotos.setBackgroundResource(fragment == photoFragment ? R.mipmap.icon_video_photo_selected_bg : R.mipmap.icon_video_photo_bg);
        tvVideos.setBackgroundResource(fragment == videoFragment ? R.mipmap.icon_video_photo_selected_bg : R.mipmap.icon_video_photo_bg);
    }

    private void setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
        if (current != null) {
            current.setSelectMode(selectMode);
        }
        btnSelect.setImageResource(selectMode ? R.mipmap.icon_btn_select_pressed : R.mipmap.icon_btn_select_normal);
        // Download and delete are visible only while selecting.
        btnDownload.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        btnDelete.setVisibility(selectMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_return) {
            finish();
        } else if (id == R.id.tv_photos && current != photoFragment) {
            showFragment(photoFragment);
        } else if (id == R.id.tv_videos && current != videoFragment) {
            if (videoFragment == null) {
                videoFragment = new RemoteVideoFragment(this);
            }
            showFragment(videoFragment);
        } else if (id == R.id.btn_select) {
            setSelectMode(!isSelectMode);
        } else if (id == R.id.btn_download) {
            // current is non-null here because onCreate always shows the photo fragment.
            current.download();
        } else if (id == R.id.btn_delete) {
            current.delete();
        }
    }

    /**
     * 119：下载、取消或删除之后，退出选择模式
     */
    @Override
    public void onEvent(Message message) {
        if (message.what == 119) {
            setSelectMode(false);
        }
    }

    @Override
    protected void onDestroy() {
        EventDispatcher.get().unRegisterEvent(this);
        super.onDestroy();
    }
}
