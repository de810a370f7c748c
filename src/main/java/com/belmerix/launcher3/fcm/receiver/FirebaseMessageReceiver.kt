package com.belmerix.launcher3.fcm.receiver

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage

/**
 * A receiver of the app's FCM events: [com.belmerix.launcher3.fcm.service.DelegatingFirebaseMessagingService]
 * lists it in its manifest meta-data, builds it through its no-argument constructor and hands it each
 * message and new token; FirebaseMessagingInitializer lets it subscribe at start.
 */
abstract class FirebaseMessageReceiver {

    abstract fun onSubscribe(context: Context, firebaseMessaging: FirebaseMessaging)

    abstract fun onMessageReceived(context: Context, remoteMessage: RemoteMessage)

    abstract fun onNewToken(context: Context, token: String)
}
