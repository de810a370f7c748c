/*
 * Shows games grouped by category in a list with native ads mixed in, and opens either a category
 * screen or a single game on tap. onCreate builds the category adapter and wraps it in an ad-aware
 * adapter that lives until onDestroy, so it outlives any single view. onViewCreated then attaches
 * that wrapper to the RecyclerView and starts observing the view model's games. Each Resource
 * emitted goes through handleCategoriesState, which groups the games by category, fills the inner
 * adapter and switches the progress bar and empty text.
 */
package com.belmerix.news.lib.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.mopub.nativeads.MoPubNativeAdPositioning
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.belmerix.launcher3.games.Game
import com.belmerix.launcher3.games.GameStartActivity
import com.belmerix.launcher3.games.GamesCategoryActivity
import com.belmerix.launcher3.games.GamesViewModel
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.ads.renderer.AdMobNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.FacebookNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.MoPubNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.VerizonNativeAdRenderer
import app.res.AdLoadedAnalyticsListener
import app.res.AnalyticsTracker
import app.res.GameCategoriesAdapter
import app.res.NativeAdAdapterFactory
import app.res.NativeAdUtils
import app.res.Refreshable
import app.res.Resource
import com.belmerix.launcher3.vo.Status
import app.res.SpacingDecoration
import common.attachTabLayout
import app.res.dpToPx
import app.res.showToast
import dagger.hilt.android.AndroidEntryPoint
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

@AndroidEntryPoint
class GameCategoriesFragment : Hilt_GameCategoriesFragment(), CustomContentActivity.TabbedContent,
    GameCategoriesAdapter.OnCategoryClickListener {

    /**
     * Inner adapter holding the category entries; kept so handleCategoriesState can replace its
     * items while the ad wrapper stays attached to the list.
     */
    private var categoryAdapter: GameCategoriesAdapter? = null
    /**
     * Ad wrapper around categoryAdapter and the adapter actually set on the RecyclerView, so list
     * positions seen by the decorations include ad slots.
     */
    private var moPubAdapter: MoPubRecyclerAdapter? = null
    private var progressBar: View? = null
    private var emptyText: View? = null
    private val viewModel by viewModels<GamesViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val categoryAdapter = GameCategoriesAdapter(requireActivity(), this)

        // MoPub client positioning: first ad at list position 1, then one every interval items,
        // with the interval taken from NativeAdUtils for the game_cat_item layout.
        val positioning = MoPubNativeAdPositioning.MoPubClientPositioning()
            .addFixedPosition(1)
            .enableRepeatingPositions(NativeAdUtils.getRepeatingInterval(requireActivity(), R.layout.game_cat_item))

        // One renderer per ad network; the Verizon and MoPub renderers share the same layout.
        val moPubAdapter =
            NativeAdAdapterFactory.create(
                requireActivity(),
                categoryAdapter,
                positioning,
                AdMobNativeAdRenderer(R.layout.ra_native_ad_admob, true),
                FacebookNativeAdRenderer(R.layout.ra_native_ad_facebook, true),
                VerizonNativeAdRenderer(R.layout.ra_native_ad_mopub, true),
                MoPubNativeAdRenderer(R.layout.ra_native_ad_mopub, true)
            )
        moPubAdapter.setAdLoadedListener(
            AdLoadedAnalyticsListener(
                moPubAdapter,
                "game_categories",
                AnalyticsTracker.getInstance(requireActivity())
            )
        )

        NativeAdUtils.loadAds(this, moPubAdapter, getString(R.string.native_banner_game_categories), true)

        this.moPubAdapter = moPubAdapter
        this.categoryAdapter = categoryAdapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_games_list, container, false)

    override fun onDestroy() {
        super.onDestroy()
        // Released here rather than in onDestroyView because the wrapper is created in onCreate
        // and reused across view recreations.
        moPubAdapter?.destroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressBar = view.findViewById(R.id.progress_bar)
        emptyText = view.findViewById(R.id.empty_text)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.HORIZONTAL))
        // The 8 dp spacing applies to content rows only; isExcluded asks the ad wrapper whether a
        // position holds an ad and treats a missing wrapper as no ad.
        recyclerView.addItemDecoration(object : SpacingDecoration(8.dpToPx()) {
            override fun isExcluded(position: Int) =
                moPubAdapter?.isAd(position) ?: false
        })

        recyclerView.adapter = moPubAdapter

        // Breadcrumb tagged with the calling class, method and line
        FirebaseCrashlytics.getInstance().log(
            "${Throwable().stackTrace[0].className.substringAfterLast('.')}:" +
                "${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - "
        )

        viewModel.apply {
            // Observing with viewLifecycleOwner ties the subscription to the current view, so a
            // recreated view subscribes again without keeping an observer from the old one.
            games.observe(viewLifecycleOwner) { state -> handleCategoriesState(state) }
        }
    }

    override fun onItemClicked(v: View, game: Game, position: Int) {
        // Breadcrumb tagged with the calling class, method and line
        FirebaseCrashlytics.getInstance().log(
            "${Throwable().stackTrace[0].className.substringAfterLast('.')}:" +
                "${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - onItemClicked"
        )

        // When the host activity is Refreshable, starting the game is handed to its refresh call
        // as a callback, so when it starts depends on that activity; otherwise it starts at once.
        if (requireActivity() is Refreshable) {
            (requireActivity() as Refreshable).refresh { startGame(game) }
        } else {
            startGame(game)
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
    }

    override fun attachTabLayout(tabLayout: TabLayout?) {
        tabLayout?.let { attachTabLayout(this, it) }
    }

    override fun onCategoryClick(displayCategory: String, list: List<Game>) {
        // Breadcrumb tagged with the calling class, method and line
        FirebaseCrashlytics.getInstance().log(
            "${Throwable().stackTrace[0].className.substringAfterLast('.')}:" +
                "${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - "
        )

        // runCatching turns any failure to launch, such as no matching activity, into a debug log
        // and a toast instead of a crash.
        runCatching {
            startActivity(
                Intent(requireActivity(), GamesCategoryActivity::class.java).apply {
                    putExtra("from", "game_categories")
                    putExtra("game_category", displayCategory)
                    // Copying into an ArrayList gives a Serializable value, which selects the
                    // Serializable putExtra overload; a plain List type has no matching overload.
                    putExtra("games", ArrayList<Game>(list))
                })
        }.getOrElse {
            Timber.d("onCategoryClick: error. ${it.message}")
            requireActivity().showToast(R.string.toast_an_error_occurred)
        }
    }

    private fun startGame(game: Game) {
        runCatching {
            startActivity(
                Intent(requireActivity(), GameStartActivity::class.java).apply {
                    putExtra("from", "game_categories")

                    putExtra("game_item", game)
                    // CLEAR_TASK with NEW_TASK clears the task the game activity starts in, so
                    // Back does not return to this list.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                })
        }.getOrElse {
            Timber.d("onItemClicked: error. ${it.message}")
            requireActivity().showToast(R.string.toast_an_error_occurred)
        }
    }

    private fun handleCategoriesState(state: Resource<List<Game>>) {
        when (state.status) {
            Status.SUCCESS -> {
                val games: List<Game>? = state.data
                var hasBeenUpdated = false

                if (games != null) {
                    // Inverts game to categories into category to games: A with action and puzzle
                    // plus B with action give action=[A, B] and puzzle=[A]. A game with no
                    // categories appears nowhere, and HashMap iteration leaves categories in no
                    // set order.
                    val categoryToGameList: HashMap<String, ArrayList<Game>> = HashMap()

                    for (game in games) {
                        for (category in game.categories) {
                            if (categoryToGameList[category] == null) {
                                categoryToGameList[category] = ArrayList()
                            }
                            categoryToGameList[category]!!.add(game)
                        }
                    }

                    // The whole list is replaced, hence notifyDataSetChanged. hasBeenUpdated stays
                    // false only when data is null or the adapter is missing; a non-null empty
                    // list still counts as an update.
                    categoryAdapter?.let { adapter ->
                        with(adapter) {
                            items = categoryToGameList.entries.toList()
                            notifyDataSetChanged()
                            hasBeenUpdated = true
                        }
                    }
                }

                if (!hasBeenUpdated) {
                    emptyText?.visibility =  View.VISIBLE
                }

                progressBar?.visibility = View.GONE
            }

            Status.ERROR -> {
                Timber.d("loadGameCategories: error. ${state.error}")

                requireActivity().showToast(R.string.toast_an_error_occurred)
                emptyText?.visibility =  View.VISIBLE
                progressBar?.visibility = View.GONE
            }

            // Loading hides the empty text so it never shows alongside the progress bar.
            Status.LOADING -> {
                progressBar?.visibility = View.VISIBLE
                emptyText?.visibility = View.GONE
            }
        }
    }
}
