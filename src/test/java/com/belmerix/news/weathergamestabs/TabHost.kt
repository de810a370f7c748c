package com.belmerix.news.weathergamestabs

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.res.GameCategoriesFragmentInjector
import app.res.NewsPodcastsFragmentInjector
import com.belmerix.news.lib.R
import com.belmerix.news.lib.fragment.GameCategoriesFragment
import com.belmerix.news.lib.fragment.NewsPodcastsFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import android.content.Context

/** MoPub without its network start-up: the SDK is never ready, so no ad is asked for. */
@Implements(MoPub::class)
class ShadowMoPub {
    companion object {
        @JvmStatic
        @Implementation
        fun initializeSdk(context: Context, configuration: SdkConfiguration, listener: SdkInitializationListener?) {
        }
    }
}

/** Crashlytics' breadcrumb log without a Firebase project (its real start-up reaches Google's hosts). */
@Implements(FirebaseCrashlytics::class)
class ShadowCrashlytics {
    companion object {
        @JvmStatic
        @Implementation
        fun getInstance(): FirebaseCrashlytics = ReflectionHelpers.callConstructor(
            FirebaseCrashlytics::class.java, ReflectionHelpers.ClassParameter.from(CrashlyticsCore::class.java, null))
    }

    @Implementation
    fun log(message: String) {
    }
}

fun waitOnMain(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10000
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}
