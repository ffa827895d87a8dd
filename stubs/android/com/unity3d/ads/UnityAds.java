// Stand-in for Unity Ads, which is not served: only the types that the listener's callbacks take.
package com.unity3d.ads;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { INTERNAL_ERROR }
}
