package com.belmerix.news

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android does (the README's start command): the Application from the manifest,
 * then the LAUNCHER activity, or the activity that -Dstart.activity names with the extras of
 * -Dstart.extras (key=value,key2=value2; true/false and whole numbers are typed, rssfeed:ID is the stored
 * feed of that id, feedentry:URL the first entry of the RSS feed at that address). Then taps the views that
 * -Dstart.tap names (view id names, comma-separated, in order; a screen that a tap opens takes the next taps). Saves a screenshot under target/screens/ and
 * prints the texts on the screen; -Dstart.log=true prints the app's log too.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {

    @Test
    fun start() {
        if (System.getProperty("start.log") == "true") ShadowLog.stream = System.out
        val app = startApp()
        val name = System.getProperty("start.activity").orEmpty()
        val intent = if (name.isEmpty()) {
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        } else {
            Intent().setClassName(app, name)
        }
        System.getProperty("start.extras").orEmpty().split(',').filter { it.contains('=') }.forEach {
            val (key, value) = it.split('=', limit = 2)
            when {
                value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                value.toLongOrNull() != null -> intent.putExtra(key, value.toLong())
                value.startsWith("rssfeed:") -> intent.putExtra(key, (RssFeedDatabase.instance ?: RssFeedDatabase.create(app)
                    .also { RssFeedDatabase.instance = it }).rssFeedDao().findById(value.removePrefix("rssfeed:").toLong()))
                value.startsWith("feedentry:") -> intent.putExtra(key, java.net.URL(value.removePrefix("feedentry:"))
                    .openStream().use { common.FeedParser.parse(app, it, 0L).first() })
                else -> intent.putExtra(key, value)
            }
        }
        @Suppress("UNCHECKED_CAST")
        var type = Class.forName(intent.component!!.className) as Class<Activity>
        var activity = Robolectric.buildActivity(type, intent).setup().get()
        settle()
        System.getProperty("start.tap").orEmpty().split(',').filter { it.isNotBlank() }.forEach { name ->
            val id = activity.resources.getIdentifier(name.trim(), "id", activity.packageName)
            val view = activity.window.decorView.findViewById<View>(id) ?: error("no view $name on the screen")
            // A view inside a row taps the row.
            (generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable } ?: view).performClick()
            println("Tapped: $name")
            settle()
            // A tap that opens a screen goes on in that screen, as on a device.
            shadowOf(activity).nextStartedActivity?.takeIf { it.component?.packageName == app.packageName }?.let { next ->
                @Suppress("UNCHECKED_CAST")
                type = Class.forName(next.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(type, next).setup().get()
                println("Opened: ${type.name}")
                settle()
            }
        }

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/${type.simpleName}.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Application: ${app.javaClass.name}")
        println("Activity: ${type.name}")
        println("Screenshot: ${file.absolutePath}")
        printTexts(root)
    }

    /**
     * Background loads (databases, servers) post their results to the main looper: lets it settle, its clock
     * going with the time that passes, so that what the app posts with a delay runs as on a device.
     */
    private fun settle() = repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  text: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
