/* Stand-in for the Millennial Media ad SDK, which is not rebuilt here: told when an ad request completes. */
package com.millennialmedia.android;

public interface RequestListener {
	void requestCompleted(MMAd ad);

	class RequestListenerImpl implements RequestListener {
		@Override
		public void requestCompleted(MMAd ad) {
		}
	}
}
