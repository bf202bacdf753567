/*
 * Robolectric tests of RadioActivity's update check: check sets up a version server with a latest
 * and an oldest allowed version, launches the activity and returns the AlertDialog it shows, or
 * null; each test then asserts that dialog's buttons and what a tap on Update Now does.
 */
package com.app.nasheedradio

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.app.nasheedradio.activity.RadioActivity
import com.app.nasheedradio.helper.Utils
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    @After
    fun tearDown() = Host.tearDown()

    /** Opens RadioActivity against a version server that knows these versions, and waits for its check. */
    private fun check(latest: String, oldestAllowed: String, beforeLaunch: () -> Unit = {}): AlertDialog? {
        Host.setUp(latest = latest, oldestAllowed = oldestAllowed)
        // Runs between Host.setUp and the launch, so a test can repoint Utils.baseUrl first.
        beforeLaunch()
        shadowOf(Host.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        Host.launch(RadioActivity::class.java)
        // The stop condition ends the drive once any dialog exists; getLatestAlertDialog stays
        // null when none came, which the no-dialog tests assert.
        Host.drive(2500) { ShadowAlertDialog.getLatestAlertDialog() != null }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun forcedUpdateOffersUpdateNowAloneAndOpensTheStore() {
        // Together the version pairs expect the app's own version to be at least 0.0.6 and below
        // 0.0.7: here it is below the oldest allowed one, so the update is forced.
        val dialog = check("0.0.8", "0.0.7")!!
        assertEquals(Host.app.getString(R.string.application_update_note), shadowOf(dialog).title)
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown)
        assertEquals("Update Now", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Host.drive(10)
        val store = shadowOf(Host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.app.nasheedradio"), store.data)
    }

    @Test
    fun optionalUpdateOffersUpdateLaterAndOfflineUpdateNowToasts() {
        val dialog = check("0.0.7", "0.0.6")!!
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown)
        assertEquals("Update Later", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        // Going offline only after the dialog shows lets the check itself succeed; only the tap on
        // Update Now meets no connection.
        Host.online(false)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Host.drive(10)
        assertEquals("Check your Internet Connection", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(Host.app).nextStartedActivity)
    }

    @Test
    fun upToDateVersionShowsNoDialog() {
        assertNull(check("0.0.6", "0.0.5"))
    }

    @Test
    fun emptyAnswerShowsNoDialog() {
        // Port 0 takes a free loopback port; every path gets the two-byte body [], a list with no
        // items.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, 2)
            exchange.responseBody.use { it.write("[]".toByteArray()) }
        }
        server.start()
        try {
            // With 0.0.7 as both versions a dialog would otherwise be due, so null shows that an
            // empty list counts as no update.
            assertNull(check("0.0.7", "0.0.7") { Utils.baseUrl = "http://127.0.0.1:${server.address.port}/" })
        } finally {
            // In finally so the port is freed even when the assertion fails.
            server.stop(0)
        }
    }
}
