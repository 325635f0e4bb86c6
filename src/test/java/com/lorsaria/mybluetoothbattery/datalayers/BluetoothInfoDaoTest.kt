/*
 * Checks the Bluetooth history DAO against a fresh in-memory Room database built from the app's
 * schema for each test. Rows are read through the LiveData list query, which is observed and
 * flushed on the main looper before its value is taken. Each test inserts records through record
 * and compares ids, disconnect times or addresses in the order the query returns them.
 */
package com.lorsaria.mybluetoothbattery.datalayers

import android.os.Looper
import androidx.room.Room
import com.lorsaria.mybluetoothbattery.TestDevices.app
import com.lorsaria.mybluetoothbattery.datalayers.databases.BluetootbDatabase
import com.lorsaria.mybluetoothbattery.datalayers.databases.BluetoothInfoDao
import com.lorsaria.mybluetoothbattery.datalayers.models.SavedBluetoothInformation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BluetoothInfoDaoTest {

    private lateinit var db: BluetootbDatabase
    private lateinit var dao: BluetoothInfoDao

    @Before
    fun setUp() {
        // The app's schema and DAO in memory; queries run on the calling thread.
        db = Room.inMemoryDatabaseBuilder(app, BluetootbDatabase::class.java)
            .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
        dao = db.bluetoothInfoDao()
    }

    /**
     * Closing the in-memory database discards it, so no test sees another test's rows.
     */
    @After
    fun tearDown() = db.close()

    /**
     * The id is null so the database assigns it: in a fresh database the first insert gets 1, the
     * next 2, as the id comments in the test rely on.
     */
    private fun record(address: String, status: Int, connect: Long = 1L, disconnect: Long = -1L) =
        SavedBluetoothInformation(null, address, "name", "", "AUDIO_VIDEO_HEADPHONES", connect, disconnect, 50, status)

    private fun all(): List<SavedBluetoothInformation> {
        // LiveData runs its query only while observed; the empty observer starts it and idling the
        // main looper delivers the value, which would otherwise still be null.
        val live = dao.getAllBluetooth()
        live.observeForever { }
        shadowOf(Looper.getMainLooper()).idle()
        return live.value!!
    }

    @Test
    fun listIsNewestFirstAndDisconnectTimeStampsOnlyTheDevicesNewestConnectRecord() {
        dao.addNewBluetoothDevice(record("A", 0, connect = 10))     // id 1: older connect of A
        dao.addNewBluetoothDevice(record("A", 0, connect = 20))     // id 2: newest connect of A
        dao.addNewBluetoothDevice(record("A", 1, connect = -1, disconnect = 30)) // id 3: a disconnect record of A
        dao.addNewBluetoothDevice(record("B", 0, connect = 40))     // id 4: another device

        // Of A's connect rows only id 2, the newest (connect 20), gets 99; id 1 keeps -1, the
        // disconnect row id 3 keeps 30, and B's row is untouched.
        dao.updateDisconnectTime("A", 99)

        // Rows come back newest first, so the ids run 4, 3, 2, 1.
        assertEquals(
            listOf(4 to -1L, 3 to 30L, 2 to 99L, 1 to -1L),
            all().map { it.id to it.disconnect_time }
        )
        // No connect record for the address: nothing changes.
        dao.updateDisconnectTime("C", 77)
        assertEquals(listOf(-1L, 30L, 99L, -1L), all().map { it.disconnect_time })
    }

    @Test
    fun deleteRemovesOnlyTheGivenRecords() {
        listOf("A", "B", "C").forEach { dao.addNewBluetoothDevice(record(it, 0)) }
        // Newest first the list is C, B, A, so destructuring takes C and A and skips B.
        val (c, _, a) = all()

        // The records passed are the ones read back, so they carry the ids the database gave them.
        dao.deleteAllSavedBluetooth(arrayListOf(c, a))

        assertEquals(listOf("B"), all().map { it.device_address })
    }
}
