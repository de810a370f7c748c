/*
 * Drives DocCommentsListActivity under Robolectric against the Firestore instance. Each test seeds
 * an article document and its comments subcollection under its own path, so no test sees another's
 * data. It may sign in a FirebaseUser, opens the activity on that comments collection, then clicks
 * rows, bottom sheets and dialogs. Results are checked both in the laid-out list and in the stored
 * documents. The helpers lay the RecyclerView out before reading its children and idle the main
 * looper after each action, so posted work and listeners run. Auth is signed out after every test.
 */
package com.belmerix.news.comments

import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.AuthActivity
import com.belmerix.news.lib.activity.DocCommentsListActivity
import com.belmerix.news.lib.forums.model.ForumComment
import com.belmerix.news.lib.forums.model.ForumUser
import com.belmerix.news.lib.forums.ui.CommentOverflowBottomSheet
import com.belmerix.news.lib.forums.ui.ReplyToCommentBottomSheet
import com.belmerix.news.startApp
import com.belmerix.news.weathergamestabs.waitOnMain
import com.google.android.material.chip.ChipGroup
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.firestore
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DocCommentsListActivityTest {

    private val store = Firebase.firestore
    /**
     * The uids matter: Bob's "u2" is the id of the report document that the last test reads.
     */
    private val ann = ForumUser("u1", "Ann", null)
    private val bob = ForumUser("u2", "Bob", null)

    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    @Test
    fun listsTheArticleCommentsNewestFirst() {
        // The createdAt values 1000 and 2000 make the newest-first order checkable: "newer" must
        // be row 0.
        seed("articles/a1", "c1" to ForumComment("older", ann, createdAt = 1000L), "c2" to ForumComment("newer", ann, createdAt = 2000L))
        val activity = open("articles/a1")

        assertEquals(listOf("newer", "older"), texts(activity))
        assertEquals("Ann", row(activity, 0).findViewById<TextView>(R.id.display_name).text.toString())
        // The subtitle counts the comments with a plural form: "2 comments" here, "1 comment"
        // after a single post.
        assertEquals("2 comments", activity.supportActionBar!!.subtitle.toString())

        // Signed out, sending opens sign-in instead.
        activity.findViewById<EditText>(R.id.comment_input).setText("hi")
        activity.findViewById<View>(R.id.comment_submit).performClick()
        assertEquals(AuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun signedInUserPostsACommentThatTheListShows() {
        signIn(bob)
        seed("articles/a2")
        val activity = open("articles/a2")

        val input = activity.findViewById<EditText>(R.id.comment_input)
        input.setText("First!")
        activity.findViewById<View>(R.id.comment_submit).performClick()
        // Idles so that the post's asynchronous completion updates the list and the input.
        idle()

        assertEquals(listOf("First!"), texts(activity))
        assertEquals("Bob", row(activity, 0).findViewById<TextView>(R.id.display_name).text.toString())
        assertEquals("1 comment", activity.supportActionBar!!.subtitle.toString())
        assertEquals("", input.text.toString())
        // Posting also raises the article document's commentCount, from none to 1.
        assertEquals(1, store.get("articles/a2")!!["commentCount"].toString().toInt())
    }

    @Test
    fun aCommentThatTheFunctionRefusesShowsItsMessage() {
        signIn(bob)
        seed("articles/a3")
        val activity = open("articles/a3")

        val input = activity.findViewById<EditText>(R.id.comment_input)
        // Whitespace-only text is refused: the refusal's message lands on the input as its error,
        // the input stays enabled, and no row is added.
        input.setText("   ")
        activity.findViewById<View>(R.id.comment_submit).performClick()
        idle()

        assertEquals("An error occurred", input.error.toString())
        assertEquals(true, input.isEnabled)
        assertEquals(emptyList<String>(), texts(activity))
    }

    @Test
    fun aVoteChangesTheCount() {
        signIn(bob)
        seed("articles/a4", "c1" to ForumComment("vote me", ann))
        val activity = open("articles/a4")

        // The up vote raises the count to 1, and the down vote on the same row then brings it back
        // to 0.
        row(activity, 0).findViewById<View>(R.id.button_up_vote).performClick()
        idle()
        assertEquals("1", row(activity, 0).findViewById<TextView>(R.id.up_votes).text.toString())

        row(activity, 0).findViewById<View>(R.id.button_down_vote).performClick()
        idle()
        assertEquals("0", row(activity, 0).findViewById<TextView>(R.id.up_votes).text.toString())
    }

    @Test
    fun theVoteSpinnerStopsOnceTheVoteIsCounted() {
        signIn(bob)
        seed("articles/a9", "c1" to ForumComment("vote me", ann))
        val activity = open("articles/a9")

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The cast reaches the holder's fields, which hold the vote image and the spinner.
        val holder = list.getChildViewHolder(row(activity, 0)) as DocCommentsListActivity.DocCommentsListAdapter.CommentViewHolder
        holder.upVoteButton.performClick()
        idle()

        // the list binds the tapped row's holder again (the counted vote, or a reuse of the row): its image
        // shows in place of the spinner
        (list.adapter as DocCommentsListActivity.DocCommentsListAdapter).bindViewHolder(holder, 0)
        // Child 0 of upVoteImage must be visible and child 1 gone.
        assertEquals(listOf(View.VISIBLE, View.GONE), (0..1).map { holder.upVoteImage.getChildAt(it).visibility })
    }

    @Test
    fun aReplyShowsUnderItsCommentWithTheTypedText() {
        signIn(bob)
        seed("articles/a5", "c1" to ForumComment("question", ann))
        val activity = open("articles/a5")

        row(activity, 0).findViewById<View>(R.id.button_reply).performClick()
        idle()
        // The sheet is found by the tag it was shown with; its input and submitButton are
        // nullable, hence the !!.
        val sheet = activity.supportFragmentManager.findFragmentByTag("ReplyToCommentBottomSheet") as ReplyToCommentBottomSheet
        sheet.input!!.setText("an answer")
        sheet.submitButton!!.performClick()
        idle()

        // The sheet is gone after submit, and the row's thread label counts the new reply.
        assertNull(activity.supportFragmentManager.findFragmentByTag("ReplyToCommentBottomSheet"))
        val thread = row(activity, 0).findViewById<TextView>(R.id.comment_thread)
        assertEquals("1 reply", thread.text.toString())
        thread.performClick()
        idle()
        val replies = row(activity, 0).findViewById<RecyclerView>(R.id.inner_recycler_view)
        // The nested reply list is laid out separately, since its children exist only after its
        // own layout.
        replies.measure(0, 0); replies.layout(0, 0, 1000, 2000)
        assertEquals("an answer", replies.getChildAt(0).findViewById<TextView>(R.id.text).text.toString())
        assertEquals("Bob", replies.getChildAt(0).findViewById<TextView>(R.id.display_name).text.toString())
    }

    @Test
    fun aRowWithExpandedRepliesReusedForAnotherCommentShowsThatCommentsThread() {
        // c1 is the newer comment, so it is row 0, and its one reply r1 is stored under c1's own
        // comments subcollection.
        seed("articles/a10", "c1" to ForumComment("first", ann, createdAt = 2000L, commentCount = 1),
            "c1/comments/r1" to ForumComment("reply", bob), "c2" to ForumComment("second", bob, createdAt = 1000L, commentCount = 1))
        val activity = open("articles/a10")
        row(activity, 0).findViewById<View>(R.id.comment_thread).performClick()
        idle()

        // the list binds the expanded row's holder to the second comment, as it does when it reuses the row
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val holder = list.getChildViewHolder(row(activity, 0)) as DocCommentsListActivity.DocCommentsListAdapter.CommentViewHolder
        (list.adapter as DocCommentsListActivity.DocCommentsListAdapter).bindViewHolder(holder, 1)

        // After the rebind, the holder shows the second comment with its replies collapsed and the
        // thread toggle visible, so the first comment's expanded state does not carry over.
        assertEquals("second", holder.commentText.text.toString())
        assertEquals(View.GONE, holder.innerRecyclerView.visibility)
        assertEquals(View.VISIBLE, holder.commentThread.visibility)
    }

    @Test
    fun theAuthorDeletesTheirComment() {
        signIn(bob)
        seed("articles/a6", "c1" to ForumComment("mine", bob))
        val activity = open("articles/a6")

        overflow(activity, 0).findViewById<View>(R.id.delete_comment).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals(emptyList<String>(), texts(activity))
        // Deleting removes the comment's document from the store, not just the row from the list.
        assertNull(store.get("articles/a6/comments/c1"))
    }

    @Test
    fun aBlockedUsersCommentsHideUntilUnblocked() {
        signIn(bob)
        seed("articles/a7", "c1" to ForumComment("from Ann", ann, createdAt = 1000L), "c2" to ForumComment("from Bob", bob, createdAt = 2000L))
        val activity = open("articles/a7")

        // With newest first, row 1 is Ann's comment; blocking her hides it, and the removal is
        // asynchronous, so the test waits for it.
        overflow(activity, 1).findViewById<View>(R.id.block_user).performClick()
        waitOnMain { texts(activity) == listOf("from Bob") }
        assertEquals(listOf("from Bob"), texts(activity))

        // The snackbar's action undoes the block, and Ann's comment returns in its newest-first
        // place.
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        waitOnMain { texts(activity) == listOf("from Bob", "from Ann") }
        assertEquals(listOf("from Bob", "from Ann"), texts(activity))
    }

    @Test
    fun aReportIsSentWithItsReason() {
        signIn(bob)
        seed("articles/a8", "c1" to ForumComment("rude", ann))
        val activity = open("articles/a8")

        val sheet = overflow(activity, 0)
        sheet.findViewById<View>(R.id.report_comment).performClick()
        sheet.findViewById<ChipGroup>(R.id.chip_group).check(R.id.chip_choice_harassment)
        sheet.findViewById<View>(R.id.button_ok).performClick()
        idle()

        // The report is stored under the comment's reports subcollection, keyed by the reporter's
        // uid.
        val report = store.get("articles/a8/comments/c1/reports/u2")
        assertNotNull(report)
        // The chosen chip's reason is stored as a JSON string, which is why toString keeps the
        // quotes.
        assertEquals("\"Harassment\"", report!!["report"].toString())
    }

    private fun signIn(user: ForumUser) {
        FirebaseAuth.getInstance().updateCurrentUser(object : FirebaseUser() {
            override fun getUid() = user.uid
            override fun getDisplayName() = user.displayName
            override fun getPhotoUrl(): Uri? = null
        })
    }

    private fun seed(article: String, vararg comments: Pair<String, ForumComment>) {
        // Writes an empty article document, so the article exists even when no comments are
        // seeded.
        store.set(article, Json.parseToJsonElement("{}").jsonObject)
        comments.forEach { (id, comment) ->
            store.set("$article/comments/$id", Json { encodeDefaults = true }.encodeToJsonElement(ForumComment.serializer(), comment).jsonObject)
        }
    }

    private fun open(article: String): DocCommentsListActivity {
        val app = startApp()
        val intent = DocCommentsListActivity.createIntent(app, store.collection("$article/comments"), null, false)
        // setup runs the activity through create, start and resume, and the idle lets its first
        // comment load finish before the test reads the list.
        return Robolectric.buildActivity(DocCommentsListActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun row(activity: DocCommentsListActivity, position: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // measure(0, 0) passes UNSPECIFIED specs; the 1000 by 2000 layout then makes the list
        // create and bind rows, so getChildAt finds them.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return list.getChildAt(position)
    }

    private fun texts(activity: DocCommentsListActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Only laid-out children are read, so a row that falls below the 2000-pixel height would
        // be missing from the result.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text).text.toString() }
    }

    /** Opens the overflow sheet of a row; the sheet's view. */
    private fun overflow(activity: DocCommentsListActivity, position: Int): View {
        row(activity, position).findViewById<View>(R.id.button_overflow).performClick()
        idle()
        // requireView throws if the sheet has no view yet, so the idle above must run first.
        return (activity.supportFragmentManager.findFragmentByTag("CommentOverflowBottomSheet") as CommentOverflowBottomSheet).requireView()
    }
}
