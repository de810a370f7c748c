// Stand-in for firebase-firestore's Query and CollectionReference (not served here): filters and
// orders run over the in-memory documents of FirebaseFirestore.
package com.google.firebase.firestore

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<(JsonObject) -> Boolean>,
    private val orders: List<Pair<String, Direction>>
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereNotIn(field: String, values: List<Any>): Query {
        val excluded = values.map { toJson(it) }.toSet()
        return Query(firestore, collectionPath, filters + { data: JsonObject ->
            val value = fieldValue(data, field)
            value != null && value !in excluded
        }, orders)
    }

    fun orderBy(field: String, direction: Direction): Query =
        Query(firestore, collectionPath, filters + { data: JsonObject -> fieldValue(data, field) != null },
            orders + (field to direction))

    /**
     * The metadataChanges argument is ignored here; these snapshots carry no pending-write
     * metadata, so INCLUDE brings no extra events.
     */
    fun addSnapshotListener(metadataChanges: MetadataChanges, listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.addListener(this, listener)

    /** The listener is removed when the activity stops. */
    fun addSnapshotListener(
        activity: Activity,
        metadataChanges: MetadataChanges,
        listener: EventListener<QuerySnapshot>
    ): ListenerRegistration {
        // An activity that is not a LifecycleOwner keeps this listener past onStop in this stub,
        // unlike the library, which removes it at onStop for any activity.
        val registration = firestore.addListener(this, listener)
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) registration.remove()
        })
        return registration
    }

    internal fun run(): List<QueryDocumentSnapshot> {
        var comparator: Comparator<Pair<String, JsonObject>> = Comparator { _, _ -> 0 }
        for ((field, direction) in orders) {
            val byField = Comparator<Pair<String, JsonObject>> { a, b ->
                compareValues(fieldValue(a.second, field)!!, fieldValue(b.second, field)!!)
            }
            comparator = comparator.then(if (direction == Direction.DESCENDING) byField.reversed() else byField)
        }
        comparator = comparator.thenBy { it.first }
        return firestore.documentsIn(collectionPath)
            .filter { (_, data) -> filters.all { it(data) } }
            .sortedWith(comparator)
            .map { (path, data) -> QueryDocumentSnapshot(DocumentReference(firestore, path), data) }
    }

    private companion object {
        fun toJson(value: Any): JsonElement = when (value) {
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            else -> JsonPrimitive(value.toString())
        }

        /** A dotted field path ("user.uid") read from nested objects. */
        fun fieldValue(data: JsonObject, field: String): JsonElement? {
            var element: JsonElement? = data
            for (part in field.split('.')) {
                element = (element as? JsonObject)?.get(part) ?: return null
            }
            return element
        }

        fun compareValues(a: JsonElement, b: JsonElement): Int {
            val x = (a as? JsonPrimitive)?.takeUnless { it.isString }?.doubleOrNull
            val y = (b as? JsonPrimitive)?.takeUnless { it.isString }?.doubleOrNull
            // Non-numbers compare by their JSON text, so a string's leading quote sorts it before
            // any number, unlike the library, which orders numbers before strings.
            return if (x != null && y != null) x.compareTo(y) else a.toString().compareTo(b.toString())
        }
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, val path: String) :
    Query(firestore, path, emptyList(), emptyList()) {

    val id: String get() = path.substringAfterLast('/')

    /** The document that holds this collection, or null for a root collection. */
    val parent: DocumentReference?
        get() = if ('/' in path) DocumentReference(firestore, path.substringBeforeLast('/')) else null
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {

    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(firestore, "$path/${collectionPath.trim('/')}")

    override fun equals(other: Any?): Boolean =
        other is DocumentReference && other.firestore === firestore && other.path == path

    override fun hashCode(): Int = path.hashCode()

    override fun toString(): String = "DocumentReference($path)"
}
