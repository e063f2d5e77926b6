/*
 * Ensures that a cached image for the id exists, returning true if the file is already saved or
 * was just downloaded and saved; offline with no file, it returns false without trying.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;

import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.utils.ImageUtils;

public class CheckAndDownloadImageTask extends BaseAsyncTask<Boolean> {
	
	private int id;
	private String url;
	
	public CheckAndDownloadImageTask(Context context, int id, String url) {
		super(context, false);
		this.id = id;
		this.url = url;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return ImageUtils.isImageFileExists(id) ||
				Network.isNetworkAvailable(getContext()) && ImageUtils.saveImage(url, id);
	}
}
