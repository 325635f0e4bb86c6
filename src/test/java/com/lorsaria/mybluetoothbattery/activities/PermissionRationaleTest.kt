/*
 * Checks how MainActivity handles a permission result where some Bluetooth or location permissions
 * were refused: the text of the rationale dialog and where its positive button leads. Each test
 * calls onRequestPermissionsResult directly, with result codes in the same order as the requested
 * array, then drains the looper and takes the latest dialog. The shadow package manager's
 * shouldShowRequestPermissionRationale flags decide between sending the user to the app's details
 * settings and asking again. The expected texts are English literals, so they follow the default
 * resources.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.lorsaria.mybluetoothbattery.TestDevices.app
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Denied Bluetooth/location permissions lead to the rationale dialog (Android 12+ set). */
@RunWith(RobolectricTestRunner::class)
class PermissionRationaleTest {
    /**
     * Position matters: results[i] belongs to requested[i]. Coarse location is not requested, yet
     * its rationale flag still changes the location wording.
     */
    private val requested = arrayOf(BLUETOOTH_CONNECT, BLUETOOTH_SCAN, ACCESS_FINE_LOCATION)

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    /**
     * Marks each permission as one the system would still show a rationale for; without a call
     * every flag stays false.
     */
    private fun rationale(vararg permissions: String) = permissions.forEach {
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true)
    }

    /** Main receives the permission result as the system delivers it; returns the rationale dialog. */
    private fun result(activity: MainActivity, vararg results: Int): AlertDialog {
        // The same request code is expected back both on the settings launch and on the repeated
        // request.
        activity.onRequestPermissionsResult(12345, requested, results)
        shadowOf(Looper.getMainLooper()).idle()
        // Throws if no dialog was shown or if the latest dialog is not an AppCompat AlertDialog,
        // failing the test.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * The !! fails the test if the dialog has no standard message view.
     */
    private val AlertDialog.message get() = findViewById<TextView>(android.R.id.message)!!.text.toString()
    private val AlertDialog.positive get() = getButton(AlertDialog.BUTTON_POSITIVE)

    private fun startMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun deniedBluetoothNamesGroupAndOpensSettings() {
        val activity = startMain()
        // Connect and scan are refused and fine location is granted, so only the Nearby devices
        // group is named; with no rationale flags set, the button leads to settings.
        val dialog = result(activity, PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_GRANTED)
        assertEquals("Nearby devices permission", dialog.message)
        assertEquals("Allow permissions", dialog.positive.text.toString())

        dialog.positive.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The settings screen is started for a result, with the app's package: URI selecting its
        // details page.
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(12345, settings.requestCode)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals(Uri.fromParts("package", app.packageName, null), settings.intent.data)
    }

    /** A denial that may still show a rationale names nothing, and the button asks again. */
    @Test
    fun rationaleStillAllowedAsksAgain() {
        rationale(BLUETOOTH_CONNECT)
        val activity = startMain()
        val dialog = result(activity, PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED)
        assertEquals("", dialog.message)
        dialog.positive.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(12345, request.requestCode)
        // The repeated request asks for the same three permissions, in the same order.
        assertArrayEquals(requested, request.requestedPermissions)
    }

    /**
     * The message names each denied group once, in order, and the button text asks for precise
     * location when only location was named: location with coarse refused too, precise location
     * when coarse may still be asked, and both groups together.
     */
    @Test
    fun messageNamesDeniedGroups() {
        // One activity receives three results in turn; each shows a new dialog, and
        // getLatestDialog picks the newest.
        val activity = startMain()
        var dialog = result(activity, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_DENIED)
        assertEquals("Location permission", dialog.message)
        assertEquals("Please allow precise location", dialog.positive.text.toString())

        dialog = result(activity, PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED)
        // With every permission refused, both groups are named, comma-joined in request order, and
        // the button falls back to the generic text.
        assertEquals("Nearby devices, Location permission", dialog.message)
        assertEquals("Allow permissions", dialog.positive.text.toString())

        // Only coarse location is flagged, and it is not in the request, yet this switches the
        // wording to precise location.
        rationale(ACCESS_COARSE_LOCATION)
        dialog = result(activity, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_DENIED)
        assertEquals("Precise location permission", dialog.message)
        assertEquals("Please allow precise location", dialog.positive.text.toString())
    }
}
