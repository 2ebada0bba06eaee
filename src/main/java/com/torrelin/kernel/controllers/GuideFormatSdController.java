/*
 * Wraps the SD-card formatting guide layout as a BaseController and binds no listeners, so it only
 * holds the view for the base class.
 */
package com.torrelin.kernel.controllers;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 格式化 SD 卡的引导
 */
public class GuideFormatSdController extends BaseController {

    public GuideFormatSdController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
    }
}
