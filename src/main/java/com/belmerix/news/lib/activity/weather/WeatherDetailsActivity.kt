/*
 * Hosts the weather details screen. It loads weather through its own WeatherDetailsViewModel,
 * shows progress, empty and error states, and puts the place name in the action bar. The base
 * WeatherDetailsFragment goes into the container once, and the daily and hourly screens are added
 * on top of it with one back-stack entry each. Fragments that use activityViewModels read the same
 * loaded state. The app bar loses its elevation while a detail screen covers the base and gets 4dp
 * back when the back stack empties.
 */
package com.belmerix.news.lib.activity.weather

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import app.res.BaseActivity
import app.res.AppResourceIds
import common.Logger
import app.res.OnWeatherActionListener
import app.res.ViewIds
import app.res.WeatherState
import app.res.dpToPx
import app.res.logException
import com.belmerix.news.lib.R

class WeatherDetailsActivity: BaseActivity(), OnWeatherActionListener {

    private val viewModel: WeatherDetailsViewModel by viewModels()

    private var progressBar: ProgressBar? = null
    private var emptyView: View? = null
    private var errorView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_weather_details)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(AppResourceIds.activity_title_weather_details)

        progressBar = findViewById(ViewIds.progress_bar)

        emptyView = findViewById(ViewIds.empty_layout)
        errorView = findViewById(ViewIds.error_layout)

        // Runs only when the container is empty, so a recreated activity keeps the fragment that
        // the FragmentManager restored instead of adding a second one.
        if (supportFragmentManager.findFragmentById(ViewIds.fragment_container_view_tag) == null) {
            findViewById<ViewGroup?>(ViewIds.fragment_container_view_tag)?.let {
                supportFragmentManager.beginTransaction().apply {
                    add(it.id, WeatherDetailsFragment())
                    commit()
                }

                findViewById<AppBarLayout>(ViewIds.app_bar)?.elevation = 4.dpToPx().toFloat()
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Progress stays visible from here until the first result reaches onWeatherLoaded.
        progressBar?.visibility = View.VISIBLE

        viewModel.weatherState.observe(this) {
            onWeatherLoaded(it)
        }

        // Called after the observer is attached, so the result of this refresh reaches
        // onWeatherLoaded.
        viewModel.refreshWeatherDetails()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // The up arrow follows the same path as the back key.
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Pops a stacked detail screen if there is one. Only with an empty back stack does the
        // activity itself go back.
        if (supportFragmentManager.popBackStackImmediate()) {
            // Back on the base fragment, the app bar takes its shadow again.
            if (supportFragmentManager.backStackEntryCount == 0) {
                findViewById<AppBarLayout>(ViewIds.app_bar)?.elevation = 4.dpToPx().toFloat()
            }
            return
        }

        super.onBackPressed()
    }

    override fun showDailyDetails() {
        findViewById<ViewGroup>(ViewIds.fragment_container_view_tag)?.let {
            supportFragmentManager.beginTransaction().apply {
                // The screen enters from the right while the base leaves to the left, and the
                // reverse pair plays when back pops the screen.
                setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                // Added rather than replaced, so the base fragment stays below and shows again on
                // pop.
                add(it.id, DailyDetailsFragment())
                addToBackStack(null)
                commit()
            }
            findViewById<AppBarLayout>(ViewIds.app_bar)?.elevation = 0f
        }
    }

    override fun showHourlyDetails() {
        findViewById<ViewGroup>(ViewIds.fragment_container_view_tag)?.let {
            supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                add(it.id, HourlyDetailsFragment())
                addToBackStack(null)
                commit()
            }
            findViewById<AppBarLayout>(ViewIds.app_bar)?.elevation = 0f
        }
    }

    private fun onWeatherLoaded(result: Result<WeatherState>) {
        progressBar?.visibility = View.GONE

        // On success, the title becomes the locality plus the admin area when one is present. For
        // example, "Lyon" and "Auvergne" become "Lyon, Auvergne", and an empty admin area leaves
        // "Lyon".
        result.getOrNull()?.let { item ->
            item.locationResult.let { location ->
                val address = location.address
                supportActionBar?.let {
                    val sb = StringBuilder(address.locality)

                    if (!address.adminArea.isNullOrEmpty()) {
                        sb.append(", ${address.adminArea}")
                    }

                    it.setTitle(sb)
                }

            }

            // A result without a forecast counts as empty rather than as an error.
            if (item.forecast != null) {
                errorView?.visibility = View.GONE
                emptyView?.visibility = View.GONE
            } else {
                errorView?.visibility = View.GONE
                emptyView?.visibility = View.VISIBLE
            }
        }

        // A missing place shows the empty view with the location message, which is set only if
        // that view is a TextView. Any other failure is logged and reported carrying only its
        // message, and shows the error view.
        result.exceptionOrNull()?.let { error ->
            if (error is WeatherDetailsViewModel.NoPlaceException) {
                (emptyView as? TextView)?.setText(AppResourceIds.location_not_available_message)
                errorView?.visibility = View.GONE
                emptyView?.visibility = View.VISIBLE
                return
            }
            Logger.d("loadWeather: error. ${error.message}")
            logException(throwable = IllegalArgumentException(error.message))
            emptyView?.visibility = View.GONE
            errorView?.visibility = View.VISIBLE
        }
    }
}
