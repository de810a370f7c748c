package app.res

/** The app's base activity, under the name that its activities use. */
typealias BaseActivity = BaseFragmentActivity
