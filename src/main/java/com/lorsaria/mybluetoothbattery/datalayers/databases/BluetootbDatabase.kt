/*
 * Declares the Room database over SavedBluetoothInformation at schema version 1. It hands out one
 * process-wide instance through getInstance, from which callers get BluetoothInfoDao.
 */
package com.lorsaria.mybluetoothbattery.datalayers.databases

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.lorsaria.mybluetoothbattery.datalayers.models.SavedBluetoothInformation

/**
 * The app's one database: the history of connection events.
 */
@Database(entities = [SavedBluetoothInformation::class], version = 1, exportSchema = false)
abstract class BluetootbDatabase : RoomDatabase() {

    abstract fun bluetoothInfoDao(): BluetoothInfoDao

    companion object {
        @Volatile
        private var instance: BluetootbDatabase? = null

        /**
         * The single instance, built on first use from the application context.
         */
        fun getInstance(context: Context): BluetootbDatabase =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two databases. Using the application context keeps the instance from
                // holding any activity passed in.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    BluetootbDatabase::class.java,
                    "bluetooth_database"
                ).build().also { instance = it }
            }
    }
}
