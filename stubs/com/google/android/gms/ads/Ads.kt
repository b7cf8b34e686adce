// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad is fetched; each load
// succeeds later on the main thread with a plain placeholder.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

internal fun onMainThread(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post(action)
}

object MobileAds {
    /**
     * The listener gets no status here, unlike the SDK's, which passes one.
     */
    fun initialize(context: Context, listener: () -> Unit) = onMainThread(listener)
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError

class LoadAdError : AdError()

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
}

abstract class FullScreenContentCallback {
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
}

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var adUnitId: String? = null
    private var listener: AdListener? = null

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) = onMainThread {
        setBackgroundColor(Color.LTGRAY)
        listener?.onAdLoaded()
    }
}
