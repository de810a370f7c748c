package com.belmerix.news

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The app's Application. The androidx.startup initializers that the manifest registers run before
 * onCreate; onCreate marks that the app's own start-up ran.
 */
class NewsApplication : Application() {

    var started = false
        private set

    /** Builds the view models whose constructors take the application context. */
    val viewModelFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            modelClass.getConstructor(Context::class.java).newInstance(this@NewsApplication)
    }

    override fun onCreate() {
        super.onCreate()
        started = true
    }
}
