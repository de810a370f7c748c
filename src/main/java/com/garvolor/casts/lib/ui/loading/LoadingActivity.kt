package com.garvolor.casts.lib.ui.loading

import android.os.Bundle
import androidx.activity.viewModels
import app.res.BaseActivity
import app.res.MainActivityViewModel
import app.res.ViewModelFactories
import com.garvolor.casts.lib.CustomContentActivity
import com.garvolor.casts.lib.R

class LoadingActivity: BaseActivity() {
    private val viewModel: MainActivityViewModel by viewModels {
        ViewModelFactories.provideMainActivityViewModelFactory(applicationContext)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.podcast_activity_loading)
        // Each rootMediaId emission re-runs routing; the emitted value itself is passed along but
        // not used by the routing.
        viewModel.rootMediaId.observe(this) {
            routeFromIntent(it)
        }
    }

    /**
     * Runs on every resume, in addition to the routing triggered by the rootMediaId observer,
     * unless that routing has run already.
     */
    override fun onResume() {
        super.onResume()
        // Once the view model is ready, go straight to the content screen.
        if (viewModel.isLoaded() && !isFinishing) {
            routeFromIntent(viewModel.rootMediaId.value)
        }
    }

    /**
     * Opens the content screen for the media id or destination carried by
     * the intent that opened this activity, or the default screen otherwise, and closes.
     */
    private fun routeFromIntent(rootMediaId: String?) {
        // A media id takes precedence over a destination when the intent carries both extras.
        if (intent?.hasExtra("EXTRAS_MEDIA_ID") == true) {
            // A specific media item was requested.
            CustomContentActivity.startWithMediaId(
                this,
                intent?.getStringExtra("EXTRAS_MEDIA_ID")
            )
        } else if (intent?.hasExtra("EXTRAS_DESTINATION") == true) {
            // A specific destination was requested.
            CustomContentActivity.start(
                this,
                intent?.getIntExtra("EXTRAS_DESTINATION", -1)
            )
        } else {
            navigateToDefault()
        }
        finish()
    }

    /**
     * Opens the content screen without a specific destination.
     */
    private fun navigateToDefault() {
        CustomContentActivity.start(this, null)
    }
}
