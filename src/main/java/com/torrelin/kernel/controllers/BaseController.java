/*
 * Base class for screen sections. It holds the activity and either the section's root view or its
 * stub, and it ties event registration to the activity lifecycle. Subclasses implement initView to
 * look up their views, and may override onEvent and onDestroy, which do nothing by default.
 */
package com.torrelin.kernel.controllers;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.torrelin.baselib.listener.EventDispatcher;

/**
 * 界面的一块区域。建在 View 上时在构造中 initView（子类的字段初始化在它之后才执行）；建在 ViewStub 上时
 * 第一次显示才展开并 initView。
 * 注册到 EventDispatcher 以收到 onEvent，界面销毁时注销。
 */
public abstract class BaseController implements EventDispatcher.OnEventListener {
    private final AppCompatActivity activity;
    private ViewStub viewStub;
    private View baseView;

    public BaseController(AppCompatActivity activity, View view) {
        this.activity = activity;
        if (view instanceof ViewStub) {
            viewStub = (ViewStub) view;
        } else {
            baseView = view;
            initView(view);
        }
        EventDispatcher.get().registerEvent(this);
        // On ON_DESTROY the controller is unregistered before onDestroy runs, so a subclass's
        // cleanup receives no further events.
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    EventDispatcher.get().unRegisterEvent(BaseController.this);
                    onDestroy();
                }
            }
        });
    }

    public abstract void initView(View view);

    public void setVisibility(int visibility) {
        // For a stub, hiding before inflation does nothing; the layout is inflated only when first
        // made visible. Setting baseView there means initView runs only once.
        if (baseView == null) {
            if (visibility != View.VISIBLE) {
                return;
            }
            baseView = viewStub.inflate();
            initView(baseView);
        }
        baseView.setVisibility(visibility);
    }

    public int getVisibility() {
        // A stub that was never inflated reports GONE.
        return baseView == null ? View.GONE : baseView.getVisibility();
    }

    public View getBaseView() {
        return baseView;
    }

    public Context getContext() {
        return activity;
    }

    @Override
    public void onEvent(Message message) {
    }

    public void onDestroy() {
    }

    /**
     * 设置页的返回
     */
    public interface OnBackClickListener {
        void onBack();
    }
}
