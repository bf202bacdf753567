/* Stand-in for the Google Mobile Ads SDK, which is not served here: called members only; it shows no ads. */
package com.google.android.gms.ads;

public class LoadAdError {
}
