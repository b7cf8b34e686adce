// Stand-in for the Google Mobile Ads SDK's interstitial ads: a load delivers a new ad, and show
// reports it shown and closed, each later on the main thread.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.onMainThread

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

class InterstitialAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) = onMainThread {
        fullScreenContentCallback?.run {
            onAdShowedFullScreenContent()
            onAdDismissedFullScreenContent()
        }
    }

    companion object {
        /**
         * Ignores adUnitId and request, so any id loads.
         */
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            onMainThread { callback.onAdLoaded(InterstitialAd()) }
    }
}
