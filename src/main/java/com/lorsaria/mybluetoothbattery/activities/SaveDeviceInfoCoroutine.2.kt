package com.lorsaria.mybluetoothbattery.activities

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.datalayers.databases.BluetootbDatabase
import com.lorsaria.mybluetoothbattery.datalayers.databases.BluetoothInfoDao
import com.lorsaria.mybluetoothbattery.datalayers.models.SavedBluetoothInformation
import logging.Logger
import utils.DeviceUtils

/**
 * Writes a disconnect record: disconnect_time is now, time_connect is -1 and connection_status is
 * 1.
 */
class SaveDeviceInfoCoroutine(
    private val device: BluetoothDevice?,
    private val activity: DeviceDetailsActivity
) {

    suspend fun save() {
        // A null device writes nothing.
        device?.let { it ->


            var batteryPercentage = DeviceUtils.getBatteryLevel(activity, it)
            // A negative live reading falls back to the level cached in AppPref under the device
            // address.
            if (batteryPercentage < 0) {
                // Begin making battery percentage
                val mapList = AppPref.getInstance().getMapFromPreferences()

                // Becomes -1 when no level is cached for this address.
                batteryPercentage = mapList?.get(it.address.toString())?.toInt() ?: -1
                var counter = 0
                // Polls without delay until a reading other than -1 arrives. After 2,001 tries the
                // level is recorded as 0.
                while (batteryPercentage == -1) {
                    counter++
                    batteryPercentage = DeviceUtils.getBatteryLevel(activity, it)
                    if (counter > 2000) {
                        batteryPercentage = 0
                        break
                    }
                }
            }

            // From R on, writing requires BLUETOOTH_CONNECT. Without it, the attempt is only
            // logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val permissionCheck = ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.BLUETOOTH_CONNECT)

                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

                    val mBluetoothDao: BluetoothInfoDao = BluetootbDatabase.getInstance(context = activity).ClipsDao()

                    mBluetoothDao.addNewBluetoothDevice(
                        SavedBluetoothInformation(
                            device_address = it.address,
                            device_name = it.name.toString(),
                            device_alias = it.alias.toString(),
                            disconnect_time = System.currentTimeMillis(),
                            device_class = DeviceUtils.getDeviceClassName(activity, it),
                            time_connect = -1,
                            battery_level = batteryPercentage,
                            connection_status = 1
                        )
                    )
                } else {
                    Logger.log("DATABASE = ", "ret")
                }
            } else {
                // Before R the alias is not read and an empty string is stored.
                val mBluetoothDao: BluetoothInfoDao = BluetootbDatabase.getInstance(context = activity).ClipsDao()
                mBluetoothDao.addNewBluetoothDevice(
                    SavedBluetoothInformation(
                        device_address = it.address,
                        device_name = it.name.toString(),
                        device_alias = "",
                        disconnect_time = System.currentTimeMillis(),
                        device_class = DeviceUtils.getDeviceClassName(activity, it),
                        time_connect = -1,
                        battery_level = batteryPercentage,
                        connection_status = 1
                    )
                )
            }
        }
    }
}
