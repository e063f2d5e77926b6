package com.elvato.rrtrading.utils;

import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;

import com.elvato.rrtrading.activities.BaseActivity;

public class AbUtils {
	/**
	 * Check if this Activity should apply to the Cross Navigation functionality
	 * @param activity activity which is need to be checked
	 * @return true if the activity can use Cross Navigtion functionality
	 */
	public static boolean checkCrossNavigationApplicable(BaseActivity activity){
		boolean applicable = true;
		
		if (activity.isCrossNavigationProhibited()) {
			applicable = false;
		} else {
			activity.isHidingActionBar();
			activity.isSomeDetailsActivity();
		}
		
		return applicable;
	}
	
	/**
	 * Drawable callback to Set Actionbar background
	 */
	public static class AbDrawableCallback implements Drawable.Callback {
		/** ActionBar to be set */
		private ActionBar actionBar;
		
		/**
		 * Initialize Callback
		 * @param actionBar ActionBar to be set
		 */
		public AbDrawableCallback(ActionBar actionBar){
			this.actionBar = actionBar;
		}

		/**
		 * Sets the drawable as the ActionBar background each time it invalidates, so changes to it
		 * show; with a null ActionBar, invalidations are ignored.
		 */
		@Override
		public void invalidateDrawable(Drawable drawable) {
			if (actionBar != null) {
				actionBar.setBackgroundDrawable(drawable);
			}
		}

		@Override
		public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
			// Not used			
		}

		@Override
		public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
			// Not used
		}
	}
}
