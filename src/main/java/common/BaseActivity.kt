package common

/** The app's base activity, under the name that the notification screens use. */
typealias BaseActivity = app.res.BaseFragmentActivity
