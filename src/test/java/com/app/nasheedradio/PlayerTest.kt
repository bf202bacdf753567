/*
 * Robolectric tests of live playback: each test runs the real RadioService against Host's local
 * station, driving the main looper in real time until a status is reached. Most tests open the
 * radio screen with open, then tap views and check the service status, toasts, the play icon, the
 * title text and the foreground notification. reach fails, with the status as message, when the
 * status is not reached in time, 15 s by default. The last test drives RadioManager directly
 * without a screen.
 */
package com.app.nasheedradio

import android.Manifest
import android.app.NotificationManager
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.app.nasheedradio.activity.RadioActivity
import com.app.nasheedradio.helper.SharedPref
import com.app.nasheedradio.player.PlaybackStatus
import com.app.nasheedradio.player.RadioManager
import com.app.nasheedradio.player.RadioService
import com.gauravk.audiovisualizer.visualizer.BlastVisualizer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private lateinit var service: RadioService
    private lateinit var activity: RadioActivity

    @After
    fun tearDown() = Host.tearDown()

    private fun open(online: Boolean = true) {
        service = Host.setUp(online)
        activity = Host.launch(RadioActivity::class.java)
        // 50 ms of driving lets the bind complete before any tap.
        Host.drive(50)
    }

    private fun tap(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Polls the service's cached status, which is exactly what setStatus posted, not the player's
     * own state.
     */
    private fun reach(status: String, millis: Long = 15000) = assertTrue(status, Host.drive(millis) { service.status == status })

    /**
     * The resource the play button's drawable came from, compared with R.drawable ids.
     */
    private fun icon() = shadowOf(activity.findViewById<ImageView>(R.id.play).drawable).createdFromResId

    private fun title() = activity.findViewById<TextView>(R.id.textView2).text.toString()

    /**
     * The service's last foreground notification, so each call sees the newest title and actions.
     */
    private fun notification() = shadowOf(service).lastForegroundNotification

    private fun notificationShown() = Host.app.getSystemService(NotificationManager::class.java).activeNotifications.isNotEmpty()

    @Test
    fun playShowsTitlesAndASecondTapPauses() {
        open()
        tap(R.id.play)
        Host.drive(50)
        // Right after the tap the status is LOADING, which shows the progress container.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progressContainer).visibility)
        reach(PlaybackStatus.PLAYING)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressContainer).visibility)
        assertEquals("Playing", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals(R.drawable.ic_pause, icon())
        // Host's silent tracks last 3 s each, so the first title arrives within 5 s and the second
        // within 8 s more.
        assertTrue(Host.drive(5000) { title() == "Nasheed One" })
        assertEquals("Nasheed One", notification().extras.getCharSequence("android.text"))
        assertTrue(Host.drive(8000) { title() == "Nasheed Two" })
        assertEquals("Nasheed Two", service.currentNasheedName)
        assertEquals("Nasheed Two", notification().extras.getCharSequence("android.text"))

        // A new screen takes the status and the title from the service when it connects.
        Host.close(activity)
        activity = Host.launch(RadioActivity::class.java)
        Host.drive(50)
        assertEquals("Nasheed Two", title())
        assertEquals(R.drawable.ic_pause, icon())

        tap(R.id.play)
        // Pausing needs no buffering, so 1 s is enough.
        reach(PlaybackStatus.PAUSED, 1000)
        assertEquals("Pause", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_play, icon())
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // While paused, the first notification action shows the play icon.
        assertEquals(R.drawable.ic_play_white, notification().actions[0].icon)
    }

    @Test
    fun refreshStopsAndRestartsTheStream() {
        open()
        tap(R.id.play)
        reach(PlaybackStatus.PLAYING)
        tap(R.id.toolbar_refresh)
        // Refresh stops first, toasting Stopped, then loads the stream again.
        assertTrue(ShadowToast.showedToast("Stopped"))
        reach(PlaybackStatus.LOADING, 1000)
        reach(PlaybackStatus.PLAYING)
    }

    @Test
    fun offlinePlayAndRefreshOnlyToast() {
        open(online = false)
        tap(R.id.play)
        Host.drive(100)
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast())
        tap(R.id.toolbar_refresh)
        // Both taps only toast; the status stays IDLE and no loading shows.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(PlaybackStatus.IDLE, service.status)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressContainer).visibility)
    }

    @Test
    fun unreachableStreamGivesError() {
        open()
        // The port is freed again as soon as it is found, so nothing listens there when the player
        // connects.
        activity.streamURL = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/live"
        tap(R.id.play)
        reach(PlaybackStatus.ERROR, 20000)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressContainer).visibility)
        assertEquals(activity.getString(R.string.no_stream), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_play, icon())
        // ERROR cancels the notification in setStatus.
        assertFalse(notificationShown())
    }

    @Test
    fun notificationActionsPauseResumeAndStop() {
        open()
        tap(R.id.play)
        reach(PlaybackStatus.PLAYING)
        assertTrue(notificationShown())
        // Tapping the notification body opens RadioActivity.
        assertEquals(RadioActivity::class.java.name, shadowOf(notification().contentIntent).savedIntent.component?.className)
        // Action 0 toggles pause and play and action 1 stops; each reaches the service through
        // Host.drive, which hands started service intents to onStartCommand.
        notification().actions[0].actionIntent.send()
        reach(PlaybackStatus.PAUSED, 1000)
        notification().actions[0].actionIntent.send()
        reach(PlaybackStatus.PLAYING, 1000)
        notification().actions[1].actionIntent.send()
        reach(PlaybackStatus.STOPPED, 1000)
        assertFalse(notificationShown())
    }

    @Test
    fun visualizerFollowsTheSetting() {
        // Granted up front, so the visualizer can capture without a permission dialog.
        shadowOf(Host.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        open()
        val blast = activity.findViewById<BlastVisualizer>(R.id.blast)
        // The visualizer's private field is read by reflection, to check that capture is created
        // and later released.
        val capture = BlastVisualizer::class.java.getDeclaredField("visualizer").apply { isAccessible = true }
        tap(R.id.play)
        reach(PlaybackStatus.PLAYING)
        assertEquals(View.VISIBLE, blast.visibility)
        assertNotNull(capture.get(blast))

        // The setting is read again when playing resumes, so pausing and playing again applies it.
        SharedPref.write("isShowVisualizer", false)
        tap(R.id.play)
        reach(PlaybackStatus.PAUSED, 1000)
        tap(R.id.play)
        reach(PlaybackStatus.PLAYING, 1000)
        assertEquals(View.GONE, blast.visibility)
        assertNull(capture.get(blast))
    }

    @Test
    fun radioManagerBindsPlaysAndStops() {
        service = Host.setUp()
        val manager = RadioManager.with(Host.app)
        // -1 before any bind.
        assertEquals(-1, manager.audioSession)
        manager.bind()
        Host.drive(50)
        assertTrue(manager.bound)
        // The stream address from the build, whose port the station listens on.
        manager.playOrPause(System.getProperty("stream.url"))
        assertTrue(Host.drive(15000) { manager.isPlaying })
        assertEquals(service.audioSessionId, manager.audioSession)
        manager.stopAudio()
        // stopAudio takes effect at once, without driving the looper.
        assertFalse(manager.isPlaying)
        assertEquals(PlaybackStatus.STOPPED, service.status)
        manager.unbind()
        // Unbinding and binding again on the same manager registers the same connection again.
        assertTrue(shadowOf(Host.app).unboundServiceConnections.contains(manager.serviceConnection))
        // A screen that stops and starts again binds again.
        manager.bind()
        Host.drive(50)
        assertTrue(shadowOf(Host.app).boundServiceConnections.contains(manager.serviceConnection))
    }
}
