/*
 * Loads the live news playlists for LiveNewsActivity by calling a Retrofit API off the main
 * thread. The outcome is wrapped in a Result and delivered through LiveData.
 */
package com.belmerix.news.lib.activity

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belmerix.launcher3.app.HttpClientInitializer
import com.belmerix.news.lib.R

import kotlin.Result

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Response
import retrofit2.Retrofit

import app.res.LiveNewsApi
import app.res.serverUrl
import retrofit2.converter.gson.GsonConverterFactory

class LiveNewsViewModel(context: Context) :
    ViewModel() {

    // Shared API instance, created once under a lock
    private val api: LiveNewsApi.Api = LiveNewsApi.instance ?: synchronized(LiveNewsApi) {
        // The second check inside the lock stops two threads that both saw null from building
        // separate clients. The first caller's base URL and HTTP client then serve every later
        // ViewModel.
        LiveNewsApi.instance ?: Retrofit.Builder()
            .baseUrl(serverUrl(context.getString(R.string.base_api_url)))
            .client(HttpClientInitializer.getInstance(context))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(LiveNewsApi.Api::class.java)
            .also { LiveNewsApi.instance = it }
    }

    fun getPlaylists(): LiveData<Result<Response<LiveNewsResponse>>> {
        val playlists = MutableLiveData<Result<Response<LiveNewsResponse>>>()
        // Every call starts a new request and returns a new LiveData. runCatching turns a thrown
        // exception into a failed Result, and postValue hands it over from the IO thread.
        viewModelScope.launch(Dispatchers.IO) {
            val result = runCatching {
                api.getLiveNews()
            }

            playlists.postValue(result)
        }

        return playlists
    }
}
