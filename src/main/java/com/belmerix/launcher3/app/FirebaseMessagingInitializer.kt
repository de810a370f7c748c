/*
 * Gets the FirebaseMessaging instance once the Firebase app and AnalyticsTracker setup have run.
 * It then lets each receiver class named by DelegatingFirebaseMessagingService subscribe with that
 * instance.
 */
package com.belmerix.launcher3.app

import android.content.Context
import androidx.annotation.Keep
import androidx.startup.Initializer
import common.Logger
import com.google.firebase.messaging.FirebaseMessaging
import com.belmerix.launcher3.fcm.receiver.FirebaseMessageReceiver
import com.belmerix.launcher3.fcm.service.DelegatingFirebaseMessagingService

@Keep
class FirebaseMessagingInitializer : Initializer<FirebaseMessaging> {

    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return mutableListOf(
            FirebaseAppInitializer::class.java,
            FirebaseRequestsInitializer::class.java
        )
    }

    override fun create(context: Context): FirebaseMessaging {
        val firebaseMessaging = FirebaseMessaging.getInstance()

        val receivers = DelegatingFirebaseMessagingService.getReceiverClassNames(context)
        // Each name is instantiated reflectively through its no-argument constructor and cast to
        // FirebaseMessageReceiver. A missing class, a failing constructor or a wrong type is
        // logged and skipped, so the remaining receivers still get onSubscribe.
        for (receiverName in receivers) {
            try {
                (Class.forName(receiverName).newInstance() as FirebaseMessageReceiver)
                    .onSubscribe(context, firebaseMessaging)
            } catch (e: Exception) {
                Logger.d("onMessageReceived: error. ${e.message}")
            }
        }

        return firebaseMessaging
    }
}
