/*
 * Runs once at process start: starts the ads SDK with a test-device configuration, then prepares
 * SharedPref and seeds the visualizer setting.
 */
package com.app.nasheedradio

import android.app.Application

import com.app.nasheedradio.helper.SharedPref
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

class ApplicationClass : Application() {

    override fun onCreate() {
        super.onCreate()

// Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this)

        val configuration = RequestConfiguration.Builder()
            .setTestDeviceIds(listOf("C3E897E7A7A86A573EE6CD6B7DFB88FF"))
            .build()
        MobileAds.setRequestConfiguration(configuration)

        // Must run before the SharedPref calls below.
        SharedPref.init(applicationContext)

        // Defaults to true only when the key is missing, keeping any value saved earlier.
        if (!SharedPref.isKeyAvailable(SharedPref.isShowVisualizer)) {
            SharedPref.write(SharedPref.isShowVisualizer, true)
        }
    }
}
