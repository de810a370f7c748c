package app.res

/** Told which search result was picked, at which position, and in which dialog if any. */
fun interface ItemClickListener<T> {
    fun onSelected(dialog: BaseSearchDialog?, item: T, position: Int)
}
