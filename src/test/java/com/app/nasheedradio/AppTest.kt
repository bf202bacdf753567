/*
 * Robolectric tests of app start and of the screens' behaviour apart from playback: the visualizer
 * preference seeded at start, the splash delay, the radio screen's setup and permission handling,
 * sharing, and the settings switch. Each test brings up what it needs through Host and launches
 * activities with Host.launch. The After method tears everything down, so preferences and the
 * player singletons start fresh for the next test. Permission answers go through answerPermission,
 * which first checks that RECORD_AUDIO is the only permission asked for.
 */
package com.app.nasheedradio

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.app.nasheedradio.activity.RadioActivity
import com.app.nasheedradio.activity.SettingActivity
import com.app.nasheedradio.activity.SplashActivity
import com.app.nasheedradio.helper.SharedPref
import com.app.nasheedradio.player.RadioService
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.shadowMainLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @After
    fun tearDown() = Host.tearDown()

    private fun answerPermission(activity: Activity, grant: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        // Any request other than RECORD_AUDIO alone fails the test here.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        Host.answerPermission(activity, request, grant)
    }

    @Test
    fun appStartSeedsVisualizerOnlyWhenAbsent() {
        // Robolectric has already run the application's onCreate once, which seeded true.
        assertTrue(SharedPref.read("isShowVisualizer", false))
        SharedPref.write("isShowVisualizer", false)
        // A second onCreate keeps the stored false, so the seed is written only when the key is
        // absent.
        Host.app.onCreate()
        assertFalse(SharedPref.read("isShowVisualizer", true))
    }

    @Test
    fun splashOpensRadioActivityAfterItsDelay() {
        val splash = Host.launch(SplashActivity::class.java)
        // Nothing has started after 1000 ms, but the activity has after 1500 ms, so the splash
        // delay lies between the two.
        shadowMainLooper().idleFor(Duration.ofMillis(1000))
        assertNull(shadowOf(Host.app).peekNextStartedActivity())
        shadowMainLooper().idleFor(Duration.ofMillis(500))
        assertEquals(RadioActivity::class.java.name, shadowOf(Host.app).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun radioScreenSetsUpAndSavesThePermissionAnswer() {
        Host.setUp()
        val activity = Host.launch(RadioActivity::class.java)
        // peek checks that the service was started without consuming the intent.
        assertEquals(RadioService::class.java.name, shadowOf(Host.app).peekNextStartedService().component?.className)
        // 50 ms lets the bind reach the service that Host registered.
        Host.drive(50)
        assertEquals(1, shadowOf(Host.app).boundServiceConnections.size)
        assertTrue(activity.findViewById<ImageView>(R.id.imageView3).background is VectorDrawableCompat)
        val width = activity.findViewById<View>(R.id.mainContainer).width
        assertTrue(width > 0)
        // The play button takes half the container's width: a 1080 px container gives 540.
        assertEquals(width / 2, activity.findViewById<ImageView>(R.id.play).layoutParams.width)
        // The banner ad is added as the first child of the layout.
        assertTrue(activity.findViewById<LinearLayout>(R.id.layout).getChildAt(0) is AdView)
        // Denying stores false and granting stores true, so the preference follows the last
        // answer.
        answerPermission(activity, false)
        assertFalse(SharedPref.read("isShowVisualizer", true))
        answerPermission(activity, true)
        assertTrue(SharedPref.read("isShowVisualizer", false))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareOpensAChooserForTheSharingText() {
        Host.setUp()
        val activity = Host.launch(RadioActivity::class.java)
        // The share button wraps ACTION_SEND in a chooser, so the chooser is the started activity.
        activity.findViewById<View>(R.id.cmdShare).performClick()
        val chooser = shadowOf(Host.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(activity.getString(R.string.sharing_text_new), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun settingsSwitchSavesTheVisualizerChoice() {
        Host.setUp()
        val radio = Host.launch(RadioActivity::class.java)
        radio.findViewById<View>(R.id.toolbar_menu).performClick()
        // The menu button only starts SettingActivity; Robolectric does not open it, so the test
        // launches it itself.
        assertEquals(SettingActivity::class.java.name, shadowOf(Host.app).nextStartedActivity.component?.className)
        // Starting from off, the first click asks for the permission.
        SharedPref.write("isShowVisualizer", false)
        val settings = Host.launch(SettingActivity::class.java)
        Host.drive(50)
        assertTrue(settings.findViewById<RelativeLayout>(R.id.layout1).getChildAt(0) is AdView)
        val switch = settings.findViewById<Switch>(R.id.show_visualizer_switch)
        assertFalse(switch.isChecked)
        switch.performClick()
        answerPermission(settings, false)
        // A denied permission leaves the switch off and false stored.
        assertFalse(switch.isChecked)
        assertFalse(SharedPref.read("isShowVisualizer", true))
        switch.performClick()
        answerPermission(settings, true)
        assertTrue(SharedPref.read("isShowVisualizer", false))
        // Once the permission is granted, each click just toggles the stored value.
        switch.performClick()
        assertFalse(SharedPref.read("isShowVisualizer", true))
        switch.performClick()
        assertTrue(SharedPref.read("isShowVisualizer", false))
        settings.findViewById<View>(R.id.toolbar_back).performClick()
        assertTrue(settings.isFinishing)
    }
}
