/*
 * Adds timed auto-scrolling and a touch-scroll switch to PagerLayout. A daemon Timer runs
 * AutoScrollTask, with period both as the first delay and as the gap between runs. setPeriod only
 * stores the value, so startTimer must follow it; with a period of 0 or less, startTimer only
 * cancels any running timer.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Timer;

/**
 * 实现可以定时轮播的PagerLayout
 */
public class TimerPagerLayout extends PagerLayout
{
    /**
     * At most one timer at a time; every start or stop cancels, purges and drops the previous one.
     */
    private Timer timer;

    private long period = 0;

    private boolean scrollEnabled = true;

    public TimerPagerLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public TimerPagerLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TimerPagerLayout(Context context)
    {
        this(context, null);
    }

    /**
     * 关闭定时器
     */
    public final void cancelTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * 开启定时器
     */
    public final void startTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (period > 0)
        {
            // Daemon thread; fixed-delay scheduling, with the first run after one period and each
            // later run one period after the previous one.
            timer = new Timer(true);
            timer.schedule(new AutoScrollTask(this), period, period);
        }
    }

    /**
     * 关闭定时器，并将轮播周期重置为0
     */
    public final void stopAndResetPeriod()
    {
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        period = 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // While scrolling is off, every touch is claimed here, so child views receive none.
        if (!scrollEnabled)
        {
            return true;
        }
        else
        {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * 设置轮播周期
     */
    public void setPeriod(long period)
    {
        // Takes effect only at the next startTimer.
        this.period = period;
    }

    /**
     * 开启或关闭滑动
     */
    public void setScollEnable(boolean scrollEnabled)
    {
        this.scrollEnabled = scrollEnabled;
    }

}
