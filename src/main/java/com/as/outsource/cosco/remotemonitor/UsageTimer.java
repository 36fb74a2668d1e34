/*
 * Runs a repeating ten-second timer that calls the listener's onTick on the main thread until
 * stop. start and stop lock on the instance and share running, callback and disposables. start is
 * ignored while the timer runs, and stop resets everything so start can run again.
 */
package com.as.outsource.cosco.remotemonitor;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.UiThread;

import com.as.outsource.cosco.remotemonitor.c.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 调度器
 */

public class UsageTimer
{
    private static final String LOG_TAG = "RM";
    private static final int INTERVAL_SECONDS = 10; // 触发时间间隔，单位：秒
    private Context context;
    private UsageTimerListener callback; // 每隔一段时间，调度器执行一个tick，调用一次callback中相应的方法
    /**
     * Holds the timer's subscription so stop can dispose it.
     */
    private CompositeDisposable disposables;
    /**
     * Written only inside the synchronized start and stop. It is volatile so reads from other
     * threads see the latest value.
     */
    private volatile boolean running; // 表示调度器是否在运行中

    /**
     * 构造一个调度器
     */
    public UsageTimer()
    {
        this.context = context;
        // One container serves the whole life of the object; stop clears it rather than replacing
        // it.
        this.disposables = new CompositeDisposable();
        this.running = false;
    }

    private boolean canStart()
    {
        // A second start while running is ignored and the first callback stays in place.
        return !this.running;
    }

    /**
     * 启动调度器
     */
    @MainThread
    public synchronized void start(UsageTimerListener callback)
    {
        Logger.debug(LOG_TAG, "准备启动调度器");
        // The check and the later write of running happen under the same lock, so two concurrent
        // start calls cannot both pass.
        if (!canStart())
        {
            Logger.debug(LOG_TAG, "调度器不启动，原因是：调度器已经在运行中了");
            return;
        }
        // The callback is set before subscribing, so the first tick already finds it.
        this.callback = callback;
        DisposableObserver<Long> observer = new DisposableObserver<Long>()
        {
            @Override
            public void onNext(Long aLong)
            {
                // The value is interval's counter, which starts at 0.
                tick(aLong);
            }

            @Override
            protected void onStart()
            {
                super.onStart();
                Logger.debug(LOG_TAG, "调度器开始启动。当前启动的线程名是：" + Thread.currentThread().getName());
            }

            public void tick(Long aLong)
            {
                Logger.debug(LOG_TAG, "调度器开始执行第" + aLong + "次。当前执行的线程名是：" + Thread.currentThread().getName());
                // The null check is needed because stop, onError and onComplete clear the
                // callback, and a tick may still arrive afterwards.
                if (UsageTimer.this.callback != null) UsageTimer.this.callback.onTick();
            }

            @Override
            public void onError(Throwable e)
            {
                Logger.error(LOG_TAG, "调度器发生异常：\n" + e);
                // The callback is cleared here but running stays true, so start refuses to run
                // again until stop is called.
                UsageTimer.this.callback = null;
            }

            @Override
            public void onComplete()
            {
                Logger.debug(LOG_TAG, "调度器结束");
                UsageTimer.this.callback = null;
            }
        };
        // The first delay equals the period, so the first tick comes ten seconds after start and
        // then one every ten seconds. interval times itself on the computation scheduler, and
        // observeOn brings each tick to the main thread, which is why onTick is marked UiThread.
        Observable.interval(INTERVAL_SECONDS, INTERVAL_SECONDS, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        // Without this, stop could not reach the subscription and the timer would keep ticking.
        disposables.add(observer);
        // Marked as running only after the subscription has been added to disposables.
        this.running = true;
        Logger.debug(LOG_TAG, "调度器启动成功");
    }

    /**
     * 触发回调后执行的方法
     */
    public interface UsageTimerListener
    {
        @UiThread
        void onTick();
    }

    /**
     * 关闭调度器
     */
    public synchronized void stop()
    {
        Logger.debug(LOG_TAG, "调度器关闭");
        this.running = false;
        // clear disposes the subscriptions but leaves the container open, so the next start can
        // add to it. After dispose, every later add would be disposed at once.
        this.disposables.clear();
        // The callback is cleared so a tick that is already queued finds null and does nothing.
        this.callback = null;
    }
}
