package com.app.nasheedradio

import android.app.Activity
import android.content.ComponentName
import android.content.pm.PackageManager
import android.media.AudioTrack
import android.media.MediaCodecInfo
import android.media.MediaCrypto
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.SystemClock
import android.view.Surface
import com.app.nasheedradio.helper.SharedPref
import com.app.nasheedradio.helper.Utils
import com.app.nasheedradio.player.PlaybackStatus
import com.app.nasheedradio.player.RadioManager
import com.app.nasheedradio.player.RadioService
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowLooper.shadowMainLooper
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.RadioStation
import standin.VersionServer
import java.io.File
import java.net.URL
import java.nio.ByteBuffer
import java.time.Duration

/**
 * The host's part of a run, for the start (AppStart) and the tests: what a phone gives the app (a
 * network, an MP3 decoder, a real-time audio output, the service that startService and bindService
 * reach), the stand-in servers, and a main looper driven in real time.
 */
object Host {
    val app get() = RuntimeEnvironment.getApplication()
    var service: RadioService? = null
    private var station: RadioStation? = null
    private var versionServer: VersionServer? = null
    private val controllers = mutableListOf<ActivityController<*>>()
    private var startId = 0

    /**
     * Gives the app its phone and servers: the station starts once, on the port of the stream
     * address that the build gave native-lib; Utils.baseUrl points at a version server that knows
     * the given latest and oldest allowed versions.
     */
    fun setUp(
        online: Boolean = true,
        latest: String = BuildConfig.VERSION_NAME,
        oldestAllowed: String = latest,
        stationFolder: () -> File = { silentTracks(3) }
    ): RadioService {
        online(online)
        registerDecoder()
        if (station == null) {
            station = RadioStation(stationFolder(), URL(System.getProperty("stream.url")).port)
        }
        val radioService = Robolectric.buildService(RadioService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RadioService::class.java), radioService.onBind(null))
        service = radioService
        versionServer = VersionServer(latest, oldestAllowed, 0).also { Utils.baseUrl = "http://127.0.0.1:${it.port}/" }
        return radioService
    }

    fun online(online: Boolean) {
        app.getSystemService(WifiManager::class.java).isWifiEnabled = online
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setDefaultNetworkActive(online)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, if (online) capabilities else null)
    }

    /** An MP3 decoder that writes silence: Robolectric has none. */
    private fun registerDecoder() {
        MediaCodecUtil.clearDecoderInfoCache()
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/mpeg") }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.mp3.decoder")
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build())
        ShadowMediaCodec.addDecoder("host.mp3.decoder", ShadowMediaCodec.CodecConfig(8192, 4608, object : ShadowMediaCodec.CodecConfig.Codec {
            var channels = 2

            override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            }

            override fun process(input: ByteBuffer, output: ByteBuffer) {
                input.position(input.limit())
                output.put(ByteArray(1152 * 2 * channels))
            }
        }))
    }

    /** Two silent tracks of the given length, so that the title changes. */
    fun silentTracks(seconds: Int): File {
        val folder = File("target/station").apply { mkdirs() }
        for (name in listOf("Nasheed One", "Nasheed Two")) {
            File(folder, "$name.mp3").writeBytes(silentMp3(seconds))
        }
        return folder
    }

    /** Silent MPEG-1 Layer III frames: 128 kbit/s, 44.1 kHz, mono. */
    fun silentMp3(seconds: Int): ByteArray {
        val header = byteArrayOf(0xFF.toByte(), 0xFB.toByte(), 0x90.toByte(), 0xC4.toByte())
        val frames = ByteArray(seconds * 44100 / 1152 * 417)
        for (start in frames.indices step 417) {
            header.copyInto(frames, start)
        }
        return frames
    }

    fun <T : Activity> launch(activityClass: Class<T>): T {
        val controller = Robolectric.buildActivity(activityClass).setup()
        controllers.add(controller)
        return controller.get()
    }

    /** Answers a permission request as the user would in its dialog, granting or denying all it asks. */
    fun answerPermission(activity: Activity, request: ShadowActivity.PermissionsRequest, grant: Boolean) {
        if (grant) {
            shadowOf(app).grantPermissions(*request.requestedPermissions)
        }
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    fun close(activity: Activity) {
        controllers.first { it.get() === activity }.also { controllers.remove(it) }.close()
    }

    /**
     * Runs the main looper in real time for up to `millis` ms, handing started intents to the
     * service; stops early once `until` holds.
     */
    fun drive(millis: Long, until: () -> Boolean = { false }): Boolean {
        repeat((millis / 10).toInt()) {
            shadowMainLooper().idle()
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                if (intent.component?.className == RadioService::class.java.name) {
                    service?.onStartCommand(intent, 0, ++startId)
                }
            }
            if (until()) {
                return true
            }
            shadowMainLooper().idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        return until()
    }

    fun tearDown() {
        controllers.reversed().forEach { it.close() }
        controllers.clear()
        service?.onDestroy()
        service = null
        versionServer?.close()
        SharedPref.preferences = null
        RadioManager.instance = null
        RadioManager.radioService = null
        PlaybackStatus.ISAPPDESTROY = false
    }
}

/** Robolectric's AudioTrack counts frames as played at once; this one plays them at the sample rate. */
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var playedFrames = 0L
    private var playingSince = -1L

    @Implementation
    override fun play() {
        super.play()
        playingSince = SystemClock.uptimeMillis()
    }

    @Implementation
    protected fun native_pause() {
        playbackHeadPosition
        playingSince = -1
    }

    @Implementation
    override fun flush() {
        super.flush()
        playedFrames = 0
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        if (playingSince >= 0) {
            val now = SystemClock.uptimeMillis()
            playedFrames = minOf(super.getPlaybackHeadPosition().toLong(), playedFrames + (now - playingSince) * track.sampleRate / 1000)
            playingSince = now
        }
        return playedFrames.toInt()
    }
}
