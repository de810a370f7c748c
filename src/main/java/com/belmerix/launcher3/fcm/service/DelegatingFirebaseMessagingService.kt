/*
 * The receiver list is built once, on the first message or token, from the classes named in this
 * service's own meta-data. Every later message and token then goes to each receiver that was
 * built.
 */
package com.belmerix.launcher3.fcm.service

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import common.Logger
import com.belmerix.launcher3.fcm.receiver.FirebaseMessageReceiver
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * The app's FCM service: hands each message and new token to the receivers that its manifest
 * meta-data names (a meta-data's name is the receiver's class, its value [FirebaseMessageReceiver]'s
 * class name).
 */
class DelegatingFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * A named class that is missing, cannot be built without arguments or is not a
     * FirebaseMessageReceiver is logged and left out, so one bad entry does not stop the rest.
     */
    private val receivers: List<FirebaseMessageReceiver> by lazy {
        getReceiverClassNames(this).mapNotNull { name ->
            try {
                Class.forName(name).newInstance() as FirebaseMessageReceiver
            } catch (e: Exception) {
                Logger.d("receiver $name: error. ${e.message}")
                null
            }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        receivers.forEach { it.onMessageReceived(this, message) }
    }

    override fun onNewToken(token: String) {
        receivers.forEach { it.onNewToken(this, token) }
    }

    companion object {
        @JvmStatic
        fun getReceiverClassNames(context: Context): List<String> {
            // A service entry with no meta-data yields an empty list, and messages and tokens then
            // reach no receiver.
            val metaData = context.packageManager.getServiceInfo(
                ComponentName(context, DelegatingFirebaseMessagingService::class.java),
                PackageManager.GET_META_DATA
            ).metaData ?: return emptyList()
            // Keeps the keys whose value is exactly FirebaseMessageReceiver's class name. For
            // example, the entry a.b.MyReceiver =
            // com.belmerix.launcher3.fcm.receiver.FirebaseMessageReceiver yields "a.b.MyReceiver".
            return metaData.keySet().filter {
                metaData.getString(it) == FirebaseMessageReceiver::class.java.name
            }
        }
    }
}
