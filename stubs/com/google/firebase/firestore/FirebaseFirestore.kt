// Stand-in for firebase-firestore (not served here): a small working Firestore that keeps its
// documents in memory, with the queries, writes and snapshot listeners that the app and FirebaseUI
// Firestore call. Listeners get their snapshots on the main thread, as in the real library.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.firebase.Firebase
import kotlinx.serialization.json.JsonObject

class FirebaseFirestore private constructor() {

    private val documents = LinkedHashMap<String, JsonObject>()
    private val listeners = ArrayList<QueryListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(this, collectionPath.trim('/'))

    /** The documents directly in [collectionPath], by path. */
    @Synchronized
    internal fun documentsIn(collectionPath: String): List<Pair<String, JsonObject>> =
        documents.filterKeys { it.substringBeforeLast('/', "") == collectionPath }.toList()

    @Synchronized
    internal fun get(documentPath: String): JsonObject? = documents[documentPath.trim('/')]

    internal fun set(documentPath: String, data: JsonObject) {
        synchronized(this) { documents[documentPath.trim('/')] = data }
        dispatch()
    }

    /** Deletes the document and everything stored under it. */
    internal fun delete(documentPath: String) {
        val path = documentPath.trim('/')
        synchronized(this) { documents.keys.removeAll { it == path || it.startsWith("$path/") } }
        dispatch()
    }

    internal fun addListener(query: Query, listener: EventListener<QuerySnapshot>): ListenerRegistration {
        val queryListener = QueryListener(query, listener)
        synchronized(this) { listeners.add(queryListener) }
        mainHandler.post { queryListener.deliver() }
        return ListenerRegistration {
            synchronized(this) { listeners.remove(queryListener) }
            queryListener.removed = true
        }
    }

    private fun dispatch() {
        val current = synchronized(this) { listeners.toList() }
        current.forEach { listener -> mainHandler.post { listener.deliver() } }
    }

    private class QueryListener(val query: Query, val listener: EventListener<QuerySnapshot>) {
        var removed = false
        private var last: List<QueryDocumentSnapshot>? = null

        fun deliver() {
            if (removed) return
            val next = query.run()
            val changes = DocumentChange.between(last.orEmpty(), next)
            if (last != null && changes.isEmpty()) return
            last = next
            listener.onEvent(QuerySnapshot(next, changes), null)
        }
    }

    companion object {
        private val INSTANCE = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = INSTANCE
    }
}

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()
