/*
 * Shows a ReaderModeResult passed by intent, and finishes at once if the extra is missing. The
 * title, author, source, content and an optional image come from the result. The author and source
 * rows collapse when their text is empty. The content HTML is reduced to its body and rendered as
 * legacy-mode spanned text. The image is loaded with Glide only when imageUrl is not null.
 */
package com.belmerix.news.lib.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import app.res.BaseActivity
import app.res.glideRequestsForActivity
import com.belmerix.news.lib.R
import com.belmerix.news.lib.util.ReaderModeResult
import org.jsoup.Jsoup

/** Shows an article in reader mode: the [ReaderModeResult] of extra "reader_mode_result". */
class ReaderModeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val result = intent.getParcelableExtra<ReaderModeResult>(EXTRA_READER_MODE_RESULT)
        // finish() does not stop onCreate, so the return is needed to keep the rest from running
        // with a null result.
        if (result == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_reader_mode)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.activity_title_reader_mode)

        findViewById<TextView>(R.id.title).text = result.title
        showText(R.id.author, result.author)
        showText(R.id.source, result.source)
        // The content is a page of its own: its body is the text.
        val body = Jsoup.parse(result.content).body().html()
        findViewById<TextView>(R.id.content).text = HtmlCompat.fromHtml(body, HtmlCompat.FROM_HTML_MODE_LEGACY)
        result.imageUrl?.let {
            val image = findViewById<ImageView>(R.id.image)
            image.visibility = View.VISIBLE
            glideRequestsForActivity(this).load(it).into(image)
        }
    }

    private fun showText(id: Int, text: String?) {
        findViewById<TextView>(id).apply {
            this.text = text
            // GONE rather than just empty text, so a null or "" author or source takes up no space
            // in the layout.
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The Up arrow acts like Back and returns to the previous screen.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val EXTRA_READER_MODE_RESULT = "reader_mode_result"
    }
}
