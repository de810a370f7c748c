/*
 * Lets the user search places by typing and returns the chosen place to the caller. The activity
 * starts with a cancelled result and wires a text watcher that schedules a shared search runnable.
 * It also observes the view model's autocomplete results, which refill the adapter. Tapping an
 * item sets the picked location under the "location_result" extra and finishes, while the home
 * button finishes without changing the result.
 */
package com.belmerix.launcher3.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.BaseActivity
import common.Logger
import app.OnItemClickListener
import app.PlacesAdapter
import app.res.R
import com.belmerix.launcher3.location.LocationResult

class PlacesOverlayActivity : BaseActivity(), OnItemClickListener {

    private val viewModel: LocationSelectViewModel by viewModels()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One runnable is shared with SearchTextWatcher, so removing callbacks for this instance
     * cancels any earlier scheduled search before a new one is posted.
     */
    val searchTask = SearchRunnable()

    var adapter: PlacesAdapter? = null
    private var searchField: EditText? = null

    // override

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set first so that leaving by back, home or any path other than an item click reports
        // cancellation to the caller.
        setResult(Activity.RESULT_CANCELED)

        val newAdapter = PlacesAdapter(this, this).apply {
            // Shows the empty view only while the adapter has no items; onChanged fires on
            // notifyDataSetChanged, which both the watcher and onAutocompleteResult call after
            // replacing items.
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    findViewById<View>(android.R.id.empty)
                        ?.visibility = if (itemCount == 0) View.VISIBLE else View.GONE
                }
            })
        }
        adapter = newAdapter

        setContentView(R.layout.activity_places_overlay)

        findViewById<View>(android.R.id.home)
            ?.setOnClickListener { onHomeClick(it) }

        searchField = findViewById<EditText>(R.id.edit_text)?.apply {
            addTextChangedListener(SearchTextWatcher(this, this@PlacesOverlayActivity))
            requestFocus()
        }

        findViewById<RecyclerView>(R.id.recycler_view)
            ?.adapter = newAdapter

        viewModel.apply {
            autocompleteResults.observe(this@PlacesOverlayActivity) {
                onAutocompleteResult(it)
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // clear any pending search; the watcher posts it on the field's handler
        searchField?.handler?.removeCallbacks(searchTask)
    }

    override fun onItemClick(view: View, item: Any?, position: Int) {
        // The cast throws if the adapter hands over an item that is not a LocationResult.
        val locationResult = item as LocationResult
        setResult(Activity.RESULT_OK, Intent().putExtra("location_result", locationResult))
        finish()
    }

    // private

    inner class SearchRunnable : Runnable {
        var query: String? = null
        override fun run() {
            query?.let { q -> viewModel.search(q) }
        }
    }

    private fun onAutocompleteResult(result: Result<List<LocationResult>>) {
        // A success replaces the whole list, while a failure leaves the current items in place and
        // only logs.
        result.getOrNull()?.let { locationResults ->
            adapter?.apply {
                items = locationResults
                notifyDataSetChanged()
            }
        } ?: run {
            val warn = result.exceptionOrNull() ?: RuntimeException("autocomplete error")
            Logger.d("onCreate: error. %s", warn.message)
        }
    }

    private fun onHomeClick(view: View) {
        finish()
    }
}
