/*
 * Counts down in whole seconds on top of Android's CountDownTimer, ticking every second and
 * forwarding each tick and the finish to an optional listener. On finish it passes along
 * secondsForNewTimer, a value stored at construction for the listener's use.
 */
package com.syrovex.doubler.util;

import android.os.CountDownTimer;

//shipment countdown timer that reports the remaining time in seconds
public class ShipmentCountDownTimer extends CountDownTimer {
    private long secondsForNewTimer;
    private OnShipmentTimerListener shipmentTimerListener;

    public ShipmentCountDownTimer(long secondsInFuture, long secondsForNewTimer, OnShipmentTimerListener listener){
        // Converts seconds to milliseconds and ticks every 1000 ms, so 5 seconds becomes 5000 ms.
        this(secondsInFuture * 1000, 1000);
        this.secondsForNewTimer = secondsForNewTimer;
        shipmentTimerListener = listener;
    }

    private ShipmentCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (shipmentTimerListener != null) {
            // Integer division truncates, so 4999 ms remaining is reported as 4.
            shipmentTimerListener.onTick(millisUntilFinished / 1000);
        }
    }

    @Override
    public void onFinish() {
        if (shipmentTimerListener != null) {
            shipmentTimerListener.onFinish(secondsForNewTimer);
        }
    }

    public interface OnShipmentTimerListener {
        void onFinish(long seconds);
        void onTick(long seconds);
    }
}
