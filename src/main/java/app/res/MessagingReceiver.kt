package app.res

import com.belmerix.launcher3.fcm.receiver.FirebaseMessageReceiver

typealias MessagingReceiver = FirebaseMessageReceiver
typealias BaseMessageReceiver = FirebaseMessageReceiver
