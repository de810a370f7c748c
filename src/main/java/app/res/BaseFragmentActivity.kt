package app.res

/**
 * The activities that host fragments which take the activity itself (AppComponent casts a host to
 * this type); app.res.BaseActivity names it.
 */
open class BaseFragmentActivity : BaseCompatActivity()
