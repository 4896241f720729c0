/* Stand-in for the Millennial Media ad SDK, which is not rebuilt here: an ad that a request completed. */
package com.millennialmedia.android;

public interface MMAd {
}
