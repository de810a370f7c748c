// Stand-in for firebase-firestore's snapshots, changes, listeners and exception (not served here).
package com.google.firebase.firestore

import com.google.firebase.FirebaseException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

open class DocumentSnapshot internal constructor(
    val reference: DocumentReference,
    internal val data: JsonObject?
) {
    val id: String get() = reference.id

    /** The document decoded into [valueType], a @Serializable class; null when it does not exist. */
    @Suppress("UNCHECKED_CAST")
    fun <T> toObject(valueType: Class<T>): T? =
        data?.let { JSON.decodeFromJsonElement(serializer(valueType), it) as T }

    /**
     * Decoding goes through kotlinx.serialization here, unlike the library's mapper, which fills
     * plain classes through a no-argument constructor.
     */
    private companion object {
        val JSON = Json { ignoreUnknownKeys = true }
    }
}

class QueryDocumentSnapshot internal constructor(reference: DocumentReference, data: JsonObject) :
    DocumentSnapshot(reference, data)

class QuerySnapshot internal constructor(
    val documents: List<QueryDocumentSnapshot>,
    private val changes: List<DocumentChange>
) {
    fun size(): Int = documents.size

    fun getDocumentChanges(metadataChanges: MetadataChanges): List<DocumentChange> = changes
}

class DocumentChange internal constructor(
    val type: Type,
    val document: QueryDocumentSnapshot,
    val oldIndex: Int,
    val newIndex: Int
) {
    enum class Type { ADDED, MODIFIED, REMOVED }

    internal companion object {
        /** The changes that, applied one after another to [old], give [new]. */
        fun between(old: List<QueryDocumentSnapshot>, new: List<QueryDocumentSnapshot>): List<DocumentChange> {
            val changes = ArrayList<DocumentChange>()
            val working = old.toMutableList()
            val newIds = new.map { it.id }.toSet()
            for (doc in old) {
                if (doc.id !in newIds) {
                    val index = working.indexOfFirst { it.id == doc.id }
                    working.removeAt(index)
                    changes.add(DocumentChange(Type.REMOVED, doc, index, -1))
                }
            }
            new.forEachIndexed { index, doc ->
                val oldIndex = working.indexOfFirst { it.id == doc.id }
                if (oldIndex == -1) {
                    working.add(index, doc)
                    changes.add(DocumentChange(Type.ADDED, doc, -1, index))
                } else if (oldIndex != index || working[oldIndex].data != doc.data) {
                    working.removeAt(oldIndex)
                    working.add(index, doc)
                    changes.add(DocumentChange(Type.MODIFIED, doc, oldIndex, index))
                }
            }
            return changes
        }
    }
}

enum class MetadataChanges { EXCLUDE, INCLUDE }

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : FirebaseException(message)
