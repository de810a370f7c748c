package app.res

/** What a news page shows: the key of its content source and its title. */
interface ContentInfo {
    fun getKey(): String

    fun getTitle(): String
}
