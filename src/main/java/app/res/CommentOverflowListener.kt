/*
 * Routes each action chosen in a comment's overflow sheet to the comments screen, passing along
 * the comment's document where the screen needs it. Every handler dismisses the sheet before it
 * acts.
 */
package app.res

import android.content.Intent
import com.belmerix.news.lib.activity.DocCommentsListActivity
import com.belmerix.news.lib.forums.model.ForumComment
import com.belmerix.news.lib.forums.ui.CommentOverflowBottomSheet
import com.google.firebase.firestore.DocumentReference

/** Hands the overflow sheet's actions on one comment to the comments screen, closing the sheet. */
class CommentOverflowListener(
    private val activity: DocCommentsListActivity,
    private val docRef: DocumentReference
) : CommentOverflowBottomSheet.Listener {

    override fun onBlockUser(sheet: CommentOverflowBottomSheet, comment: ForumComment) {
        sheet.dismiss()
        activity.onBlockUser(comment.user)
    }

    override fun onDelete(sheet: CommentOverflowBottomSheet, comment: ForumComment) {
        sheet.dismiss()
        activity.onDeleteComment(comment, docRef)
    }

    /**
     * The report reason from the sheet is passed on unchanged.
     */
    override fun onReport(sheet: CommentOverflowBottomSheet, comment: ForumComment, reason: String) {
        sheet.dismiss()
        activity.onReportComment(comment, docRef, reason)
    }

    override fun onShare(sheet: CommentOverflowBottomSheet, comment: ForumComment) {
        sheet.dismiss()
        // Shares only the comment's text, as plain text, through a system chooser with no title.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, comment.text)
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
