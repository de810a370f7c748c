package com.belmerix.news.lib.activity

import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import app.res.AppResourceIds
import app.res.BaseActivity
import com.belmerix.news.lib.util.ReaderModeResult

/** Shows an article in reader mode: the [ReaderModeResult] of extra "reader_mode_result". */
class ReaderModeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val result = intent.getParcelableExtra<ReaderModeResult>(EXTRA_READER_MODE_RESULT)
        if (result == null) {
            finish()
            return
        }
        setTitle(AppResourceIds.activity_title_reader_mode)
        val text = TextView(this).apply {
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            text = HtmlCompat.fromHtml("<h2>${result.title}</h2>${result.content}", HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
        setContentView(ScrollView(this).apply { addView(text) })
    }

    companion object {
        const val EXTRA_READER_MODE_RESULT = "reader_mode_result"
    }
}
