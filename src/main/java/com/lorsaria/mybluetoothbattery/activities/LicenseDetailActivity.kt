/*
 * Shows the app's license credits. onCreate inflates a shared web-view layout and lets the window
 * draw under a transparent status bar. init then sets the toolbar title and back button, pads the
 * web view sideways and loads HTML from the license asset folder into it.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.common.module.databinding.CommanActivityWebviewAllBinding
import com.lorsaria.mybluetoothbattery.R
import java.io.IOException
import interfaces.AdCompleteListener
import base.BaseActivity

class LicenseDetailActivity : BaseActivity() {

    private lateinit var binding: CommanActivityWebviewAllBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CommanActivityWebviewAllBinding.inflate(layoutInflater)

            val decorView: View? = window?.decorView
            // Lets the layout extend under the status bar, and the transparent color set next
            // keeps the content visible through it.
            decorView?.systemUiVisibility =  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor=Color.TRANSPARENT

        setContentView(binding.root)
        init()
    }

    private fun init() {
        setUpToolbar()


        // Set margins
        val layoutParams = binding.wvAll.layoutParams as ViewGroup.MarginLayoutParams
        // Margins are in pixels, so the side gap looks different on screens of different density.
        layoutParams.setMargins(20, 0, 20, 0)
        binding.wvAll.layoutParams = layoutParams

        loadUrl()
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun loadUrl() {
        val webview = binding.wvAll

        webview.clearCache(true)
        webview.settings.builtInZoomControls = true
        // The argument is a percentage, so this asks for a 2% starting zoom.
        webview.setInitialScale(2)


        webview.settings.loadWithOverviewMode = true
        webview.settings.useWideViewPort = true

        try {

            val licenseFiles = assets.list("license")!!
            // Every .html name starts a load, and each later load replaces the earlier one, so the
            // page left showing is the last match in listing order.
            for (fileName in licenseFiles) {
                if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".html")) {
                    webview.loadUrl("file:///android_asset/license/$fileName")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun setUpToolbar() {
        binding.tvToolbarTitle.text = getString(R.string.license_credits)
        binding.ivBack.setOnClickListener { onBackClicked(it) }
    }

    override fun getLayoutId(): Int? {
        return null
    }

    override fun getAdCompleteListener(): AdCompleteListener? {
        return null
    }

}
