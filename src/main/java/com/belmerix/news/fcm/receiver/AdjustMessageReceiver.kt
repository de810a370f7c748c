/*
 * Firebase messaging receiver that only forwards each new FCM token to Adjust as the push token;
 * subscribing and incoming messages are left as no-ops.
 */
package com.belmerix.news.fcm.receiver

import android.content.Context
import androidx.annotation.Keep
import com.belmerix.launcher3.fcm.receiver.FirebaseMessageReceiver
import com.adjust.sdk.Adjust
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage

@Keep
class AdjustMessageReceiver : FirebaseMessageReceiver() {
    override fun onSubscribe(context: Context, firebaseMessaging: FirebaseMessaging) {
    }

    override fun onMessageReceived(context: Context, remoteMessage: RemoteMessage) {
    }

    override fun onNewToken(context: Context, token: String) {
        Adjust.setPushToken(token, context)
    }
}
