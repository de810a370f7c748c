package com.belmerix.news

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.TextView
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android does (the README's start command): the Application from the manifest,
 * then the LAUNCHER activity, or the activity that -Dstart.activity names with the extras of
 * -Dstart.extras (key=value,key2=value2; true/false and whole numbers are typed, rssfeed:ID is the stored
 * feed of that id, feedentry:URL the first entry of the RSS feed at that address). Then taps the views that
 * -Dstart.tap names (view id names, comma-separated, in order, in the newest window that holds one), following
 * each into the screen of this app that it opens (as a screen that opens another by itself is followed) and printing
 * what it starts; an entry id_name=text types the text into that view, and user=uid:Name signs that user in through the sign-in
 * stand-in, as -Dstart.user=uid:Name does before the start. Saves a screenshot under target/screens/ and
 * prints the texts on the screen; -Dstart.log=true prints the app's log too, -Dstart.locked=true locks the screen first.
 * An entry submit presses the keyboard's search key in the view typed last (a search box's submit); an entry that
 * is no id name taps the view that shows that text (a row of a sheet, e.g. Instant games), scrolling the shown screen's
 * list until a row below the fold shows. A tap on a list's row makes the list's item click on it, as a finger does. A
 * screen that finishes gives way to the screen under it, which gets its result; a screen that the app recreates is followed.
 * A view that is not on the shown screen is waited for a few settles more, following what they start.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {

    @Test
    fun start() {
        if (System.getProperty("start.log") == "true") ShadowLog.stream = System.out
        // the device's media player plays any address, as a minute of sound
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val app = startApp()
        System.getProperty("start.user")?.let { signIn(it) }
        // -Dstart.locked=true: the device's screen is locked (the lock-screen teaser's start)
        if (System.getProperty("start.locked") == "true") shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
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
        val screens = arrayListOf(Screen(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent), intent, -1))
        var activity = screens.last().controller.onScreen()
        var typed: TextView? = null
        settle()
        // a screen of this app that the shown one starts, by itself or by a tap, opens as Android opens it; a screen
        // that finishes gives way to the screen under it, with its result; a screen that the app recreates is followed
        fun follow() {
            while (true) {
                if (screens.last().controller.get() !== activity) {
                    activity = screens.last().controller.shown()
                    println("Recreated: ${activity.javaClass.name}")
                }
                val started = shadowOf(activity).nextStartedActivityForResult
                if (started == null) {
                    if (!activity.isFinishing || screens.size == 1) return
                    val done = screens.removeAt(screens.size - 1)
                    println("Finished: ${activity.javaClass.name}")
                    val result = shadowOf(activity)
                    done.controller.pause().stop().destroy()
                    activity = screens.last().controller.get()
                    if (done.requestCode >= 0) shadowOf(activity).receiveResult(done.intent, result.resultCode, result.resultIntent)
                    settle()
                    continue
                }
                println("Started: ${started.intent} ${started.intent.dataString.orEmpty()}")
                val next = started.intent.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() } ?: continue
                @Suppress("UNCHECKED_CAST")
                screens += Screen(Robolectric.buildActivity(next as Class<Activity>, started.intent), started.intent, started.requestCode)
                activity = screens.last().controller.onScreen()
                settle()
            }
        }
        follow()
        System.getProperty("start.tap").orEmpty().split(',').filter { it.isNotBlank() }.forEach { entry ->
            val (name, text) = entry.trim().split('=', limit = 2).let { it[0] to it.getOrNull(1) }
            if (name == "user") {
                signIn(text.orEmpty())
                return@forEach
            }
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            fun find() = if (name == "submit") typed else windows(activity, screens).firstNotNullOfOrNull { window ->
                // an entry that is no id name taps the view that shows that text (a row of a sheet), that text alone first
                if (id != 0) window.findViewById<View>(id)
                else ArrayList<View>().also { window.findViewsWithText(it, name, View.FIND_VIEWS_WITH_TEXT) }
                    .let { views -> views.firstOrNull { (it as TextView).text.toString().equals(name, true) } ?: views.firstOrNull() }
            }
            fun locate(): View? {
                var found = find()
                // a row below the fold: the shown screen's scrolling list scrolls until the row shows, as a user scrolls it
                val list = if (found == null && id == 0) scrolling(windows(activity, screens).first()) else null
                while (found == null && list != null && list.canScrollVertically(1)) {
                    fun position() = (list as? ViewGroup)?.getChildAt(0)?.let { it to it.top } to list.scrollY
                    val before = position()
                    if (list is AbsListView) list.scrollListBy(list.height / 2) else list.scrollBy(0, list.height / 2)
                    shadowOf(Looper.getMainLooper()).idle()
                    found = find()
                    // a list that does not move has nothing more to show
                    if (position() == before) break
                }
                return found
            }
            var found = locate()
            // a screen that opens after a background answer (Play services' reply to sign-in) is waited for, as a user
            // waits: the looper settles again and what was started is followed, a few settles more
            repeat(5) { if (found == null) { settle(); follow(); found = locate() } }
            var view = found ?: error("no view $name on the screen")
            if (text != null) {
                (view as TextView).text = text
                typed = view
                println("Typed: $name")
                settle()
                return@forEach
            }
            // a finger on a view that takes no click taps the row or item that holds it; a list's row makes the list's
            // item click (a dialog's choice, a search box's suggestion)
            while (!view.isClickable && view.parent is View && view.parent !is AdapterView<*>) view = view.parent as View
            val rows = view.parent as? AdapterView<*>
            when {
                name == "submit" -> typed!!.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
                !view.isClickable && rows != null -> rows.getPositionForView(view).let { rows.performItemClick(view, it, rows.getItemIdAtPosition(it)) }
                else -> view.performClick()
            }
            println("Tapped: $name")
            settle()
            // what the tap started; the next taps go to the screen that it opens
            follow()
        }

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows(activity, screens).reversed().forEach { window ->
            // a dialog that is smaller than the screen sits at its gravity: the middle, or the bottom for a sheet; a
            // popup (a search box's suggestions) where it was placed, under its anchor
            canvas.save()
            val params = window.layoutParams as WindowManager.LayoutParams
            if (params.type in WindowManager.LayoutParams.FIRST_SUB_WINDOW..WindowManager.LayoutParams.LAST_SUB_WINDOW) {
                canvas.translate(params.x.toFloat(), params.y.toFloat())
            } else canvas.translate((root.width - window.width) / 2f, (root.height - window.height).toFloat() / 2f)
            window.draw(canvas)
            canvas.restore()
        }
        val file = File("target/screens/${activity.javaClass.simpleName}.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Application: ${app.javaClass.name}")
        println("Activity: ${activity.javaClass.name}")
        println("Screenshot: ${file.absolutePath}")
        windows(activity, screens).reversed().forEach { printTexts(it) }
    }

    /**
     * The windows on the screen, the newest (a dialog, a sheet) first: the shown screen's own; those of the screens
     * under it (their decor views, dialogs and sheets) are hidden, as Android hides them.
     */
    private fun windows(activity: Activity, screens: List<Screen>): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        val under = screens.map { it.controller.get() }.filter { it !== activity }
        return (listOf(activity.window.decorView) + views.filter { view ->
            view.isShown && under.none { it.window.decorView === view || owner(view) === it }
        }).distinct().reversed()
    }

    /** A screen of the run: its activity, the intent that started it and the request code of a start for a result (-1: none). */
    private class Screen(val controller: ActivityController<Activity>, val intent: Intent, val requestCode: Int)

    /** The first view under root that scrolls down (a screen's list), if any. */
    private fun scrolling(root: View): View? = if (root.height > 0 && root.canScrollVertically(1)) root
        else (root as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { scrolling(group.getChildAt(it)) } }

    /** The activity whose context a window's views have, if any. */
    private fun owner(view: View): Context? {
        var context = view.context
        while (context is ContextWrapper && context !is Activity) context = context.baseContext
        return context
    }

    /** Signs in uid:Name through the sign-in stand-in. */
    private fun signIn(user: String) {
        val (uid, name) = user.split(':', limit = 2).let { it[0] to it.getOrNull(1) }
        FirebaseAuth.getInstance().updateCurrentUser(object : FirebaseUser() {
            override fun getUid() = uid
            override fun getDisplayName() = name
            override fun getPhotoUrl(): Uri? = null
        })
        println("Signed in: $user")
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
