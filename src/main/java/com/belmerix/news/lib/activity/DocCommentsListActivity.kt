/*
 * Shows a live, threaded list of forum comments read from one Firestore collection, and lets a
 * signed-in user post, reply to, vote on, delete, report and block the authors of those comments.
 * The activity builds a FirestoreRecyclerAdapter from buildQuery, and each row can expand its
 * replies inline through a nested adapter one level deeper, made by the same adapterProvider.
 * Every write goes through a Firebase callable function with a JSON-encoded request, and then
 * refreshes the affected row or reports the result. The blockedUserIds set is shared by all
 * adapters through buildQuery, and updateCollection re-runs the top-level query whenever that set
 * changes. A separate snapshot listener on the unfiltered collection keeps the toolbar subtitle
 * count current.
 */
package com.belmerix.news.lib.activity

import app.res.BaseCompatActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.firebase.ui.common.ChangeEventType
import com.firebase.ui.firestore.ChangeEventListener
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.auth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.MetadataChanges
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.firestore
import com.google.firebase.functions.functions
import com.belmerix.news.lib.R
import com.belmerix.news.lib.forums.functions.DeleteForumCommentRequest
import com.belmerix.news.lib.forums.functions.DownVoteForumCommentRequest
import com.belmerix.news.lib.forums.functions.PostForumCommentRequest
import com.belmerix.news.lib.forums.functions.ReportForumCommentRequest
import com.belmerix.news.lib.forums.functions.UpVoteForumCommentRequest
import com.belmerix.news.lib.forums.model.ForumComment
import com.belmerix.news.lib.forums.model.ForumUser
import com.belmerix.news.lib.forums.ui.CommentOverflowBottomSheet
import com.belmerix.news.lib.forums.ui.ReplyToCommentBottomSheet
import com.belmerix.news.lib.view.ProgressImageView
import com.belmerix.news.lib.view.TimeAgoTextView
import app.res.CommentOverflowListener
import app.res.UnblockedUserObserver
import com.google.firebase.crashlytics.FirebaseCrashlytics
import common.Logger
import app.res.ViewIds
import app.res.createConfirmDialog
import app.res.getBlockedForumUserUids
import app.res.logException
import app.res.showToast
import app.res.showUndoSnackbar
import app.res.toForumUser
import app.res.trackEvent
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Takes a collection path, an optional parent comment and a soft-input flag, all passed as intent
 * extras built by createIntent. A non-null parent comment switches the hint, subtitle and empty
 * text from comment wording to reply wording.
 */
class DocCommentsListActivity : BaseCompatActivity() {

    companion object {

        /**
         * Stripe colours for the rows, indexed by nesting depth. For example, depth 1 uses index 0
         * (red), depth 3 uses index 2 (blue), and depth 9 wraps back to index 0 because the index
         * is taken modulo the 8 entries.
         */
        val MD_COLORS = arrayOf(
                R.color.md_red_500,
                R.color.md_yellow_500,
                R.color.md_blue_500,
                R.color.md_purple_500,
                R.color.md_amber_500,
                R.color.md_green_500,
                R.color.md_orange_500,
                R.color.md_cyan_500
        )

        /**
         * Passes only the collection's path, not the reference itself, so onCreate rebuilds the
         * reference from that string. The extra keys must match the ones read in onCreate and
         * written in onSaveInstanceState.
         */
        fun createIntent(
                context: Context,
                collectionReference: CollectionReference,
                parentComment: ForumComment?,
                showSoftInput: Boolean
        ): Intent {
            return Intent(context, DocCommentsListActivity::class.java)
                  .putExtra("collection_path", collectionReference.path)
                  .putExtra("parent_comment", parentComment)
                  .putExtra("show_soft_input", showSoftInput)
        }

    }

    /**
     * Does the block and unblock work; each call returns an observable Result holding the new
     * blocked uid set.
     */
    private val viewModel: MyNewsViewModel by viewModels()

    /**
     * Set once in onCreate before anything reads it; every query, post and refresh rebuilds the
     * reference from this path.
     */
    private lateinit var collectionPath: String
    private var parentComment: ForumComment? = null
    /**
     * Uids left out of every list query through buildQuery. It is read from storage in onCreate
     * and replaced after a block, so a new value only takes effect when updateCollection rebuilds
     * the query.
     */
    var blockedUserIds: Set<String> = HashSet<String>()

    /**
     * The top-level adapter only; nested reply adapters are held by their parent adapter's
     * adapterByReference.
     */
    private var adapter: DocCommentsListAdapter? = null
    private var progressBar: ProgressBar? = null
    private var commentInput: EditText? = null
    private var submitButton: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The saved state is checked before the intent, so a recreated activity keeps the path it
        // was showing.
        val path = savedInstanceState?.getString("collection_path")
              ?: intent?.getStringExtra("collection_path")

        // Without a path there is no collection to list, so the activity closes before any view is
        // inflated.
        if (path == null) {
            finish()
            return
        }

        collectionPath = path
        // A null result from storage is treated as "no one blocked", which leaves the query
        // unfiltered.
        blockedUserIds = getBlockedForumUserUids(this) ?: emptySet()

        val parentComment = savedInstanceState?.getParcelable<ForumComment>("parent_comment")
              ?: intent?.getParcelableExtra<ForumComment>("parent_comment")

        this.parentComment = parentComment

        setContentView(R.layout.activity_doc_comments_list)

        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //region recycler view
        findViewById<RecyclerView>(ViewIds.recycler_view)?.also { recyclerView ->

            recyclerView.addItemDecoration(
                  DividerItemDecoration(
                        this,
                        DividerItemDecoration.VERTICAL
                  )
            )

            // The top-level list starts at depth 1, so its rows use the first stripe colour and
            // their inline replies use depth 2.
            val collectionReference = Firebase.firestore
                  .collection(collectionPath)

            val adapter = adapterProvider(collectionReference, 1)

            // Only onDataChanged is acted on; it fires after each full snapshot has been applied,
            // which covers the first load even when it returns zero rows.
            adapter.snapshots.addChangeEventListener(object : ChangeEventListener {
                override fun onChildChanged(
                        type: ChangeEventType,
                        snapshot: DocumentSnapshot,
                        newIndex: Int,
                        oldIndex: Int
                ) {
                }

                override fun onDataChanged() {
                    updateEmptyState(adapter)
                }

                override fun onError(e: FirebaseFirestoreException) {
                }
            })

            // Row inserts and removals that follow later snapshots go through this observer, so
            // the empty text also tracks single additions and deletions.
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    updateEmptyState(adapter)
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    onChanged()
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    onChanged()
                }
            })

            this.adapter = adapter

            recyclerView.adapter = adapter
        }
        //endregion

        //region views
        progressBar = findViewById(ViewIds.progress_bar)
        commentInput = findViewById(ViewIds.comment_input)
        submitButton = findViewById(ViewIds.comment_submit)

        val input = commentInput

        if (input != null) {
            input.hint = if (parentComment != null)
                input.context.getString(R.string.write_a_reply)
            else
                input.context.getString(R.string.write_a_comment)

            // Read from the intent only, not from saved state. Removing the extra below means
            // later reads of this intent see false.
            val showSoftInput = intent?.getBooleanExtra("show_soft_input", false)

            if (showSoftInput == true) {

                intent.removeExtra("show_soft_input")

                val observer = input.viewTreeObserver

                // Focus is requested from a layout callback, after the input has been attached and
                // measured, on the first layout only.
                observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

                    // Removing the listener first means focus is requested only once, even though
                    // global layout fires again on later layout passes.
                    override fun onGlobalLayout() {
                        input.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        input.requestFocus()
                    }
                })
            }

            input.addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(editable: Editable?) {}

                override fun beforeTextChanged(
                        charSequence: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                ) {
                }

                override fun onTextChanged(
                        charSequence: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                ) {
                    // Keeps the submit button off while the field is empty. For example, typing
                    // "a" enables it and deleting that character disables it again.
                    submitButton?.isEnabled = input.length() > 0
                }
            })
        }

        submitButton?.also { button ->

            button.isEnabled = false

            // Starts disabled because the field starts empty; the text watcher above turns it on.
            button.setOnClickListener(this@DocCommentsListActivity::onSubmitClicked)
        }
        //endregion

        Firebase.firestore.collection(collectionPath)
              .addSnapshotListener(
                    this@DocCommentsListActivity,
                    MetadataChanges.EXCLUDE
              ) { value, error ->
                  onCommentsChanged(value, error)
              }

    }

    /**
     * The toolbar's up arrow acts like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Mirrors the keys read in onCreate so that a recreated activity restores the same collection
     * and parent comment.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("collection_path", collectionPath)

        outState.putParcelable("parent_comment", parentComment)

    }

    /**
     * Builds the adapter query for any depth. Rows are ordered newest first by createdAt, and when
     * any uid is blocked they are filtered with whereNotIn and ordered by user.uid first. In that
     * case createdAt only orders rows that share a uid. The adapter follows this activity's
     * lifecycle, so it starts and stops listening on its own.
     */
    fun buildQuery(collection: CollectionReference): FirestoreRecyclerOptions<ForumComment> {

        val collectionReference = collection
              .let {
                  return@let if (blockedUserIds.isEmpty())
                      it
                  else
                      it.whereNotIn("user.uid", blockedUserIds.toList())
                            // an inequality filter requires its field to be ordered first
                            .orderBy("user.uid", Query.Direction.ASCENDING)
              }
              .orderBy("createdAt", Query.Direction.DESCENDING)

        return FirestoreRecyclerOptions.Builder<ForumComment>()
              .setQuery(
                    collectionReference,
                    MetadataChanges.EXCLUDE,
                    ForumComment::class.java
              )
              .setLifecycleOwner(this)
              .build()

    }

    /**
     * Disables the input and button and shows progress while the post is in flight. A later
     * completion callback either clears the field or shows the server's refusal on it.
     */
    private fun onSubmitComment(comment: ForumComment) {

        // Records this method's class, name and line number as a Crashlytics breadcrumb; the same
        // two statements open most methods below.
        val stackTrace = Throwable().stackTrace
        FirebaseCrashlytics.getInstance().log(
              "${stackTrace[0].className.substringAfterLast('.')}:${stackTrace[0].methodName}[${stackTrace[0].lineNumber}] - "
        )

        // Runs only when someone is signed in; otherwise onAuthenticated opens sign-in and the
        // comment is not sent.
        onAuthenticated {

            progressBar?.visibility = View.VISIBLE
            commentInput?.error = null
            commentInput?.isEnabled = false
            submitButton?.isEnabled = false

            // For a path such as "articles/a1/comments", the parent is the document "articles/a1".
            // A root collection has no parent, and then no request is made.
            val collectionReference = Firebase.firestore.collection(collectionPath)

            // the comment is posted against the document that owns this collection
            val parentPath = collectionReference.parent?.path

            if (parentPath != null) {

                // The request names the owning document's path, not the collection's path.
                val request = PostForumCommentRequest(parentPath, comment)

                // The callable receives one JSON string built from the request, not a map.
                Firebase.functions
                      .getHttpsCallable("postForumComment")
                      .call(Json.encodeToString(request))
                      .addOnCompleteListener { task ->
                          progressBar?.visibility = View.GONE
                          // The views are re-read inside the callback, so a null view is skipped
                          // rather than dereferenced.
                          val input = commentInput
                          val button = submitButton

                          // On success the field is cleared and scrolling waits 100 ms. The delay
                          // gives the snapshot listener time to insert the new row before the list
                          // moves to the top.
                          if (task.isSuccessful) {

                              trackEvent("comment_posted", null)

                              findViewById<RecyclerView>(ViewIds.recycler_view)?.also { rv ->
                                  rv.postDelayed({ scrollToTop() }, 100)
                              }

                              input?.also { ip ->

                                  ip.setText(null)
                                  ip.error = null
                                  ip.isEnabled = true
                              }

                              // The button stays disabled because the field is now empty, which
                              // matches what the text watcher would set.
                              button?.also { btn ->
                                  btn.isEnabled = false
                              }
                          }
                          else {

                              // On failure the typed text is kept, and both controls are
                              // re-enabled so the user can edit and resend.
                              val e = task.exception

                              Logger.d("onSubmitComment: error. ${e?.message}")

                              if (e != null) {
                                  logException(null, e)
                              }

                              input?.also { ip ->

                                  ip.error = invalidCommentMessage(task.exception)
                              }

                              commentInput?.isEnabled = true
                              submitButton?.isEnabled = true
                          }
                      }
            }
        }
    }

    /** The server's moderation code (the exception's message) as the text shown on the input. */
    private fun invalidCommentMessage(e: Exception?): String =
          when (e?.message) {
              "PROFANITY" -> getString(R.string.invalid_comment_profanity)
              "TOXICITY"
                    ->
                  getString(R.string.invalid_comment_toxicity)
              "THREAT"
                    ->
                  getString(R.string.invalid_comment_threat)
              else
                    ->
                  getString(R.string.toast_an_error_occurred)
          }

    /**
     * Posts the reply sheet's text under the comment of [docRef]: the sheet closes once it is
     * posted, and shows the refusal and takes input again otherwise.
     */
    private fun onSubmitReply(
            sheet: ReplyToCommentBottomSheet,
            comment: ForumComment,
            docRef: DocumentReference
    ) {

        // The path of the comment being answered is the target, so the reply is posted under that
        // comment's document rather than under this screen's collection.
        val request = PostForumCommentRequest(docRef.path, comment)

        Firebase.functions
              .getHttpsCallable("postForumComment")
              .call(Json.encodeToString(request))
              .addOnCompleteListener { task ->

                  if (task.isSuccessful) {

                      trackEvent("comment_posted", null)

                      sheet.dismiss()
                  }
                  else {

                      // A failure leaves the sheet open with its text, shows the refusal on the
                      // sheet's own input, and re-enables that input and its button.
                      task.exception?.let { logException(null, it) }

                      sheet.input?.error = invalidCommentMessage(task.exception)
                      sheet.input?.isEnabled = true
                      sheet.submitButton?.isEnabled = true
                  }
              }
    }

    /** The adapter of the list that holds [view]'s row: a reply list's own, not the top level's. */
    private fun adapterOf(view: View): RecyclerView.Adapter<*>? =
          generateSequence(view.parent) { it.parent }.filterIsInstance<RecyclerView>().firstOrNull()?.adapter

    /**
     * Gates every write. With no signed-in user it opens AuthActivity and drops the action, so the
     * user has to tap again after signing in.
     */
    private fun onAuthenticated(action: (FirebaseUser) -> Unit) {

        val currentUser = Firebase.auth.currentUser

        if (currentUser == null) {
            startActivity(Intent(this, AuthActivity::class.java))
        }
        else {
            action(currentUser)
        }
    }

    /**
     * Given to every adapter, so a nested adapter can create its own child adapter through
     * createDocCommentsAdapter. Each child therefore carries the blocked-uid filter, the lifecycle
     * owner and the activity's click handlers.
     */
    private val adapterProvider = { collectionReference: CollectionReference, depth: Int
        ->

        createDocCommentsAdapter(collectionReference, depth)
    }

    /**
     * Every adapter at every depth shares the same five click handlers, so a vote or reply on a
     * nested row is handled here exactly like a top-level one.
     */
    private fun createDocCommentsAdapter(
            collectionReference: CollectionReference,
            depth: Int
    ): DocCommentsListAdapter {

        val stackTrace = Throwable().stackTrace
        FirebaseCrashlytics.getInstance().log(
              "${stackTrace[0].className.substringAfterLast('.')}:${stackTrace[0].methodName}[${stackTrace[0].lineNumber}] - "
        )

        val options = buildQuery(collectionReference)

        val adapter =
              DocCommentsListAdapter(
                    this,
                    options,
                    depth,
                    adapterProvider,
                    this::onReplyToComment,
                    this::onUpVoteComment,
                    this::onDownVoteComment,
                    this::onShowCommentOverflow,
                    this::onViewCommentThread
              )

        return adapter
    }

    /**
     * Observes the view model's result. On success it stores the new blocked set and offers an
     * undo that calls onUnblockUser. The list is refreshed on every result, including a failed
     * one, which then keeps the old set.
     */
    fun onBlockUser(forumUser: ForumUser) {

        val stackTrace = Throwable().stackTrace
        FirebaseCrashlytics.getInstance().log(
              "${stackTrace[0].className.substringAfterLast('.')}:${stackTrace[0].methodName}[${stackTrace[0].lineNumber}] - "
        )

        onAuthenticated {

            val result = viewModel.blockForumUser(forumUser)

            result.observe(this) {
                it.getOrNull()?.let { ids ->
                    blockedUserIds = ids
                    // Undo unblocks the user again.
                    findViewById<ViewGroup>(ViewIds.snackbar_container)
                          .showUndoSnackbar(R.string.user_blocked) { onUnblockUser(forumUser) }
                }
                updateCollection()
            }
        }
    }

    /**
     * Sets the subtitle to "N comments" or "N replies" from the raw snapshot size. A null
     * snapshot, as on error, counts as 0, so the plural for zero is shown.
     */
    private fun onCommentsChanged(
            value: QuerySnapshot?,
            error: FirebaseFirestoreException?
    ) {

        val size = value?.size()

        supportActionBar?.also { actionBar ->

            val resId = if (parentComment != null)
                R.plurals.n_replies else R.plurals.n_comments

            actionBar.subtitle = resources.getQuantityString(resId, size ?: 0, size ?: 0)
        }

        if (error != null) {
            Logger.d("onEvent: error. ${error.message}")
        }
    }

    /**
     * Asks for confirmation first; the callable is only invoked from the dialog's positive action,
     * and its result goes to onDeleteResult.
     */
    fun onDeleteComment(
            comment: ForumComment,
            docRef: DocumentReference
    ) {

        val stackTrace = Throwable().stackTrace
        FirebaseCrashlytics.getInstance().log(
              "${stackTrace[0].className.substringAfterLast('.')}:${stackTrace[0].methodName}[${stackTrace[0].lineNumber}] - "
        )

        onAuthenticated {

            val dialog = createConfirmDialog(
                    this,
                    null,
                    getString(R.string.confirmation_are_you_sure)
            ) { dialog, _ ->

                dialog.dismiss()

                val request = DeleteForumCommentRequest(docRef.path)

                Firebase.functions
                      .getHttpsCallable("deleteForumComment")
                      .call(Json.encodeToString(request))
                      .addOnCompleteListener { task ->

                          onDeleteResult(task)
                      }
            }

            dialog.show()
        }
    }

    /**
     * Reports the outcome in the snackbar container, with no undo action passed. The row itself
     * disappears only when the adapter's snapshot drops the deleted document.
     */
    private fun onDeleteResult(task: Task<*>) {

        if (task.isSuccessful) {

            trackEvent("comment_deleted", null)

            val snackbarContainer = findViewById<ViewGroup>(ViewIds.snackbar_container)

            snackbarContainer.showUndoSnackbar(R.string.comment_deleted, null)
        }
        else {

            val e = task.exception

            Logger.d("onDeleteComment: error. ${e?.message}")

            if (e != null) {
                logException(null, e)
            }

            val snackbarContainer = findViewById<ViewGroup>(ViewIds.snackbar_container)

            snackbarContainer.showUndoSnackbar(R.string.toast_an_error_occurred, null)
        }
    }

    /**
     * The view identifies which list, top level or nested, holds the row; position is the row's
     * adapter position read when it was clicked.
     */
    private fun onDownVoteComment(
            view: View,
            comment: ForumComment,
            docRef: DocumentReference,
            position: Int
    ) {

        val stackTrace = Throwable().stackTrace
        FirebaseCrashlytics.getInstance().log(
              "${stackTrace[0].className.substringAfterLast('.')}:${stackTrace[0].methodName}[${stackTrace[0].lineNumber}] - "
        )

        onAuthenticated {

            // Only the document path is sent; the server works out the vote from the signed-in
            // caller.
            val request = DownVoteForumCommentRequest(docRef.path)

            Firebase.functions
                  .getHttpsCallable("downVoteForumComment")
                  .call(Json.encodeToString(request))
                  .addOnCompleteListener { task ->

                      adapterOf(view)?.notifyItemChanged(position)

                      if (task.isSuccessful) {

                          Logger.d("onDownVoteComment: success.")

                          trackEvent("comment_down_vote", null)
                      }
                      else {

                          val e = task.exception

                          Logger.d("onDownVoteComment: error. ${e?.message}")

                          if (e != null) {
                              logException(null, e)
                          }

                          showToast(R.string.toast_an_error_occurred)
                      }
                  }
        }
    }

    /**
     * Same flow as onDownVoteComment, but calls the up-vote function and logs a different event.
     */
    private fun onUpVoteComment(
            view: View,
            comment: ForumComment,
            docRef: DocumentReference,
            position: Int
    ) {

        val stackTrace = Throwable().stackTrace
        FirebaseCrashlytics.getInstance().log(
              "${stackTrace[0].className.substringAfterLast('.')}:${stackTrace[0].methodName}[${stackTrace[0].lineNumber}] - "
        )

        onAuthenticated {

            val request = UpVoteForumCommentRequest(docRef.path)

            Firebase.functions
                  .getHttpsCallable("upVoteForumComment")
                  .call(Json.encodeToString(request))
                  .addOnCompleteListener { task ->

                      adapterOf(view)?.notifyItemChanged(position)

                      if (task.isSuccessful) {

                          trackEvent("comment_up_vote", null)
                      }
                      else {

                          val e = task.exception

                          Logger.d("onUpVoteComment: error. ${e?.message}")

                          if (e != null) {
                              logException(null, e)
                          }

                          showToast(R.string.toast_an_error_occurred)
                      }
                  }
        }
    }

    /**
     * Opens the reply sheet for the tapped comment. The author is taken from the signed-in user at
     * the moment the sheet opens.
     */
    private fun onReplyToComment(
            view: View,
            comment: ForumComment,
            docRef: DocumentReference,
            position: Int
    ) {

        val stackTrace = Throwable().stackTrace
        FirebaseCrashlytics.getInstance().log(
              "${stackTrace[0].className.substringAfterLast('.')}:${stackTrace[0].methodName}[${stackTrace[0].lineNumber}] - "
        )

        onAuthenticated { currentUser ->

            // Replies live in a "comments" subcollection under the comment's own document: the
            // reply sheet takes the text and onSubmitReply posts it there.
            ReplyToCommentBottomSheet().apply {

                listener = { sheet, text ->
                    onSubmitReply(sheet, ForumComment(text, currentUser.toForumUser()), docRef)
                }

                show(supportFragmentManager, ReplyToCommentBottomSheet::class.java.simpleName)
            }
        }
    }

    /**
     * Opens another instance of this activity on the comment's "comments" subcollection, with that
     * comment as the parent. This switches the new screen to reply wording; the keyboard is not
     * raised automatically.
     */
    private fun onViewCommentThread(
            view: View,
            comment: ForumComment,
            docRef: DocumentReference,
            position: Int
    ) {

        val collectionReference = Firebase.firestore
              .collection("${docRef.path}/comments")

        val intent = createIntent(this, collectionReference, comment, false)

        startActivity(intent)

    }

    /**
     * Opens the overflow sheet for one comment. The sheet's choices go through
     * CommentOverflowListener, which is given this activity and the comment's document.
     */
    private fun onShowCommentOverflow(
            view: View,
            comment: ForumComment,
            docRef: DocumentReference,
            position: Int
    ) {

        val stackTrace = Throwable().stackTrace
        FirebaseCrashlytics.getInstance().log(
              "${stackTrace[0].className.substringAfterLast('.')}:${stackTrace[0].methodName}[${stackTrace[0].lineNumber}] - "
        )

        CommentOverflowBottomSheet().apply {

            this.comment = comment

            this.listener = CommentOverflowListener(this@DocCommentsListActivity, docRef)

            this.show(
                  this@DocCommentsListActivity.supportFragmentManager,
                  CommentOverflowBottomSheet::class.java.simpleName
            )
        }
    }

    /**
     * Sends the reason with the comment's path. Success and failure are both reported in the
     * snackbar container, and the list is left unchanged.
     */
    fun onReportComment(
            comment: ForumComment,
            docRef: DocumentReference,
            reason: String
    ) {

        val stackTrace = Throwable().stackTrace
        FirebaseCrashlytics.getInstance().log(
              "${stackTrace[0].className.substringAfterLast('.')}:${stackTrace[0].methodName}[${stackTrace[0].lineNumber}] - "
        )

        onAuthenticated {

            val request = ReportForumCommentRequest(docRef.path, reason)

            Firebase.functions
                  .getHttpsCallable("reportForumComment")
                  .call(Json.encodeToString(request))
                  .addOnCompleteListener { task ->

                      if (task.isSuccessful) {

                          trackEvent("comment_reported", null)

                          val snackbarContainer = findViewById<ViewGroup>(
                                ViewIds.snackbar_container
                          )

                          snackbarContainer.showUndoSnackbar(R.string.report_submitted,
                                null)
                      }
                      else {

                          val e = task.exception

                          Logger.d("onReportComment: error. ${e?.message}")

                          if (e != null) {
                              logException(null, e)
                          }

                          val snackbarContainer = findViewById<ViewGroup>(
                                ViewIds.snackbar_container
                          )

                          snackbarContainer.showUndoSnackbar(R.string.toast_an_error_occurred,
                                null
                          )
                      }
                  }
        }
    }

    /**
     * Mirrors onBlockUser through the view model, but hands each result to an
     * UnblockedUserObserver that wraps the same LiveData and this observer.
     */
    fun onUnblockUser(forumUser: ForumUser) {

        val stackTrace = Throwable().stackTrace
        FirebaseCrashlytics.getInstance().log(
              "${stackTrace[0].className.substringAfterLast('.')}:${stackTrace[0].methodName}[${stackTrace[0].lineNumber}] - "
        )

        onAuthenticated {

            val result = viewModel.unblockForumUser(forumUser)

            // The observer refreshes the list with the new blocked set and removes itself.
            result.observe(this, object : Observer<Result<Set<String>>> {
                override fun onChanged(t: Result<Set<String>>) =
                      UnblockedUserObserver(result, this, forumUser, this@DocCommentsListActivity)
                            .onChanged(t)
            })
        }
    }

    /**
     * Builds the comment from the field's current text and the signed-in user, and sends the text
     * as typed, without trimming. An empty field is normally unreachable because the button is
     * disabled then.
     */
    private fun onSubmitClicked(view: View) {

        onAuthenticated { currentUser ->

            commentInput
                  ?.text
                  ?.toString()?.also { text ->

                      val comment = ForumComment(
                            text,
                            currentUser.toForumUser()
                      )

                      onSubmitComment(comment)
                  }
        }
    }

    /**
     * Position 0 is the first row in buildQuery's order, which is the newest comment when no one
     * is blocked.
     */
    private fun scrollToTop() {

        findViewById<RecyclerView>(ViewIds.recycler_view)?.apply {

            val layoutManager = this.layoutManager

            layoutManager?.smoothScrollToPosition(this, RecyclerView.State(), 0)
        }
    }

    /**
     * Swaps the top-level adapter onto a query built from the current blockedUserIds. Nested reply
     * adapters keep whatever query they were created with.
     */
    fun updateCollection() {

        val stackTrace = Throwable().stackTrace
        FirebaseCrashlytics.getInstance().log(
              "${stackTrace[0].className.substringAfterLast('.')}:${stackTrace[0].methodName}[${stackTrace[0].lineNumber}] - "
        )

        // Does nothing if the recycler view was missing in onCreate, because then no adapter was
        // stored.
        val reference = Firebase.firestore.collection(collectionPath)
        adapter?.also { adapter ->
            val options = buildQuery(reference)
            adapter.updateOptions(options)
            // updateOptions empties the adapter without telling the list, which the new query's
            // rows would then be inserted into
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Shows the empty text only while the given adapter has zero rows, and hides it as soon as one
     * row arrives.
     */
    private fun updateEmptyState(adapter: DocCommentsListAdapter) {

        val emptyView = findViewById<TextView>(ViewIds.empty_text)

        emptyView?.also { tv ->

            val text = if (parentComment != null)
                "No replies yet.\nContinue the Conversation!"
            else
                "No comments yet.\nStart a Conversation!"

            tv.text = text
            tv.visibility = if (adapter.itemCount == 0)
                View.VISIBLE else View.GONE
        }
    }

    /**
     * Lists one level of comments; depth starts at 1 for the top level and grows by one for each
     * nested reply list. Click handlers are nullable, so a null handler makes that button do
     * nothing.
     */
    class DocCommentsListAdapter(
            context: Context,
            options: FirestoreRecyclerOptions<ForumComment>,
            private val depth: Int,
            private val adapterProvider: (CollectionReference, Int) -> DocCommentsListAdapter,
            private val onReplyClick: ((View, ForumComment, DocumentReference, Int) -> Unit)?,
            val onUpVoteClick: ((View, ForumComment, DocumentReference, Int) -> Unit)?,
            val onDownVoteClick: ((View, ForumComment, DocumentReference, Int) -> Unit)?,
            private val onOverflowClick: ((View, ForumComment, DocumentReference, Int) -> Unit)?,
            private val onThreadClick: ((View, ForumComment, DocumentReference, Int) -> Unit)?
    ) : FirestoreRecyclerAdapter<ForumComment, DocCommentsListAdapter.CommentViewHolder>(options) {

        /**
         * Remembers which rows have had their replies expanded, keyed by comment document. A
         * recycled view that is rebound for the same comment then shows its replies again. Entries
         * are only ever added here, so an expanded row stays expanded for the adapter's life.
         */
        val adapterByReference = mutableMapOf<DocumentReference, DocCommentsListAdapter>()

        /**
         * Built once from the context passed in, and reused for every row.
         */
        private val layoutInflater = LayoutInflater.from(context)

        /**
         * Inflates with attachToRoot false, because RecyclerView attaches the row view itself.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int
        ): CommentViewHolder {
            return CommentViewHolder(
                  layoutInflater.inflate(
                        R.layout.activity_doc_comments_list_comment_item,
                        viewGroup,
                        false
                  )
            )
        }

        /**
         * Binds in full on every call: every view's text and visibility and every click listener
         * is set again, so nothing stale from a recycled row survives.
         */
        override fun onBindViewHolder(holder: CommentViewHolder, position: Int, item: ForumComment) {

            // The snapshot's reference identifies the comment document; votes, replies, deletes
            // and reply expansion all use it.
            val reference = snapshots.getSnapshot(position).reference

            holder.displayName.text = item.user.displayName
            holder.commentText.text = item.text
            holder.createdAt.setTime(item.createdAt)
            // Shows the size of the up-vote collection as the score; down votes have no count
            // shown here.
            holder.upVotes.text = item.upVotes.size.toString()
            // Subtracting 1 makes the top level (depth 1) start at the first colour.
            holder.colorView.setBackgroundColor(
                  ContextCompat.getColor(holder.itemView.context, MD_COLORS[(depth - 1) % MD_COLORS.size])
            )
            // Both vote spinners are reset here, which is how the notifyItemChanged call after a
            // vote stops them.
            holder.upVoteImage.setProgressVisible(false)
            holder.downVoteImage.setProgressVisible(false)
            holder.commentThread.text = holder.itemView.resources
                  .getQuantityString(R.plurals.n_replies, item.commentCount, item.commentCount)
            // A row that was expanded earlier gets its nested adapter back; otherwise the inner
            // list is cleared and hidden.
            val expanded = adapterByReference[reference]
            holder.innerRecyclerView.adapter = expanded
            holder.innerRecyclerView.visibility = if (expanded != null) View.VISIBLE else View.GONE
            // The "N replies" link shows only while the row is collapsed and has at least one
            // reply. For example, a count of 0 hides it, and a count of 3 shows "3 replies" until
            // it is tapped.
            holder.commentThread.visibility =
                  if (expanded == null && item.commentCount > 0) View.VISIBLE else View.GONE

            holder.commentCard.setOnClickListener {
                // Each listener reads bindingAdapterPosition when clicked, rather than the
                // bind-time position, so it still matches the row after items above it are
                // inserted or removed.
                onThreadClick?.invoke(it, item, reference, holder.bindingAdapterPosition)
            }

            holder.replyButton.setOnClickListener {
                onReplyClick?.invoke(it, item, reference, holder.bindingAdapterPosition)
            }

            // The spinner starts at once on click and runs until the activity rebinds the row when
            // the call completes.
            holder.upVoteButton.setOnClickListener {
                holder.upVoteImage.setProgressVisible(true)
                onUpVoteClick?.invoke(it, item, reference, holder.bindingAdapterPosition)
            }

            holder.downVoteButton.setOnClickListener {
                holder.downVoteImage.setProgressVisible(true)
                onDownVoteClick?.invoke(it, item, reference, holder.bindingAdapterPosition)
            }

            holder.overflowButton.setOnClickListener {
                onOverflowClick?.invoke(it, item, reference, holder.bindingAdapterPosition)
            }

            // expands the replies inline with a nested adapter one level deeper
            holder.commentThread.setOnClickListener {
                // Creates the replies adapter one level deeper through the shared provider, and
                // stores it before showing it so a later rebind of this row finds it.
                val adapter = adapterProvider(reference.collection("comments"), depth + 1)
                adapterByReference[reference] = adapter
                holder.innerRecyclerView.adapter = adapter
                holder.innerRecyclerView.visibility = View.VISIBLE
                holder.commentThread.visibility = View.GONE
            }
        }

        /**
         * Looks up each row's views once when the row is inflated, so binding never searches the
         * view tree again.
         */
        inner class CommentViewHolder(
                itemView: View
        ) : RecyclerView.ViewHolder(itemView) {

            val commentCard: View = itemView.findViewById(ViewIds.comment_card)
            val colorView: View = itemView.findViewById(ViewIds.color_view)
            val displayName: TextView = itemView.findViewById(ViewIds.display_name)
            val createdAt: TimeAgoTextView = itemView.findViewById(ViewIds.created_at)
            val upVotes: TextView = itemView.findViewById(ViewIds.up_votes)
            val commentText: TextView = itemView.findViewById(ViewIds.text)
            val replyButton: View = itemView.findViewById(ViewIds.button_reply)
            val upVoteButton: View = itemView.findViewById(ViewIds.button_up_vote)
            val upVoteImage: ProgressImageView = itemView.findViewById(ViewIds.image_up_vote)
            val downVoteButton: View = itemView.findViewById(ViewIds.button_down_vote)
            val downVoteImage: ProgressImageView = itemView.findViewById(ViewIds.image_down_vote)
            val overflowButton: View = itemView.findViewById(ViewIds.button_overflow)
            val commentThread: TextView = itemView.findViewById(ViewIds.comment_thread)
            val innerRecyclerView: RecyclerView = itemView.findViewById(ViewIds.inner_recycler_view)

        }
    }

}
