/*
 * Shows a web page whose address comes from the launching intent's "url" extra, under a toolbar
 * titled with the privacy_policy string. onCreate inflates the binding and lays content behind a
 * transparent status bar, then init sets the toolbar and side margins before loadUrl configures
 * the WebView and loads the address.
 */
package com.common.module.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.common.module.R
import com.common.module.databinding.CommanActivityWebviewAllBinding

class PrivacyPolicyActivity : AppCompatActivity()  {
    private lateinit var binding: CommanActivityWebviewAllBinding

    private fun init() {
        setUpToolbar()

        // The cast requires the WebView's parent to supply margin-capable layout params, and the
        // margins are raw pixels, not dp.
        val layoutParams = binding.wvAll.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(20, 0, 20, 0)  // Set the margins (left, top, right, bottom)
        binding.wvAll.layoutParams = layoutParams
        loadUrl()
    }

    private fun loadUrl() {
        try {
            if (intent == null) finish()

            binding.wvAll.clearCache(true)

            binding.wvAll.settings.javaScriptEnabled = true
            binding.wvAll.settings.builtInZoomControls = true
            // A one-percent initial scale with overview mode and a wide viewport opens the page
            // zoomed out to fit its width.
            binding.wvAll.setInitialScale(1)
            binding.wvAll.settings.loadWithOverviewMode = true
            binding.wvAll.settings.useWideViewPort = true

            // If the "url" extra is absent, either non-null assertion throws and the empty catch
            // swallows it, so nothing loads.
            binding.wvAll.loadUrl(intent!!.getStringExtra("url")!!)
        } catch (e: Exception) {
        }
    }

    private fun setUpToolbar() {
        binding.tvToolbarTitle.text=getString(R.string.privacy_policy)
        binding.ivBack.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CommanActivityWebviewAllBinding.inflate(layoutInflater)
        window?.decorView?.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window.statusBarColor = Color.TRANSPARENT
        setContentView(binding.root)

        init()
        loadUrl()
    }
}
