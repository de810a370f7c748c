/*
 * Notification receiver base that also requires handling an action string with a lookup value.
 */
package app.res

import com.belmerix.news.lib.data.user.model.NewsNotification

abstract class NotificationHandler : NotificationReceiver<NewsNotification?> {
    abstract fun handleAction(action: String?, lookup: String?)
}
