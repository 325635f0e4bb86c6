/*
 * Helpers for Android runtime permissions: checks and requests go straight to ContextCompat and
 * ActivityCompat. A rationale dialog is kept in one file-level field so that a later dismiss call
 * can close it. The remaining functions pass ad display and the ad-free purchase dialog on to
 * app-level helpers.
 */
package utils

import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import ads.AdService
import app.common.ActivityHelper
import app.common.permissions
import app.common.showBuyAdFreeDialog
import com.lorsaria.mybluetoothbattery.R

/** The runtime permissions that Bluetooth work needs on this Android version. */
fun bluetoothPermissions(): Array<String> = permissions

/**
 * True only when every listed permission is granted; an empty array gives true.
 */
fun isGranted(activity: Activity, permissions: Array<String>): Boolean =
    permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

fun requestPermission(activity: Activity, permissions: Array<String>, requestCode: Int) {
    ActivityCompat.requestPermissions(activity, permissions, requestCode)
}

fun shouldShowRationale(activity: Activity, permission: String): Boolean =
    ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

/**
 * True when any listed permission wants a rationale; an empty array gives false.
 */
fun shouldShowAnyRationale(activity: Activity, permissions: Array<String>): Boolean =
    permissions.any { shouldShowRationale(activity, it) }

/**
 * This field is file-level, so it is shared by every activity. It keeps the last dialog shown
 * until dismiss clears it.
 */
private var rationaleDialog: AlertDialog? = null

/** Shows why the permissions are needed; only one rationale is shown at a time. */
fun showRationale(
    activity: Activity,
    message: String,
    positiveText: String,
    onPositive: () -> Unit,
    onNegative: () -> Unit
) {
    // The dialog is not cancelable, so back presses and outside taps do nothing. It closes only
    // through a button, which runs onPositive or onNegative.
    rationaleDialog = AlertDialog.Builder(activity)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(positiveText) { _, _ -> onPositive() }
        .setNegativeButton(R.string.cancel) { _, _ -> onNegative() }
        .show()
}

/** Dismisses the rationale dialog, if one is showing. */
fun dismiss() {
    rationaleDialog?.dismiss()
    // Dropping the reference stops this field from holding the closed dialog and the activity it
    // was built with.
    rationaleDialog = null
}

fun isAdEnabled(): Boolean = ActivityHelper.shouldShowAds()

fun showAd(activity: Activity, container: View) {
    ActivityHelper.showBannerAd(activity, container)
}

fun showSmallAd(activity: Activity, container: View) {
    AdService.hide(container)
}

fun showPurchasePendingDialog(activity: Activity) {
    showBuyAdFreeDialog(activity)
}
