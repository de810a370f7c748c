/*
 * Shows every row of the notification table from OneSignalDbHelper as a grid that scrolls both
 * ways. onCreate nests a TableLayout in a HorizontalScrollView inside a ScrollView and sets that
 * as the content view. A lifecycle coroutine then queries the table and adds one bold header row,
 * then one row per record. createCell builds every cell. Header labels and cell values must stay
 * in the same order, because TableLayout lines cells up into columns by position.
 */
package com.onesignal

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import app.res.BaseActivity
import androidx.lifecycle.lifecycleScope
import app.res.dpToPx
import java.sql.Timestamp
import kotlinx.coroutines.launch

class OSNotificationsActivity() : BaseActivity() {
    /**
     * The same instance is given to both scroll views and the table.
     */
    private val fillParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    private var table: TableLayout? = null
    /**
     * Computed once from 2 via dpToPx and applied to all four sides of every cell.
     */
    private val cellPadding: Int = 2.dpToPx()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sv = ScrollView(this)
        sv.layoutParams = fillParams
        sv.isVerticalScrollBarEnabled = true
        sv.isHorizontalScrollBarEnabled = true
        sv.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY

        val hsv = HorizontalScrollView(this)
        hsv.layoutParams = fillParams

        table = TableLayout(this)
        // The field was assigned just above, so !! sees the new TableLayout; the coroutine later
        // reaches it through the field.
        table!!.layoutParams = fillParams

        // ScrollView scrolls only vertically and HorizontalScrollView only horizontally, so
        // nesting them lets a wide, long table scroll both ways.
        hsv.addView(table)
        sv.addView(hsv)

        setContentView(sv)

        // Runs on lifecycleScope's main dispatcher, so the addView calls below touch views on the
        // UI thread; the coroutine is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            val cursor =
                OneSignalDbHelper.getInstance(this@OSNotificationsActivity)
                    .readableDatabase
                    .rawQuery("SELECT * FROM notification", null)
            // use closes the cursor after the loop, even if an exception is thrown; a null cursor
            // skips the whole block.
            cursor?.use {
                // getColumnIndex returns -1 for a column the query did not return.
                val iId = it.getColumnIndex("_id")
                val colNotifId = it.getColumnIndex("notification_id")
                val colAndNotifId = it.getColumnIndex("android_notification_id")
                val colCollId = it.getColumnIndex("collapse_id")
                val iOpened = it.getColumnIndex("opened")
                val iDismissed = it.getColumnIndex("dismissed")
                val colTitle = it.getColumnIndex("title")
                val colMessage = it.getColumnIndex("message")
                val iCreated = it.getColumnIndex("created_time")
                val iExpire = it.getColumnIndex("expire_time")

                // The header is added once, before any data row, so it stays the first row.
                table?.let { table ->
                    val header = TableRow(this@OSNotificationsActivity)

                    header.addView(createCell("ID", isHeader = true))
                    header.addView(createCell("Collapse ID", isHeader = true))
                    header.addView(createCell("Notification ID", isHeader = true))
                    header.addView(createCell("Android ID", isHeader = true))
                    header.addView(createCell("Title", isHeader = true))
                    header.addView(createCell("Message", isHeader = true))
                    header.addView(createCell("Opened", isHeader = true))
                    header.addView(createCell("Dismissed", isHeader = true))
                    header.addView(createCell("Created", isHeader = true))
                    header.addView(createCell("Expire", isHeader = true))

                    table.addView(header)
                }

                // A row for each stored notification: moveToNext steps onto the first, and none on an empty cursor.
                while (it.moveToNext()) {
                    table?.let { table ->
                        val row = TableRow(this@OSNotificationsActivity)

                        val id = it.getInt(iId)
                        row.addView(createCell(id.toString(), isHeader = false))

                        // A NULL column gives a null string, and createCell shows it as empty
                        // text.
                        row.addView(createCell(it.getString(colCollId), isHeader = false))

                        row.addView(createCell(it.getString(colNotifId), isHeader = false))

                        row.addView(createCell(it.getString(colAndNotifId), isHeader = false))

                        row.addView(createCell(it.getString(colTitle), isHeader = false))

                        row.addView(createCell(it.getString(colMessage), isHeader = false))

                        val opened: Int = it.getInt(iOpened)
                        // Only a stored 1 shows as true; 0 or any other value shows as false.
                        row.addView(createCell((opened == 1).toString(), isHeader = false))

                        val dismissed = it.getInt(iDismissed)
                        row.addView(createCell((dismissed == 1).toString(), isHeader = false))

                        val created = it.getLong(iCreated)
                        // The column holds seconds and Timestamp takes milliseconds, so 1700000000
                        // becomes 1700000000000. toString prints it in the default time zone.
                        row.addView(createCell(Timestamp(created * 1000).toString(), isHeader = false))

                        val expire = it.getLong(iExpire)
                        row.addView(createCell(Timestamp(expire * 1000).toString(), isHeader = false))

                        table.addView(row)
                    }
                }
            }
        }
    }

    /**
     * Header cells use the bold default typeface and data cells the plain one, so the two differ
     * only in weight.
     */
    fun createCell(
        text: String?,
        isHeader: Boolean,
    ): TextView = TextView(this).apply {
        setPadding(cellPadding, cellPadding, cellPadding, cellPadding)
        setTypeface(if (isHeader) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
        setText(text)
    }
}
