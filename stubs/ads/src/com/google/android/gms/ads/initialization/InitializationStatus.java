/* Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls; no ad is ever available. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
