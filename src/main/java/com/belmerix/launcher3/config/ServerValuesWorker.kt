package com.belmerix.launcher3.config

import android.content.Context
import android.os.Build

import androidx.annotation.Keep
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.tasks.await

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import app.res.isDebuggable
import app.res.logException
import common.Logger

@Keep
class ServerValuesWorker(appContext: Context, workerParams: WorkerParameters) :
  CoroutineWorker(appContext, workerParams) {
  /**
   * this method returns all the default values for configurations specified by the ServerValues
   * extensions added to the worker
   */
  private val defaultValuesMap: Map<String, Any?>
    get() {
      // Extensions are merged in registration order, so on a duplicate key the later extension's
      // default wins.
      val defaults = HashMap<String, Any?>()

      // add defaults from each extension to the global default struct
      sExtensions.forEach { defaults.putAll(it.defaultValues) }

      return defaults
    }

  /**
   * override doWork with the Kotlin Coroutine implementation to perform async work with the
   * Firebase RemoteConfig.fetchAndActivate() method
   */
  override suspend fun doWork(): Result {
    // Any failure, including an exception thrown from await or from an extension, becomes a retry
    // so WorkManager reschedules the run with backoff.
    return try {
      // set default values for any default parameters
      FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaultValuesMap).await()

      // when debuggable, lower the minimum fetch interval to 15 minutes and the fetch timeout to 15 seconds
      val context = applicationContext
      if (context.isDebuggable()) {
        val settings = FirebaseRemoteConfigSettings.Builder()
        settings.setMinimumFetchIntervalInSeconds(TimeUnit.MINUTES.toSeconds(15L))
        settings.setFetchTimeoutInSeconds(TimeUnit.SECONDS.toSeconds(15L))
        val configSettings = settings.build()
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings)
      }

      // fetch server values from Firebase Remote Config
      val activated = FirebaseRemoteConfig.getInstance().fetchAndActivate().await()
      // fetchAndActivate returns false when nothing new was activated, so extensions are not
      // called in that case.
      if (activated) {
        // iterate through each extension and trigger their onSuccess method
        sExtensions.forEach { extension ->
          val remoteConfig = FirebaseRemoteConfig.getInstance()
          // Every extension receives the same singleton, and an exception from one skips the
          // remaining extensions.
          extension.onSuccess(remoteConfig)
        }
      }
      // A run that activates nothing has still fetched, so it succeeds as well.
      Result.success()
    } catch (e: Throwable) {
      // retry when it fails
      Result.retry()
    }
  }

  companion object {
    /**
     * This is the unique work name, so with KEEP a later enqueue leaves the existing schedule
     * untouched.
     */
    const val TAG_SERVER_VALUES = "ServerValues"

    /** registered extensions */
    @JvmField
    val sExtensions = mutableListOf<ServerValuesExtension>()

    /** safe call to enqueue ServerValues task in WorkManager */
    @JvmStatic
    fun enqueue(context: Context, vararg extensions: ServerValuesExtension) {
      // Errors are logged and reported instead of thrown, so a failed enqueue never reaches the
      // caller.
      try {
        // add any extensions passed in
        if (extensions.isNotEmpty()) extensions.forEach { registerExtension(it) }
        val workManager = WorkManager.getInstance(context)

        // don't replace the existing work
        val policy = ExistingPeriodicWorkPolicy.KEEP
        // Four hours is above the fifteen-minute minimum interval that WorkManager allows for
        // periodic work.
        val request =
          PeriodicWorkRequest.Builder(ServerValuesWorker::class.java,
            4L, // runs every 4 hours
            TimeUnit.HOURS // unit time
          )
        // worker must have network connection to function, but other conditions are false so worker
        // will
        // function under all other situations
        val constraints = Constraints.Builder()
        constraints.setRequiredNetworkType(NetworkType.CONNECTED)
        constraints.setRequiresBatteryNotLow(false)
        constraints.setRequiresCharging(false)
        constraints.setRequiresStorageNotLow(false)
        // setRequiresDeviceIdle exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          constraints.setRequiresDeviceIdle(false)
        }
        val workConstraints = constraints.build()
        request.setConstraints(workConstraints)
        workManager.enqueueUniquePeriodicWork(TAG_SERVER_VALUES, policy, request.build())
      } catch (e: Exception) {
        Logger.d("enqueue: error enqueuing server values work, %s", e.message)
        context.logException(null,
          IllegalStateException("error enqueuing server values work", e))
      }
    }

    /**
     * Adds extension to list of extended server values handlers. Call this to add an extended
     * server values handler
     *
     * @param extension ServerValuesExtension implementation
     */
    @JvmStatic
    fun registerExtension(extension: ServerValuesExtension) {
      // The duplicate check uses equals, so enqueuing the same instance twice does not call its
      // onSuccess twice per run.
      if (!sExtensions.contains(extension)) sExtensions.add(extension)
    }
  }
}
