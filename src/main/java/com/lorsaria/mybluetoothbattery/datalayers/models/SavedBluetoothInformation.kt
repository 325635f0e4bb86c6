package com.lorsaria.mybluetoothbattery.datalayers.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One connection event of a Bluetooth device, as listed on the history screen.
 *
 * A connect record has time_connect set and disconnect_time -1; a disconnect record the other way
 * round. connection_status: 0 connect, 1 disconnect, 2 pair, 3 unpair. battery_level is -1 when
 * the level is unknown. id is null for a new record and assigned by Room on insert.
 */
@Entity(tableName = "bluetooth_info")
data class SavedBluetoothInformation(
    @PrimaryKey(autoGenerate = true)
    val id: Int? = null,
    val device_address: String,
    val device_name: String,
    val device_alias: String,
    val device_class: String,
    val time_connect: Long,
    val disconnect_time: Long,
    val battery_level: Int,
    val connection_status: Int
)
