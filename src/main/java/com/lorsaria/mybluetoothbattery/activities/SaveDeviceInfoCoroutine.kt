package com.lorsaria.mybluetoothbattery.activities

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.datalayers.databases.BluetootbDatabase
import com.lorsaria.mybluetoothbattery.datalayers.models.SavedBluetoothInformation
import logging.Logger
import app.common.getBatteryLevel
import app.common.getDeviceClassName

/**
 * Writes a disconnect record synchronously, including a polling loop and a database insert, so
 * callers must run it off the main thread. ConnectedDeviceActivity and DeviceDetailsActivity start it
 * on the IO dispatcher.
 */
class SaveDeviceInfoCoroutine(private val device: BluetoothDevice?, private val activity: Context) {
    fun save() {
        if (device != null) {

            var batteryLevel = activity.getBatteryLevel(device)

            // Falls back to the last level saved for this address. If none is saved, polls the
            // device up to 2001 times, storing 0 if every call returns -1.
            if (batteryLevel < 0) {
                // Fall back to the last saved level, then keep polling the device
                batteryLevel = AppPref.getInstance().getMapFromPreferences()
                    ?.get(device.address.toString())?.toInt() ?: -1
                var i = 0
                while (batteryLevel == -1) {
                    i++
                    batteryLevel = activity.getBatteryLevel(device)
                    if (i > 2000) {
                        batteryLevel = 0
                        break
                    }
                }
            }

            // From S on, nothing is stored without BLUETOOTH_CONNECT. Below R the alias is stored
            // as an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val permissionCheck = ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.BLUETOOTH_CONNECT
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    Logger.log("DATABASE = ", "ret")
                    return
                }
                // Compared with the connect record, -1 and the current time swap places, and the
                // last argument is 1 instead of 0.
                BluetootbDatabase.getInstance(activity).bluetoothInfoDao().addNewBluetoothDevice(
                    SavedBluetoothInformation(
                        null,
                        device.address,
                        device.name.toString(),
                        "${device.alias}",
                        activity.getDeviceClassName(device),
                        -1,
                        System.currentTimeMillis(),
                        batteryLevel,
                        1
                    )
                )
            } else {
                BluetootbDatabase.getInstance(activity).bluetoothInfoDao().addNewBluetoothDevice(
                    SavedBluetoothInformation(
                        null,
                        device.address,
                        device.name.toString(),
                        "",
                        activity.getDeviceClassName(device),
                        -1,
                        System.currentTimeMillis(),
                        batteryLevel,
                        1
                    )
                )
            }

        }
    }
}
