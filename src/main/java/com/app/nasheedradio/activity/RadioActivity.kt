/*
 * Plays a radio stream through RadioService, which the activity both starts and binds. It mirrors
 * the playback statuses posted on EventBus into the play icon, the progress view, the
 * keep-screen-on flag, the title text and the optional "blast" visualizer. onCreate reads the
 * stream URL and both ad unit ids from native methods in the library loaded by the init block,
 * then shows an interstitial as soon as it loads and runs an app-version check once that ad closes
 * or fails to load. onResume starts and binds the service, and serviceConnection stores the
 * radioService reference that the click handlers and getAudioSession rely on. onStart and onStop
 * bound the window in which EventBus events arrive.
 */
package com.app.nasheedradio.activity

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.app.nasheedradio.BuildConfig
import com.app.nasheedradio.R
import com.app.nasheedradio.helper.IMasterApi
import com.app.nasheedradio.helper.NetworkHelper
import com.app.nasheedradio.helper.PermissionHelper
import com.app.nasheedradio.helper.RetrofitHelper
import com.app.nasheedradio.helper.SharedPref
import com.app.nasheedradio.helper.Utils
import com.app.nasheedradio.model.MasterPOJO
import com.app.nasheedradio.model.ParamModel
import com.app.nasheedradio.player.PlaybackStatus
import com.app.nasheedradio.player.RadioService
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import kotlinx.android.synthetic.main.activity_radio.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.create

/**
 * Acts as its own click listener: the four views registered at the end of onCreate all route into
 * onClick, which dispatches on the view id.
 */
class RadioActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. onResume binds only while it
     * is false, and onDestroy unbinds only while it is true.
     */
    private var serviceBound: Boolean = false
    /**
     * Assigned in onCreate. onEvent and onRequestPermissionsResult read it, which works because
     * the lifecycle always runs onCreate before either of them.
     */
    private lateinit var permissionHelper: PermissionHelper
    /**
     * Null until onCreate fills it from the native stringFromJNI(). It is then passed to
     * playOrPause on every play or refresh tap.
     */
    var streamURL: String? = null
    private var adRequestCount = 0
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Null until onServiceConnected and reset on disconnect. Callers use ?. or a !! inside try, so
     * while unbound a tap or visualizer update does nothing.
     */
    private var radioService: RadioService? = null
    /**
     * Cleared by the first PLAYING event and never set back. While it is true, onResume skips its
     * visualizer refresh.
     */
    private var playbackNotStarted = true

    /**
     * Calls finish() without super, so the activity is destroyed and onDestroy unbinds. The
     * service was also started with startService, and unbinding alone does not stop a started
     * service.
     */
    override fun onBackPressed() {
        finish()
    }

    // Returns -1 when the service is not bound or the session id is unavailable
    fun getAudioSession(): Int {
        // The !! turns a null radioService into an exception, and the catch maps that exception to
        // the -1 sentinel that every caller checks before touching the visualizer.
        return try {
            radioService!!.audioSessionId
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * A null view or an unlisted id matches no branch and does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.play -> {
                // Both play and refresh do nothing but show a toast unless NetworkHelper reports
                // Wi-Fi or another available network, mobile data included.
                if (NetworkHelper.isWiFiConnected(this)) {
                    // If the service is not bound yet, the ?. turns the tap into a silent no-op,
                    // even though the network check passed.
                    radioService?.playOrPause(streamURL)
                } else {
                    Toast.makeText(
                        this,
                        "Check your internet connection",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
            R.id.cmdShare -> {
                // Sends the sharing_text_new string as plain text through a system chooser with no
                // title.
                val sharingText = resources.getString(R.string.sharing_text_new)
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharingText)
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null))
            }

            R.id.toolbar_refresh -> {
                if (NetworkHelper.isWiFiConnected(this)) {
                    // The visualizer is released before the restart. It is attached to the new
                    // audio session again only when the next PLAYING event reaches onEvent.
                    blast?.release()
                    // stop() runs before playOrPause, so the second call begins from the stopped
                    // state rather than from whatever state playback was in.
                    radioService?.stop()
                    radioService?.playOrPause(streamURL)
                }else{
                    Toast.makeText(this@RadioActivity, "Check your internet connection", Toast.LENGTH_SHORT).show()
                }
            }

            R.id.toolbar_menu -> {
                // When the user returns from SettingActivity, onResume re-reads isShowVisualizer,
                // so a changed preference takes effect then.
                val intent = Intent(this@RadioActivity, SettingActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_radio)

        // Wraps the vector logo with VectorDrawableCompat and sets it as imageView3's background,
        // not as its image source.
        val vectorDrawableCompat = VectorDrawableCompat.create(resources, R.drawable.ic_text_logo, theme)
        imageView3.background = vectorDrawableCompat


        // Size the play button to half of the container width once laid out
        mainContainer.post(object : Runnable {
            override fun run() {
                mainContainer.invalidate()
                // The runnable runs after the container has been laid out, so its width is known;
                // for example, a 1080 px wide container gives the play button a 540 px square.
                val size = mainContainer.width / 2

                play.layoutParams.width = size
                play.layoutParams.height = size
                play.requestLayout()
            }
        })

        // The interstitial's unit id comes from native stringNewIdSecond(). Loading starts here,
        // and the listener below decides what happens when the load ends.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = stringNewIdSecond()
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.setAdListener(object : AdListener() {

            override fun onAdLoaded() {
                // The ad is shown the moment it loads, so it appears at launch. Closing it is what
                // starts the version check in onAdClosed.
                if (mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                }
            }

            // Check for an app update one second after the interstitial is gone
            override fun onAdClosed() {
                // The outer try covers only building and enqueueing the request. The response
                // callbacks run later, outside it.
                Handler().postDelayed({
                    try {
                        val list: MutableList<ParamModel> = mutableListOf()
                        // These two key/value pairs become the JSON body of the checkVersion
                        // request. The version sent is this build's BuildConfig.VERSION_NAME.
                        list.add(ParamModel("appVersion", BuildConfig.VERSION_NAME))
                        list.add(ParamModel("Platform", "android"))

                        val params = Utils.getParamJson(list)

                        // enqueue runs the request asynchronously. Retrofit on Android delivers
                        // the callbacks on the main thread, which is why dialogs can be built
                        // directly inside them.
                        val apiService = RetrofitHelper.getClient().create<IMasterApi>()
                        val call = apiService.checkVersion(params)
                        call.enqueue(object : Callback<List<MasterPOJO?>?> {
                            // A transport failure, such as no connection or a timeout, is ignored,
                            // so no update prompt appears.
                            override fun onFailure(call: Call<List<MasterPOJO?>?>, t: Throwable) {
                            }

                            override fun onResponse(
                                call: Call<List<MasterPOJO?>?>,
                                response: Response<List<MasterPOJO?>?>
                            ) {
                                if (response.isSuccessful) {
                                    // Only the first list element is consulted, and only status 2
                                    // leads to a dialog. Every other status, an empty list or a
                                    // failed response shows nothing.
                                    if (!response.body().isNullOrEmpty() && response.body()!![0] != null && response.body()!![0]!!.status == 2) {
                                        // updateType 1 selects the first dialog. Any other value
                                        // selects the second, which adds an Update Later button
                                        // that only dismisses it. Both dialogs are non-cancelable,
                                        // so the user must press a button.
                                        if (response.body()!![0]!!.updateType == 1) {
                                            // The catch swallows any exception from building or
                                            // showing the dialog, for example when the activity's
                                            // window is already gone by the time a slow response
                                            // arrives.
                                            try {
                                                AlertDialog.Builder(this@RadioActivity)
                                                    .setTitle(resources.getString(R.string.application_update_note))
                                                    .setMessage(resources.getString(R.string.new_update_available_note))
                                                    .setCancelable(false)
                                                    .setPositiveButton("") { dialog, which -> }
                                                    .setNegativeButton("Update Now") { dialog, which ->
                                                        if (NetworkHelper.isWiFiConnected(this@RadioActivity)) {
                                                            // Opens the store details page for this build's
                                                            // APPLICATION_ID. The dialog closes on the button
                                                            // press whether the browser opens or the toast
                                                            // shows.
                                                            val browserIntent =
                                                                Intent(
                                                                    Intent.ACTION_VIEW,
                                                                    Uri.parse("https://play.google.com/store/apps/details?id=${BuildConfig.APPLICATION_ID}")
                                                                )
                                                            startActivity(browserIntent)
                                                        } else {
                                                            Toast.makeText(
                                                                this@RadioActivity,
                                                                "Check your Internet Connection",
                                                                Toast.LENGTH_SHORT
                                                            ).show()
                                                        }
                                                    }
                                                    .show()
                                            } catch (e: Exception) {

                                            }
                                        } else {
                                            try {
                                                AlertDialog.Builder(this@RadioActivity)
                                                    .setTitle(resources.getString(R.string.application_update_note))
                                                    .setMessage(resources.getString(R.string.new_update_available_note))
                                                    .setCancelable(false)
                                                    .setPositiveButton("Update Later") { dialog, which -> }
                                                    .setNegativeButton("Update Now") { dialog, which ->
                                                        if (NetworkHelper.isWiFiConnected(this@RadioActivity)) {
                                                            val browserIntent =
                                                                Intent(
                                                                    Intent.ACTION_VIEW,
                                                                    Uri.parse("https://play.google.com/store/apps/details?id=${BuildConfig.APPLICATION_ID}")
                                                                )
                                                            startActivity(browserIntent)
                                                        } else {
                                                            Toast.makeText(
                                                                this@RadioActivity,
                                                                "Check your Internet Connection",
                                                                Toast.LENGTH_SHORT
                                                            ).show()
                                                        }
                                                    }
                                                    .show()
                                            } catch (e: Exception) {

                                            }
                                        }
                                    }
                                }
                            }
                        })
                    } catch (e: Exception) {
                    }
                }, 1000)
            }

            // Runs the same one-second-delayed version check as onAdClosed, so the check happens
            // whether or not an ad was shown.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Handler().postDelayed({
                    try {
                        val list: MutableList<ParamModel> = mutableListOf()
                        list.add(ParamModel("appVersion", BuildConfig.VERSION_NAME))
                        list.add(ParamModel("Platform", "android"))

                        val params = Utils.getParamJson(list)

                        val apiService = RetrofitHelper.getClient().create<IMasterApi>()
                        val call = apiService.checkVersion(params)
                        call.enqueue(object : Callback<List<MasterPOJO?>?> {
                            override fun onFailure(call: Call<List<MasterPOJO?>?>, t: Throwable) {
                            }

                            override fun onResponse(
                                call: Call<List<MasterPOJO?>?>,
                                response: Response<List<MasterPOJO?>?>
                            ) {
                                if (response.isSuccessful) {
                                    // Worked cases: a body of [{status 2, updateType 1}] shows the
                                    // first dialog, [{status 2, updateType 0}] shows the second,
                                    // and [{status 1}], [null, …] or an empty list show nothing.
                                    if (!response.body().isNullOrEmpty() && response.body()!![0] != null && response.body()!![0]!!.status == 2) {
                                        if (response.body()!![0]!!.updateType == 1) {
                                            try {
                                                AlertDialog.Builder(this@RadioActivity)
                                                    .setTitle(resources.getString(R.string.application_update_note))
                                                    .setMessage(resources.getString(R.string.new_update_available_note))
                                                    .setCancelable(false)
                                                    .setPositiveButton("") { dialog, which -> }
                                                    .setNegativeButton("Update Now") { dialog, which ->
                                                        if (NetworkHelper.isWiFiConnected(this@RadioActivity)) {
                                                            val browserIntent =
                                                                Intent(
                                                                    Intent.ACTION_VIEW,
                                                                    Uri.parse("https://play.google.com/store/apps/details?id=${BuildConfig.APPLICATION_ID}")
                                                                )
                                                            startActivity(browserIntent)
                                                        } else {
                                                            Toast.makeText(
                                                                this@RadioActivity,
                                                                "Check your Internet Connection",
                                                                Toast.LENGTH_SHORT
                                                            ).show()
                                                        }
                                                    }
                                                    .show()
                                            } catch (e: Exception) {

                                            }
                                        } else {
                                            try {
                                                AlertDialog.Builder(this@RadioActivity)
                                                    .setTitle(resources.getString(R.string.application_update_note))
                                                    .setMessage(resources.getString(R.string.new_update_available_note))
                                                    .setCancelable(false)
                                                    .setPositiveButton("Update Later") { dialog, which -> }
                                                    .setNegativeButton("Update Now") { dialog, which ->
                                                        if (NetworkHelper.isWiFiConnected(this@RadioActivity)) {
                                                            val browserIntent =
                                                                Intent(
                                                                    Intent.ACTION_VIEW,
                                                                    Uri.parse("https://play.google.com/store/apps/details?id=${BuildConfig.APPLICATION_ID}")
                                                                )
                                                            startActivity(browserIntent)
                                                        } else {
                                                            Toast.makeText(
                                                                this@RadioActivity,
                                                                "Check your Internet Connection",
                                                                Toast.LENGTH_SHORT
                                                            ).show()
                                                        }
                                                    }
                                                    .show()
                                            } catch (e: Exception) {

                                            }
                                        }
                                    }
                                }
                            }
                        })
                    } catch (e: Exception) {
                    }
                }, 1000)
            }



            override fun onAdOpened() {

            }

            override fun onAdClicked() {

            }


            override fun onAdLeftApplication() {

            }
        })

        // The banner is built in code, takes its unit id from native stringNewId(), and is
        // appended to the layout container before loading starts.
        val mAdView = AdView(this).apply {
            adUnitId = stringNewId()
            adSize = AdSize.BANNER
        }
        layout.addView(mAdView)
        mAdView.loadAd(AdRequest.Builder().build())

        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // A successful banner load resets adRequestCount to zero. The other banner
                // callbacks are empty.
                adRequestCount = 0
            }

            override fun onAdClosed() {

            }

            override fun onAdFailedToLoad(errorCode: Int) {

            }

            override fun onAdOpened() {

            }

            override fun onAdClicked() {

            }

            override fun onAdLeftApplication() {

            }

        }


        // If the layout gives textView2 marquee ellipsizing, marking it selected is what makes a
        // long title scroll.
        textView2.isSelected = true
        // Set before the click listeners are attached below, so play and refresh always pass a
        // stream URL that the native call has already produced.
        streamURL = stringFromJNI()


        permissionHelper = PermissionHelper(this)
        // The outcome of the request arrives in onRequestPermissionsResult, which stores it as the
        // isShowVisualizer preference.
        if (!permissionHelper.checkPermissions()) {
            permissionHelper.requestPermissions()
        }

        play.setOnClickListener(this)
        cmdShare.setOnClickListener(this)
        toolbar_refresh.setOnClickListener(this)
        toolbar_menu.setOnClickListener(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Sets a flag on PlaybackStatus that lives beyond this activity. This class only sets it
        // to true and never resets it.
        PlaybackStatus.ISAPPDESTROY = true

        // Skipped when the service never connected, so unbindService is called only for a
        // connection that was established.
        if (serviceBound) {
            unbindService(serviceConnection)
        }

    }

    /**
     * Runs only between onStart and onStop. No thread mode is given, so EventBus calls it on the
     * thread that posted the event.
     */
    @Subscribe
    fun onEvent(status: String) {

        // The PlaybackStatus values are the ones posted to EventBus. Any string not listed here,
        // including a new status name, is shown as the title.
        when (status) {
            PlaybackStatus.PLAYING -> {
                // From here on, onResume also refreshes the visualizer whenever the activity
                // returns to the foreground.
                playbackNotStarted = false
                progressContainer.visibility = View.GONE
                // The visualizer is updated only when permissions are granted. Otherwise its
                // visibility stays as it was.
                if (permissionHelper.checkPermissions()) {
                    val isShowVisualizer: Boolean = SharedPref.read(SharedPref.isShowVisualizer, false)
                    if (isShowVisualizer) {
                        blast?.visibility = View.VISIBLE
                        val audioSessionId = getAudioSession()
                        // A -1 session, meaning no service or no session id, leaves the visualizer
                        // visible but unattached.
                        if (audioSessionId != -1) {
                            try {
                                blast?.setAudioSessionId(audioSessionId)
                            } catch (e: Exception) {

                            }
                        }
                    } else {
                        blast?.visibility = View.GONE
                        blast?.release()
                    }
                }

                Toast.makeText(this, "Playing", Toast.LENGTH_SHORT).show()
                // Keeps the screen on only while playing. PAUSED, STOPPED and ERROR clear the
                // flag, while IDLE and LOADING leave it unchanged.
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                // Inside this branch the condition is always true, so the icon becomes ic_pause.
                // The same expression in every other branch always yields ic_play.
                play.setImageResource(if (status == PlaybackStatus.PLAYING) R.drawable.ic_pause else R.drawable.ic_play)
            }

            PlaybackStatus.PAUSED -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                Toast.makeText(this, "Pause", Toast.LENGTH_SHORT).show()
                play.setImageResource(if (status == PlaybackStatus.PLAYING) R.drawable.ic_pause else R.drawable.ic_play)
            }

            PlaybackStatus.STOPPED -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                Toast.makeText(this, "Stopped", Toast.LENGTH_SHORT).show()
                play.setImageResource(if (status == PlaybackStatus.PLAYING) R.drawable.ic_pause else R.drawable.ic_play)
            }

            PlaybackStatus.ERROR -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                play.setImageResource(if (status == PlaybackStatus.PLAYING) R.drawable.ic_pause else R.drawable.ic_play)
                // progressContainer, shown by LOADING, is hidden again only by PLAYING and ERROR.
                progressContainer.visibility = View.GONE
                Toast.makeText(this, R.string.no_stream, Toast.LENGTH_SHORT).show()
            }

            PlaybackStatus.IDLE -> {
                // IDLE changes only the icon, with no toast and no window flag change.
                play.setImageResource(if (status == PlaybackStatus.PLAYING) R.drawable.ic_pause else R.drawable.ic_play)
            }

            PlaybackStatus.LOADING ->  {
                progressContainer.visibility = View.VISIBLE
                play.setImageResource(if (status == PlaybackStatus.PLAYING) R.drawable.ic_pause else R.drawable.ic_play)
            }

            else -> {
                // Any other event carries the current title
                runOnUiThread {
                    textView2.text = status
                }
            }
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only results carrying the helper's request code update the preference.
        if (requestCode == permissionHelper.REQUEST_MICROPHONE) {
            // Only the first result is read. An empty array, as after a cancelled request, counts
            // as denied and writes false.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SharedPref.write(SharedPref.isShowVisualizer, true)
            } else {
                SharedPref.write(SharedPref.isShowVisualizer, false)
            }
        }


    }


    /**
     * The three native methods are resolved in the library loaded by the init block. They supply
     * the stream URL, the banner unit id and the interstitial unit id.
     */
    external fun stringFromJNI(): String
    external fun stringNewId(): String
    external fun stringNewIdSecond(): String

    /**
     * The init block runs for each new instance, before onCreate. Calling loadLibrary again for a
     * library that is already loaded has no further effect.
     */
    init {
        System.loadLibrary("native-lib")
    }



    override fun onResume() {
        super.onResume()

        // The same intent is used to start and to bind. Starting the service keeps it alive after
        // this activity unbinds, so playback can continue in the background.
        val serviceIntent = Intent(this, RadioService::class.java)

        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var serviceRunning = false
        // Scans the running services by class name and starts RadioService only if none is found.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (RadioService::class.java.name == service.service.className) {
                serviceRunning = true
                break
            }
        }
        if (!serviceRunning) {
            startService(serviceIntent)
        }

        if (!serviceBound) {
            // BIND_AUTO_CREATE creates the service if it is missing. The reference arrives later,
            // asynchronously, in serviceConnection.
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        }


        // Runs only after a PLAYING event has been seen, and reapplies the visualizer preference,
        // for example after returning from SettingActivity.
        if (!playbackNotStarted) {
            val isShowVisualizer: Boolean = SharedPref.read(SharedPref.isShowVisualizer, false)
            if (isShowVisualizer) {

                var isPlaying = false
                try {
                    // With no bound service, the !! throws inside the try and isPlaying stays
                    // false, so the visualizer is left untouched.
                    isPlaying = radioService!!.isPlaying
                } catch (e: Exception) {

                }
                if (isPlaying) {
                    val audioSessionId = getAudioSession()
                    if (audioSessionId != -1) {
                        try {
                            blast?.setAudioSessionId(audioSessionId)
                        } catch (e: Exception) {

                        }

                        // Made visible only after a valid session id is found. When not playing,
                        // visibility stays whatever it was.
                        blast?.visibility = View.VISIBLE
                    }
                }
            } else {
                // With the preference off, the visualizer is released and hidden even if playback
                // is running.
                blast?.release()
                blast?.visibility = View.GONE
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop keeps each register call paired with
        // one unregister across repeated start and stop cycles.
        EventBus.getDefault().register(this)
    }


    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }



    /**
     * Created with the activity instance. onResume binds with it and onDestroy unbinds with it.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {

            // The cast assumes the in-process LocalBinder returned by RadioService, whose
            // getService() hands back the service object itself.
            val binder = service as RadioService.LocalBinder
            radioService = binder.getService()
            serviceBound = true
            if (radioService != null) {
                // Syncs the title and icon from the service's current state, because statuses
                // posted while the activity was unbound or stopped were not delivered to onEvent.
                textView2.text = radioService?.currentNasheedName
                play.setImageResource(if (radioService?.status == PlaybackStatus.PLAYING) R.drawable.ic_pause else R.drawable.ic_play)
                // Asks the service to post its status event again. Whatever it posts on EventBus
                // reaches onEvent, because registration in onStart comes before this bind.
                radioService?.playbackStatusEvent()
                val isShowVisualizer: Boolean = SharedPref.read(SharedPref.isShowVisualizer, false)
                // Applies the same visualizer rule as the PLAYING event, but without the
                // permission check, attaching only when getAudioSession() returns a real id.
                if (isShowVisualizer) {
                    blast?.visibility = View.VISIBLE
                    val audioSessionId = getAudioSession()
                    if (audioSessionId != -1) {
                        try {
                            blast?.setAudioSessionId(audioSessionId)
                        } catch (e: Exception) {

                        }
                    }
                } else {
                    blast?.visibility = View.GONE
                    blast?.release()
                }
            }
        }

        // The system calls this when the service's connection is lost unexpectedly, not on a
        // normal unbind. Clearing both fields lets the next onResume bind again.
        override fun onServiceDisconnected(name: ComponentName) {
            serviceBound = false
            radioService = null

        }
    }
}
