// Stand-in for Google Mobile Ads' MediationExtrasReceiver, not the SDK.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
