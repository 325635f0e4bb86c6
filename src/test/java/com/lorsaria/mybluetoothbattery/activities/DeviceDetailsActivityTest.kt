/*
 * Exercises the device details screen. It is opened with a device in its intent, then driven by
 * clicks and by system Bluetooth broadcasts sent through the test application. The main looper is
 * idled after each broadcast so the screen's receivers have run before any assertion. open,
 * bondChange and acl build those intents, and acl moves the clock forward first so ACL events stay
 * spaced out. Preferences are cleared before each test so state from an earlier test cannot leak
 * in.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.TestDevices.adapter
import com.lorsaria.mybluetoothbattery.TestDevices.app
import com.lorsaria.mybluetoothbattery.TestDevices.bond
import com.lorsaria.mybluetoothbattery.TestDevices.device
import com.lorsaria.mybluetoothbattery.TestDevices.grantBluetooth
import com.lorsaria.mybluetoothbattery.TestDevices.onApi30
import com.lorsaria.mybluetoothbattery.TestDevices.records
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeviceDetailsActivityTest {

    @Before
    fun setUp() {
        grantBluetooth()
        // AppPref outlives the test's application; start each test with empty preferences.
        AppPref.getInstance().sharedPreferences.edit().clear().commit()
    }

    private fun open(device: BluetoothDevice): DeviceDetailsActivity {
        // The device travels as a parcelable extra under the key held in the bluetoothDevice
        // string resource, which the screen must read it from.
        val intent = Intent(app, DeviceDetailsActivity::class.java)
            .putExtra(app.getString(R.string.bluetoothDevice), device)
        return Robolectric.buildActivity(DeviceDetailsActivity::class.java, intent).setup().get()
    }

    private fun bondChange(device: BluetoothDevice, previous: Int, now: Int) {
        // Both the previous and the new bond state are filled in, since closing depends on the
        // pair and not on the new state alone.
        app.sendBroadcast(
            Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, now)
        )
        idle()
    }

    private fun acl(action: String, device: BluetoothDevice) {
        // Two seconds of virtual time pass before each ACL broadcast, well past the 1.5 s window
        // within which a repeated disconnect is dropped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        app.sendBroadcast(Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        idle()
    }

    @Test
    fun showsRenamesDisconnectsUnpairsAndClosesWhenUnbonded() {
        val buds = device("00:11:22:33:44:01", "Buds")
        bond(buds)
        // The headset proxy reports buds as connected and is registered on the adapter for
        // HEADSET. Disconnect then has a connected profile to act on, and the result can be read
        // back through getConnectionState.
        shadowOf(buds).setCreatedBond(true)
        val headset = Shadow.newInstanceOf(BluetoothHeadset::class.java)
        shadowOf(headset).addConnectedDevice(buds)
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset)

        val activity = open(buds)
        val name = activity.findViewById<TextView>(R.id.tvBlname)
        assertEquals("Buds", name.text.toString())
        assertEquals("00:11:22:33:44:01", activity.findViewById<TextView>(R.id.tvMacAddress).text.toString())
        val icon = activity.findViewById<ImageView>(R.id.ivHeadphone).drawable
        assertEquals(R.drawable.ic_airpodes_home, shadowOf(icon).createdFromResId)

        // Hidden on S+, but still wired to the rename dialog.
        val edit = activity.findViewById<View>(R.id.ivEdit)
        assertEquals(View.GONE, edit.visibility)
        edit.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Spaces are typed on both sides on purpose: the name shown afterwards is trimmed, so "
        // Studio Buds " becomes "Studio Buds".
        dialog.findViewById<EditText>(R.id.edtName).setText("  Studio Buds ")
        dialog.findViewById<View>(R.id.btnAllow).performClick()
        assertEquals("Studio Buds", name.text.toString())

        activity.findViewById<View>(R.id.btnDisconnect).performClick()
        idle()
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, headset.getConnectionState(buds))

        activity.findViewById<View>(R.id.btnUnpair).performClick()
        // Unpairing changes the bond state at once, but the screen closes only when the matching
        // bond-change broadcast arrives.
        assertEquals(BluetoothDevice.BOND_NONE, buds.bondState)
        bondChange(buds, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closesOnlyWhenItsOwnDeviceGoesFromBondedToUnbonded() {
        val buds = device("00:11:22:33:44:02", "Buds")
        val watch = device("00:11:22:33:44:03", "Watch")
        bond(buds, watch)
        val activity = open(buds)

        // None of these three changes closes the screen: another device unbonding, buds falling
        // back from BONDING to NONE, and buds becoming bonded.
        bondChange(watch, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE)
        bondChange(buds, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE)
        bondChange(buds, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun disconnectIsOfferedOnlyWhileConnectedAndAclEventsAreRecorded() {
        // Android falls back to the name for the alias; Robolectric's device leaves it null unless set.
        val buds = device("00:11:22:33:44:04", "Buds", connected = false, alias = "Buds")
        bond(buds)
        val activity = open(buds)
        val disconnect = activity.findViewById<View>(R.id.btnDisconnect)
        assertEquals(View.GONE, disconnect.visibility)

        // Connected state and battery level are set on the device before the broadcast, so the
        // record written for this connect can hold the level 64.
        shadowOf(buds).setConnected(true)
        shadowOf(buds).setBatteryLevel(64)
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, buds)
        assertEquals(View.VISIBLE, disconnect.visibility)
        val on = records(buds.address, 1).single()
        assertEquals(listOf(0, 64), listOf(on.connection_status, on.battery_level))
        assertEquals(-1L, on.disconnect_time)
        assertTrue(on.time_connect > 0)

        acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, buds)
        assertEquals(View.GONE, disconnect.visibility)
        // A second disconnect within 1.5 s is dropped.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, buds))
        idle()

        acl(BluetoothDevice.ACTION_ACL_CONNECTED, buds)
        // Bluetooth being switched off hides the disconnect button just as an ACL disconnect does,
        // with no ACL broadcast sent for the device.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        idle()
        assertEquals(View.GONE, disconnect.visibility)
        assertEquals(listOf(0, 1, 0), records(buds.address, 3).map { it.connection_status })

        // Android 11 has no connect permission to ask for: the connect is recorded all the same.
        onApi30 { acl(BluetoothDevice.ACTION_ACL_CONNECTED, buds) }
        assertEquals(listOf(0, 0, 1, 0), records(buds.address, 4).map { it.connection_status })
    }
}

/**
 * Drains the main looper so queued broadcasts and posted tasks run before the next assertion.
 */
private fun idle() = shadowOf(Looper.getMainLooper()).idle()
