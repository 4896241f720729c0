/* Stand-in for the Millennial Media ad SDK, which is not rebuilt here: nothing to set up without a network. */
package com.millennialmedia.android;

import android.content.Context;

public class MMSDK {
	public static void initialize(Context context) {
	}
}
