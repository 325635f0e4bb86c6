/*
 * Two click handlers drive the screen. Skip launches MainActivity and then finishes this activity,
 * while navigate opens the system Bluetooth settings on top of it, so back from the settings
 * returns here.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import app.bluetooth.ui.ActivityDemoBinding
import base.BaseActivity

/**
 * Shows how the app is used. Skip returns to MainActivity marked "comeFromDemo", so Main does
 * not hand over here again; navigate opens the Bluetooth settings to pair a headset.
 */
class DemoActivity : BaseActivity() {

    private lateinit var binding: ActivityDemoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDemoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvSkip.setOnClickListener { returnToMain() }
        binding.tvNavigate.setOnClickListener {
            launchActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
        }
    }

    private fun returnToMain() {
        launchActivity(Intent(this, MainActivity::class.java).putExtra("comeFromDemo", true))
        // Finishing drops the demo from the back stack, so back from MainActivity does not return
        // to it.
        finish()
    }
}
