package app

/**
 * The news podcasts' settings: the categories that the directory's news list asks for (the
 * directory's news category).
 */
object NewsConfig {
    @JvmStatic
    var categories: String? = "news"
}
