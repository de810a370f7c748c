package com.belmerix.launcher3.activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belmerix.launcher3.location.GeolocationService
import com.belmerix.launcher3.location.LocationResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Place search for PlacesOverlayActivity: each [search] posts its results or its failure. */
class LocationSelectViewModel(private val geolocationService: GeolocationService) : ViewModel() {

    private val results = MutableLiveData<Result<List<LocationResult>>>()
    val autocompleteResults: LiveData<Result<List<LocationResult>>> = results

    private var searchJob: Job? = null

    /** A newer query cancels the one still running, so results arrive in query order. */
    fun search(query: String) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            val result = runCatching { geolocationService.getLocationResults(query, RESULT_LIMIT) }
            results.value = result
        }
    }

    companion object {
        const val RESULT_LIMIT = 10
    }
}
