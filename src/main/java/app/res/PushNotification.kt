package app.res

import com.onesignal.OSMutableNotification
import com.onesignal.OSNotification
import com.onesignal.OSNotificationReceivedEvent

/** OneSignal's push notification, the copy that an extension restyles, and the event that hands it over. */
typealias PushNotification = OSNotification
typealias MutableNotification = OSMutableNotification
typealias NotificationReceivedEvent = OSNotificationReceivedEvent
