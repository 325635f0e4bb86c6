/*
 * Drives the Bluetooth history screen end to end on Robolectric. ACL broadcasts sent after
 * MainActivity is set up become stored records. Records inserted directly show as rows whose
 * title, date, name and battery depend on their status. Tapping, long pressing, select-all and the
 * delete dialog change the selection and remove records. Database and preference state is wiped
 * before each test. Every check that depends on background work polls the main looper until it
 * holds or five seconds pass.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.bluetooth.ui.ActivityBluetoothHistoryBinding
import app.bluetooth.ui.DialogDeleteConfirmationBinding
import app.bluetooth.ui.ItemSavedBluetoothBinding
import app.common.formatDateTime
import bluetooth.adapters.SavedDeviceAdapter
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.TestDevices
import com.lorsaria.mybluetoothbattery.TestDevices.app
import com.lorsaria.mybluetoothbattery.datalayers.databases.BluetootbDatabase
import com.lorsaria.mybluetoothbattery.datalayers.models.SavedBluetoothInformation
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class BluetoothHistoryActivityTest {

    /**
     * A getter, so each use goes through the database singleton for the current application.
     */
    private val dao get() = BluetootbDatabase.getInstance(app).bluetoothInfoDao()

    @Before
    fun setUp() {
        // WorkManager is set up for tests before any activity starts. SynchronousExecutor runs
        // enqueued work on the thread that enqueues it.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        TestDevices.grantBluetooth()
        // The database and AppPref are process singletons that outlive one test's application:
        // start from no history and no debounce stamps.
        thread { BluetootbDatabase.getInstance(app).clearAllTables() }.join()
        AppPref.getInstance().sharedPreferences.edit().clear().commit()
    }

    /**
     * Idles the main looper before each check so that posted UI and LiveData updates land. It
     * polls every 50 ms and fails with the given description after five seconds.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(50)
        }
    }

    private fun savedRows(): () -> List<SavedBluetoothInformation> {
        val live = dao.getAllBluetooth()
        // An observer, even an empty one, keeps the LiveData active so its value follows the
        // table. This observer is never removed.
        live.observeForever { }
        // Empty until the first query result arrives.
        return { live.value.orEmpty() }
    }

    private fun history(): Pair<ActivityBluetoothHistoryBinding, () -> List<ItemSavedBluetoothBinding>> {
        val activity = Robolectric.buildActivity(BluetoothHistoryActivity::class.java).setup().get()
        // The screen's root layout is the first child of the content frame, and it is bound here
        // to reach its views.
        val binding = ActivityBluetoothHistoryBinding.bind(activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        return binding to {
            // Only rows that have a laid-out view holder are returned; mapNotNull drops positions
            // without one.
            val rv = binding.rvSaved
            (0 until (rv.adapter?.itemCount ?: 0)).mapNotNull {
                (rv.findViewHolderForAdapterPosition(it) as SavedDeviceAdapter.SavedViewHolder?)?.binding
            }
        }
    }

    @Test
    fun connectAndDisconnectAreRecordedListedAndDeletable() {
        val buds = TestDevices.device("00:11:22:33:44:55", "Buds", battery = 73, alias = "My Buds")
        TestDevices.bond(buds)
        // MainActivity is started before the broadcasts, and the stored record shows that they
        // were handled.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val rows = savedRows()

        // Each ACL broadcast follows a two-second clock advance, so the events are spaced apart in
        // time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, buds))
        waitUntil("the connect record") { rows().size == 1 }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, buds))
        // The disconnect completes the same stored row: the row gains a disconnect time while
        // staying the only one.
        waitUntil("the disconnect time") { rows().singleOrNull()?.disconnect_time?.let { it > 0 } == true }
        val record = rows().single()
        // The stored row keeps connection_status 0 after the disconnect.
        assertEquals(listOf("00:11:22:33:44:55", "Buds", "My Buds", "73", "0"),
            with(record) { listOf(device_address, device_name, device_alias, "$battery_level", "$connection_status") })

        val (screen, items) = history()
        waitUntil("the history row") { items().size == 1 }
        val row = items().single()
        // The row shows the alias rather than the device name, and its date is the connect time
        // formatted the way the app formats it.
        assertEquals(listOf("My Buds", "Connect", formatDateTime(record.time_connect), "73"),
            listOf(row.tvBluetoothName, row.tvConnectTitle, row.convertMillisToDateFormat, row.tvBatteryLevel).map { "${it.text}" })

        // A tap on the row selects it and shows its check mark.
        row.root.performClick()
        assertEquals(View.VISIBLE, row.ivSelected.visibility)
        // Delete asks for confirmation, and the dialog's allow button confirms it.
        screen.ivDeleteImages.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's layout is bound the same way as the screen's.
        DialogDeleteConfirmationBinding.bind(dialog.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0)).allowText.performClick()
        // Deletion empties the table, and the screen switches to its empty view.
        waitUntil("the emptied history") { rows().isEmpty() && screen.incEmpty.clEmpty.visibility == View.VISIBLE }
        // With nothing left to delete, the delete icon is hidden.
        assertEquals(View.GONE, screen.ivDeleteImages.visibility)
    }

    /**
     * Inserts one record per status. For index i the address ends in i, the name is Dev plus i,
     * and the alias is Alias plus i (empty for i = 0). The connect time is 1,000,000 × (i + 1) and
     * the disconnect time is 2,000,000,000 + i. It runs on a joined thread because Room refuses
     * main-thread queries.
     */
    private fun insert(vararg status: Int, battery: (Int) -> Int = { 50 }) = thread {
        status.forEachIndexed { i, st ->
            dao.addNewBluetoothDevice(
                SavedBluetoothInformation(null, "AA:00:00:00:00:0$i", "Dev$i", if (i == 0) "" else "Alias$i",
                    "AUDIO_VIDEO_HEADPHONES", 1_000_000L * (i + 1), 2_000_000_000L + i, battery(i), st)
            )
        }
    }.join()

    /** Titles and dates by status (0, 3: connect time; 1, 2: disconnect time), alias first, battery hidden at -1. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun rowsShowTheirStatusTitleDateNameAndBattery() {
        // The battery levels become 40, 41, -1 and 43 for indices 0 to 3.
        insert(0, 1, 2, 3) { if (it == 2) -1 else 40 + it }
        val (_, items) = history()
        // The tall screen set in @Config lets all four rows be laid out, so each one has a view
        // holder.
        waitUntil("four rows") { items().size == 4 }
        // Each row becomes its four texts plus the visibilities of the percent sign, icon and bar.
        // distinct collapses those three to one value when they agree, so a mixed state would not
        // match.
        val shown = items().map { row ->
            listOf(row.tvBluetoothName, row.tvConnectTitle, row.convertMillisToDateFormat, row.tvBatteryLevel).map { "${it.text}" } +
                listOf(row.tvPercentageIcon, row.ivBlIcon, row.pbBattery).map { it.visibility == View.VISIBLE }.distinct()
        }
        // The rows run from index 3 down to 0. Status 3 shows Unpair with its connect time of
        // 4,000,000. Status 2 shows Pair with its disconnect time of 2,000,000,002; at battery -1
        // its level is empty and its battery views are hidden. Status 1 shows Disconnect with
        // 2,000,000,001. Status 0 shows Connect with 1,000,000 and the device name, because its
        // alias is empty.
        assertEquals(listOf(
            listOf("Alias3", "Unpair", formatDateTime(4_000_000L), "43", true),
            listOf("Alias2", "Pair", formatDateTime(2_000_000_002L), "", false),
            listOf("Alias1", "Disconnect", formatDateTime(2_000_000_001L), "41", true),
            listOf("Dev0", "Connect", formatDateTime(1_000_000L), "40", true)
        ), shown)
    }

    @Test
    fun longPressTapAndSelectAllSelectAsTheScreenSays() {
        insert(0, 1)
        val (screen, items) = history()
        waitUntil("two rows") { items().size == 2 }
        // Whether each row's check mark is showing, in list order.
        fun selected() = items().map { it.ivSelected.visibility == View.VISIBLE }
        // Whether the delete and select-all buttons are showing. In these checks both show in
        // multi-select mode and hide outside it.
        fun buttons() = listOf(screen.ivDeleteImages, screen.ivSelectAll).map { it.visibility == View.VISIBLE }

        // Outside multi-select a long press selects nothing.
        items()[0].root.performLongClick()
        // Idling lets any posted reaction to the long press run before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false, false), selected())
        assertEquals(listOf(false, false), buttons())

        // A tap starts multi-select; then a long press also selects.
        items()[0].root.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, false), selected())
        assertEquals(listOf(true, true), buttons())
        items()[1].root.performLongClick()
        // Row 1 joins the selection without a looper idle.
        assertEquals(listOf(true, true), selected())

        // Select-all with everything selected clears the selection and leaves multi-select.
        screen.ivSelectAll.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false, false), selected())
        assertEquals(listOf(false, false), buttons())

        // Select-all with part selected selects the rest; unselecting every row ends multi-select.
        items()[1].root.performClick()
        screen.ivSelectAll.performClick()
        // Polled until both rows show as selected.
        waitUntil("all rows selected") { selected() == listOf(true, true) }
        items()[0].root.performClick()
        assertEquals(listOf(false, true), selected())
        // After it is unselected, row 0 shows its battery level.
        assertEquals(View.VISIBLE, items()[0].tvBatteryLevel.visibility)
        items()[1].root.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With no row left selected, multi-select mode ends and both buttons hide.
        assertEquals(listOf(false, false), selected())
        assertEquals(listOf(false, false), buttons())
    }
}
