package app.res

import android.widget.RemoteViewsService
import com.belmerix.news.lib.appwidget.NewsFeedAppWidgetService

/** A remote-views service whose @Inject fields the app graph's service injector sets. */
abstract class BaseRemoteViewsService : RemoteViewsService() {

    override fun onCreate() {
        super.onCreate()
        val component = resolveComponent(application, ApplicationComponentBase::class.java)
            .newComponentBuilder().service(this).build()
        if (this is NewsFeedAppWidgetService) {
            component.injectAppWidgetService(this)
        }
    }
}
