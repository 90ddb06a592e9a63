/*
 * Keeps the controller's current-time label in step with its progress bar: each reported progress
 * value is formatted with CreateUtils.formatDuration and written into the package-visible
 * currentTimeView.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.business.widget.ProgressListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.util.CreateUtils;

class ProgressChangeListener implements ProgressListener {
	final MediaControllerView controller;

	ProgressChangeListener(MediaControllerView controller) {
		this.controller = controller;
	}

	@Override
	public void onProgressChanged(ProgressView view, long progress) {
		String label = CreateUtils.formatDuration(progress);
		controller.currentTimeView.setText(label);
	}
}
