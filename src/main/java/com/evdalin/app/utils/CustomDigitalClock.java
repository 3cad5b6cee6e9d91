/*
 * Counts down by wall clock: setEndTime cancels any pending tick and runs the ticker at once,
 * which reposts itself on its handler until no time is left. The listener hears when five minutes
 * remain and when time is up, and detaching the view stops the ticks.
 */
package com.evdalin.app.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text clock that counts down each second to its end time, shown as HH:mm:ss.
 */
public class CustomDigitalClock extends TextView {

    private static final long FIVE_MINUTES = 5 * 60 * 1000;

    private final Handler handler = new Handler();
    private long endTime;
    private ClockListener clockListener;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Recomputed from the clock at each tick, so a late tick does not drift the display.
            long left = endTime - System.currentTimeMillis();
            // Rescheduling stops here, so this final tick reports timeEnd; an endTime already past
            // shows zeros at once.
            if (left <= 0) {
                setText("00:00:00");
                if (clockListener != null) {
                    clockListener.timeEnd();
                }
                return;
            }
            long seconds = left / 1000;
            // E.g. 3,725,400 ms left gives 3725 s, shown as 01:02:05; hours are not wrapped at 24.
            setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            // True on any tick with 299,001 to 300,000 ms left, so an end time set under five
            // minutes away never triggers it.
            if (clockListener != null && left <= FIVE_MINUTES && left > FIVE_MINUTES - 1000) {
                clockListener.remainFiveMinutes();
            }
            handler.postDelayed(this, 1000 - left % 1000);
        }
    };

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        handler.removeCallbacks(ticker);
        ticker.run();
    }

    public void setClockListener(ClockListener clockListener) {
        this.clockListener = clockListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    public interface ClockListener {
        void timeEnd();

        void remainFiveMinutes();
    }
}
