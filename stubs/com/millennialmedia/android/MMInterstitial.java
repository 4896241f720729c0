/*
 * Stand-in for the Millennial Media ad SDK, which is not rebuilt here: a fetch completes at once
 * with this ad and tells the listener; display shows nothing.
 */
package com.millennialmedia.android;

import android.content.Context;

public class MMInterstitial implements MMAd {
	private RequestListener listener;

	public MMInterstitial(Context context) {
	}

	public void setMMRequest(MMRequest request) {
	}

	public void setApid(String apid) {
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void fetch() {
		if (listener != null) {
			listener.requestCompleted(this);
		}
	}

	public void display() {
	}
}
