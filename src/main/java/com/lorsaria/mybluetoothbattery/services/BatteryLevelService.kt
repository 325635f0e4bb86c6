/*
 * Keeps a foreground notification showing the battery level of connected Bluetooth devices, and
 * records connect and disconnect events in a database. onCreate gets the adapter and builds the
 * RemoteViews. onStartCommand then registers the receiver, fills the shared devices list from
 * bonded, connected devices and posts notification 111 through startForeground. The receiver edits
 * that list on adapter, alias and battery broadcasts and reposts through updateNotification, which
 * rebuilds everything from devices in buildNotification. Connect and disconnect broadcasts are
 * debounced per device, then an IO coroutine settles a level from live readings or the AppPref
 * cache and writes a record.
 */
package com.lorsaria.mybluetoothbattery.services

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.IBinder
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat

import app.bluetooth.ui.CollapsedBatteryNotificationBinding
import app.bluetooth.ui.ExpandedBatteryNotificationBinding

import app.common.createSplashIntent
import app.common.getBatteryLevel
import app.common.getDeviceAlias
import app.common.getDeviceClassName
import app.common.isAudioDevice
import app.common.isDeviceConnected

import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.activities.SplashActivity
import com.lorsaria.mybluetoothbattery.datalayers.databases.BluetootbDatabase
import com.lorsaria.mybluetoothbattery.datalayers.models.SavedBluetoothInformation

import model.BatteryDevice

import logging.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Started service only: onBind returns null, and onStartCommand asks to be restarted with
 * START_STICKY. Every notification it posts uses id 111, so each update replaces the one shown by
 * startForeground.
 */
class BatteryLevelService : Service() {

    /**
     * Assigned once in onCreate and read only by collectBondedDevices.
     */
    private lateinit var bluetoothAdapter: BluetoothAdapter
    /**
     * Both RemoteViews objects are reused across every rebuild. Each build applies setters to the
     * same objects, so views a build does not touch keep the values set by an earlier build.
     */
    private lateinit var collapsedView: RemoteViews
    private lateinit var expandedView: RemoteViews
    /**
     * The two bindings are used only for their view ids, which are passed to the RemoteViews
     * calls. Those ids must therefore exist in the matching notification layouts.
     */
    private lateinit var layoutCollapseBinding: CollapsedBatteryNotificationBinding
    private lateinit var layoutExpandedBinding: ExpandedBatteryNotificationBinding

    /**
     * Ordered list of devices shown in the notification. Index 0 drives the collapsed row and the
     * small icon, and index 1 drives the second expanded row. Only main-thread code (the receiver
     * and collectBondedDevices) changes it; the IO coroutines never read it.
     */
    private val devices = ArrayList<BatteryDevice>()

    /**
     * Draws the battery drawable and the level text onto a 70x70 canvas, then scales it by the
     * density bucket. For example, level "85" on an xhdpi screen yields a 140x140 bitmap. The
     * nullable result comes only from scaleBitmap's declared type.
     */
    private fun createBatteryIcon(batteryLevel: String): Bitmap? {
        val originalBitmap = BitmapFactory.decodeResource(resources, R.drawable.img_battery_imag)
        val newBitmap = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(newBitmap)

        // Drawn 13 px down at the decoded size; anything past the 70x70 canvas is clipped.
        canvas.drawBitmap(originalBitmap, 0f, 13f, null)

        val paint = Paint().apply {
            color = Color.WHITE
            textSize = 35f
            typeface = Typeface.createFromAsset(assets, getString(R.string.font_notification_text_ttf))
            textAlign = Paint.Align.CENTER
        }

        // With CENTER alignment, x = 35 centres the text horizontally, and y = 50 is the text
        // baseline, not its top.
        val x = newBitmap.width / 2.0f
        val y = 50f
        canvas.drawText(batteryLevel, x, y, paint)
        val density = resources.displayMetrics
        // scaleBitmap recycles newBitmap, so only the returned bitmap may be used after this line.
        val scaledBitmap = newBitmap.scaleBitmap(density)

        return scaledBitmap
    }

    /**
     * Builds the whole notification from the current devices list and the two flags.
     * notificationOff takes precedence over noDevices. One device fills only the collapsed view,
     * while two or more also attach the expanded view with two rows.
     */
    private fun buildNotification(noDevices: Boolean, notificationOff: Boolean = false): Notification {
        val intent = createSplashIntent()
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // From Android S a PendingIntent must state its mutability, hence FLAG_IMMUTABLE. Below S,
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with request code 0.
        val pendingIntent = if (SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        val color = ContextCompat.getColor(this, R.color.colorPrimary)

        // Channels exist only from O. Creating a channel that already exists only updates it, so
        // calling this on every rebuild is harmless. Its id must match the one passed to the
        // builder below.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(
                    "BATTERY_NOTIFICATION",
                    getString(R.string.scheduled_notification),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            notificationChannel.apply {
                description = getString(R.string.battery_notification)
                enableLights(true)
                lightColor = Color.BLUE
                enableVibration(false)
                setShowBadge(false)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val notificationBuilder = NotificationCompat.Builder(this, "BATTERY_NOTIFICATION")
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round)
        notificationBuilder.setContentTitle(getString(R.string.connected_headset_battery))
            .setContentText("")
        notificationBuilder.setOngoing(false)
        // Together with setOnlyAlertOnce, the repeated notify(111) calls update the content
        // without alerting again after the first post.
        notificationBuilder.setOnlyAlertOnce(true)
        notificationBuilder.setShowWhen(true)
        notificationBuilder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)
        notificationBuilder.color = color
        notificationBuilder.setContentIntent(pendingIntent)
        // Asks the platform to show the foreground notification at once instead of deferring it,
        // as Android S may do for a short while.
        if (SDK_INT >= Build.VERSION_CODES.S) {
            notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
        }

        if (notificationOff) {
            showStatusText(getString(R.string.bluetooth_off))
        } else {
            if (noDevices) {
                showStatusText(getString(R.string.no_device_connected))
            } else if (devices.size == 1) {
                showSingleDevice()
                createBatteryIcon(
                    devices[0].level.toString()
                )?.let {
                    notificationBuilder.setSmallIcon(IconCompat.createWithBitmap(it))
                }
            } else if (devices.size >= 2) {
                createBatteryIcon(
                    devices[0].level.toString()
                )?.let {
                    notificationBuilder.setSmallIcon(IconCompat.createWithBitmap(it))
                }
                notificationBuilder.setCustomBigContentView(expandedView)
                // The loop fills the collapsed row and the first expanded row at i = 0, the second
                // expanded row at i = 1, and then breaks. With three devices, only devices[0] and
                // devices[1] appear.
                for (i in 0 until devices.size) {
                    if (i == 0) {
                        showSingleDevice()
                        updateDeviceRow(false, i)
                    } else {
                        updateDeviceRow(true, i)
                        break
                    }
                }
            }
        }

        // Set after the branches above so the collapsed view carries whatever they just wrote into
        // it.
        notificationBuilder.setCustomContentView(collapsedView)

        return notificationBuilder.build()
    }

    /**
     * Multiplies both sides by the bucket factor, e.g. 70x70 at hdpi (1.5) becomes 105x105. The
     * receiver bitmap is recycled afterwards, which is safe here because createScaledBitmap
     * returns a new bitmap for a mutable source.
     */
    private fun Bitmap.scaleBitmap(density: DisplayMetrics): Bitmap? {

        val scaleFactor = density.getDensityScale()
        val scaledWidth = (this.width * scaleFactor).toInt()
        val scaledHeight = (this.height * scaleFactor).toInt()

        val scaledBitmap = Bitmap.createScaledBitmap(this, scaledWidth, scaledHeight, true)
        this.recycle() // Optional: Recycle the original bitmap to free up memory

        return scaledBitmap
    }

    /**
     * Maps densityDpi to the next bucket at or above it, e.g. 420 dpi is above XHIGH (320) but
     * within XXHIGH (480), so the factor is 3.0. Anything above 480 dpi uses 4.0.
     */
    private fun DisplayMetrics.getDensityScale(): Float {
        val densityThreshold = densityDpi
        return when {
            densityThreshold <= DisplayMetrics.DENSITY_MEDIUM -> 1.0f // mdpi (1.0x)
            densityThreshold <= DisplayMetrics.DENSITY_HIGH -> 1.5f // hdpi (1.5x)
            densityThreshold <= DisplayMetrics.DENSITY_XHIGH -> 2.0f // xhdpi (2.0x)
            densityThreshold <= DisplayMetrics.DENSITY_XXHIGH -> 3.0f // xxhdpi (3.0x)
            else -> 4.0f // xxxhdpi (4.0x)
        }
    }

    private fun initBluetoothAdapter() {
        val bluetoothManager =
            getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
    }

    /**
     * Must run before any notification is built, because showStatusText, showSingleDevice and
     * updateDeviceRow all use these lateinit fields.
     */
    private fun initViews() {
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        expandedView = RemoteViews(packageName, R.layout.layout_expanded_battery_notification)
        collapsedView = RemoteViews(packageName, R.layout.layout_collapsed_battery_notification)

        layoutCollapseBinding = CollapsedBatteryNotificationBinding.inflate(layoutInflater)
        layoutExpandedBinding = ExpandedBatteryNotificationBinding.inflate(layoutInflater)
    }

    /**
     * Runs on each onStartCommand with the same receiver object. Bond-state and
     * disconnect-requested broadcasts match the filter, but no branch in onReceive handles them,
     * so they do nothing. The battery-level action is given as a literal string.
     */
    private fun registerBluetoothReceiver() {
        val intentFilter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothDevice.ACTION_ALIAS_CHANGED)
            addAction("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED")
        }
        registerReceiver(bluetoothReceiver, intentFilter)
    }

    /**
     * Runs on the main thread and branches on the action. Each branch ends either by reposting
     * through updateNotification or by writing to storage.
     */
    private val bluetoothReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission", "UnsafeIntentLaunch")
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.action
            // Adapter state broadcasts carry no device extra, so device is null in that branch.
            // The other branches guard with ?. or let.
            val device: BluetoothDevice? =
                intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)

            if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                // Only fully on and fully off are handled. Turning-on, turning-off and a missing
                // state (-1) fall through.
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                    BluetoothAdapter.STATE_ON -> {
                        // Passing true makes collectBondedDevices post through notify instead of
                        // calling startForeground again.
                        collectBondedDevices(true)
                    }

                    BluetoothAdapter.STATE_OFF -> {
                        // Cleared first so the list is empty while the Bluetooth-off text is
                        // shown.
                        devices.clear()
                        updateNotification(false, true)
                    }
                }
            } else if (BluetoothDevice.ACTION_ALIAS_CHANGED == action) {
                if (SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(
                            this@BatteryLevelService,
                            Manifest.permission.BLUETOOTH_CONNECT
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    }
                }
                // Rebuilding re-reads the alias through getDeviceAlias, so the new name appears. A
                // device listed twice would trigger two rebuilds.
                devices.forEach {
                    if (it.device.address == device?.address) {
                        updateNotification(false)
                    }
                }
            } else if ("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED" == action) {
                // Caches the level by address before the permission check, so the cache is written
                // even without BLUETOOTH_CONNECT. A null device gives the key "null", because
                // toString on a null String? returns that text.
                val battery = this@BatteryLevelService.getBatteryLevel(device)
                if (battery != -1) {
                    AppPref.getInstance().saveMapToPreferences(device?.address.toString(), battery)
                }
                if (SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(
                            this@BatteryLevelService,
                            Manifest.permission.BLUETOOTH_CONNECT
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    }
                }

                val batteryLevel =
                    intent.getIntExtra("android.bluetooth.device.extra.BATTERY_LEVEL", -1)
                // Merges the reading into devices. A matching address with a level of 0 or more
                // updates the entry in place, and a matching address with a negative level removes
                // it. notConnected ends true only when no entry matched, because a match resets it
                // and breaks. For example, [A(40)] plus B at 70 becomes [B(70), A(40)]; the new
                // device goes to index 0 and takes over the collapsed row.
                device?.let { bd ->
                    if (devices.isNotEmpty()) {
                        var notConnected = false
                        for (i in 0 until devices.size) {
                            if (devices[i].device.address == bd.address && batteryLevel >= 0) {
                                devices[i].level = batteryLevel
                                notConnected = false
                                break
                            } else if (devices[i].device.address == bd.address && batteryLevel < 0) {
                                notConnected = false
                                devices.removeAt(i)
                                break
                            } else {
                                notConnected = true
                            }
                        }
                        if (notConnected && batteryLevel >= 0) {
                            devices.add(0, BatteryDevice(bd, batteryLevel))
                        }
                    } else {
                        // An empty list gains the device only when the reading is valid. A
                        // negative level on an empty list leaves it empty.
                        if (batteryLevel >= 0) {
                            devices.add(BatteryDevice(bd, batteryLevel))
                        }
                    }
                    // An emptied list switches the notification to the no-device text.
                    if (devices.isEmpty()) {
                        updateNotification(true)
                    } else {
                        updateNotification(false)
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED == action) {

                // ACL_CONNECTED can arrive more than once for a single connection. An event
                // within 1500 ms after the last time stored for the same device is dropped. Time
                // is measured with elapsedRealtime, so changing the wall clock does not affect the
                // window, and a time stored before a reboot (later than now) drops nothing.
                try {
                    val currentTime = SystemClock.elapsedRealtime()  // Current time since boot

                    // Retrieve the last event timestamp from SharedPreferences
                    val lastEventTime =
                        AppPref.getInstance().sharedPreferences.getLong("${AppPref.LAST_CONNECT_TIME}${device?.address}", 0)  // Default to 0 if not found

                    // Check if the new event is an exact duplicate within a 1500ms window
                    if (currentTime - lastEventTime in 0..1499) {
                        return
                    }

                    // Reads the clock again instead of reusing currentTime, so the stored value
                    // can be a few milliseconds later than the one just compared.
                    AppPref.getInstance().setValue(
                        "${AppPref.LAST_CONNECT_TIME}${device?.address}",
                        SystemClock.elapsedRealtime()
                    )

                    // A new scope is created for each event and is not kept anywhere, so nothing
                    // in this class cancels the coroutine when the service is destroyed.
                    CoroutineScope(Dispatchers.IO).launch {
                        device?.let { bd ->
                            var batteryLevel = this@BatteryLevelService.getBatteryLevel(bd)
                            if (batteryLevel < 0) {
                                if (AppPref.getInstance().getMapFromPreferences()
                                        ?.containsKey(bd.address) == true
                                ) {
                                    batteryLevel = AppPref.getInstance().getMapFromPreferences()?.getValue(bd.address)?.toInt() ?: -1
                                } else {
                                    batteryLevel = -1
                                }

                                var attempts = 0
                                while (batteryLevel == -1) {
                                    attempts++
                                    batteryLevel =
                                        this@BatteryLevelService.getBatteryLevel(bd)

                                    if (batteryLevel == -1) {
                                        if (AppPref.getInstance().getMapFromPreferences()
                                                ?.containsKey(bd.address) == true
                                        ) {
                                            batteryLevel =
                                                AppPref.getInstance().getMapFromPreferences()?.getValue(bd.address)
                                                    ?.toInt() ?: -1
                                        } else {
                                            batteryLevel = -1
                                        }
                                    }
                                    if (attempts > 2000) {
                                        batteryLevel = 0
                                        break
                                    }
                                }
                            }
                            // The alias is read only from R onwards, where
                            // BluetoothDevice.getAlias exists; older versions store an empty
                            // alias. The runtime permission check applies only from S.
                            if (SDK_INT >= Build.VERSION_CODES.R) {
                                if (SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                                        this@BatteryLevelService,
                                        Manifest.permission.BLUETOOTH_CONNECT
                                    ) != PackageManager.PERMISSION_GRANTED
                                ) {
                                    return@launch
                                }
                                // The connect record passes the current wall-clock time and -1 in
                                // the two time positions, and flag 0. The disconnect record swaps
                                // the two times and passes 1.
                                BluetootbDatabase.getInstance(this@BatteryLevelService).bluetoothInfoDao().addNewBluetoothDevice(
                                    SavedBluetoothInformation(
                                        null,
                                        bd.address,
                                        if (bd.name != null) bd.name.toString() else "",
                                        if (bd.alias != null) bd.alias.toString() else "",
                                        this@BatteryLevelService.getDeviceClassName(bd),
                                        System.currentTimeMillis(),
                                        -1,
                                        batteryLevel,
                                        0
                                    )
                                )
                            } else {
                                BluetootbDatabase.getInstance(this@BatteryLevelService).bluetoothInfoDao().addNewBluetoothDevice(
                                    SavedBluetoothInformation(
                                        null,
                                        bd.address,
                                        if (bd.name != null) bd.name.toString() else "",
                                        "",
                                        this@BatteryLevelService.getDeviceClassName(bd),
                                        System.currentTimeMillis(),
                                        -1,
                                        batteryLevel,
                                        0
                                    )
                                )

                            }
                        }
                    }
                } catch (e: Exception) {
                    return
                }

                // Runs on the main thread as soon as the coroutine is launched, so it logs a fresh
                // live reading rather than the level the coroutine settles on.
                Logger.log(
                    "ACTION",
                    " =  CONNECTED SERVICE ${this@BatteryLevelService.getBatteryLevel(device)}"
                )
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {

                // Disconnects are debounced on their own key per device, so a connect and a
                // disconnect close together are both kept.
                try {
                    val currentTime = SystemClock.elapsedRealtime()  // Current time since boot

                    // Retrieve the last event timestamp from SharedPreferences
                    val lastEventTime =
                        AppPref.getInstance().sharedPreferences.getLong("${AppPref.LAST_DISCONNECT_TIME}${device?.address}", 0)  // Default to 0 if not found

                    // Check if the new event is an exact duplicate within a 1500ms window
                    if (currentTime - lastEventTime in 0..1499) {
                        return
                    }

                    AppPref.getInstance().setValue(
                        "${AppPref.LAST_DISCONNECT_TIME}${device?.address}",
                        SystemClock.elapsedRealtime()
                    )
                    // Same level resolution as the connect path, except that this loop re-polls
                    // only the live reading and does not consult the cache again.
                    CoroutineScope(Dispatchers.IO).launch {
                        device?.let { bd ->
                            var batteryLevel = this@BatteryLevelService.getBatteryLevel(bd)
                            if (batteryLevel < 0) {
                                if (AppPref.getInstance().getMapFromPreferences()
                                        ?.containsKey(bd.address) == true
                                ) {
                                    batteryLevel =
                                        AppPref.getInstance().getMapFromPreferences()?.getValue(bd.address)
                                            ?.toInt() ?: -1
                                } else {
                                    batteryLevel = -1
                                }

                                var attempts = 0
                                while (batteryLevel == -1) {
                                    attempts++
                                    batteryLevel =
                                        this@BatteryLevelService.getBatteryLevel(bd)
                                    if (attempts > 2000) {
                                        batteryLevel = 0
                                        break
                                    }
                                }
                            }
                            if (SDK_INT >= Build.VERSION_CODES.R) {
                                if (SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                                        this@BatteryLevelService,
                                        Manifest.permission.BLUETOOTH_CONNECT
                                    ) != PackageManager.PERMISSION_GRANTED
                                ) {
                                    Logger.log("DATABASE = ", "ret")
                                    return@launch
                                }
                                // Disconnect record: -1 where the connect record puts the connect
                                // time, the current time in the next position, and flag 1.
                                BluetootbDatabase.getInstance(this@BatteryLevelService).bluetoothInfoDao().addNewBluetoothDevice(
                                    SavedBluetoothInformation(
                                        null,
                                        bd.address,
                                        if (bd.name != null) bd.name.toString() else "",
                                        if (bd.alias != null) bd.alias.toString() else "",
                                        this@BatteryLevelService.getDeviceClassName(bd),
                                        -1,
                                        System.currentTimeMillis(),
                                        batteryLevel,
                                        1
                                    )
                                )
                            } else {
                                BluetootbDatabase.getInstance(this@BatteryLevelService).bluetoothInfoDao().addNewBluetoothDevice(
                                    SavedBluetoothInformation(
                                        null,
                                        bd.address,
                                        if (bd.name != null) bd.name.toString() else "",
                                        "",
                                        this@BatteryLevelService.getDeviceClassName(bd),
                                        -1,
                                        System.currentTimeMillis(),
                                        batteryLevel,
                                        1
                                    )
                                )

                            }
                        }
                    }
                } catch (e: Exception) {
                    return
                }
                Logger.log(
                    "ACTION",
                    " = DISCONNECTED SERVICE ${this@BatteryLevelService.getBatteryLevel(device)}"
                )
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Hides the device row and shows the given text in the collapsed view only. The expanded view
     * is left as it is.
     */
    private fun showStatusText(text: String) {

        collapsedView.setViewVisibility(
            layoutCollapseBinding.rlCollapseFirstDevice.id,
            android.view.View.GONE
        )

        collapsedView.setTextViewText(layoutCollapseBinding.tvCollapseBlStatus.id, text)

        collapsedView.setViewVisibility(
            layoutCollapseBinding.tvCollapseBlStatus.id,
            android.view.View.VISIBLE
        )
    }

    /**
     * Reads devices[0], so callers must ensure the list is not empty. The progress bar has a
     * maximum of 100 and shows the raw level.
     */
    private fun showSingleDevice() {

        collapsedView.setViewVisibility(
            layoutCollapseBinding.tvCollapseBlStatus.id,
            android.view.View.GONE
        )

        collapsedView.setViewVisibility(
            layoutCollapseBinding.rlCollapseFirstDevice.id,
            android.view.View.VISIBLE
        )

        collapsedView.setTextViewText(
            layoutCollapseBinding.tvBlname.id, getDeviceAlias(devices[0].device)
        )

        collapsedView.setTextViewText(
            layoutCollapseBinding.tvBateryLevel.id, devices[0].level.toString()
        )

        collapsedView.setProgressBar(
            layoutCollapseBinding.pbBattery.id, 100, devices[0].level, false
        )

        // The icon is chosen from the class name string returned by getDeviceClassName. A headset
        // and any unlisted class share the headphone icon.
        when (getDeviceClassName(devices[0].device)) {
            "WEARABLE_WRIST_WATCH" -> collapsedView.setImageViewResource(
                layoutCollapseBinding.ivHeadphone.id, R.drawable.ic_watch_notification
            )

            "AUDIO_VIDEO_WEARABLE_HEADSET" -> collapsedView.setImageViewResource(
                layoutCollapseBinding.ivHeadphone.id, R.drawable.ic_headphone_notification
            )

            "AUDIO_VIDEO_HEADPHONES" -> collapsedView.setImageViewResource(
                layoutCollapseBinding.ivHeadphone.id, R.drawable.ic_airpodes_notifi
            )

            else -> collapsedView.setImageViewResource(
                layoutCollapseBinding.ivHeadphone.id, R.drawable.ic_headphone_notification
            )
        }
    }

    /**
     * second = false writes the first expanded row, and true writes the views with the 2 suffix.
     * The index must be valid for devices.
     */
    private fun updateDeviceRow(second: Boolean, index: Int) {
        if (second) {
            expandedView.setTextViewText(
                layoutExpandedBinding.tvBlname2.id,
                this@BatteryLevelService.getDeviceAlias(devices[index].device)
            )
            expandedView.setTextViewText(
                layoutExpandedBinding.tvBateryLevel2.id,
                devices[index].level.toString()
            )

            // Each rebuild with two or more devices refreshes the cached level per address. The
            // connect and disconnect coroutines fall back to this cache.
            AppPref.getInstance().saveMapToPreferences(devices[index].device.address.toString(), devices[index].level)

            expandedView.setProgressBar(
                layoutExpandedBinding.pbBattery2.id,
                100,
                devices[index].level,
                false
            )
        } else {
            expandedView.setTextViewText(
                layoutExpandedBinding.tvBlname.id,
                this@BatteryLevelService.getDeviceAlias(devices[index].device)
            )
            expandedView.setTextViewText(
                layoutExpandedBinding.tvBateryLevel.id,
                devices[index].level.toString()
            )
            AppPref.getInstance().saveMapToPreferences(devices[index].device.address.toString(), devices[index].level)
            expandedView.setProgressBar(
                layoutExpandedBinding.pbBattery.id,
                100,
                devices[index].level,
                false
            )
        }

        // Same class-to-icon mapping as the collapsed row, applied to whichever row second
        // selects.
        when (getDeviceClassName(devices[index].device)) {
            "WEARABLE_WRIST_WATCH" ->
                if (second) expandedView.setImageViewResource(
                    layoutExpandedBinding.ivHeadphone2.id, R.drawable.ic_watch_notification
                )
                else expandedView.setImageViewResource(
                    layoutExpandedBinding.ivHeadphone.id, R.drawable.ic_watch_notification
                )

            "AUDIO_VIDEO_WEARABLE_HEADSET" -> {
                if (second) {
                    expandedView.setImageViewResource(
                        layoutExpandedBinding.ivHeadphone2.id, R.drawable.ic_headphone_notification
                    )
                } else {
                    expandedView.setImageViewResource(
                        layoutExpandedBinding.ivHeadphone.id, R.drawable.ic_headphone_notification
                    )
                }
            }

            "AUDIO_VIDEO_HEADPHONES" -> {
                if (second) {
                    expandedView.setImageViewResource(
                        layoutExpandedBinding.ivHeadphone2.id, R.drawable.ic_airpodes_notifi
                    )
                } else {
                    expandedView.setImageViewResource(
                        layoutExpandedBinding.ivHeadphone.id, R.drawable.ic_airpodes_notifi
                    )
                }
            }

            else -> {
                if (second) {
                    expandedView.setImageViewResource(
                        layoutExpandedBinding.ivHeadphone2.id, R.drawable.ic_headphone_notification
                    )
                } else {
                    expandedView.setImageViewResource(
                        layoutExpandedBinding.ivHeadphone.id, R.drawable.ic_headphone_notification
                    )
                }
            }
        }

    }

    /**
     * Appends connected bonded devices to devices without clearing the list first. isManual
     * selects notify (true) over startForeground (false). Without BLUETOOTH_CONNECT on S and
     * above, it returns before posting anything.
     */
    @SuppressLint("MissingPermission")
    private fun collectBondedDevices(isManual: Boolean = false) {

        if (SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
        }
        val bondedDevices = bluetoothAdapter.bondedDevices

        if (bondedDevices.size > 0) {
            bondedDevices.forEach { device ->
                if (this@BatteryLevelService.isAudioDevice(device) || getBatteryLevel(device) > 0) {
                    if (this@BatteryLevelService.isDeviceConnected(device)) {
                        devices.add(BatteryDevice(device, getBatteryLevel(device)))
                    }
                }
            }
            if (devices.size > 0) {
                if (isManual) {
                    updateNotification(false)
                } else {
                    // Id 111 is shared with updateNotification, so later notify calls replace this
                    // foreground notification.
                    startForeground(111, buildNotification(noDevices = false))
                }
            } else {
                if (isManual) {
                    updateNotification(true)
                } else {
                    startForeground(111, buildNotification(noDevices = true))
                }
            }
        } else {
            if (isManual) {
                updateNotification(true)
            } else {
                startForeground(111, buildNotification(noDevices = true))
            }
        }
    }

    /**
     * Rebuilds the notification from scratch and reposts it under id 111, replacing the current
     * one.
     */
    private fun updateNotification(noDevices: Boolean, notificationOff: Boolean = false) {
        val notification = buildNotification(noDevices, notificationOff)

        val notificationManager =
            getSystemService(NotificationManager::class.java)
        notificationManager.notify(111, notification)
    }

    /**
     * The adapter and views are set up before onStartCommand, which needs both.
     */
    override fun onCreate() {
        initBluetoothAdapter()
        initViews()
        super.onCreate()
    }

    /**
     * Runs on every start, registering the receiver again and collecting devices again into the
     * existing list. The intent is unused, so a sticky restart with a null intent takes the same
     * path.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        registerBluetoothReceiver()
        collectBondedDevices()
        return START_STICKY
    }

    override fun onDestroy() {
        // unregisterReceiver throws when the receiver is not registered; that exception is
        // swallowed here so super.onDestroy still runs.
        try {
            unregisterReceiver(bluetoothReceiver)
        } catch (e: Exception) {
        }

        super.onDestroy()
    }
}
