/*
 * Drives the paired-devices screen under Robolectric, with a shadow Bluetooth adapter holding two
 * bonded devices: a connected pair of buds that report 73 and a disconnected loudspeaker. The
 * tests check list order, row contents, connect and disconnect through the headset profile proxy,
 * and how the screen reacts to bond, link, battery and adapter-state broadcasts. setUp runs before
 * every test and installs a synchronous WorkManager, grants the Bluetooth permissions and bonds
 * the devices speaker first. Each test then opens the activity and fires broadcasts through send,
 * which drains the main looper so the receivers have run before any assertion. Rows are read
 * through list and row, which force a layout so that view holders exist.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.bluetooth.ui.ConnectDeviceItemBinding
import bluetooth.adapters.PairedDeviceAdapter
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.TestDevices
import com.lorsaria.mybluetoothbattery.TestDevices.adapter
import com.lorsaria.mybluetoothbattery.TestDevices.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class PairedDeviceActivityTest {

    /**
     * Rebuilt in setUp for every test; buds leaves the connection to TestDevices.device's default,
     * which the first test expects to show as connected.
     */
    private lateinit var buds: BluetoothDevice
    private lateinit var speaker: BluetoothDevice

    @Before
    fun setUp() {
        // SynchronousExecutor runs enqueued work on the calling thread, so its results are visible
        // without waiting; this is installed before any activity is built, so a WorkManager lookup
        // made during creation finds it.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        TestDevices.grantBluetooth()
        buds = TestDevices.device("00:11:22:33:44:01", "Buds", battery = 73)
        speaker = TestDevices.device(
            "00:11:22:33:44:02", "Speaker",
            BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER, connected = false
        )
        // The disconnected device comes first from the adapter: the screen must reorder.
        TestDevices.bond(speaker, buds)
    }

    /**
     * setup() runs create, start and resume, so receivers registered in those callbacks are live
     * when a test starts sending broadcasts.
     */
    private fun open(): Activity =
        Robolectric.buildActivity(PairedDeviceActivity::class.java).setup().get()

    /**
     * Under Robolectric a broadcast is only queued on the main looper; idle() delivers it, so the
     * screen has already reacted when send returns.
     */
    private fun send(intent: Intent) {
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The RecyclerView is never laid out on its own in this environment; an exact 1000×2000
     * measure and layout binds holders for every visible row, enough height for the up to three
     * rows used here. Called on each lookup so adapter changes since the last layout are rebound.
     */
    private fun list(activity: Activity): RecyclerView =
        activity.findViewById<RecyclerView>(R.id.rvPaired).apply {
            measure(
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
            )
            layout(0, 0, 1000, 2000)
        }

    /**
     * A position that was not laid out yields null, and the cast then throws, failing the test
     * rather than returning a stale binding.
     */
    private fun row(activity: Activity, i: Int): ConnectDeviceItemBinding =
        (list(activity).findViewHolderForAdapterPosition(i) as PairedDeviceAdapter.PairedViewHolder).binding

    /**
     * Reads the bound name of every adapter position in turn, so the list reflects adapter order,
     * not the adapter's bonded-set order.
     */
    private fun names(activity: Activity): List<String> {
        val rv = list(activity)
        return (0 until rv.adapter!!.itemCount).map { row(activity, it).blNameText.text.toString() }
    }

    /**
     * Registers a shadow headset as the HEADSET proxy the shadow adapter hands out; it has to be
     * in place before a Connect click, and devices connected through it show up in its
     * connectedDevices.
     */
    private fun headsetProxy(): BluetoothHeadset =
        Shadow.newInstanceOf(BluetoothHeadset::class.java).also {
            shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, it)
        }

    /**
     * Visibility of the screen-wide spinner overlay, VISIBLE while a connect is pending.
     */
    private fun progress(activity: Activity) = activity.findViewById<View>(R.id.llProgressView).visibility

    @Test
    fun pairedDevicesFromTheMainScreen() {
        // The Intent captured from nextStartedActivity is passed back to buildActivity, so the
        // paired screen starts with exactly what the main screen sent.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btnPairedDevices).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(PairedDeviceActivity::class.java.name, started.component!!.className)
        val paired = Robolectric.buildActivity(PairedDeviceActivity::class.java, started).setup().get()

        // Connected first, with its level; the other offers Connect.
        assertEquals(listOf("Buds", "Speaker"), names(paired))
        // Buds were bonded second but sit first because they are connected; 73 shows both as the
        // text and as the progress value.
        with(row(paired, 0)) {
            assertEquals(app.getString(R.string.connected), blStatusText.text.toString())
            assertEquals(View.VISIBLE, progressLayout.batteryLayout.visibility)
            assertEquals("73", progressLayout.batteryLevelText.text.toString())
            assertEquals(73, progressLayout.batteryProgress.progress)
            assertEquals(app.getString(R.string.disconnect), connectButton.text.toString())
        }
        assertEquals(app.getString(R.string.connect), row(paired, 1).connectButton.text.toString())

        // Connect goes through the headset profile and shows the spinner.
        val headset = headsetProxy()
        // Row 1 is the speaker, so the click must reach the proxy with that device and switch the
        // row to the connecting state.
        row(paired, 1).connectButton.performClick()
        assertTrue(headset.connectedDevices.contains(speaker))
        assertEquals(View.VISIBLE, progress(paired))
        assertEquals(app.getString(R.string.connecting), row(paired, 1).blStatusText.text.toString())

        // Disconnect, on the connected row, goes through the profile too (the proxy was closed after use).
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset)
        // Buds must appear among the headset's connected devices so that the Disconnect click
        // shows up as their removal.
        shadowOf(headset).addConnectedDevice(buds)
        row(paired, 0).connectButton.performClick()
        assertFalse(headset.connectedDevices.contains(buds))

        // A row tap opens that device's screen.
        row(paired, 0).containerLayout.performClick()
        // The details screen receives the device as a Parcelable extra keyed by the
        // bluetoothDevice string resource.
        val details = shadowOf(paired).nextStartedActivity
        assertEquals(DeviceDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(buds, details.getParcelableExtra<BluetoothDevice>(app.getString(R.string.bluetoothDevice)))
    }

    @Test
    fun bondChangesAddAndRemoveRows() {
        val paired = open()
        val watch = TestDevices.device("00:11:22:33:44:03", "Watch", connected = false)
        send(
            Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, watch)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
        )
        // A newly bonded device goes to position 0, ahead even of the connected buds, while the
        // existing rows keep their order.
        assertEquals(listOf("Watch", "Buds", "Speaker"), names(paired))
        // Bonding again does not list it twice.
        send(
            Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, watch)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
        )
        assertEquals(3, list(paired).adapter!!.itemCount)
        // Removal is driven by a BONDED to NONE transition; both the previous and the new bond
        // state are supplied.
        send(
            Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, buds)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
        )
        assertEquals(listOf("Watch", "Speaker"), names(paired))
        // The rows left are drawn as disconnected, whichever rows' views they reuse.
        assertEquals(listOf(false, false), (0..1).map { row(paired, it).blNameText.isAllCaps })
    }

    @Test
    fun aTapOnARowMovedDownByANewBondOpensItsOwnDevice() {
        val paired = open()
        // Lays out before the bond change, so holders are bound while Buds is at position 0; after
        // Watch is inserted Buds is at position 1, and the tap there must open Buds, not the
        // device the holder first showed.
        list(paired)
        val watch = TestDevices.device("00:11:22:33:44:03", "Watch", connected = false)
        send(
            Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, watch)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
        )
        row(paired, 1).containerLayout.performClick()
        assertEquals(buds, shadowOf(paired).nextStartedActivity.getParcelableExtra<BluetoothDevice>(app.getString(R.string.bluetoothDevice)))
    }

    @Test
    fun connectionBroadcastsMoveRowsAndEndTheSpinner() {
        val paired = open()
        // Without a registered proxy the Connect click would have no headset to go through, and
        // the spinner check below would not test the broadcast's effect.
        headsetProxy()
        row(paired, 1).connectButton.performClick()
        assertEquals(View.VISIBLE, progress(paired))
        // The speaker's level report: connected, with its level, and the spinner ends.
        send(
            Intent("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, speaker)
                .putExtra("android.bluetooth.device.extra.BATTERY_LEVEL", 40)
        )
        assertEquals(View.GONE, progress(paired))
        with(row(paired, 1)) {
            assertEquals(app.getString(R.string.connected), blStatusText.text.toString())
            assertEquals("40", progressLayout.batteryLevelText.text.toString())
        }
        // Buds disconnect: redrawn in place as disconnected; then the speaker's next report moves it up.
        send(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, buds))
        // Buds stay at position 0 after the disconnect; only their contents change until another
        // event reorders the list.
        assertEquals(app.getString(R.string.connect), row(paired, 0).connectButton.text.toString())
        send(
            Intent("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, speaker)
                .putExtra("android.bluetooth.device.extra.BATTERY_LEVEL", 35)
        )
        // The speaker's second report reorders the list, bringing the connected device to the top.
        assertEquals(listOf("Speaker", "Buds"), names(paired))
        assertEquals("35", row(paired, 0).progressLayout.batteryLevelText.text.toString())
    }

    @Test
    fun bluetoothOffEmptiesTheListWithItsText() {
        val paired = open()
        headsetProxy()
        // Starts a connect so that the STATE_OFF broadcast is shown to end a pending spinner as
        // well as empty the list.
        row(paired, 1).connectButton.performClick()
        // The adapter is disabled before the broadcast so that any state the screen reads back
        // while handling it already shows Bluetooth off.
        shadowOf(adapter).setEnabled(false)
        send(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        assertEquals(0, list(paired).adapter!!.itemCount)
        assertEquals(View.GONE, progress(paired))
        assertEquals(View.VISIBLE, paired.findViewById<View>(R.id.vEmpty).visibility)
        assertEquals(
            app.getString(R.string.bluetooth_off),
            paired.findViewById<View>(R.id.vEmpty).findViewById<TextView>(R.id.tvEmpty).text.toString()
        )
        // On again: the bonded devices are back.
        shadowOf(adapter).setEnabled(true)
        // After STATE_ON the screen reloads the bonded set, with the connected device reordered
        // ahead again.
        send(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        assertEquals(listOf("Buds", "Speaker"), names(paired))
        assertEquals(View.GONE, paired.findViewById<View>(R.id.vEmpty).visibility)
    }
}
