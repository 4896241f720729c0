/*
 * Stand-in for the Appnext ad SDK, which is not rebuilt here: no network and no ads.
 * Only the bubble's visibility is real state, since the back-press jobs turn on it.
 */
package com.appnext.appnextsdk;

import android.content.Context;

public class Appnext {
	private boolean bubbleVisible;

	public Appnext(Context context) {
	}

	public void setAppID(String appId) {
	}

	public void showBubble() {
		bubbleVisible = true;
	}

	public void hideBubble() {
		bubbleVisible = false;
	}

	public boolean isBubbleVisible() {
		return bubbleVisible;
	}

	public void addMoreAppsRight(String moreAppsId) {
	}
}
