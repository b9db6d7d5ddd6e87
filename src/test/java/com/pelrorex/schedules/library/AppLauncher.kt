package com.pelrorex.schedules.library

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.ui.fragments.GameListFragment
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part of starting the app, as a phone does it, shared by AppStart (README's start
 * command) and AppStartTest: the league API stand-in on a loopback port with the app's API setting
 * pointing at it (StandIn), the launcher activity from the manifest, the activity it starts, and
 * the main looper run while the app's coroutines work on their own threads. It supplies nothing of
 * the app.
 *
 * The classes using this run with native graphics, which gives them a Robolectric sandbox of their
 * own (the app's objects and ApiClient fresh, as in a new process), apart from the other tests.
 */
object AppLauncher {

    /** A phone screen (411 x 891 dp at xxhdpi) for @Config(qualifiers). */
    const val PHONE = "w411dp-h891dp-port-xxhdpi"

    /**
     * This is the length of one looper step and one real sleep. A one-second settle is 1000 / 50 =
     * 20 unchanged steps.
     */
    private const val STEP_MS = 50L

    class Started(
        /** The league API stand-in's URL, the app's API setting. */
        val apiUrl: String,
        val splash: ActivityController<Activity>,
        /** What the splash's status line showed while the app initialized, in order. */
        val splashProgress: List<String>,
        val main: ActivityController<Activity>
    ) {
        val activity: Activity get() = main.get()

        /** Leaves the app as Android does when it goes away. */
        fun close() {
            // Main goes through pause, stop and destroy. The splash was already paused and stopped
            // in start, so only destroy remains.
            main.pause().stop().destroy()
            splash.destroy()
        }
    }

    /**
     * Starts the stand-in, launches the launcher activity, follows its startActivity to the next
     * activity and lets that run until its screen settles.
     */
    fun start(): Started {
        val apiUrl = StandIn.url

        val app = RuntimeEnvironment.getApplication()
        // The launch intent is null when the manifest declares no MAIN/LAUNCHER activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest names no MAIN/LAUNCHER activity")
        // setup takes the splash through create, start and resume, as a launch does.
        val splash = controller(launch).setup()

        // The splash initializes on a background coroutine, shows its progress and then starts
        // the next activity from the main thread.
        val progress = mutableListOf<String>()
        val started = runUntil(30) {
            val status = splash.get().findViewById<TextView>(R.id.splashStatusView)
            val text = status?.takeIf { it.isShown }?.text?.toString()
            // Each new status is recorded once. Text equal to the last entry is skipped, so a line
            // shown across many steps appears only once.
            if (!text.isNullOrBlank() && progress.lastOrNull() != text) progress.add(text)
            // Peeking leaves the started intent queued for the line after the check.
            shadowOf(splash.get()).peekNextStartedActivity() != null
        }
        check(started) { "the launcher activity started no other activity within 30 s" }
        // This takes the intent off the queue.
        val next = shadowOf(splash.get()).nextStartedActivity

        // As on Android: the splash pauses, the new activity comes up, then the splash stops.
        splash.pause()
        val main = controller(next).setup()
        splash.stop()

        // onStart's update, the drawer and the first fragment: run until the screen has stayed
        // the same for a second (at most 30 s).
        var last = ""
        var sameSince = 0
        runUntil(30) {
            val now = visibleTexts(main.get()).joinToString("\n") + "\n" + gameListRows(main.get())
            // sameSince counts consecutive steps with the same screen text, and any change resets
            // it to zero.
            if (now == last) sameSince++ else { last = now; sameSince = 0 }
            // At least one game list row is also required, so a screen that stays empty does not
            // count as settled. If 30 s pass first, start returns with the screen as it is.
            sameSince >= 1000 / STEP_MS && (gameList(main.get())?.childCount ?: 0) > 0
        }
        return Started(apiUrl, splash, progress, main)
    }

    @Suppress("UNCHECKED_CAST")
    private fun controller(intent: Intent): ActivityController<Activity> {
        // The launch intent names its component, so className gives the activity class. A null
        // component throws here.
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent)
    }

    /**
     * Runs the main looper, its clock following real time, until done() holds or the time is up,
     * while the app's other threads do their work.
     */
    fun runUntil(seconds: Int, done: () -> Boolean): Boolean {
        val looper = shadowOf(Looper.getMainLooper())
        // The number of steps is seconds * 1000 / 50; for example, 30 s gives 600 steps.
        repeat((seconds * 1000 / STEP_MS).toInt()) {
            // The looper's clock moves 50 ms and runs the tasks that are due. The real sleep then
            // lets background threads keep pace with that clock.
            looper.idleFor(Duration.ofMillis(STEP_MS))
            if (done()) return true
            Thread.sleep(STEP_MS)
        }
        return false
    }

    /** The toolbar's title as shown: its texts that take room on screen. */
    fun toolbarTitle(activity: Activity): String? {
        val toolbar = views(activity.window.decorView).filterIsInstance<Toolbar>().firstOrNull() ?: return null
        // The width check skips text views that are shown but laid out with no room.
        return views(toolbar).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotBlank() && it.width > 0 }
            .joinToString(" ") { it.text }
    }

    /** The texts of the TextViews shown on screen, top to bottom, as "id: text". */
    fun visibleTexts(activity: Activity): List<String> {
        val res = activity.resources
        return views(activity.window.decorView)
            .filterIsInstance<TextView>()
            .filter { it.isShown && it.text.isNotBlank() && it.getGlobalVisibleRect(Rect()) }
            .map {
                val name = if (it.id == View.NO_ID) it.javaClass.simpleName
                else runCatching { res.getResourceEntryName(it.id) }.getOrDefault(it.javaClass.simpleName)
                "$name: " + it.text.toString().replace("\n", " / ")
            }
    }

    /** The game list of the GameListFragment, when it is on screen. */
    fun gameList(activity: Activity): RecyclerView? {
        val fragment = (activity as? androidx.fragment.app.FragmentActivity)?.supportFragmentManager
            ?.findFragmentByTag(GameListFragment::class.java.simpleName) ?: return null
        // This returns the first shown RecyclerView in the fragment's view tree.
        return fragment.view?.let { views(it) }?.filterIsInstance<RecyclerView>()?.firstOrNull { it.isShown }
    }

    /** The rows the game list shows, one line each: the row's kind and its texts. */
    fun gameListRows(activity: Activity): List<String> {
        val list = gameList(activity) ?: return emptyList()
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            val texts = views(row).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotBlank() }
                .joinToString(" | ") { it.text.toString().replace("\n", " / ") }
            "[${row.javaClass.simpleName}] $texts"
        }
    }

    /** Draws the activity's window into a PNG file (ARGB_8888, native graphics). */
    fun screenshot(activity: Activity, file: File): File {
        val decor = activity.window.decorView
        // The bitmap uses the decor's laid-out size. Before layout that size is zero, and
        // createBitmap throws.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun views(root: View): List<View> {
        val all = mutableListOf(root)
        // This is a pre-order walk: each view comes before its children, and children are taken in
        // index order.
        if (root is ViewGroup) for (i in 0 until root.childCount) all += views(root.getChildAt(i))
        return all
    }
}
