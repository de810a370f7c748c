package app.res

import com.belmerix.news.lib.data.user.model.NewsNotification

/** A row of the received notifications list. */
class NotificationItem(@JvmField val notification: NewsNotification)
