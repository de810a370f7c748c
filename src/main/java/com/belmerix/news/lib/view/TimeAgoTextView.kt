package com.belmerix.news.lib.view

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** Shows a time as its distance from now ("5 minutes ago"). */
class TimeAgoTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun setTime(time: Long) {
        text = DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
    }
}
