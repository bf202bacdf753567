package com.app.nasheedradio

import android.widget.ImageView
import android.widget.TextView
import com.app.nasheedradio.activity.RadioActivity
import com.app.nasheedradio.player.PlaybackStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @After
    fun tearDown() = Host.tearDown()

    @Test
    fun playShowsTitle() {
        val service = Host.setUp()
        val activity = Host.launch(RadioActivity::class.java)
        Host.drive(100)
        activity.findViewById<ImageView>(R.id.play).performClick()
        assertTrue(Host.drive(15000) { service.status == PlaybackStatus.PLAYING })
        assertEquals("Playing", ShadowToast.getTextOfLatestToast())
        assertTrue(Host.drive(5000) { activity.findViewById<TextView>(R.id.textView2).text == "Nasheed One" })
        assertTrue(Host.drive(8000) { activity.findViewById<TextView>(R.id.textView2).text == "Nasheed Two" })
    }
}
