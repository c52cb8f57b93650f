// Stand-in for the Google Mobile Ads banner size; no ads are served here.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
}
