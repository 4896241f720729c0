/* Stand-in for the Millennial Media ad SDK, which is not rebuilt here: an ad request, with nothing to target. */
package com.millennialmedia.android;

public class MMRequest {
}
