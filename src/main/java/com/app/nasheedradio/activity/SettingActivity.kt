/*
 * Settings screen that stores a show-visualizer preference in SharedPref, gated on the microphone
 * permission, and also loads an interstitial and a banner ad whose unit ids come from the native
 * library. onCreate sets up the ads, hides the toolbar menu and refresh buttons, shows the back
 * button and syncs the switch from the stored value. Turning the switch on without permission asks
 * for it; onRequestPermissionsResult then sets the switch and the preference. onDestroy restores
 * the toolbar buttons that onCreate changed.
 */
package com.app.nasheedradio.activity

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.app.nasheedradio.R
import com.app.nasheedradio.helper.PermissionHelper
import com.app.nasheedradio.helper.SharedPref
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : AppCompatActivity(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private var permissionHelper: PermissionHelper? = null

    // ad unit ids are supplied by the native library
    external fun stringIdSet(): String
    external fun stringIdSetTwo(): String

    // The library must be loaded here, before onCreate calls the external functions, or those
    // calls fail at runtime.
    init {
        System.loadLibrary("native-lib")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        permissionHelper = PermissionHelper(this)

        //Interstitial AD ===========================
        mInterstitialAd = InterstitialAd(this)
        // The interstitial uses the second native id, the banner the first.
        mInterstitialAd.adUnitId = stringIdSetTwo()
        val interstitialRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(interstitialRequest)
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // The interstitial is shown as soon as it finishes loading, so it can appear while
                // the user is already on this screen.
                if (mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                }
            }

            override fun onAdClicked() {
            }

            override fun onAdClosed() {
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
            }

            override fun onAdLeftApplication() {
            }

            override fun onAdOpened() {
            }
        }

        //Banner AD ==================================
        val adView = AdView(this)
        adView.adUnitId = stringIdSet()

        adView.adSize = AdSize.BANNER
        val layoutBanner = findViewById<RelativeLayout>(R.id.layout1)
        // The banner is added to the layout1 container, so it shows wherever that layout places
        // it.
        layoutBanner.addView(adView)
        //Requesting Ad
        adView.loadAd(AdRequest.Builder().build())
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
            }

            override fun onAdLoaded() {
                adRequestCount = 0
            }

            override fun onAdOpened() {
            }

            override fun onAdClicked() {
            }

            override fun onAdLeftApplication() {
            }

            override fun onAdClosed() {
            }

        }


        //hide menu and refresh toolbar button
        toolbar_menu.visibility = View.GONE
        toolbar_refresh.visibility = View.GONE
        toolbar_back.visibility = View.VISIBLE

        // Without a stored value the switch starts off.
        val checkedValue: Boolean = SharedPref.read(SharedPref.isShowVisualizer, false)
        show_visualizer_switch.isChecked = checkedValue
        // The listener is attached after the initial isChecked is set, so restoring the saved
        // state does not run onCheckedChanged or ask for permission.
        show_visualizer_switch.setOnCheckedChangeListener(this)

        toolbar_back.setOnClickListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView.id == R.id.show_visualizer_switch) {
            if (isChecked) {
                // Without permission the switch stays visually on, but nothing is written until
                // the permission result arrives.
                if (!permissionHelper!!.checkPermissions()) {
                    permissionHelper!!.requestPermissionsMicrophone()
                } else {
                    SharedPref.write(SharedPref.isShowVisualizer, isChecked)
                }
            } else {
                SharedPref.write(SharedPref.isShowVisualizer, false)
            }
        }
    }

    override fun onClick(view: View?) {
        if (view != null) {
            if (view.id == R.id.toolbar_back) {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        //show menu and refresh toolbar button again
        toolbar_menu.visibility = View.VISIBLE
        toolbar_refresh.visibility = View.VISIBLE
        toolbar_back.visibility = View.GONE
    }

    // Assigned at the start of onCreate, before the ad listener that reads it is attached.
    private lateinit var mInterstitialAd: InterstitialAd

    private var adRequestCount = 0

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Matches the request code that PermissionHelper passed when asking for the microphone.
        if (requestCode == permissionHelper!!.REQUEST_MICROPHONE) {

            // An empty grantResults, as when the request is cancelled, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The listener is attached, so this also runs onCheckedChanged, which now sees the
                // permission granted and writes true again.
                show_visualizer_switch.isChecked = true
                SharedPref.write(SharedPref.isShowVisualizer, true)

            } else {
                // If the switch was on, this runs onCheckedChanged with false, which stores false.
                show_visualizer_switch.isChecked = false

            }
        }
    }

}
