package com.valdelix.baselibrary.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 播放视频流的界面
 */
public class BasePlayActivity extends AppCompatActivity {
}
