package app.res

import android.widget.RemoteViewsService

/** A remote-views service whose @Inject fields the app graph's service injector sets. */
abstract class BaseRemoteViewsService : RemoteViewsService()
