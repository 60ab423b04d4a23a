/*
 * Event bus built from named channels, each wrapping one MutableLiveData. with creates a channel
 * on first use and returns the same one afterwards. Posts from any thread are funneled to the main
 * thread one at a time and counted, and observe uses that count to skip the value LiveData replays
 * to a new observer.
 */
package com.melsania.kuaishipin.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 key 分频道的事件总线，基于 LiveData：观察者随其 owner 的生命周期自动移除。
 */
public class LiveEventBus {

    private static final LiveEventBus INSTANCE = new LiveEventBus();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Map<String, Channel<Object>> channels = new HashMap<>();

    public static LiveEventBus get() {
        return INSTANCE;
    }

    public Channel<Object> with(String key) {
        return with(key, Object.class);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Channel<T> with(String key, Class<T> type) {
        Channel<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new Channel<>();
            channels.put(key, channel);
        }
        return (Channel<T>) channel;
    }

    public static class Channel<T> {
        private final MutableLiveData<T> data = new MutableLiveData<>();
        // 已发送的次数，只在主线程读写
        private int version;

        /**
         * 任意线程可调用；null 也会送达观察者。
         */
        public void post(T value) {
            // setValue and observe must run on the main thread, which also keeps version
            // single-threaded.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                version++;
                data.setValue(value);
            } else {
                // 逐条交给主线程，不像 postValue 那样合并
                MAIN.post(() -> post(value));
            }
        }

        /**
         * 只收到注册之后发送的事件。
         */
        public void observe(LifecycleOwner owner, Observer<T> observer) {
            // Example: if version is 3 here, the replayed value from post 3 is dropped because 3 >
            // 3 fails, and post 4 is delivered. An owner that stays inactive through several posts
            // still gets only the latest one when it becomes active.
            final int start = version;
            data.observe(owner, value -> {
                if (version > start) {
                    observer.onChanged(value);
                }
            });
        }

        /**
         * 还会收到注册前最后一次发送的事件。
         */
        public void observeSticky(LifecycleOwner owner, Observer<T> observer) {
            // Receives the stored value when the owner becomes active, if any post has happened;
            // before the first post there is nothing to deliver.
            data.observe(owner, observer);
        }
    }
}
