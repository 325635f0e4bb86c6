/*
 * Checks the disconnect record that SaveDeviceInfoCoroutine.save writes for a device: name, alias,
 * class constant name, battery level, status 1, time_connect -1 and a positive disconnect time.
 * When the device reports -1, the level falls back to one saved in AppPref under the device
 * address, and to 0 when none is saved. Without BLUETOOTH_CONNECT nothing is written, except on
 * API 30, where both save() and the activities' saveDevice write. Every save runs on a fresh
 * thread that is joined, so its row exists when it is read back.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.Manifest
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.TestDevices.app
import com.lorsaria.mybluetoothbattery.TestDevices.device
import com.lorsaria.mybluetoothbattery.TestDevices.grantBluetooth
import com.lorsaria.mybluetoothbattery.TestDevices.onApi30
import com.lorsaria.mybluetoothbattery.TestDevices.records
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

/** The disconnect record the device screens write (connection_status 1). */
@RunWith(RobolectricTestRunner::class)
class SaveDeviceInfoCoroutineTest {

    @Before
    fun setUp() {
        grantBluetooth()
    }

    /** The screens run save() on the IO dispatcher; Room refuses the main thread. */
    private fun save(device: BluetoothDevice) = thread { SaveDeviceInfoCoroutine(device, app).save() }.join()

    @Test
    fun writesADisconnectRecordWithTheDeviceAndItsLevel() {
        val watch = device("00:11:22:33:66:01", "Watch", BluetoothClass.Device.WEARABLE_WRIST_WATCH, battery = 35, alias = "My watch")
        save(watch)
        // The class is stored as its BluetoothClass.Device constant name, and the alias in its own
        // column.
        val row = records(watch.address, 1).single()
        assertEquals(listOf("Watch", "My watch", "WEARABLE_WRIST_WATCH"), listOf(row.device_name, row.device_alias, row.device_class))
        assertEquals(35, row.battery_level)
        assertEquals(1, row.connection_status)
        assertEquals(-1L, row.time_connect)
        assertTrue(row.disconnect_time > 0)
    }

    @Test
    fun anUnreadableLevelFallsBackToTheSavedOneThenToZero() {
        val cached = device("00:11:22:33:66:02", "Buds", battery = -1, alias = "Buds")
        // The fallback level is keyed by the device address, so it only serves this device.
        AppPref.getInstance().saveMapToPreferences(cached.address, 55)
        save(cached)
        assertEquals(55, records(cached.address, 1).single().battery_level)

        // Nothing saved: the device is asked again (2001 times) and 0 is recorded.
        val unknown = device("00:11:22:33:66:03", "Buds", battery = -1, alias = "Buds")
        save(unknown)
        assertEquals(0, records(unknown.address, 1).single().battery_level)
    }

    @Test
    fun nothingIsWrittenWithoutTheConnectPermission() {
        val buds = device("00:11:22:33:66:04", "Buds", battery = 10, alias = "Buds")
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // This save is refused; the single row found below proves it wrote nothing.
        save(buds)

        // The next granted save is the only record.
        grantBluetooth()
        // A new level tells the granted save's row apart from anything the refused save might have
        // written.
        shadowOf(buds).setBatteryLevel(20)
        save(buds)
        assertEquals(listOf(20), records(buds.address, 1).map { it.battery_level })

        // Android 11 has no connect permission to ask for: both the screens' and Main's saves write.
        onApi30 {
            save(buds)
            // Built without setup(), so none of the lifecycle runs; the activity only serves as
            // the context saveDevice needs.
            val main = Robolectric.buildActivity(MainActivity::class.java).get()
            thread { runBlocking { saveDevice(buds, main) } }.join()
        }
        // Three rows: one from the granted save and one from each of the two API 30 saves.
        assertEquals(3, records(buds.address, 3).size)
    }
}
