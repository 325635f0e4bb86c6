/*
 * Answers through runOnUiThread, at once when already on the UI thread.
 */
package billing

import android.app.Activity

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. No purchase can be
 * made through it: every purchase answers unpaid.
 */
object BillingService {
    fun purchaseRemoveAds(activity: Activity, onResult: (paid: Boolean) -> Unit) {
        activity.runOnUiThread { onResult(false) }
    }
}
