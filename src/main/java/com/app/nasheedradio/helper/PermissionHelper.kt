/*
 * Wraps an Activity to check and request runtime permissions for RECORD_AUDIO and
 * READ_PHONE_STATE. The Context constructor casts to Activity and throws ClassCastException for
 * any other context; the no-arg constructor leaves activity null, so every method except
 * hasPermissions then throws on activity!!. Requests use REQUEST_MICROPHONE (110), and the answer
 * arrives in the activity's onRequestPermissionsResult, which must compare against this same
 * field.
 */
package com.app.nasheedradio.helper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionHelper {


    private var activity: Activity? = null
    var REQUEST_MICROPHONE: Int = 110

    constructor()

    constructor(context: Context) : this() {
        this.activity = context as Activity
    }

    /**
     * Returns true only when RECORD_AUDIO is granted; both checks query that permission.
     */
    fun checkPermissions(): Boolean {
        val permissionState: Int = ContextCompat.checkSelfPermission(activity!!,
                Manifest.permission.RECORD_AUDIO)
        val permissionStateRead: Int = ContextCompat.checkSelfPermission(activity!!,
                Manifest.permission.RECORD_AUDIO)
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return permissionStateRead == PackageManager.PERMISSION_GRANTED
        }
        return false
    }


    /**
     * Returns true only when READ_PHONE_STATE is granted.
     */
    fun checkPermissionsPhone(): Boolean {
        val permissionState: Int = ContextCompat.checkSelfPermission(activity!!,
                Manifest.permission.READ_PHONE_STATE)
        val permissionStateRead: Int = ContextCompat.checkSelfPermission(activity!!,
                Manifest.permission.READ_PHONE_STATE)
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return permissionStateRead == PackageManager.PERMISSION_GRANTED
        }
        return false
    }

    /**
     * Stops at the first permission not granted; with no permissions passed it returns true.
     */
    fun hasPermissions(context: Context, vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Asks for RECORD_AUDIO with the same code as requestPermissionsMicrophone.
     */
    public fun requestPermissions() {
        ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.RECORD_AUDIO),
                (REQUEST_MICROPHONE))
    }

    fun requestPermissionsMicrophone() {
        ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.RECORD_AUDIO),
                (REQUEST_MICROPHONE))
    }

}
