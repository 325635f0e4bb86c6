/*
 * Loads and cancels share one main-looper handler, so cancelPending drops every screen's waiting
 * load report, not only the caller's.
 */
package ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import com.lorsaria.mybluetoothbattery.datalayers.serverad.OnAdLoaded
import interfaces.AdCompleteListener
import logging.Logger

/**
 * Stand-in for the ad and consent services, which are not rebuilt here. It shows no ad: every ad
 * container handed to it is hidden, and a load reports at once (on the main looper) that loading
 * has finished, to the listener and to an OnAdLoaded screen.
 */
object AdService {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** No ad network is reachable, so no ad is ever shown. */
    fun isAdEnabled(): Boolean = false

    fun load(activity: Activity, listener: AdCompleteListener?) {
        mainHandler.post {
            if (activity.isFinishing || activity.isDestroyed) return@post
            listener?.onComplete()
            (activity as? OnAdLoaded)?.adLoad(true)
        }
    }

    /** Drops load reports still waiting, so a closing screen is not called back. */
    fun cancelPending() {
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun hide(container: View) {
        container.visibility = View.GONE
    }

    fun showFullScreen(activity: Activity) {
        Logger.log("AdService", "no full-screen ad for ${activity.localClassName}")
    }

    fun showConsentForm(activity: Activity) {
        Toast.makeText(activity, "Consent form is not available", Toast.LENGTH_SHORT).show()
    }
}
