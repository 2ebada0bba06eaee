/*
 * Shows one item from RemotePhotoAdapter's static data list, chosen by the "position" extra passed
 * from show(). The list is read directly in onCreate, so the position must still be valid there; a
 * missing extra gives position 0.
 */
package com.torrelin.kernel.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.torrelin.kernel.adapter.RemotePhotoAdapter;
import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;

/**
 * 查看远程相册的一张照片：已下载时显示原图，否则显示缩略图
 */
public class RemoteShowPhotoActivity extends AppCompatActivity {

    public static void show(Activity activity, int position) {
        // Only the index travels in the Intent, not the item itself.
        activity.startActivity(new Intent(activity, RemoteShowPhotoActivity.class).putExtra("position", position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        WifiDeviceAlbumBean bean = RemotePhotoAdapter.getData().get(getIntent().getIntExtra("position", 0)).getDeviceAlbumBean();
        String path = bean.getLocalSourceFilePath() != null ? bean.getLocalSourceFilePath() : bean.getLocalThumPath();
        Glide.with(this).load(path).into(imageView);
    }
}
