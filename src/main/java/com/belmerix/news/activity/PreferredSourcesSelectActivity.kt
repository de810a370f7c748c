package com.belmerix.news.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.belmerix.news.lib.data.feed.RssFeedDatabase

/** Lists the news sources kept in feed.db, so that the user sees which sources the feeds come from. */
class PreferredSourcesSelectActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listView = ListView(this)
        setContentView(listView)
        val database = RssFeedDatabase.instance
            ?: RssFeedDatabase.create(applicationContext).also { RssFeedDatabase.instance = it }
        database.newsSourceDao().allSources().observe(this) { sources ->
            listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                sources.orEmpty().filter { !it.isBlocked }.map { it.name })
        }
    }
}
