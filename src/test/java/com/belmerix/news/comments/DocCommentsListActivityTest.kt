package com.belmerix.news.comments

import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.AuthActivity
import com.belmerix.news.lib.activity.DocCommentsListActivity
import com.belmerix.news.lib.forums.model.ForumComment
import com.belmerix.news.lib.forums.model.ForumUser
import com.belmerix.news.startApp
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.firestore
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DocCommentsListActivityTest {

    @Test
    fun listsTheArticleCommentsNewestFirst() {
        val app = startApp()
        val store = Firebase.firestore
        val author = ForumUser("u1", "Ann", null)
        store.set("articles/a1", Json.parseToJsonElement("{}").jsonObject)
        listOf("c1" to ForumComment("older", author, createdAt = 1000L), "c2" to ForumComment("newer", author, createdAt = 2000L))
            .forEach { (id, comment) -> store.set("articles/a1/comments/$id", Json.encodeToJsonElement(ForumComment.serializer(), comment).jsonObject) }

        val intent = DocCommentsListActivity.createIntent(app, store.collection("articles/a1/comments"), null, false)
        val activity = Robolectric.buildActivity(DocCommentsListActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("newer", list.getChildAt(0).findViewById<TextView>(R.id.text).text.toString())
        assertEquals("Ann", list.getChildAt(0).findViewById<TextView>(R.id.display_name).text.toString())
        assertEquals("2 comments", activity.supportActionBar!!.subtitle.toString())

        // Signed out, sending opens sign-in instead.
        activity.findViewById<EditText>(R.id.comment_input).setText("hi")
        activity.findViewById<android.view.View>(R.id.comment_submit).performClick()
        assertEquals(AuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun signedInUserPostsACommentThatTheListShows() {
        val app = startApp()
        val store = Firebase.firestore
        FirebaseAuth.getInstance().updateCurrentUser(object : FirebaseUser() {
            override fun getUid() = "u2"
            override fun getDisplayName() = "Bob"
            override fun getPhotoUrl(): Uri? = null
        })
        try {
            store.set("articles/a2", Json.parseToJsonElement("{}").jsonObject)
            val intent = DocCommentsListActivity.createIntent(app, store.collection("articles/a2/comments"), null, true)
            val activity = Robolectric.buildActivity(DocCommentsListActivity::class.java, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()

            val input = activity.findViewById<EditText>(R.id.comment_input)
            input.setText("First!")
            activity.findViewById<android.view.View>(R.id.comment_submit).performClick()
            shadowOf(Looper.getMainLooper()).idle()

            val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            assertEquals(1, list.adapter!!.itemCount)
            assertEquals("First!", list.getChildAt(0).findViewById<TextView>(R.id.text).text.toString())
            assertEquals("Bob", list.getChildAt(0).findViewById<TextView>(R.id.display_name).text.toString())
            assertEquals("1 comment", activity.supportActionBar!!.subtitle.toString())
            assertEquals("", input.text.toString())
            assertEquals(1, store.get("articles/a2")!!["commentCount"].toString().toInt())
        } finally {
            FirebaseAuth.getInstance().signOut()
        }
    }
}
