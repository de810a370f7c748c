package com.belmerix.news.lib.activity

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.res.ContentState

class CustomContentViewModel constructor(context: Context) : ViewModel() {
    val defaultState = ContentState(
        0, emptyList()
    )
    /**
     * Holds no value until setState, and defaultState is not pushed automatically.
     */
    private val mutableState = MutableLiveData<ContentState>()
    val state: LiveData<ContentState> = mutableState
    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun setState(state: ContentState) {
        mutableState.value = state
    }
}
