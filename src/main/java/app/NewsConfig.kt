package app

/**
 * The news podcasts' settings: the categories that the directory's news list asks for (none
 * until set).
 */
object NewsConfig {
    @JvmStatic
    var categories: String? = null
}
