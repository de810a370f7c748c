/*
 * Shows a screen of home-screen widget previews whose buttons ask the launcher to pin a widget.
 * Each button's tag holds a widget provider class name, which is turned into a ComponentName and
 * passed to AppWidgetManager.requestPinAppWidget. The request carries a callback intent built by
 * AppWidgetPinnedReceiver, and any failure is logged and shown as a generic error toast.
 */
package com.belmerix.news.lib.activity.settings

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.res.showToast
import app.res.BaseActivity
import com.belmerix.news.lib.R
import common.Logger
import app.res.AppResourceIds
import app.res.ViewIds
import com.belmerix.news.lib.receiver.AppWidgetPinnedReceiver

class AppWidgetsPreviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_appwidgets_preview)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called from the layout's buttons, so the view tag must be a String; a missing or non-String
     * tag throws a cast error inside runCatching and ends in the error toast.
     */
    fun onAddToHomescreenClicked(view: View) {
        runCatching {
            val widgetClassName = view.tag as String
            // The component uses this app's package with the tag's class name, so the tag must be
            // the fully qualified provider class.
            val appWidgetProviderInfo = ComponentName(this@AppWidgetsPreviewActivity, widgetClassName)
            AppWidgetManager.getInstance(this@AppWidgetsPreviewActivity)
                .requestPinAppWidget(appWidgetProviderInfo, null, AppWidgetPinnedReceiver.createPinnedIntent(this@AppWidgetsPreviewActivity, appWidgetProviderInfo))
        }.onFailure { error ->
            Logger.d("onAddToHomescreenClicked: error. ${error.message}")
            showToast(AppResourceIds.toast_an_error_occurred)
        }
    }
}
