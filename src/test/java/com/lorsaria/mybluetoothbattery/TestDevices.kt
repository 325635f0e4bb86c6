/*
 * Shared Robolectric helpers for the Bluetooth tests. They grant or deny permissions on the
 * current test application, build bonded fake devices with a name, class, connection state and
 * battery level, and read the app's stored history. Everything reaches the application through a
 * getter, because Robolectric gives each test a fresh one. rebootUptime and onApi30 change global
 * state (the stored stamps and the SDK level). onApi30 undoes its change in finally, and records
 * waits on the app's database until enough rows arrive.
 */
package com.lorsaria.mybluetoothbattery

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import androidx.lifecycle.Observer
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.datalayers.databases.BluetootbDatabase
import com.lorsaria.mybluetoothbattery.datalayers.models.SavedBluetoothInformation
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Bluetooth set-up through Robolectric's shadows, shared by the tests. */
object TestDevices {
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * The adapter comes from the BluetoothManager service. Its shadow holds the enabled flag and
     * the bonded set that bond sets.
     */
    val adapter: BluetoothAdapter
        get() = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    fun grantBluetooth() {
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    /** BluetoothClass has no public constructor; it is read from a parcel as the system sends it. */
    fun bluetoothClass(deviceClass: Int): BluetoothClass {
        val parcel = Parcel.obtain()
        parcel.writeInt(deviceClass)
        // Rewinds to the start, where createFromParcel reads the int just written. The parcel is
        // recycled once the class is built.
        parcel.setDataPosition(0)
        return BluetoothClass.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    /**
     * The defaults give bonded, connected headphones with no known battery level (-1) and no
     * alias.
     */
    fun device(
        address: String,
        name: String,
        deviceClass: Int = BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES,
        connected: Boolean = true,
        battery: Int = -1,
        alias: String? = null
    ): BluetoothDevice {
        val device = adapter.getRemoteDevice(address)
        val shadow = shadowOf(device)
        shadow.setName(name)
        // The alias is left unset unless one is given.
        if (alias != null) shadow.setAlias(alias)
        shadow.setBluetoothClass(bluetoothClass(deviceClass))
        shadow.setConnected(connected)
        shadow.setBatteryLevel(battery)
        shadow.setBondState(BluetoothDevice.BOND_BONDED)
        return device
    }

    /** Bluetooth on, with these devices bonded. */
    fun bond(vararg devices: BluetoothDevice) {
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(devices.toMutableSet())
    }

    /** A reboot: the uptime starts again below the event times that the app stored before it. */
    fun rebootUptime() {
        val prefs = AppPref.getInstance().sharedPreferences
        // The stamps are set one day past the current uptime. With uptime at 10,000 ms, each stamp
        // becomes 86,410,000 ms, which is ahead of the clock, as if uptime had restarted.
        val beforeReboot = SystemClock.elapsedRealtime() + 86_400_000
        // Only keys starting with LAST_ are moved. Here apply is Kotlin's scope function on the
        // editor, not SharedPreferences.Editor.apply, and commit writes the change synchronously.
        prefs.edit().apply { prefs.all.keys.filter { it.startsWith("LAST_") }.forEach { putLong(it, beforeReboot) } }.commit()
    }

    /** Runs [block] as on Android 11 (API 30), where BLUETOOTH_CONNECT does not exist and so is never granted. */
    fun <T> onApi30(block: () -> T): T {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static final field, so it is changed through reflection. The old value is
        // kept so it can be restored.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        try {
            return block()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
            // Restores by granting every Bluetooth permission again, whatever was granted before
            // the call.
            grantBluetooth()
        }
    }

    /** The history records of one address, newest first, once at least [count] are stored (polls up to 5 s). */
    fun records(address: String, count: Int): List<SavedBluetoothInformation> {
        // LiveData of every stored record. The observer keeps only this address's rows and
        // replaces the list on each emission.
        val live = BluetootbDatabase.getInstance(app).bluetoothInfoDao().getAllBluetooth()
        var rows = emptyList<SavedBluetoothInformation>()
        val observer = Observer<List<SavedBluetoothInformation>> { all -> rows = all.filter { it.device_address == address } }
        // observeForever keeps the query live without a lifecycle owner; the observer is removed
        // before returning.
        live.observeForever(observer)
        val deadline = System.currentTimeMillis() + 5000
        while (rows.size < count && System.currentTimeMillis() < deadline) {
            // Room delivers LiveData results on the main thread, so the main looper is idled to
            // pass them to the observer.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        live.removeObserver(observer)
        // The list may hold fewer than count rows if the five seconds run out, and the callers'
        // assertions then fail.
        return rows
    }
}
