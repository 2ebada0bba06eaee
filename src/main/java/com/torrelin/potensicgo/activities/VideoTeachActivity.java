/*
 * Text page with the teaching video title and body.
 */
package com.torrelin.potensicgo.activities;

import com.torrelin.potensicfly.R;

/**
 * 教学视频
 */
public class VideoTeachActivity extends TextPageActivity {

    public VideoTeachActivity() {
        super(R.string.video_teach, R.string.video_teach_text);
    }
}
