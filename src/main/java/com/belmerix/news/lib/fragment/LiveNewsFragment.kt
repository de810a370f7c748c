/*
 * Lists the videos of one live-news playlist with native ads mixed in and opens a tapped video
 * outside the app. The playlist comes from the public newsItem property, which onCreate reads once
 * to fill the video adapter before wrapping it in an ad-aware adapter. onViewCreated attaches that
 * wrapper to the RecyclerView, and onDestroy releases it. A tap tries the YouTube watch URL, then
 * the YouTube store page through the market scheme, then the same page on the Play Store website,
 * and shows a toast only when all three launches fail.
 */
package com.belmerix.news.lib.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.youtube.v3.model.VideoItem
import com.mopub.nativeads.MoPubNativeAdPositioning
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.LiveNewsResponse
import com.belmerix.news.lib.ads.renderer.AdMobNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.FacebookNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.MoPubNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.VerizonNativeAdRenderer
import app.res.AdLoadedAnalyticsListener
import app.res.AnalyticsTracker
import app.res.LiveNewsAdapter
import app.res.NativeAdAdapterFactory
import app.res.NativeAdUtils
import app.res.OnItemClickListener
import app.res.SpacingDecoration
import app.res.dpToPx
import app.res.showToast
import app.res.tryStartActivity
import dagger.hilt.android.AndroidEntryPoint
import com.google.firebase.crashlytics.FirebaseCrashlytics

@AndroidEntryPoint
class LiveNewsFragment : Hilt_LiveNewsFragment(), OnItemClickListener<VideoItem> {

    /**
     * Must be set before onCreate runs, since this class reads it only there; later assignments do
     * not change the list, and a null item or playlist leaves the adapter's items null.
     */
    var newsItem: LiveNewsResponse.Item? = null

    private var adapter: MoPubRecyclerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val videoAdapter = LiveNewsAdapter(requireActivity(), this)

        // First ad at list position 2, then one every 6 items.
        val positioning = MoPubNativeAdPositioning.MoPubClientPositioning()
            .addFixedPosition(2)
            .enableRepeatingPositions(6)

        val moPubAdapter =
            NativeAdAdapterFactory.create(
                requireActivity(),
                videoAdapter,
                positioning,
                AdMobNativeAdRenderer(R.layout.ra_native_ad_admob, true),
                FacebookNativeAdRenderer(R.layout.ra_native_ad_facebook, true),
                VerizonNativeAdRenderer(R.layout.ra_native_ad_mopub, true),
                MoPubNativeAdRenderer(R.layout.ra_native_ad_mopub, true)
            )
        // Ad load events are reported under the video_news key.
        moPubAdapter.setAdLoadedListener(
            AdLoadedAnalyticsListener(
                moPubAdapter,
                "video_news",
                AnalyticsTracker.getInstance(requireActivity())
            )
        )
        NativeAdUtils.loadAds(this, moPubAdapter, getString(R.string.native_news_video), false)

        // The inner video adapter is not kept as a field, so its items are set only here in
        // onCreate.
        this.adapter = moPubAdapter
        videoAdapter.apply {
            items = newsItem?.playlist?.items
            notifyDataSetChanged()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_live_news, container, false)

    override fun onDestroy() {
        super.onDestroy()
        // The wrapper is created in onCreate, so it is released in onDestroy rather than when the
        // view goes away.
        adapter?.destroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.HORIZONTAL))
        // The 8 dp spacing skips positions the ad wrapper reports as ads.
        recyclerView.addItemDecoration(object : SpacingDecoration(8.dpToPx()) {
            override fun isExcluded(position: Int) =
                adapter?.isAd(position) ?: false
        })

        recyclerView.adapter = adapter
    }

    override fun onItemClicked(v: View, item: VideoItem, position: Int) {
        // Breadcrumb tagged with the calling class, method and line
        FirebaseCrashlytics.getInstance().log(
            "${Throwable().stackTrace[0].className.substringAfterLast('.')}:" +
                "${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - start youtube app"
        )
        val youtubeIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://www.youtube.com/watch?v=${item.id}")
        ).addFlags((Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                or Intent.FLAG_ACTIVITY_NEW_TASK))

        // A false result from tryStartActivity means this launch did not start, which moves on to
        // the next fallback.
        if (!tryStartActivity(youtubeIntent)) {
            FirebaseCrashlytics.getInstance().log(
                "${Throwable().stackTrace[0].className.substringAfterLast('.')}:" +
                    "${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - start market app"
            )
            val marketAppIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details")
                    .buildUpon()
                    .appendQueryParameter("id", "com.google.android.youtube")
                    .build()
            )
                .addFlags((Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        or Intent.FLAG_ACTIVITY_NEW_TASK))

            if (!tryStartActivity(marketAppIntent)) {
                FirebaseCrashlytics.getInstance().log(
                    "${Throwable().stackTrace[0].className.substringAfterLast('.')}:" +
                        "${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - start market web"
                )
                // Same store page as a web URL, for devices where no app handles market links.
                val marketWebIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details")
                        .buildUpon()
                        .appendQueryParameter("id", "com.google.android.youtube")
                        .build()
                )
                    .addFlags((Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            or Intent.FLAG_ACTIVITY_NEW_TASK))

                if (!tryStartActivity(marketWebIntent)) {
                    // Reached only when the video, the store app and the web page all fail to
                    // open.
                    requireActivity().showToast(R.string.toast_activity_not_found)
                }
            }
        }
    }
}
