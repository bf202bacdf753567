/*
 * Runs the whole app under Robolectric as a scripted session. Host first provides the network,
 * servers and service. The manifest's launcher activity is then launched, and the taps from the
 * taps property are played one by one. A stack of activity controllers grows with each activity
 * the app starts and drops the finished ones, so the top of the stack receives each tap. After
 * launch and after each tap, watch drives the main looper in real time, answers permission
 * requests and prints each change to a text rendering of the screen, toasts, dialogs and
 * notifications. The run stops early once no activity is left.
 */
package com.app.nasheedradio

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import com.gauravk.audiovisualizer.visualizer.BlastVisualizer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start: runs the app as a phone would, from the manifest's application and its launcher
 * activity. The host's part is Host's; here are the phone's screen and the user's taps. Settings
 * (system properties, see README): taps (view ids, "back" or notification taps, comma-separated),
 * wait (seconds driven after each tap, 8), permission (grant or deny, for the permission dialog),
 * station.dir (a folder of MP3 files for the station; else silent tracks), latest and oldest (the
 * version server's versions, 0.0.6).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    /**
     * Activity controllers in opening order; the last is the screen that gets the taps.
     */
    private val stack = mutableListOf<ActivityController<out Activity>>()
    /**
     * Requests already answered, since lastRequestedPermission keeps returning the same request on
     * later steps.
     */
    private val answeredRequests = mutableSetOf<Any>()
    /**
     * Toasts already printed, compared with Robolectric's running count so only new ones are
     * printed.
     */
    private var toasts = 0
    /**
     * The last printed screen text; an unchanged screen is not printed again.
     */
    private var lastScreen = ""

    @Test
    fun start() {
        // Versions default to the app's own version name; the station folder is asked for only
        // when Host first creates the station.
        Host.setUp(
            latest = System.getProperty("latest", BuildConfig.VERSION_NAME),
            oldestAllowed = System.getProperty("oldest", BuildConfig.VERSION_NAME),
            stationFolder = { System.getProperty("station.dir")?.let(::File) ?: Host.silentTracks(15) }
        )
        open(Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!)
        watch()
        // Blank entries are dropped, so an unset property or "a,,b" works; once every activity has
        // finished, the remaining taps are skipped.
        for (tap in System.getProperty("taps", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            if (stack.isEmpty()) {
                break
            }
            val top = stack.last().get()
            println("> tap $tap")
            if (tap == "back") {
                top.onBackPressed()
            } else if (tap.startsWith("notification")) {
                // The notification's body, or its action of that title: notification:pause, notification:stop.
                val notification = Host.app.getSystemService(NotificationManager::class.java).activeNotifications.first().notification
                // Only the first active notification is used; a title that matches none of its
                // actions makes first() throw.
                val action = tap.substringAfter(':', "")
                (if (action.isEmpty()) notification.contentIntent else notification.actions.first { it.title == action }.actionIntent).send()
            } else {
                // A showing dialog takes the taps, by the ids of its views (button1, button2, ...).
                val dialog = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
                // Dialog buttons carry framework ids, so they are looked up in the android
                // package; "button1" resolves to the positive button.
                val id = top.resources.getIdentifier(tap, "id", if (dialog == null) top.packageName else "android")
                (dialog?.findViewById(id) ?: top.findViewById<View>(id)).performClick()
            }
            watch()
        }
        // Closes newest first, as activities unwind, before Host releases the service and servers.
        stack.reversed().forEach { it.close() }
        Host.tearDown()
    }

    private fun open(intent: Intent) {
        // The current top is paused before the new activity is set up and stopped only afterwards,
        // the order Android uses when one activity opens another.
        stack.lastOrNull()?.pause()
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<out Activity>
        stack.add(Robolectric.buildActivity(activityClass, intent).setup())
        // After the add, the previous top is second from the end.
        stack.getOrNull(stack.size - 2)?.stop()
    }

    /** Drives the app for the wait, printing what changes on the screen. */
    private fun watch() {
        // wait is in seconds: the default 8 drives for 8000 ms in 10 ms steps, ending early when
        // the stack empties.
        Host.drive(System.getProperty("wait", "8").toLong() * 1000) {
            while (true) {
                // Drains each activity started since the last step: permission dialogs are left to
                // answerPermission, the app's own activities join the stack, and others such as
                // share choosers are only printed.
                val intent = shadowOf(Host.app).nextStartedActivity ?: break
                if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
                    continue
                } else if (intent.component?.packageName == Host.app.packageName) {
                    open(intent)
                } else {
                    println("started: ${describe(intent)}")
                }
            }
            val top = stack.lastOrNull()
            // Finishing activities are closed and removed wherever they sit in the stack.
            stack.removeAll { controller -> controller.get().isFinishing.also { if (it) controller.close() } }
            // If the top went away, the one below comes back through restart and resume, as after
            // a back press.
            if (stack.isNotEmpty() && stack.last() !== top) {
                stack.last().restart().resume()
            }
            if (stack.isNotEmpty()) {
                answerPermission(stack.last().get())
                show()
            }
            // Tells drive to stop once no activity is left.
            stack.isEmpty()
        }
    }

    private fun answerPermission(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        // add is false for a request already answered, so each dialog is answered once, not on
        // every step.
        if (answeredRequests.add(request)) {
            val grant = System.getProperty("permission", "grant") == "grant"
            println("permission ${request.requestedPermissions.joinToString()}: ${if (grant) "granted" else "denied"}")
            Host.answerPermission(activity, request, grant)
        }
    }

    private fun show() {
        // The count covers the whole run; a higher count means at least one new toast, of which
        // only the latest text is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            println("toast: ${ShadowToast.getTextOfLatestToast()}")
        }
        val activity = stack.last().get()
        val screen = StringBuilder("[${activity.javaClass.simpleName}]")
        fun walk(view: View) {
            // isShown also checks the ancestors, so a hidden group's children are skipped with it.
            if (!view.isShown) {
                return
            }
            // Views without an id are named "text".
            val name = if (view.id > 0) activity.resources.getResourceEntryName(view.id) else "text"
            // Switch is a TextView, so it must be tested before TextView; otherwise every switch
            // would print as text.
            when (view) {
                is Switch -> screen.append(" $name=${if (view.isChecked) "on" else "off"}")
                is TextView -> if (view.text.isNotEmpty()) screen.append(" $name=\"${view.text}\"")
                is ImageView -> screen.append(" $name=${drawableName(view.drawable ?: view.background)}")
                is ProgressBar -> screen.append(" loading")
                is BlastVisualizer -> screen.append(" visualizer")
            }
            (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { walk(group.getChildAt(it)) } }
        }
        walk(activity.window.decorView)
        // Only a showing dialog is printed, with whichever of its positive and negative buttons
        // are visible.
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { dialog ->
            val buttons = listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE).map { dialog.getButton(it) }
            screen.append("\n  dialog \"${shadowOf(dialog).title}\": ${shadowOf(dialog).message} ")
                .append(buttons.filter { it.isShown }.map { "[${it.text}]" })
        }
        // Each active notification is printed with its title, its text and, for each action, the
        // title and icon resource name.
        for (posted in Host.app.getSystemService(NotificationManager::class.java).activeNotifications) {
            val extras = posted.notification.extras
            screen.append("\n  notification \"${extras.getCharSequence("android.title")}\": ${extras.getCharSequence("android.text")} ")
                .append(posted.notification.actions.map { "[${it.title} ${activity.resources.getResourceEntryName(it.icon)}]" })
        }
        if (screen.toString() != lastScreen) {
            lastScreen = screen.toString()
            println(lastScreen)
        }
    }

    /** The drawable's resource name where it came from one, else its class. */
    private fun drawableName(drawable: Drawable?): String {
        // createdFromResId is 0 for a drawable not loaded from a resource; the name then falls
        // back to the class, or "none" when there is no drawable.
        val id = drawable?.let { shadowOf(it).createdFromResId } ?: 0
        return if (id > 0) stack.last().get().resources.getResourceEntryName(id) else drawable?.javaClass?.simpleName ?: "none"
    }

    private fun describe(intent: Intent): String {
        // A chooser wraps the real intent in EXTRA_INTENT, so it is described recursively, as
        // "chooser for android.intent.action.SEND text/plain" followed by the shared text in
        // quotes.
        val chosen = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)?.let { " \"$it\"" } ?: ""
        return (if (chosen != null) "chooser for ${describe(chosen)}" else "${intent.action} ${intent.type ?: ""} ${intent.data ?: ""}") + text
    }
}
