/*
 * Turns screen-on and screen-off broadcasts into LocationTrackingService starts with the matching
 * start type, each posted 400 ms later to a handler on the main looper; other actions are ignored.
 */
package com.elvato.rrtrading.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class ScreenOnOffReceiver extends BroadcastReceiver {
	/**
	 * Each receiver instance gets its own handler bound to the main looper.
	 */
	private MyHandler mHandler = new MyHandler(Looper.getMainLooper());

	private static final int MSG_ON = 1;
	private static final int MSG_OFF = 2;

	public ScreenOnOffReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.w("ScreenOnOffReceiver", "onReceive()");

		// The context given to onReceive is carried in msg.obj and is used by the handler after
		// the 400 ms delay.
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ON, context), 400);
		else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_OFF, context), 400);
	}

	private final class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ON: {
					Log.d("ScreenOnOffReceiver", "Screen ON");
					LocationTrackingService.startIt((Context) msg.obj, LocationTrackingService.START_TYPE_SCREEN_ON);
				}
					break;

				case MSG_OFF: {
					Log.d("ScreenOnOffReceiver", "Screen OFF");
					LocationTrackingService.startIt((Context) msg.obj, LocationTrackingService.START_TYPE_SCREEN_OFF);
				}
					break;
			}
		}
	}
}
