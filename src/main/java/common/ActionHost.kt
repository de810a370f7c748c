package common

/** A host activity that runs a page's action itself (for instance after its own step first). */
interface ActionHost {
    fun runAction(action: () -> Unit)
}
