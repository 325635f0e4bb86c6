package base

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import ads.AdService
import billing.BillingService
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.R
import interfaces.AdCompleteListener

/**
 * Base of the app's screens. A screen may name its layout (getLayoutId, set in onCreate when not
 * null) and the listener told when its ads have finished loading (getAdCompleteListener).
 */
abstract class BaseActivity : AppCompatActivity() {

    companion object {
        /** Cleared when a screen comes back from another app, such as settings. */
        var adFlag: Boolean = false
    }

    private var adCompleteListener: AdCompleteListener? = null

    open fun getLayoutId(): Int? = null

    open fun getAdCompleteListener(): AdCompleteListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getLayoutId()?.let { setContentView(it) }
        adCompleteListener = getAdCompleteListener()
    }

    /** Colours the status bar; called before setContentView. */
    fun setupWindow() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
    }

    fun setToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    fun launchActivity(intent: Intent) {
        startActivity(intent)
    }

    fun startActivityWithAds(intent: Intent) {
        AdService.showFullScreen(this)
        startActivity(intent)
    }

    fun loadAds(listener: AdCompleteListener? = adCompleteListener) {
        AdService.load(this, listener)
    }

    fun dismissAds() {
        AdService.cancelPending()
    }

    fun showConsent() {
        AdService.showConsentForm(this)
    }

    fun onBuyAdFreeClicked() {
        BillingService.purchaseRemoveAds(this) { paid ->
            if (paid) {
                AppPref.getInstance().setValue(AppPref.REMOVE_ADS_KEY, true)
                recreate()
            } else {
                showToast(getString(R.string.purchase_not_completed), false)
            }
        }
    }

    fun showToast(message: String, long: Boolean) {
        Toast.makeText(this, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}
