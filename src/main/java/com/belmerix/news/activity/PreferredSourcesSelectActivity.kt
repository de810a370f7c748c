package com.belmerix.news.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.res.BaseCompatActivity
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.NewsSourcesViewModel
import com.belmerix.news.lib.data.feed.model.NewsSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The preferred sources: the sources of the stored articles, each checked unless the user excluded
 * it. Notifications and pushes pick their articles from the checked ones; unchecking a source
 * stores it as excluded (as a notification's "exclude source" action does). Blocked sources are
 * left out: they are managed with the blocked sources.
 */
class PreferredSourcesSelectActivity : BaseCompatActivity() {

    private val viewModel: NewsSourcesViewModel by viewModels()

    private var sources: List<NewsSource> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferred_sources_select)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val listView = findViewById<ListView>(android.R.id.list)
        val newsSourceDao = viewModel.newsSourceDao
        lifecycleScope.launch {
            sources = withContext(Dispatchers.IO) { newsSourceDao.unblockedSources() }
            listView.adapter = ArrayAdapter(this@PreferredSourcesSelectActivity,
                android.R.layout.simple_list_item_multiple_choice, sources.map { it.name })
            sources.forEachIndexed { position, source -> listView.setItemChecked(position, !source.excluded) }
        }
        listView.setOnItemClickListener { _, _, position, _ ->
            val source = sources[position]
            source.excluded = !listView.isItemChecked(position)
            lifecycleScope.launch { viewModel.insert(source) }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
