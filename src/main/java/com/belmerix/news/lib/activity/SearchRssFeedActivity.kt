package com.belmerix.news.lib.activity

import app.res.BaseActivity

/** The RSS feed search screen that the graph injects; no screen of this app starts it yet. */
class SearchRssFeedActivity : BaseActivity()
