package app

import app.res.R
import app.res.createNativeAdRenderers
import com.belmerix.news.lib.ads.renderer.FacebookNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.MoPubNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.VerizonNativeAdRenderer
import com.mopub.nativeads.MoPubAdRenderer
import com.mopub.nativeads.RequestParameters.NativeAdAsset
import java.util.EnumSet

/**
 * The default ad renderers and requested assets of a native ad slot: a one-line banner, or a
 * full native ad with its main image.
 */
object AdRenderers {

    @JvmStatic
    val bannerAssets: EnumSet<NativeAdAsset> = EnumSet.of(
        NativeAdAsset.TITLE, NativeAdAsset.TEXT, NativeAdAsset.ICON_IMAGE,
        NativeAdAsset.CALL_TO_ACTION_TEXT, NativeAdAsset.SPONSORED
    )

    @JvmStatic
    val nativeAssets: EnumSet<NativeAdAsset> = EnumSet.allOf(NativeAdAsset::class.java)

    @JvmStatic
    fun bannerRenderers() = arrayOf<MoPubAdRenderer<*>>(
        FacebookNativeAdRenderer(R.layout.native_ad_banner_facebook, true),
        VerizonNativeAdRenderer(R.layout.native_ad_banner_mopub, true),
        MoPubNativeAdRenderer(R.layout.native_ad_banner_mopub, true)
    )

    @JvmStatic
    fun nativeRenderers() = createNativeAdRenderers()
}
