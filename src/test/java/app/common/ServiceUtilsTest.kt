/*
 * Tests helpers that are called on the test application: the minutes left to the next notification
 * window at fixed clock readings, device class names, audio-device detection and battery reads.
 * Each is checked with and without the Bluetooth connect permission. The clock reading is set by
 * installing a default time zone whose offset makes local time hit the wanted value, and the
 * original zone is put back after every test.
 */
package app.common

import android.Manifest
import android.bluetooth.BluetoothClass
import com.lorsaria.mybluetoothbattery.TestDevices.adapter
import com.lorsaria.mybluetoothbattery.TestDevices.app
import com.lorsaria.mybluetoothbattery.TestDevices.device
import com.lorsaria.mybluetoothbattery.TestDevices.grantBluetooth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ServiceUtilsTest {

    /**
     * Captured when the test instance is built, before minutesAt replaces the default zone, so
     * that restoreZone can put it back.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** Minutes from now to the next window when the clock reads hh:mm:ss, by moving the default zone. */
    private fun minutesAt(hour: Int, minute: Int, second: Int): Long {
        val day = 86_400_000L
        // The offset is the wanted time of day minus the current UTC time of day; used as the
        // zone's offset, it makes the local clock read hh:mm:ss. If UTC reads 10:00:00 and
        // 08:30:30 is wanted, the offset is -5,370,000 ms.
        var offset = (hour * 3_600_000L + minute * 60_000L + second * 1000L) -
            Math.floorMod(System.currentTimeMillis(), day)
        // Adding or removing a whole day leaves the clock reading the same, so the offset is
        // folded into the range of ±12 hours.
        if (offset > day / 2) offset -= day
        if (offset < -day / 2) offset += day
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "test"))
        return getMinutesToNextWindow()
    }

    @Test
    fun minutesToNextWindow() {
        // Both expectations below depend on this start hour. The readings sit 30 seconds past the
        // minute, so the milliseconds that pass before the call cannot change the truncated
        // result.
        assertEquals(20, NOTIFICATION_WINDOW_START)
        // Before the start hour: until 20:00 today (689.5 minutes, truncated).
        assertEquals(689L, minutesAt(8, 30, 30))
        // After it: until twelve hours after it, 08:00 tomorrow.
        assertEquals(659L, minutesAt(21, 0, 30))
    }

    @Test
    fun deviceClassName() {
        // The permission is granted first, so that the device class can be read.
        grantBluetooth()
        val watch = device("00:11:22:33:44:10", "Watch", deviceClass = BluetoothClass.Device.WEARABLE_WRIST_WATCH)
        val phone = device("00:11:22:33:44:11", "Phone", deviceClass = BluetoothClass.Device.PHONE_SMART)
        assertEquals("WEARABLE_WRIST_WATCH", app.getDeviceClassName(watch))
        // A smartphone class is not one of the recognised names and gives TYPE_NOT_FIND.
        assertEquals("TYPE_NOT_FIND", app.getDeviceClassName(phone))
        // No class known for the device: the same text as a missing permission.
        assertEquals("null", app.getDeviceClassName(adapter.getRemoteDevice("00:11:22:33:44:12")))

        // Without the connect permission, even a device whose class is known reads as "null".
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        assertEquals("null", app.getDeviceClassName(watch))
    }

    @Test
    fun audioDevice() {
        grantBluetooth()
        val headset = device("00:11:22:33:44:20", "Headset")
        // The default class that device() gives is headphones, which counts as audio.
        assertTrue(app.isAudioDevice(headset))
        assertFalse(app.isAudioDevice(device("00:11:22:33:44:21", "Watch", deviceClass = BluetoothClass.Device.WEARABLE_WRIST_WATCH)))
        // Denying the permission turns the same headset into a false answer.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        assertFalse(app.isAudioDevice(headset))
    }

    @Test
    fun batteryLevelFailsToMinusOne() {
        // A null device gives -1.
        assertEquals(-1, app.getBatteryLevel(null))
        // The device refuses the read (no connect permission): -1, not an exception.
        val headset = device("00:11:22:33:44:30", "Headset", battery = 55)
        // The shadow throws SecurityException on guarded calls, as a real device does when the
        // permission is missing.
        shadowOf(headset).setShouldThrowSecurityExceptions(true)
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        assertEquals(-1, app.getBatteryLevel(headset))
    }
}
