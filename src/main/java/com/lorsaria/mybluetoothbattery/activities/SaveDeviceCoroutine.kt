/*
 * Saves a Bluetooth device into the app database along with its battery level. The level comes
 * first from a live read. If that read is negative, it falls back to a per-address value stored in
 * app preferences and then to repeated live reads. The alias is stored only on API 30 and above.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.datalayers.databases.BluetootbDatabase
import com.lorsaria.mybluetoothbattery.datalayers.models.SavedBluetoothInformation
import app.common.getBatteryLevel
import app.common.getDeviceClassName

 /**
  * Stores the device with its battery level. A null device stores nothing, and on API 31+ nothing
  * is stored without BLUETOOTH_CONNECT.
  */
 suspend fun saveDevice(device: BluetoothDevice?, mainActivity: MainActivity) {

    var currentLevel: Int = -1

    device?.let {
        currentLevel = mainActivity.getBatteryLevel(device)
         if (currentLevel < 0) {
             try {
                 // Looks up the level by device address, and a null map gives -1. A missing key or
                 // an unconvertible value throws, and the catch below keeps the first live
                 // reading.
                 currentLevel = AppPref.getInstance().getMapFromPreferences()?.let { savedLevels ->
                     savedLevels.getValue(device.address.toString()).toInt()
                 } ?: -1
                 // Retry reading the level, giving up with 0 after 2001 attempts
                 var counter: Int = 0
                 // Only exactly -1 enters this loop, so any other negative stored value is saved
                 // as it is. The reads run back to back with no pause.
                 while (currentLevel == -1) {
                     counter++
                     currentLevel = mainActivity.getBatteryLevel(device)
                     if (counter > 2000) {
                         currentLevel = 0
                         break
                     }
                 }
             } catch (e: java.lang.Exception) {
                 e.printStackTrace()
             }
         }
        // The alias is read only on this branch because that property needs API 30. Older versions
        // store an empty alias.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                    mainActivity,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            } else {
                // The saved level is whatever the lookups above ended with, so it can be 0 once
                // the retries give up.
                BluetootbDatabase.getInstance(mainActivity).bluetoothInfoDao().addNewBluetoothDevice(
                    SavedBluetoothInformation(
                        null,
                        device.address ?: "",
                        device.name?.toString() ?: "",
                        "" + device.alias,
                        mainActivity.getDeviceClassName(
                            device
                        ), -1, System.currentTimeMillis(), currentLevel, 1
                    )
                )
            }
        } else {
            BluetootbDatabase.getInstance(mainActivity).bluetoothInfoDao().addNewBluetoothDevice(
                SavedBluetoothInformation(
                    null,
                    device.address ?: "",
                    device.name?.toString() ?: "",
                    "",
                    mainActivity.getDeviceClassName(
                        device ),
                        -1, System.currentTimeMillis(), currentLevel, 1
                    )
                )
            }
        }
    }
