/*
 * A process-wide singleton that fans integer-coded Messages out to every registered listener on
 * the main thread. Listeners live in a copy-on-write list, so registering or unregistering inside
 * onEvent does not disturb the loop in progress; the change applies from the next event.
 * getController lets code find a registered listener by its type.
 */
package com.torrelin.baselib.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件总线：注册的监听在主线程收到每个事件（Message.what）
 */
public class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();
    private final List<OnEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static EventDispatcher get() {
        return instance;
    }

    public void registerEvent(OnEventListener listener) {
        // Registering the same listener twice is ignored, so each listener gets one call per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterEvent(OnEventListener listener) {
        listeners.remove(listener);
    }

    public void sendEvent(int what) {
        Message message = new Message();
        message.what = what;
        sendEvent(message);
    }

    /**
     * 在主线程发送时立即分发，其它线程发送时转到主线程
     */
    public void sendEvent(final Message message) {
        // On the main thread, dispatch is synchronous and returns after all listeners have run.
        // From other threads the message is posted, so it arrives later, after work already queued
        // on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(message);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(message);
                }
            });
        }
    }

    private void dispatch(Message message) {
        for (OnEventListener listener : listeners) {
            listener.onEvent(message);
        }
    }

    /**
     * 已注册的该类的监听，没有时为 null
     */
    public <T> T getController(Class<T> cls) {
        // When several instances of the class are registered, the first one in registration order
        // is returned.
        for (OnEventListener listener : listeners) {
            if (cls.isInstance(listener)) {
                return cls.cast(listener);
            }
        }
        return null;
    }

    public interface OnEventListener {
        void onEvent(Message message);
    }
}
