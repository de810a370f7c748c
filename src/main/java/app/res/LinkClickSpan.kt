package app.res

import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View

/** Stands in for a link's [URLSpan]: a click hands the link's URL to [handler]. */
class LinkClickSpan(private val handler: (String) -> Unit, private val span: URLSpan) : ClickableSpan() {
    override fun onClick(widget: View) {
        handler(span.url)
    }
}
