package app

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.res.AppResourceIds
import app.res.BaseFragmentActivity
import app.res.showToast

/**
 * The help-and-support screens' base: the app's base activity plus the help topics, which open an
 * e-mail to the support address.
 */
open class BaseActivity : BaseFragmentActivity() {

    /** One help topic: its id (the e-mail's subject) and the text the list shows. */
    data class HelpTopic(val id: String, val text: String)

    fun openTopic(id: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(AppResourceIds.feedback_email)))
            .putExtra(Intent.EXTRA_SUBJECT, id)
            .putExtra(Intent.EXTRA_TEXT, getString(AppResourceIds.feedback_template))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showToast(AppResourceIds.toast_activity_not_found)
        }
    }
}
