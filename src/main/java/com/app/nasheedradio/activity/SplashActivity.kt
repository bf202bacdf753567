/*
 * Shows the splash layout for 1500 ms, then opens RadioActivity and finishes so Back does not
 * return to the splash.
 */
package com.app.nasheedradio.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.app.nasheedradio.R

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        Handler().postDelayed(object : Runnable {
            override fun run() {
                val intent = Intent(this@SplashActivity, RadioActivity::class.java)
                startActivity(intent)
                finish()
            }
        }, 1500)
    }
}
