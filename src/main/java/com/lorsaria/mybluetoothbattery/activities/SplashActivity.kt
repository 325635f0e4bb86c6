/*
 * Shows the app name and installed version and records the launch context. After a 1500 ms post on
 * the main looper, it opens MainActivity and finishes.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.bluetooth.ui.ActivitySplashBinding
import app.common.isInstalledFromStore
import app.common.launchedFromNotifName
import app.common.notifLaunched
import base.BaseActivity
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.R

/**
 * The launcher: shows the app name and version, records where the app was installed from, and
 * hands on to MainActivity.
 */
class SplashActivity : BaseActivity() {

    private lateinit var binding: ActivitySplashBinding
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept as one Runnable so onDestroy can cancel exactly this post; leaving during the delay
     * then never opens MainActivity.
     */
    private val openMain = Runnable {
        launchActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvSplashName.text = getString(R.string.app_name)
        binding.tvAppVersion.text =
            getString(R.string.version_name, packageManager.getPackageInfo(packageName, 0).versionName)

        // Read on every launch with a default of false, so an ordinary launch clears a true left
        // in notifLaunched by an earlier notification launch.
        notifLaunched = intent.getBooleanExtra(launchedFromNotifName, false)
        AppPref.getInstance().setValue(AppPref.IS_FROM_PLAY_STORE, isInstalledFromStore())
        handler.postDelayed(openMain, 1500L)
    }

    override fun onDestroy() {
        handler.removeCallbacks(openMain)
        super.onDestroy()
    }
}
