/*
 * Drives ScanDeviceActivity under Robolectric. Discovery broadcasts fill a list of found devices;
 * Connect bonds a device and shows a spinner that a battery report or a 13-second timeout ends;
 * Disconnect goes through the headset proxy; and bond, link and adapter-state broadcasts remove
 * rows or start scanning again. It also covers the gate on the main screen's scan button, which
 * shows a location prompt instead when GPS is off. setUp grants Bluetooth, empties AppPref's
 * preferences, and turns the adapter and GPS on; tests that need GPS off turn it off themselves.
 * As with the paired screen, send drains the main looper after each broadcast, and list forces a
 * layout so rows can be read.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.bluetooth.ui.ConnectDeviceItemBinding
import bluetooth.adapters.ScanDeviceAdapter
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.TestDevices
import com.lorsaria.mybluetoothbattery.TestDevices.adapter
import com.lorsaria.mybluetoothbattery.TestDevices.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import com.lorsaria.mybluetoothbattery.datalayers.databases.BluetootbDatabase
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScanDeviceActivityTest {

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        TestDevices.grantBluetooth()
        // commit() writes synchronously, so the emptied preferences are in place before any
        // activity reads them.
        AppPref.getInstance().sharedPreferences.edit().clear().commit()
        shadowOf(adapter).setEnabled(true)
        gps(true)
    }

    /**
     * Toggles the GPS provider on the shadow LocationManager; the scan entry points check it
     * before discovering.
     */
    private fun gps(on: Boolean) = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .setProviderEnabled(LocationManager.GPS_PROVIDER, on)

    /** A nearby, named, unbonded headset. */
    private fun found(address: String, name: String, deviceClass: Int = BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES) =
        TestDevices.device(address, name, deviceClass, connected = false).also { shadowOf(it).setBondState(BluetoothDevice.BOND_NONE) }

    /**
     * Extras are all Int pairs; the device is optional so that an ACTION_FOUND without one can
     * also be sent.
     */
    private fun send(action: String, device: BluetoothDevice? = null, vararg extras: Pair<String, Int>) {
        val intent = Intent(action).apply { device?.let { putExtra(BluetoothDevice.EXTRA_DEVICE, it) } }
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Sends the battery action and extra by their literal strings; the screen treats such a report
     * as the device being connected.
     */
    private fun level(device: BluetoothDevice, level: Int) =
        send("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED", device, "android.bluetooth.device.extra.BATTERY_LEVEL" to level)

    private fun adapterState(state: Int) = send(BluetoothAdapter.ACTION_STATE_CHANGED, null, BluetoothAdapter.EXTRA_STATE to state)

    private fun list(activity: Activity): RecyclerView = activity.findViewById<RecyclerView>(R.id.rvScan).apply {
        val exactly = View.MeasureSpec.EXACTLY
        measure(View.MeasureSpec.makeMeasureSpec(1000, exactly), View.MeasureSpec.makeMeasureSpec(2000, exactly))
        layout(0, 0, 1000, 2000)
    }

    private fun row(activity: Activity, i: Int): ConnectDeviceItemBinding =
        (list(activity).findViewHolderForAdapterPosition(i) as ScanDeviceAdapter.ScanViewHolder).binding

    private fun names(activity: Activity): List<String> =
        (0 until list(activity).adapter!!.itemCount).map { row(activity, it).blNameText.text.toString() }

    /**
     * Returns null while the empty view is hidden, so assertNull shows that the list is on
     * display.
     */
    private fun emptyText(activity: Activity): String? = activity.findViewById<View>(R.id.vEmpty)
        .takeIf { it.visibility == View.VISIBLE }?.findViewById<TextView>(R.id.tvEmpty)?.text?.toString()

    private fun progress(activity: Activity) = activity.findViewById<View>(R.id.llProgressView).visibility

    /** tvClose is only in dialog_gps_desable. */
    private fun gpsPromptShown() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.tvClose) != null

    private fun open(): Activity = Robolectric.buildActivity(ScanDeviceActivity::class.java).setup().get()

    @Test
    fun scanFromTheMainScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btnScanDevices).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ScanDeviceActivity::class.java.name, started.component!!.className)
        val scan = Robolectric.buildActivity(ScanDeviceActivity::class.java, started).setup().get()
        // Opening the screen starts discovery by itself; the broadcasts below stand in for the
        // adapter's own reports.
        assertTrue(adapter.isDiscovering)
        val buds = found("00:11:22:33:44:01", "Buds")
        send(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        send(BluetoothDevice.ACTION_FOUND, buds)
        send(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        assertEquals(listOf("Buds"), names(scan))

        // Connect bonds the device and shows the spinner.
        shadowOf(buds).setCreatedBond(true)
        row(scan, 0).connectButton.performClick()
        assertEquals(BluetoothDevice.BOND_BONDED, buds.bondState)
        assertEquals(View.VISIBLE, progress(scan))
        assertEquals(app.getString(R.string.connecting), row(scan, 0).blStatusText.text.toString())

        // Its level report marks it connected; a tap then opens Device details.
        level(buds, 60)
        // The report from the device being connected ends the spinner and marks its row connected
        // with the level.
        assertEquals(View.GONE, progress(scan))
        assertEquals(app.getString(R.string.connected), row(scan, 0).blStatusText.text.toString())
        assertEquals("60", row(scan, 0).progressLayout.batteryLevelText.text.toString())
        row(scan, 0).containerLayout.performClick()
        val details = shadowOf(scan).nextStartedActivity
        assertEquals(DeviceDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(buds, details.getParcelableExtra<BluetoothDevice>(app.getString(R.string.bluetoothDevice)))

        // Disconnect goes through the headset profile.
        val headset = Shadow.newInstanceOf(BluetoothHeadset::class.java)
        // Buds must be among the proxy's connected devices before the click, so that the
        // disconnect can show up as their removal.
        shadowOf(headset).addConnectedDevice(buds)
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset)
        row(scan, 0).connectButton.performClick()
        assertFalse(headset.connectedDevices.contains(buds))
    }

    @Test
    fun gpsOffShowsTheLocationPromptInsteadOfScanning() {
        gps(false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btnScanDevices).performClick()
        assertTrue(gpsPromptShown())
        // Drains every intent the main screen started, until null, and finds none that opens the
        // scan screen.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }
            .none { it.component?.className == ScanDeviceActivity::class.java.name })
        allowLocation()
        // Clears the latest-dialog record, so the next check only sees a prompt the scan screen
        // itself shows.
        ShadowDialog.reset()
        open()
        assertTrue(gpsPromptShown())
        allowLocation()
        // Allowing location does not start discovery when the settings check fails.
        assertFalse(adapter.isDiscovering)
    }

    /** "Allow" asks Play services' settings client, absent here: its failure is dropped and the prompt closes. */
    private fun allowLocation() {
        // Taken before the click, so the assertion at the end refers to this prompt even if
        // another dialog appears.
        val prompt = ShadowDialog.getLatestDialog()
        prompt.findViewById<View>(R.id.tvAllow).performClick()
        // The settings check runs on Play services' own thread and reports back on the main one.
        repeat(2) { ShadowLooper.getAllLoopers().filter { it.thread.isAlive }.forEach { shadowOf(it).idle() } }
        // The prompt closes even though the settings check failed.
        assertFalse(prompt.isShowing)
    }

    @Test
    fun discoveryListsOnlyNamedUnbondedAudioDevicesOnce() {
        val scan = open()
        send(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        // A discovery that finds nothing shows the no-headset text.
        send(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        assertEquals(app.getString(R.string.no_headset_device_found), emptyText(scan))
        val buds = found("00:11:22:33:44:01", "Buds")
        // Null name: filtered out, even though it is an unbonded headset.
        val unnamed = found("00:11:22:33:44:02", "x").also { shadowOf(it).setName(null) }
        // The phone class is not audio, so it is dropped.
        val phone = found("00:11:22:33:44:03", "Phone", BluetoothClass.Device.PHONE_SMART)
        val paired = TestDevices.device("00:11:22:33:44:04", "Paired", connected = false)
        // Listed in the adapter's bonded set, so it counts as paired and is left out, whatever its
        // own bond state.
        shadowOf(adapter).setBondedDevices(mutableSetOf(paired))
        val speaker = found("00:11:22:33:44:05", "Speaker", BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER)
        send(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        // Buds and the speaker are each reported twice but listed once; the loudspeaker class
        // counts as audio.
        for (d in listOf(buds, unnamed, phone, paired, buds, speaker, speaker)) send(BluetoothDevice.ACTION_FOUND, d)
        // An ACTION_FOUND with no device is ignored, not added or crashed on.
        send(BluetoothDevice.ACTION_FOUND)
        send(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        assertEquals(listOf("Buds", "Speaker"), names(scan))
        assertNull(emptyText(scan))
    }

    @Test
    fun onlyAConnectedRowOpensItsDevice() {
        val scan = open()
        val buds = found("00:11:22:33:44:01", "Buds")
        send(BluetoothDevice.ACTION_FOUND, buds)
        // Marks Buds connected, so its row is bound in the connected style before the list is
        // cleared.
        level(buds, 60)
        // A new discovery: an unconnected speaker now takes the first row, and a tap on it opens nothing.
        send(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        // A new discovery start empties the list, even of a connected device.
        assertEquals(0, list(scan).adapter!!.itemCount)
        send(BluetoothDevice.ACTION_FOUND, found("00:11:22:33:44:02", "Speaker"))
        row(scan, 0).containerLayout.performClick()
        assertNull(shadowOf(scan).nextStartedActivity)
        // The speaker's row may reuse the connected Buds row's view, so the connected styling must
        // be reset when it is drawn.
        assertFalse(row(scan, 0).blNameText.isAllCaps)
    }

    @Test
    fun connectTimesOutAfter13Seconds() {
        val scan = open()
        send(BluetoothDevice.ACTION_FOUND, found("00:11:22:33:44:01", "Buds"))
        row(scan, 0).connectButton.performClick()
        // One millisecond short of 13 seconds, the spinner is still up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12_999))
        assertEquals(View.VISIBLE, progress(scan))
        // The timeout fires at exactly 13,000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(View.GONE, progress(scan))
        // The row is redrawn: no longer "connecting", still offering Connect.
        assertEquals(View.GONE, row(scan, 0).blStatusText.visibility)
        assertEquals(app.getString(R.string.connect), row(scan, 0).connectButton.text.toString())
    }

    @Test
    fun connectOnARowMovedDownRedrawsThatRow() {
        val scan = open()
        val third = found("00:11:22:33:44:03", "Third")
        for (d in listOf(found("00:11:22:33:44:01", "Buds"), found("00:11:22:33:44:02", "Speaker"), third)) {
            send(BluetoothDevice.ACTION_FOUND, d)
        }
        // Binds holders while Third is still last, so that the reorder below moves them.
        list(scan)
        // Third's report makes it connected and moves it to position 0, pushing Buds down to 1.
        level(third, 60)
        assertEquals(listOf("Third", "Buds", "Speaker"), names(scan))
        // Connect is pressed on Buds at its new position, and the timeout has to redraw that same
        // row.
        row(scan, 1).connectButton.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13))
        assertEquals(View.GONE, row(scan, 1).blStatusText.visibility)
    }

    @Test
    fun rowsLeaveWhenTheBondOrTheLinkIsLost() {
        val scan = open()
        val buds = found("00:11:22:33:44:01", "Buds")
        val speaker = found("00:11:22:33:44:02", "Speaker")
        send(BluetoothDevice.ACTION_FOUND, buds)
        send(BluetoothDevice.ACTION_FOUND, speaker)
        // Sends a bond change for Buds with both the previous and the new state.
        fun bond(previous: Int, now: Int) = send(
            BluetoothDevice.ACTION_BOND_STATE_CHANGED, buds,
            BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE to previous, BluetoothDevice.EXTRA_BOND_STATE to now
        )
        // A failed bonding attempt keeps the row.
        bond(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE)
        // BONDING to NONE is a failed attempt, not a lost bond.
        assertEquals(listOf("Buds", "Speaker"), names(scan))
        // BONDED to NONE is a lost bond, and the row goes.
        bond(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE)
        assertEquals(listOf("Speaker"), names(scan))
        // A bonded device whose link drops leaves too (its disconnect is recorded in the background).
        shadowOf(adapter).setBondedDevices(mutableSetOf(speaker))
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        send(BluetoothDevice.ACTION_ACL_DISCONNECTED, speaker)
        assertEquals(0, list(scan).adapter!!.itemCount)
        assertEquals(app.getString(R.string.no_headset_device_found), emptyText(scan))
        // A Room LiveData only runs its query while observed; the empty observer keeps it active
        // while the loop polls.
        val records = BluetootbDatabase.getInstance(app).bluetoothInfoDao().getAllBluetooth().also { it.observeForever {} }
        // The record is written off the main thread and its value is posted to the main looper, so
        // the loop waits up to five seconds, idling the looper between checks.
        val deadline = System.currentTimeMillis() + 5000
        while (records.value.orEmpty().none { it.device_address == speaker.address && it.connection_status == 1 }) {
            check(System.currentTimeMillis() < deadline) { "no disconnect record" }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // After a reboot the time stored before it drops nothing, and a connect is recorded too,
        // also on Android 11, which has no connect permission to ask for.
        TestDevices.rebootUptime()
        // A second disconnect after the reboot still adds a status 1 row.
        send(BluetoothDevice.ACTION_ACL_DISCONNECTED, speaker)
        // onApi30 returns the block's result, so the rows are read while API 30 is still in force.
        val rows = TestDevices.onApi30 {
            send(BluetoothDevice.ACTION_ACL_CONNECTED, speaker)
            TestDevices.records(speaker.address, 3)
        }
        // Sorted because the row order is not fixed: the connect adds the 0, and the two
        // disconnects add the 1s.
        assertEquals(listOf(0, 1, 1), rows.map { it.connection_status }.sorted())
    }

    @Test
    fun bluetoothOffEmptiesTheListAndOnScansAgain() {
        val scan = open()
        send(BluetoothDevice.ACTION_FOUND, found("00:11:22:33:44:01", "Buds"))
        // A pending connect shows that STATE_OFF also ends the spinner.
        row(scan, 0).connectButton.performClick()
        shadowOf(adapter).setEnabled(false)
        adapterState(BluetoothAdapter.STATE_OFF)
        assertEquals(0, list(scan).adapter!!.itemCount)
        assertEquals(View.GONE, progress(scan))
        assertEquals(app.getString(R.string.bluetooth_off), emptyText(scan))
        // Stops the discovery started on open, so isDiscovering at the end can only come from
        // STATE_ON starting a new scan.
        adapter.cancelDiscovery()
        shadowOf(adapter).setEnabled(true)
        adapterState(BluetoothAdapter.STATE_ON)
        assertTrue(adapter.isDiscovering)
    }
}
