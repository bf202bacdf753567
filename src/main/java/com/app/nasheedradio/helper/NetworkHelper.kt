/*
 * Answers whether the device has usable connectivity, picking the API by SDK level.
 * isWiFiConnected first reads the WiFi state through WifiManager and then falls back to
 * isNetworkAvailable, so the two share one test for any network. The nested WifiState enum only
 * records that intermediate WiFi result.
 */
package com.app.nasheedradio.helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build

class NetworkHelper {
    companion object {
        /**
         * checks network availability
         */
        fun isNetworkAvailable(application: Context?): Boolean {
            if (application == null) {
                return false
            }
            val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // From Android Q on, only the active network's capabilities are checked; only
            // cellular, WiFi and VPN transports count, so another transport or no active network
            // gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                if (capabilities != null) {
                    when {
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> return true
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> return true
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> return true
                    }
                }
            } else {
                // Older versions use the active NetworkInfo; any exception here is swallowed and
                // the method returns false.
                try {
                    val activeNetworkInfo =
                            connectivityManager.activeNetworkInfo
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                        return true
                    }
                } catch (e: Exception) {
                }
            }
            return false
        }

        fun isWiFiConnected(application: Context): Boolean {
            val wifiManager = application.applicationContext
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager
            var state = WifiState.Disabled
            if (wifiManager.isWifiEnabled) {
                val wifiInfo = wifiManager.connectionInfo
                // A non-null BSSID is taken to mean the enabled radio is joined to an access
                // point.
                state = if (wifiInfo.bssid != null) WifiState.Connected else WifiState.EnabledNotConnected
            }
            // Returns true when WiFi is connected or when isNetworkAvailable finds any counted
            // transport, for example cellular with WiFi disabled.
            return state == WifiState.Connected || isNetworkAvailable(application)
        }

        enum class WifiState {
            Disabled, EnabledNotConnected, Connected
        }
    }
}
