/*
 * Runs a started service whose background thread logs a connected message every 2600 ms until it
 * is interrupted. An EventBus event with status "0" interrupts the thread and stops the service.
 * onDestroy then interrupts the thread again, unregisters, and posts a disconnect event with
 * status "5" and the failure color.
 */
package com.dallavan.kayou.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.dallavan.kayou.Bean.MessageEvent;
import com.dallavan.kayou.R;
import com.lidroid.xutils.util.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 后台线程定时打印连接日志，收到状态 "0" 时停止服务
 * 服务销毁时发送断开连接事件（状态 5）
 */
public class CheckPosStatus extends Service {
    private Thread mThread;

    public CheckPosStatus() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null rejects binding, so the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //注册EventBus
        EventBus.getDefault().register(this);
        LogUtils.d("打开服务");
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Exits once an interrupt is pending; an interrupt during sleep reaches the loop
                // through the catch block instead.
                while (!Thread.interrupted()) {
                    LogUtils.d("已连接");
                    try {
                        Thread.sleep(2600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // 重新设置中断标志以结束循环
                        mThread.interrupt();
                    }
                }
            }
        });
        mThread.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        if (event.getStatus().equals("0")) {
            if (null != mThread)
                mThread.interrupt();
            // stopSelf leads to onDestroy, which interrupts again and posts the status "5" event.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("关闭服务");
        LogUtils.d("终止线程");
        if (null != mThread)
            mThread.interrupt();
        // Unregistering before posting keeps this service from receiving its own status "5" event.
        EventBus.getDefault().unregister(this);
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setColor(ContextCompat.getColor(this, R.color.connect_failed_color));
        messageEvent.setMessage("断开连接");
        messageEvent.setStatus("5");
        EventBus.getDefault().post(messageEvent);
    }
}
