/*
 * Wraps the SD card format progress view and leaves every child view as laid out, since initView
 * does nothing.
 */
package com.torrelin.kernel.controllers;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 格式化 SD 卡的进度
 */
public class SdFormatController extends BaseController {

    public SdFormatController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
    }
}
