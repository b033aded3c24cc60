package com.privetor.yourcar.start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Robolectric as the app's host: starts the launcher activity with the launcher intent, lets the main looper
 * run, follows the activities the app starts, and tells what each screen shows.
 */
class AppHost {
    val app = RuntimeEnvironment.getApplication()
    /**
     * The activity built last. Only start() moves it.
     */
    var current: Activity? = null
        private set

    fun launch(): Activity {
        // The manifest must declare a launcher activity, or this throws.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(intent)
    }

    /** Lets [seconds] of the app's time pass (and its background answers land), following started activities. */
    fun run(seconds: Int = 1) {
        // Five 200 ms steps make one second. The 30 ms sleep gives background threads time to post
        // their answers to the main looper before the next step.
        repeat(seconds * 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(30)
            // Follows after every step, so a started activity is built within 200 ms of app time.
            follow()
        }
    }

    private fun follow() {
        // Starts made through the application are checked before those of the current activity.
        // Only one start is taken per call, so a burst of starts is picked up over several steps.
        val started = shadowOf(app).nextStartedActivity ?: current?.let { shadowOf(it).nextStartedActivity } ?: return
        start(started)
    }

    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        current = activity
        return activity
    }

    /**
     * A dismissed dialog gives null, even though it is still the latest one.
     */
    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** What a person sees now: the activity, its texts, a dialog over it, the latest toast. */
    fun screen(): String {
        val out = StringBuilder()
        // One line per part, for example "activity X: a | b".
        current?.let { out.append("activity ").append(it.javaClass.simpleName).append(texts(it.window.decorView)).append('\n') }
        latestDialog()?.let { d -> d.window?.let { out.append("dialog").append(texts(it.decorView)).append('\n') } }
        ShadowToast.getTextOfLatestToast()?.let { out.append("toast: ").append(it).append('\n') }
        return out.toString()
    }

    private fun texts(root: View): String {
        val found = mutableListOf<String>()
        fun walk(v: View) {
            // Skipping a view that is not visible also skips all of its children.
            if (v.visibility != View.VISIBLE) return
            // Newlines are flattened so each screen part stays on one line.
            if (v is TextView && v.text.isNotBlank()) found += v.text.toString().replace('\n', ' ')
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        // The ": " prefix is written even when no text is found.
        return found.joinToString(" | ", prefix = ": ")
    }
}
