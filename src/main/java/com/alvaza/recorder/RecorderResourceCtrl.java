/*
 * Combines TimeListener with start, per-frame (millisecond timestamp) and stop callbacks; Provider
 * supplies instances.
 */
package com.alvaza.recorder;

import com.alvaza.recorder.api.RecorderResourceCtrlBase;
import com.alvaza.recorder.modal.TimeListener;

interface RecorderResourceCtrl extends TimeListener, RecorderResourceCtrlBase {

	void onStart();

	void onFrame(long timestampMs);

	void onStop();

	interface Provider {
		RecorderResourceCtrl get();
	}
}
