/*
 * Hosts MyNewsSourcesFragment below a toolbar whose up arrow acts as back.
 */
package com.belmerix.news.lib.activity

import android.os.Bundle
import android.view.MenuItem

import androidx.fragment.app.commit

import com.belmerix.news.lib.R
import com.belmerix.news.lib.fragment.MyNewsSourcesFragment

import app.res.BaseActivity

class MyNewsSourcesActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_news_sources)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // After recreation the fragment manager restores the existing fragment, so adding it only
        // on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                replace(R.id.fragment_container_view_tag, MyNewsSourcesFragment(), null)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
