/*
 * Starts the upload service only when network availability goes from unavailable to available. It
 * compares the current state with the one CoreApplication holds, and only logs a loss or an
 * unchanged state.
 */
package com.elvato.rrtrading.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvato.rrtrading.core.CoreApplication;
import com.elvato.rrtrading.network.Network;

public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean currentState = Network.isNetworkAvailable(context);
		boolean prevState = CoreApplication.getPrevNetworkAvailableState();

		if (!prevState && currentState) {
			Log.d("UploadSuggest", "Network receiver: Become available");

			context.startService(new Intent(context, UploadSuggestAndSwipeService.class)
					.putExtra("start_source", "inet_change"));
		} else if (prevState && !currentState) {
			Log.d("UploadSuggest", "Network receiver: Connection lost");
		} else {
			Log.d("UploadSuggest", "Network receiver: No availability state changed");
		}

		// The state is saved on every broadcast, so the next one compares against it.
		CoreApplication.setPrevNetworkAvailableState(currentState);
	}

}
