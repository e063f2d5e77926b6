/*
 * Base for the app's background tasks. It holds a Context, can create a progress dialog before the
 * work runs and dismisses it afterwards, and execute() uses the thread pool on API 11 and later.
 * Cancelling the dialog cancels the task.
 */
package com.elvato.rrtrading.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.elvato.rrtrading.widgets.CustomProgressDialog;

public abstract class BaseAsyncTask<T> extends AsyncTask<Void, Void, T> {
	
	/**
	 * Placeholders that subclasses replace in configured URLs; for example, {id} becomes the user
	 * id in ChangePasswordTask and CheckIfVotedTask.
	 */
	public static final String KEY_ID = "{id}";
	public static final String KEY_VERSION = "{version}";
	
	private boolean isNeedProgress = false;
	
	private CustomProgressDialog progress;
	
	private Context context;
	
	public BaseAsyncTask() {
	}
	
	public BaseAsyncTask(Context context) {
		this.context = context;
	}
	
	protected BaseAsyncTask(Context context, boolean isNeedProgress) {
		this.context = context;
		this.isNeedProgress = isNeedProgress;
	}
	
	protected Context getContext() {
		return context;
	}
	
	protected void onPreExecute() {
		if(isNeedProgress){
			progress = new CustomProgressDialog(context);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling with interruption means AsyncTask calls onCancelled instead of
					// onPostExecute, so the field is cleared here.
					BaseAsyncTask.this.cancel(true);
					progress = null;
				}
			});
		}
	};
	
	@Override
	protected void onPostExecute(T result) {
		// Subclasses that override onPostExecute must call super, or the dialog is never
		// dismissed.
		if(progress != null){
			progress.dismiss();
			progress = null;
		}
	};
	
	@SuppressLint("NewApi")
	public AsyncTask execute() {
		// From API 11, plain AsyncTask.execute runs tasks one at a time, so the thread pool
		// executor is used to let tasks run in parallel.
		if (Build.VERSION.SDK_INT >= 11) {
			return executeOnExecutor(THREAD_POOL_EXECUTOR);
		} else {
			return super.execute();
		}
	}
}
