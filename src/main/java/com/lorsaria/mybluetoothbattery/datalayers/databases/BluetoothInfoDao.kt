/*
 * Room generates the implementation of these calls for the bluetooth_info table. Deletes match
 * rows by primary key, and the LiveData list re-emits after each write because Room tracks the
 * table.
 */
package com.lorsaria.mybluetoothbattery.datalayers.databases

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.lorsaria.mybluetoothbattery.datalayers.models.SavedBluetoothInformation

/**
 * Access to the saved connection events. The calls are blocking, so callers run them off the main
 * thread (getAllBluetooth only builds the LiveData; Room runs its query in the background).
 */
@Dao
interface BluetoothInfoDao {

    @Insert
    fun addNewBluetoothDevice(information: SavedBluetoothInformation)

    /**
     * Stamps the disconnect time on the device's newest connect record.
     */
    @Query(
        "UPDATE bluetooth_info SET disconnect_time = :time WHERE id = " +
            "(SELECT MAX(id) FROM bluetooth_info WHERE device_address = :address AND connection_status = 0)"
    )
    /**
     * Only the highest id among the address's connection_status 0 records changes; if there are
     * none, the subquery yields NULL and no row is updated. Example: connect records 4 and 9 for
     * one address update only 9.
     */
    fun updateDisconnectTime(address: String, time: Long)

    /**
     * Every record, newest first.
     */
    @Query("SELECT * FROM bluetooth_info ORDER BY id DESC")
    fun getAllBluetooth(): LiveData<List<SavedBluetoothInformation>>

    /**
     * Records whose id is null were never inserted and so match no row.
     */
    @Delete
    fun deleteAllSavedBluetooth(list: List<SavedBluetoothInformation>)
}
