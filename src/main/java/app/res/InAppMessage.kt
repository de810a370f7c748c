/*
 * Builds an in-app message from JSON, reading html and display duration directly. The margin flags
 * come from the optional "styles" object.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE")

package app.res

import com.onesignal.WebViewManager
import org.json.JSONObject

open class InAppMessage(jsonObject: JSONObject) {
    var position: WebViewManager.Position? = null
    var html: String? = jsonObject.optString("html")
    var displayDuration: Double? = jsonObject.optDouble("display_duration")
    var priority: Int = 0
    var heightMargin: Boolean = true
    var widthMargin: Boolean = true
    var removeHeightMargin: Boolean = false

    init {
        val styleObject = jsonObject.optJSONObject("styles")

        // A missing styles object or flag leaves the margin true; remove_height_margin true makes
        // heightMargin false and removeHeightMargin true.
        heightMargin = styleObject?.optBoolean("remove_height_margin", false)?.let { !it } != false
        widthMargin = styleObject?.optBoolean("remove_width_margin", false)?.let { !it } != false
        removeHeightMargin = !heightMargin
    }
}
