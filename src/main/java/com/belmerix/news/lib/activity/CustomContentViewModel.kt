/*
 * Keeps the screen's ContentState in LiveData and fetches search suggestions; setState updates the
 * state, which observers read through the read-only state property.
 */
package com.belmerix.news.lib.activity

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.res.ContentState
import com.belmerix.launcher3.search.SearchSuggestionsApi
import kotlinx.coroutines.launch

class CustomContentViewModel(context: Context) : ViewModel() {
    val defaultState = ContentState(
        0, emptyList()
    )
    private val mutableState = MutableLiveData<ContentState>()
    val state: LiveData<ContentState> = mutableState
    fun setState(state: ContentState) {
        mutableState.value = state
    }

    private val suggestionsApi by lazy { SearchSuggestionsApi() }

    /** The search suggestions for [text]; none when the server gives none. */
    fun suggestions(text: String): LiveData<List<String>> = MutableLiveData<List<String>>().also { result ->
        viewModelScope.launch {
            // Any exception also gives an empty list; each call makes a new LiveData and a new
            // request.
            result.value = runCatching { suggestionsApi.getSearchSuggestionsResponse(text).suggestions }.getOrDefault(emptyList())
        }
    }
}
