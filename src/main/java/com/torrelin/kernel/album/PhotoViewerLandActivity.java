/*
 * Builds the screen in code from a single ImageView, loads the file's absolute path into it with
 * Glide, and closes on any tap.
 */
package com.torrelin.kernel.album;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.torrelin.baselib.LocalFile;

/**
 * 查看一张本地照片（extra "data"），点击关闭
 */
public class PhotoViewerLandActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        // The extra must hold a serialized LocalFile; the cast and getAbsPath depend on it.
        LocalFile file = (LocalFile) getIntent().getSerializableExtra("data");
        Glide.with(this).load(file.getAbsPath()).into(imageView);
        // RESULT_OK is set at creation, so the caller receives it however the viewer is closed.
        setResult(RESULT_OK);
    }
}
