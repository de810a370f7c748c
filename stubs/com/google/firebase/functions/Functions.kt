// Stand-in for firebase-functions (not served here): the app's callable functions, which
// HttpsCallableReference.call runs in the process against the in-memory Firestore stand-in, as the
// signed-in user of the firebase-auth stand-in. A call answers with a completed Task; a refused
// call fails with the error's code as its message.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.UUID

val Firebase.functions: FirebaseFunctions
    get() = FirebaseFunctions.getInstance()

/**
 * Carries only a message here; the library's exception also has getCode and getDetails.
 */
class FirebaseFunctionsException(message: String) : FirebaseException(message)

internal class CallableFunctions(private val name: String) {

    /** [data] is a JSON string or a map of strings. */
    fun call(data: Any?): Task<HttpsCallableResult> = try {
        // A String is parsed here as JSON object text and each Map value becomes a string, while
        // the library sends a string as a string value and keeps a map's nested values, numbers
        // and booleans typed.
        val json = when (data) {
            is String -> Json.parseToJsonElement(data).jsonObject
            is Map<*, *> -> JsonObject(data.entries.associate { (k, v) -> k.toString() to JsonPrimitive(v?.toString()) })
            else -> JsonObject(emptyMap())
        }
        Tasks.forResult(HttpsCallableResult(run(json)))
    } catch (e: FirebaseFunctionsException) {
        Tasks.forException(e)
    }

    private fun run(data: JsonObject): Any? {
        val store = FirebaseFirestore.getInstance()
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: fail("UNAUTHENTICATED")
        when (name) {
            "activateForumUser" -> store.set("users/$uid", data)
            "newsLetterOptIn" -> store.set("newsletter/$uid", data)
            "postForumComment" -> {
                val parentPath = data.string("documentPath")
                val comment = data["comment"] as? JsonObject ?: fail("INVALID_ARGUMENT")
                if ((comment["text"] as? JsonPrimitive)?.content.isNullOrBlank()) fail("INVALID_ARGUMENT")
                val id = UUID.randomUUID().toString().replace("-", "").take(20)
                // the request leaves out the fields at their defaults: the server's values fill them
                val now = JsonPrimitive(System.currentTimeMillis())
                val fields = mapOf("createdAt" to now, "lastModified" to now, "upVotes" to JsonArray(emptyList()),
                    "commentCount" to JsonPrimitive(0))
                store.set("$parentPath/comments/$id", JsonObject(fields + comment))
                store.get(parentPath)?.let { store.set(parentPath, it.with("commentCount", it.count() + 1)) }
                return id
            }
            "deleteForumComment" -> {
                val path = data.string("documentPath")
                val comment = store.get(path) ?: fail("NOT_FOUND")
                if (comment.authorUid() != uid) fail("PERMISSION_DENIED")
                store.delete(path)
                val parentPath = path.substringBeforeLast('/').substringBeforeLast('/', "")
                store.get(parentPath)?.let { store.set(parentPath, it.with("commentCount", maxOf(0, it.count() - 1))) }
            }
            "upVoteForumComment", "downVoteForumComment" -> {
                val path = data.string("documentPath")
                val comment = store.get(path) ?: fail("NOT_FOUND")
                val votes = (comment["upVotes"] as? JsonArray).orEmpty().map { it.jsonPrimitive.content }.toMutableSet()
                if (name == "upVoteForumComment") votes.add(uid) else votes.remove(uid)
                store.set(path, comment.with("upVotes", JsonArray(votes.map { JsonPrimitive(it) })))
            }
            "reportForumComment" -> {
                val path = data.string("documentPath")
                store.get(path) ?: fail("NOT_FOUND")
                store.set("$path/reports/$uid", data)
            }
            else -> fail("NOT_FOUND")
        }
        return null
    }

    private fun fail(code: String): Nothing = throw FirebaseFunctionsException(code)

    private fun JsonObject.string(key: String): String =
        (this[key] as? JsonPrimitive)?.content?.trim('/')?.takeIf { it.isNotEmpty() } ?: fail("INVALID_ARGUMENT")

    private fun JsonObject.count(): Int = (this["commentCount"] as? JsonPrimitive)?.int ?: 0

    private fun JsonObject.authorUid(): String? =
        ((this["user"] as? JsonObject)?.get("uid") as? JsonPrimitive)?.content

    private fun JsonObject.with(key: String, value: Any): JsonObject =
        JsonObject(this + (key to (value as? JsonElement ?: JsonPrimitive(value as Number))))
}
