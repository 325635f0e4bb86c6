/*
 * Tests the connected-device screen. Opened from MainActivity's centre card, it shows the device
 * and a volume bar tied to the music stream. It follows volume broadcasts and drops its media
 * router callback when destroyed. It closes on its own disconnect or when this device's bond is
 * removed. It records ACL events for every device but toggles its disconnect button only for its
 * own. The helpers open the screen with a device extra, send broadcasts and idle the main looper
 * so that receivers run before the assertions.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaRouter
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.TestDevices.adapter
import com.lorsaria.mybluetoothbattery.TestDevices.app
import com.lorsaria.mybluetoothbattery.TestDevices.bond
import com.lorsaria.mybluetoothbattery.TestDevices.device
import com.lorsaria.mybluetoothbattery.TestDevices.grantBluetooth
import com.lorsaria.mybluetoothbattery.TestDevices.onApi30
import com.lorsaria.mybluetoothbattery.TestDevices.rebootUptime
import com.lorsaria.mybluetoothbattery.TestDevices.records
import com.ss.svs.SegmentedVerticalSeekBar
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
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConnectedDeviceActivityTest {
    /**
     * A getter, so it always reads the audio service of the current test application.
     */
    private val audio get() = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @Before
    fun setUp() {
        // Permissions are granted in every test because each test gets a new application.
        grantBluetooth()
        // AppPref outlives the test's application; start each test with empty preferences.
        AppPref.getInstance().sharedPreferences.edit().clear().commit()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(device: BluetoothDevice): ConnectedDeviceActivity {
        // The screen reads its device from the extraDevice extra.
        val intent = Intent(app, ConnectedDeviceActivity::class.java).putExtra("extraDevice", device)
        return Robolectric.buildActivity(ConnectedDeviceActivity::class.java, intent).setup().get()
    }

    private fun send(intent: Intent) {
        app.sendBroadcast(intent)
        // Idling after sending lets the registered receivers handle the broadcast before the
        // caller asserts.
        idle()
    }

    private fun acl(action: String, device: BluetoothDevice) {
        // Every ACL event is sent two seconds after the previous clock reading, so consecutive
        // events are spaced apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        send(Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
    }

    @Test
    fun centreCardOpensTheDeviceWithAVolumeBarThatSetsTheVolumeAndTheEqualizer() {
        // Only this test starts MainActivity, and WorkManager is set up before it, as in the
        // history test.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        val buds = device("00:11:22:33:55:01", "Buds", battery = 73)
        bond(buds)
        // Volume 5 on the music stream is the value the bar should start at.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Clears whatever MainActivity started during setup, so the next started activity is the
        // one from the click.
        shadowOf(main).clearNextStartedActivities()
        main.findViewById<View>(R.id.cvCenter).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // The screen is built from the intent that the card click produced.
        val activity = Robolectric.buildActivity(ConnectedDeviceActivity::class.java, intent).setup().get()
        idle()

        assertEquals("Buds", activity.findViewById<TextView>(R.id.tvBlname).text.toString())
        assertEquals("00:11:22:33:55:01", activity.findViewById<TextView>(R.id.tvMacAddress).text.toString())
        val icon = activity.findViewById<ImageView>(R.id.ivHeadphone).drawable
        // The headphone image must be created from the expected drawable resource.
        assertEquals(R.drawable.ic_airpodes_home, shadowOf(icon).createdFromResId)

        val bar = activity.findViewById<SegmentedVerticalSeekBar>(R.id.svsLevelView)
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The bar's range is the stream's own maximum, and its value is the current volume.
        assertEquals(max, bar.max)
        assertEquals(5, bar.value)
        // A touch a fifth of the way down the bar asks for four fifths of the range.
        val y = bar.height / 5f
        // The touch goes down and up at the same spot, 10 px from the left and a fifth of the
        // height from the top. The bar's top end is the maximum, so this asks for 80 % of max,
        // which for a max of 15 rounds to 12.
        val now = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, y, 0))
        assertEquals(Math.round(max * 0.8f), audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        activity.findViewById<View>(R.id.ivEqualizer).performClick()
        // The equalizer button starts EqualizerActivity.
        assertEquals(EqualizerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun volumeBarFollowsTheMusicStream() {
        val buds = device("00:11:22:33:55:02", "Buds")
        bond(buds)
        // Volume 3 is set before the screen opens, so the bar starts at 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        val controller = Robolectric.buildActivity(
            ConnectedDeviceActivity::class.java,
            Intent(app, ConnectedDeviceActivity::class.java).putExtra("extraDevice", buds)
        ).setup()
        val activity = controller.get()
        val bar = activity.findViewById<SegmentedVerticalSeekBar>(R.id.svsLevelView)
        assertEquals(3, bar.value)

        // The system announces a volume change on the music stream.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0)
        // The broadcast carries the stream type and the new and previous values, as the system
        // sends them. The stream is set to 9 first so that a read of the stream agrees with the
        // broadcast.
        send(
            Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 9)
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 3)
        )
        // The bar follows the broadcast to 9.
        assertEquals(9, bar.value)

        // Closing the screen takes its volume callback off the media router, which outlives it.
        val router = ReflectionHelpers.getStaticField<Any>(MediaRouter::class.java, "sStatic")
        // The count is taken before destroy, so exactly one callback must go.
        val callbacks = ReflectionHelpers.getField<List<*>>(router, "mCallbacks").size
        controller.destroy()
        assertEquals(callbacks - 1, ReflectionHelpers.getField<List<*>>(router, "mCallbacks").size)
    }

    @Test
    fun disconnectClosesTheScreenAndSoDoesUnbondingThisDevice() {
        val buds = device("00:11:22:33:55:03", "Buds")
        val watch = device("00:11:22:33:55:04", "Watch")
        bond(buds, watch)
        // A BluetoothHeadset proxy with buds connected, handed out by the adapter for the HEADSET
        // profile.
        val headset = Shadow.newInstanceOf(BluetoothHeadset::class.java)
        shadowOf(headset).addConnectedDevice(buds)
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset)

        val first = open(buds)
        // Disconnect works through the headset proxy and finishes the screen.
        first.findViewById<View>(R.id.btnDisconnect).performClick()
        idle()
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, headset.getConnectionState(buds))
        assertTrue(first.isFinishing)

        // A second screen for the same device checks the bond-removal cases.
        val second = open(buds)
        fun bondChange(device: BluetoothDevice, previous: Int) = send(
            Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
        )
        // Another device losing its bond leaves this screen open.
        bondChange(watch, BluetoothDevice.BOND_BONDED)
        // This device going from bonding to none, a pairing that never completed, also leaves the
        // screen open.
        bondChange(buds, BluetoothDevice.BOND_BONDING)
        assertFalse(second.isFinishing)
        // Only this device going from bonded to none closes the screen.
        bondChange(buds, BluetoothDevice.BOND_BONDED)
        assertTrue(second.isFinishing)
    }

    @Test
    fun aclBroadcastsRecordEveryDeviceButToggleDisconnectOnlyForThisOne() {
        // Android falls back to the name for the alias; Robolectric's device leaves it null unless set.
        val buds = device("00:11:22:33:55:05", "Buds", connected = false, alias = "Buds")
        val watch = device("00:11:22:33:55:06", "Watch", battery = 90, alias = "Watch")
        bond(buds, watch)
        // buds starts disconnected, so the disconnect button is hidden.
        val activity = open(buds)
        val disconnect = activity.findViewById<View>(R.id.btnDisconnect)
        assertEquals(View.GONE, disconnect.visibility)

        // The device state is changed before the broadcast, so the screen reads connected and
        // battery 42 when it handles it.
        shadowOf(buds).setConnected(true)
        shadowOf(buds).setBatteryLevel(42)
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, buds)
        assertEquals(View.VISIBLE, disconnect.visibility)
        // The connect record has status 0, the battery read at connect time, a connect time above
        // 0 and -1 as its disconnect time.
        val on = records(buds.address, 1).single()
        assertEquals(listOf(0, 42), listOf(on.connection_status, on.battery_level))
        assertEquals(-1L, on.disconnect_time)
        assertTrue(on.time_connect > 0)

        // Another device's disconnect is recorded with status 1 and its battery of 90, but it
        // leaves this screen's button alone.
        acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, watch)
        assertEquals(View.VISIBLE, disconnect.visibility)
        assertEquals(listOf(1 to 90), records(watch.address, 1).map { it.connection_status to it.battery_level })

        acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, buds)
        assertEquals(View.GONE, disconnect.visibility)
        // This device now has two records, newest first: the disconnect (1), then the connect (0).
        assertEquals(listOf(1, 0), records(buds.address, 2).map { it.connection_status })

        // After a reboot the times stored before it drop nothing, and Android 11 has no connect
        // permission to ask for.
        rebootUptime()
        acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, buds)
        onApi30 { acl(BluetoothDevice.ACTION_ACL_CONNECTED, buds) }
        // Both new events are stored, giving four records newest first: connect, disconnect,
        // disconnect, connect.
        assertEquals(listOf(0, 1, 1, 0), records(buds.address, 4).map { it.connection_status })
    }
}
