/*
 * Builds the screen in code from a single VideoView that plays the LocalFile's absolute path, and
 * closes when playback completes.
 */
package com.torrelin.kernel.album;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.torrelin.baselib.LocalFile;

/**
 * 播放一个本地视频（extra "data"），播放完关闭
 */
public class PlayerLandActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        LocalFile file = (LocalFile) getIntent().getSerializableExtra("data");
        videoView.setVideoPath(file.getAbsPath());
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        // start() may come before the video is prepared; VideoView begins playing once it is
        // ready.
        videoView.start();
        // Set at creation, so leaving before the end also reports RESULT_OK.
        setResult(RESULT_OK);
    }
}
