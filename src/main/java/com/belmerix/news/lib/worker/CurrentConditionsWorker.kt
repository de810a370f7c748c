/*
 * Fetches current weather for the device's last known location in a one-off background job and
 * caches the result in the preference store. The companion's enqueue builds a request that needs
 * only a network connection, with exponential backoff, and registers it as unique work so a new
 * call replaces any pending run. doWork reads the location, picks units from a preference, calls
 * the weather API and writes locality, response JSON and fetch time together. A missing location,
 * an empty response body or any thrown error all return retry, so the backoff policy decides when
 * the next attempt happens.
 */
package com.belmerix.news.lib.worker

import android.content.Context
import android.os.Build
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import common.Logger
import app.res.getPreferenceStore
import app.res.logException
import com.google.gson.Gson
import com.belmerix.launcher3.location.LocationManager
import com.belmerix.weather.api.WeatherApis
import com.belmerix.weather.api.core.OWM
import java.util.concurrent.TimeUnit

class CurrentConditionsWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val locationManager: LocationManager
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "CurrentConditions"

        /**
         * Returns the Operation from enqueueUniqueWork, or null if any step throws; a failure is
         * logged and also passed to logException wrapped in a RuntimeException.
         */
        fun enqueue(context: Context): Operation? {
            return runCatching {
                val workManager = WorkManager.getInstance(context.applicationContext)
                workManager.cancelAllWorkByTag(TAG)

                // Network is the only real requirement; the other flags are set to false
                // explicitly, and the device-idle flag is only set on API 23 (M) and above.
                val constraints = Constraints.Builder().apply {
                    setRequiredNetworkType(NetworkType.CONNECTED)
                    setRequiresCharging(false)
                    setRequiresStorageNotLow(false)
                    setRequiresBatteryNotLow(false)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setRequiresDeviceIdle(false)
                    }
                }

                // Exponential backoff starting at one minute means successive retries wait roughly
                // 1, 2, 4 minutes and so on, within WorkManager's own maximum.
                val workRequest =
                    OneTimeWorkRequestBuilder<CurrentConditionsWorker>()
                        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                        .setConstraints(constraints.build())
                        .build()

                // REPLACE cancels any pending or running work under the same unique name before
                // the new request is enqueued.
                workManager.enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, workRequest)
            }.onFailure {
                Logger.i("enqueue: error enqueuing current conditions work, ${it.message}")
                context.logException(null, RuntimeException("work manager : current conditions", it))
            }.getOrNull()
        }
    }

    override suspend fun doWork(): Result {
        return try {
            val currentLocation = locationManager.getLastKnownLocation()
            if (currentLocation != null) {
                // The default is "us" when the preference is absent; only "us" maps to imperial,
                // and every other stored value, including unexpected ones, gives metric.
                val unit = when (applicationContext.getPreferenceStore().getString("pref_weatherUnits", "us")) {
                    "us" -> OWM.Unit.IMPERIAL
                    else -> OWM.Unit.METRIC
                }
                // body() is null when the HTTP response is not successful, which takes the retry
                // branch below.
                val response = WeatherApis.getCurrentWeather(
                    lat = currentLocation.latitude,
                    lon = currentLocation.longitude,
                    unit = unit
                ).body()
                if (response != null) {
                    // All three keys go into one editor and are applied together with an
                    // asynchronous apply().
                    applicationContext.getPreferenceStore().edit()
                        .putString("launcher.locality", currentLocation.address.locality)
                        .putString("weather.current_weather", Gson().toJson(response))
                        .putLong("weather.last_fetch_time", System.currentTimeMillis())
                        .apply()
                    Result.success()
                } else {
                    Result.retry()
                }
            } else {
                Result.retry()
            }
        } catch (t: Throwable) {
            // Any thrown error, whether from location, network or serialization, turns into a
            // retry rather than a failure.
            Logger.i("doWork: error syncing current conditions, ${t.message}")
            Result.retry()
        }
    }
}
