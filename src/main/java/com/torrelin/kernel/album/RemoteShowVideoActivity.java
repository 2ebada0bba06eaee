/*
 * Looks up the item at the "position" extra in RemoteVideoAdapter's static data and builds the
 * content view at run time. If the file has been downloaded, a VideoView plays it; otherwise an
 * ImageView shows the thumbnail with Glide. A missing extra selects position 0.
 */
package com.torrelin.kernel.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.torrelin.kernel.adapter.RemoteVideoAdapter;
import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;

/**
 * 查看远程相册的一个视频：已下载时播放，否则显示缩略图
 */
public class RemoteShowVideoActivity extends AppCompatActivity {

    public static void show(Activity activity, int position) {
        // Only the index travels, so the adapter list must not change before onCreate reads it.
        activity.startActivity(new Intent(activity, RemoteShowVideoActivity.class).putExtra("position", position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WifiDeviceAlbumBean bean = RemoteVideoAdapter.getData().get(getIntent().getIntExtra("position", 0)).getDeviceAlbumBean();
        if (bean.getLocalSourceFilePath() != null) {
            VideoView videoView = new VideoView(this);
            setContentView(videoView);
            videoView.setVideoPath(bean.getLocalSourceFilePath());
            // Playback starts right away, with no controls or completion handling attached.
            videoView.start();
        } else {
            ImageView imageView = new ImageView(this);
            setContentView(imageView);
            Glide.with(this).load(bean.getLocalThumPath()).into(imageView);
        }
    }
}
