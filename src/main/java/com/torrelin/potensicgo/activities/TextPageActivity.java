/*
 * Base for static pages. Subclasses pass string resource ids for the title and body, and onCreate
 * binds both into a shared layout that subclasses may change further.
 */
package com.torrelin.potensicgo.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torrelin.potensicfly.R;

/**
 * 标题和一段文字的页面
 */
public class TextPageActivity extends AppCompatActivity {
    private final int title;
    private final int text;

    /**
     * Protected, so only subclasses with fixed ids build it.
     */
    protected TextPageActivity(int title, int text) {
        this.title = title;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        ((TextView) findViewById(R.id.tv_page_title)).setText(title);
        ((TextView) findViewById(R.id.tv_page_text)).setText(text);
    }
}
