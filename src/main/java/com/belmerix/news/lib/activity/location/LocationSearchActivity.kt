/*
 * Debounces typing in the search field by 300 ms. It then sends the trimmed, lowercased query to
 * the view model when the query has at least three characters; a shorter query clears the list.
 * Results from autocompleteResults replace the adapter's items, and a failed Result leaves the
 * list unchanged. A tap on a result saves the locality and finishes with that result.
 */
package com.belmerix.news.lib.activity.location

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.OnItemClickListener
import app.PlacesAdapter
import app.res.BaseActivity
import app.res.R
import app.res.getPreferenceStore
import com.belmerix.news.lib.activity.CustomContentHostImpl
import com.belmerix.launcher3.activity.LocationSelectViewModel
import com.belmerix.launcher3.location.LocationManager
import com.belmerix.launcher3.location.LocationResult
import java.util.Locale

/**
 * Searches a place by name with LocationSelectViewModel; a tap on a result stores it as the
 * locality and returns RESULT_OK with extra `location_result` (LocationResult), any other exit
 * RESULT_CANCELED.
 */
class LocationSearchActivity : BaseActivity(), OnItemClickListener {

    /** Set by the app's graph. */
    @JvmField
    var locationManager: LocationManager? = null

    private val viewModel: LocationSelectViewModel by viewModels()
    private var adapter: PlacesAdapter? = null
    private var searchField: EditText? = null
    /**
     * The task reads the field when it runs rather than when it is posted, so the search uses the
     * latest text.
     */
    private val searchTask = Runnable { searchField?.text?.let { search(it) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before anything else, so that finishing through the home view or Back without a tap
        // still reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED)
        setContentView(R.layout.activity_places_overlay)

        val newAdapter = PlacesAdapter(this, this)
        adapter = newAdapter
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = newAdapter
        findViewById<View>(android.R.id.home)?.setOnClickListener { finish() }

        searchField = findViewById<EditText>(R.id.edit_text)?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // Removing the pending task before posting means only a pause of 300 ms starts
                    // a search. Typing "par" and then "pari" within that time runs a single
                    // search, for "pari".
                    removeCallbacks(searchTask)
                    postDelayed(searchTask, SEARCH_DELAY_MS)
                }
            })
            requestFocus()
        }

        viewModel.autocompleteResults.observe(this) { result ->
            result.getOrNull()?.let { showResults(it) }
        }
    }

    override fun onPause() {
        super.onPause()
        // Without this, a search posted just before pausing would still run and update the list
        // while the activity is paused.
        searchField?.removeCallbacks(searchTask)
    }

    override fun onItemClick(view: View, item: Any?, position: Int) {
        // A tap on any item that is not a LocationResult is ignored and the activity stays open.
        val locationResult = item as? LocationResult ?: return
        // The chosen place is the locality that local news and the weather card name.
        getPreferenceStore().putString("launcher.locality", CustomContentHostImpl.localityName(locationResult.address))
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_LOCATION_RESULT, locationResult))
        finish()
    }

    private fun search(text: CharSequence) {
        // For example, "  Ro " becomes "ro". Its length of 2 is below MIN_QUERY_LENGTH, so the
        // list is cleared and the empty view is shown.
        val query = text.toString().trim().lowercase(Locale.getDefault())
        if (query.length >= MIN_QUERY_LENGTH) {
            viewModel.search(query)
        } else {
            showResults(emptyList())
        }
    }

    private fun showResults(results: List<LocationResult>) {
        adapter?.apply {
            items = results
            notifyDataSetChanged()
        }
        // The empty view is shown whenever the list is empty, including after a query that is too
        // short.
        findViewById<View>(android.R.id.empty)?.visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        const val EXTRA_LOCATION_RESULT = "location_result"
        private const val MIN_QUERY_LENGTH = 3
        private const val SEARCH_DELAY_MS = 300L
    }
}
