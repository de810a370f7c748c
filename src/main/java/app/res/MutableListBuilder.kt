package app.res

/** A list under construction: [buildList] freezes a root builder (one with no [backing] list). */
class MutableListBuilder<E>(val backing: MutableListBuilder<E>? = null) : ArrayList<E>() {
    var isReadOnly = false

    fun checkIsMutable() {
        if (isReadOnly || backing?.isReadOnly == true) throw UnsupportedOperationException()
    }
}
