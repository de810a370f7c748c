/*
 * Hosts one MoPub native ad inside a frame and reports loads, failures, clicks and impressions to
 * analytics, to optional Adjust tokens and to optional delegate listeners. Configuration comes
 * from XML attributes or from setters, which refuse changes once makeRequest has created the
 * MoPubNative loader. makeRequest first initializes the SDK when needed and calls itself again
 * from the init callback. It then builds the loader with the chosen renderers and registers this
 * view on the lifecycle. A loaded ad replaces the children only while attached, and ON_DESTROY
 * destroys both the loader and the last ad. Until then, the view shows a placeholder label sized
 * to a sample ad view.
 */
package com.belmerix.launcher3.ads

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.AdRenderers
import app.AdSettings
import app.res.AnalyticsTracker
import app.res.removeFromParent
import common.Logger
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.nativeads.FacebookAdRenderer
import com.mopub.nativeads.MoPubAdRenderer
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubNative.MoPubNativeNetworkListener
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeAd.MoPubNativeEventListener
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.RequestParameters
import app.res.R

@Keep
class LifecycleAwareNativeAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr), LifecycleObserver,
    MoPubNativeNetworkListener, MoPubNativeEventListener {

    /**
     * Created by the first makeRequest that finds the SDK ready; once it exists, adUnit, screen,
     * banner and renderers can no longer be changed.
     */
    private var mMoPubNative: MoPubNative? = null

    /** The last loaded ad, destroyed when another replaces it or the lifecycle ends. */
    private var mNativeAd: NativeAd? = null

    // params:
    var adUnit: String? = null
        set(value) {
            if (mMoPubNative != null) {
                Logger.w("cannot set the ad unit after a request has been made")
            } else {
                field = value
            }
        }
    var screen: String? = null
        set(value) {
            if (mMoPubNative != null) {
                Logger.w("cannot set the ad screen after a request has been made")
            } else {
                field = value
            }
        }
    /**
     * Chooses between the banner and native renderer sets when no explicit renderers are given,
     * and always chooses the asset list; defaults to banner.
     */
    var banner = true
        set(value) {
            if (mMoPubNative != null) {
                Logger.w("cannot set the ad size after a request has been made")
            } else {
                field = value
            }
        }
    /**
     * When non-empty, these replace the banner or native defaults, and only the first one is used
     * to measure the minimum height.
     */
    var renderers: Array<MoPubAdRenderer<*>>? = null
        set(value) {
            if (mMoPubNative != null) {
                Logger.w("cannot set the renderers after a request has been made")
            } else {
                field = value
                // Measured again because the first renderer decides the placeholder height.
                updateMinimumHeight()
            }
        }
    /**
     * Adjust event tokens tracked on click and impression; null or empty means no Adjust event is
     * sent.
     */
    var clickToken: String? = null
    var impressionToken: String? = null

    // observables:
    var eventListener: MoPubNativeEventListener? = null
    /**
     * Delegates are called after this view's own handling, even when the ad or the error code is
     * null.
     */
    var networkListener: MoPubNativeNetworkListener? = null

    init {
        // Runs only for XML inflation; no loader exists yet at this point, so the setters accept
        // every value.
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.LifecycleAwareNativeAdView).apply {
                adUnit = getString(R.styleable.LifecycleAwareNativeAdView_nativeAdUnit)
                banner = getBoolean(R.styleable.LifecycleAwareNativeAdView_nativeBanner, banner)
                screen = getString(R.styleable.LifecycleAwareNativeAdView_nativeScreen)
                clickToken = getString(R.styleable.LifecycleAwareNativeAdView_nativeClickToken)
                impressionToken = getString(R.styleable.LifecycleAwareNativeAdView_nativeImpressionToken)
            }.recycle()
        }
    }

    // private

    private fun onAdjustEvent(adjustToken: String) {
        // Tracking failures are logged and swallowed so that an exception does not escape the ad
        // callback.
        try {
            Adjust.trackEvent(AdjustEvent(adjustToken))
        } catch (e: Exception) {
            Logger.d("onAdjustEvent: error logging adjust event, ${e.message}")
        }
    }

    private fun onEvent(name: String, vararg params: Pair<String, String>) {
        try {
            // required params
            val paramsMap = hashMapOf(*params).apply {
                if (!containsKey("ad_unit") && !adUnit.isNullOrEmpty()) {
                    put("ad_unit", adUnit!!)
                }
                if (!containsKey("screen") && !screen.isNullOrEmpty()) {
                    put("screen", screen!!)
                }
            }

            AnalyticsTracker.getInstance(context).apply {
                // log the event
                if (paramsMap.isNotEmpty()) {
                    logEventWithParams(name, paramsMap)
                } else {
                    logEvent(name)
                }
            }
        } catch (e: Exception) {
            Logger.d("onEvent: error logging event, ${e.message}")
        }
    }

    private fun updateMinimumHeight() {
        try {
            // temporarily create an ad view to get the height
            val testView = when {
                !renderers.isNullOrEmpty() -> renderers!![0]
                banner -> AdRenderers.bannerRenderers()[0]
                else -> AdRenderers.nativeRenderers()[0]
            }
                .createAdView(context, this)
                .apply { measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED) }

            // assign the minimum height to the ad size
            minimumHeight = testView.measuredHeight
        } catch (e: Exception) {
            Logger.d("updateMinimumHeight: error updating minimum height, ${e.message}")
        }
    }

    // overrides

    override fun onFinishInflate() {
        super.onFinishInflate()

        // check for an empty background
        if (background == null) {
            background = ColorDrawable(Color.parseColor("#1A000000"))
        }

        // check for an empty child
        if (childCount == 0) {
            TextView(context, null, android.R.attr.textAppearanceSmall).apply {
                setShadowLayer(1F, 1F, 1F, Color.parseColor("#80BCBCBC"))
                setTextColor(Color.parseColor("#80787878"))
                text = context.getString(R.string.advertisement)

                val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                lp.gravity = Gravity.CENTER
                addView(this, lp)
            }
        }

        // check the minimum height
        if (minimumHeight == 0) {
            updateMinimumHeight()
        }

        visibility = View.VISIBLE
    }

    /**
     * Runs when the lifecycle registered in makeRequest reaches ON_DESTROY, and also clears the
     * placeholder or any rendered ad view.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mMoPubNative?.destroy()
        mNativeAd?.destroy()
        removeAllViews()
    }

    // MoPubNativeEventListener

    override fun onClick(view: View?) {
        onEvent("ad_native_clicked")

        // Empty tokens are skipped, so a blank XML attribute tracks nothing.
        clickToken?.let { adjustToken ->
            if (adjustToken.isNotEmpty()) {
                onAdjustEvent(adjustToken)
            }
        }

        // call the delegate
        eventListener?.onClick(view)
    }

    override fun onImpression(view: View?) {
        onEvent("ad_native_impression")

        impressionToken?.let { adjustToken ->
            if (adjustToken.isNotEmpty()) {
                onAdjustEvent(adjustToken)
            }
        }

        // call the delegate
        eventListener?.onImpression(view)
    }

    // MoPubNativeNetworkListener

    override fun onNativeFail(errorCode: NativeErrorCode?) {
        // Without an error code, nothing is sent to analytics and the view hides even when
        // detached; with a code, the view hides only while attached.
        if (errorCode == null) {
            Logger.d("onNativeFail: invalid error code")
            visibility = View.GONE
        } else {
            onEvent("ad_native_failed",
                "error_msg" to errorCode.name,
                "error_code" to errorCode.intCode.toString())

            if (isAttachedToWindow) {
                visibility = View.GONE
            }
        }

        // call the delegate
        networkListener?.onNativeFail(errorCode)
    }

    override fun onNativeLoad(nativeAd: NativeAd?) {
        if (nativeAd == null) {
            Logger.d("onNativeLoad: invalid native ad")
            visibility = View.GONE
        } else {
            // The previous ad is destroyed before the new one is kept, so at most one NativeAd is
            // held.
            mNativeAd?.destroy()
            mNativeAd = nativeAd
            val adUnit = nativeAd.adUnitId
            val className = nativeAd.moPubAdRenderer::class.java.simpleName
            onEvent("ad_native_loaded", "ad_unit" to adUnit, "class_name" to className)

            AnalyticsTracker.getInstance(context).let { tracker ->
                // flag facebook users
                if (nativeAd.moPubAdRenderer is FacebookAdRenderer && tracker.getUserProperty("facebook_user") == null) {
                    tracker.setUserProperty("facebook_user", "true")
                    onEvent("facebook_user")
                }
            }

            // When detached, the ad is kept and reported but neither rendered nor given this
            // listener, so clicks and impressions are not reported for it.
            if (isAttachedToWindow) {
                nativeAd.setMoPubNativeEventListener(this)

                val adView = nativeAd.createAdView(context, this).apply {
                    nativeAd.prepare(this)
                    nativeAd.renderAdView(this)
                }

                // This clears the placeholder or previous ad. removeFromParent then makes sure the
                // new view has no other parent, since addView throws for a child that already has
                // one.
                removeAllViews()

                adView.removeFromParent()

                addView(adView)

                visibility = View.VISIBLE
            }
        }

        // call the delegate
        networkListener?.onNativeLoad(nativeAd)
    }

    // lifecycle

    fun makeRequest(lifecycle: Lifecycle) {
        // A disabled-ads setting hides the view and makes no request, and an empty adUnit makes
        // the call do nothing.
        if (AdSettings.isAdsDisabled(context.contentResolver)) {
            visibility = View.GONE
        } else if (!adUnit.isNullOrEmpty() && MoPub.isSdkInitialized()) {
            // create the native ad
            if (mMoPubNative == null) {
                mMoPubNative = MoPubNative(context, adUnit!!, this@LifecycleAwareNativeAdView)

                // register ad renderers
                val minRenderers = when {
                    !renderers.isNullOrEmpty() -> renderers!!
                    banner -> AdRenderers.bannerRenderers()
                    else -> AdRenderers.nativeRenderers()
                }
                minRenderers.forEach {
                    mMoPubNative?.registerAdRenderer(it)
                }

                // pass the banner flag as a local extra
                mMoPubNative?.setLocalExtras(mapOf("native_banner" to banner))

                // add component as an observer
                lifecycle.addObserver(this)
            }

            // request an ad
            mMoPubNative?.makeRequest(RequestParameters.Builder()
                .desiredAssets(if (banner) AdRenderers.bannerAssets else AdRenderers.nativeAssets)
                .build())
        } else if (!adUnit.isNullOrEmpty()) {
            // When the SDK is not ready, it is initialized with this ad unit, and makeRequest
            // re-enters from the completion callback, where the request branch runs once the SDK
            // reports that it is initialized.
            SdkConfiguration.Builder(adUnit!!).build().let {
                MoPub.initializeSdk(context, it) {
                    makeRequest(lifecycle)
                }
            }
        }
    }
}
