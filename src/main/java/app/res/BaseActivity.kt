package app.res

/** The app's base activities, under the names their callers use. */
typealias BaseActivity = BaseFragmentActivity
typealias BaseNewsActivity = BaseFragmentActivity
typealias BaseToolbarActivity = BaseFragmentActivity
typealias BaseListActivity = BaseFragmentActivity
typealias AppCompatActivityBase = BaseFragmentActivity
