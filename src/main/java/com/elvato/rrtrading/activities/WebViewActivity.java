/*
 * Shows a web page in a WebViewFragment inside the frame container, using the "url" and "title"
 * intent extras. The title is set first, and the network check decides whether the fragment is
 * added at all. Without a network the user sees a toast and the screen closes straight away.
 */
package com.elvato.rrtrading.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.Toast;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.fragments.WebViewFragment;
import com.elvato.rrtrading.network.Network;

public class WebViewActivity extends BaseActivity {

	public static final String URL = "url";
	public static final String TITLE = "title";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra(TITLE);
		setTitle(title);
		// The check runs before the fragment exists, so nothing is loaded when the device is
		// offline.
		if (Network.isNetworkAvailable(this)) {
			String url = getIntent().getStringExtra(URL);
			// replace puts the fragment into top_content_container, which the
			// frame_container_layout returned by getContentViewId supplies.
			getSupportFragmentManager().beginTransaction().replace(R.id.top_content_container,
					new WebViewFragment().setUrl(url)).commit();
		} else {
			Toast.makeText(this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
			// Leaves the screen at once instead of showing an empty container.
			onBackPressed();
		}
	}

	/**
	 * Base screen settings: no top image, visible action bar, frame layout, not a details screen.
	 */
	@Override
	public int getTopImageHeightForAbAnimation() {
		return 0;
	}

	@Override
	public boolean isHidingActionBar() {
		return false;
	}

	@Override
	public int getContentViewId() {
		return R.layout.frame_container_layout;
	}

	@Override
	public boolean isSomeDetailsActivity() {
		return false;
	}
}
