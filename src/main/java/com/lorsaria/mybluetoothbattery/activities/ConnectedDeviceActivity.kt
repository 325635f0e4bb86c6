/*
 * Shows one Bluetooth device passed in through the intent and lets the user change music volume,
 * rename it, disconnect or unpair it, or open the equalizer, while system broadcasts keep the
 * screen current. onCreate inflates the binding, then initialize reads the device and sets up the
 * adapter, toolbar, click listeners, volume bar, media router callback and ads, and only then is
 * the broadcast receiver registered. onStart refills the device details each time the screen
 * becomes visible. The receiver, the router callback and the click handler all read the shared
 * device and binding fields, so binding must exist before any of them runs. Connect and disconnect
 * broadcasts write a record to the database off the main thread, debounced per device through
 * timestamps kept in AppPref.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.Manifest
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaRouter
import android.media.MediaRouter.RouteGroup
import android.media.MediaRouter.RouteInfo
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.enableEdgeToEdge
import androidx.core.content.ContextCompat
import base.BaseActivity
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.datalayers.databases.BluetootbDatabase
import com.lorsaria.mybluetoothbattery.datalayers.models.SavedBluetoothInformation
import com.ss.svs.SegmentedVerticalSeekBar
import app.bluetooth.ui.ActivityConnectedDeviceBinding
import interfaces.AdCompleteListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.common.ActivityHelper
import app.common.getBatteryLevel
import app.common.getDeviceAlias
import app.common.getDeviceClassName
import app.common.isDeviceConnected
import app.common.showRenameDeviceDialog
import java.lang.reflect.Method

/**
 * Acts as its own click listener for the five toolbar and action views, and as the
 * AdCompleteListener that getAdCompleteListener returns.
 */
class ConnectedDeviceActivity : BaseActivity(), AdCompleteListener, View.OnClickListener {

    /**
     * Set in setupMediaRouter during onCreate; onDestroy reads both this and callback, so they
     * must be initialised before the activity can be destroyed.
     */
    private lateinit var mediaRouter: MediaRouter
    lateinit var binding: ActivityConnectedDeviceBinding
    private lateinit var bluetoothAdapter: BluetoothAdapter
    /**
     * Read from the "extraDevice" intent extra and null when that extra is absent; the UI, rename,
     * disconnect and unpair paths all check for null first.
     */
    private var device: BluetoothDevice? = null
    private lateinit var callback: MediaRouter.Callback
    /**
     * Used only for STREAM_MUSIC: its max and current volume feed the seek bar, and seek bar moves
     * write back to it.
     */
    lateinit var audioManager: AudioManager

    /**
     * Receives broadcasts for every device, not only this screen's: the save paths run for any
     * device, while UI changes happen only when the broadcast's device equals the field device.
     */
    private val bluetoothReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        // Writes a connect record; it mirrors SaveDeviceInfoCoroutine.save but puts the time in
        // the sixth argument and -1 in the seventh, and ends with 0 instead of 1.
        private fun ConnectedDeviceActivity.saveDeviceInfo(
            device: BluetoothDevice?,
            instance: ConnectedDeviceActivity
        ) {
            // Each call creates a new scope that no lifecycle owns, so the insert can still finish
            // after the activity is destroyed.
            CoroutineScope(Dispatchers.IO).launch {
                if (device != null) {
                    var batteryLevel = instance.getBatteryLevel(device)
                    if (batteryLevel < 0) {
                        // Fall back to the last saved level, then keep polling the device
                        batteryLevel = AppPref.getInstance().getMapFromPreferences()
                            ?.get(device.address.toString())?.toInt() ?: -1
                        // Only an exact -1 keeps the loop going. With no reading and no saved
                        // entry, the loop queries up to 2001 times, and once i reaches 2001 it
                        // stores 0.
                        var i = 0
                        while (batteryLevel == -1) {
                            i++
                            batteryLevel = instance.getBatteryLevel(device)
                            if (i > 2000) {
                                batteryLevel = 0
                                break
                            }
                        }
                    }
                    // From S on, the record is written only with BLUETOOTH_CONNECT granted;
                    // otherwise nothing is stored. Below R the alias column gets an empty string,
                    // since BluetoothDevice.alias only exists from R.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // The result only matters from S on; on R, where the permission is not
                        // checked at runtime, the insert always proceeds.
                        val permissionCheck = ContextCompat.checkSelfPermission(
                            instance, Manifest.permission.BLUETOOTH_CONNECT
                        )
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            return@launch
                        }

                        // Connect record: the current time goes in the sixth argument, -1 in the
                        // seventh, and the last argument is 0.
                        BluetootbDatabase.getInstance(instance).bluetoothInfoDao().addNewBluetoothDevice(
                            SavedBluetoothInformation(
                                null,
                                device.address,
                                device.name.toString(),
                                "${device.alias}",
                                instance.getDeviceClassName(device),
                                System.currentTimeMillis(),
                                -1,
                                batteryLevel,
                                0
                            )
                        )
                    } else {
                        // Same record as the R branch, but with an empty alias.
                        BluetootbDatabase.getInstance(instance).bluetoothInfoDao().addNewBluetoothDevice(
                            SavedBluetoothInformation(
                                null,
                                device.address,
                                device.name.toString(),
                                "",
                                instance.getDeviceClassName(device),
                                System.currentTimeMillis(),
                                -1,
                                batteryLevel,
                                0
                            )
                        )
                    }
                }
            }
        }

        // The adapter state check is a separate if, so it runs before the else-if chain. A
        // STATE_CHANGED broadcast has no device extra, and device is null there.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                val state: Int = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE, -1
                )
                // Only STATE_OFF hides the button; it becomes visible again only through
                // ACL_CONNECTED or refreshDeviceUi.
                if (state == BluetoothAdapter.STATE_OFF) {
                    binding.btnDisconnect.visibility = View.GONE
                }
            }
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                val previousBondState: Int = intent.getIntExtra(
                    BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Int.MIN_VALUE
                )
                val bondState: Int = intent.getIntExtra(
                    BluetoothDevice.EXTRA_BOND_STATE, Int.MIN_VALUE
                )
                // Only a change from bonded to unbonded for the device this screen shows closes
                // it, which includes an unpair started by removeBond; this also shows an
                // interstitial through onBackPressed.
                if (bondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDED
                    && this@ConnectedDeviceActivity.device != null
                    && this@ConnectedDeviceActivity.device == device
                ) {
                    onBackPressed()
                }
            } else if ("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED" == action) {
                // A reading other than -1 is saved under the device address, and both save paths
                // fall back to this map when a live reading is negative.
                val batteryLevel = getBatteryLevel(device)
                if (batteryLevel != -1)
                    AppPref.getInstance().saveMapToPreferences("${device?.address}", batteryLevel)
            } else if (BluetoothDevice.ACTION_ALIAS_CHANGED == action) {
                // Alias changes for other devices are ignored; only this screen's title is
                // refreshed.
                if (device != null) {
                    if (this@ConnectedDeviceActivity.device == device) {
                        binding.tvBlname.text = getDeviceAlias(device)
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {
                // The timestamp lives in AppPref, per device. A disconnect within 1500 ms after
                // the previous one of the same device is dropped. Example: handled at 10 000 ms,
                // then 11 200 is dropped and 11 600 is handled. An early return also skips the
                // button update below.
                try {
                    // Ignore repeated broadcasts arriving within 1.5 seconds
                    if (SystemClock.elapsedRealtime() - AppPref.getInstance().sharedPreferences.getLong("${AppPref.LAST_DISCONNECT_TIME}${device?.address}", 0L) in 0..1499) {
                        // The early return also leaves the button state unchanged for this
                        // broadcast.
                        return
                    }

                    // The timestamp is stored before the save starts, so a duplicate arriving
                    // during the slow battery poll is still dropped.
                    AppPref.getInstance().setValue("${AppPref.LAST_DISCONNECT_TIME}${device?.address}", SystemClock.elapsedRealtime())
                    // SaveDeviceInfoCoroutine blocks while it polls and inserts, so it must stay
                    // on the IO dispatcher.
                    CoroutineScope(Dispatchers.IO).launch {
                        SaveDeviceInfoCoroutine(device, this@ConnectedDeviceActivity).save()
                    }

                } catch (e: java.lang.Exception) {
                    // Any failure in the debounce or launch also skips the button update below.
                    return
                }
                // BluetoothDevice equality compares hardware addresses, so a separately delivered
                // instance of the same device still matches.
                if (this@ConnectedDeviceActivity.device == device) {
                    binding.btnDisconnect.visibility = View.GONE
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED == action) {

                // Same 1500 ms window per device as the disconnect branch, kept under a separate key.
                try {
                    // Ignore repeated broadcasts arriving within 1.5 seconds
                    if (SystemClock.elapsedRealtime() - AppPref.getInstance().sharedPreferences.getLong("${AppPref.LAST_CONNECT_TIME}${device?.address}", 0L) in 0..1499) {

                        // As in the disconnect branch, a duplicate returns before the button
                        // update.
                        return
                    }
                    AppPref.getInstance().setValue(
                        "${AppPref.LAST_CONNECT_TIME}${device?.address}",
                        SystemClock.elapsedRealtime()
                    )
                    // saveDeviceInfo moves its own work to the IO dispatcher, so only the launch
                    // happens on the UI thread here.
                    runOnUiThread {
                        this@ConnectedDeviceActivity.saveDeviceInfo(device, this@ConnectedDeviceActivity)

                    }
                } catch (e: java.lang.Exception) {
                    return
                }
                // Shows the disconnect button only when the connected device is the one on this
                // screen.
                if (this@ConnectedDeviceActivity.device == device) {
                    binding.btnDisconnect.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Called from onStart. On S and above the edit icon is always hidden. Without
     * BLUETOOTH_CONNECT there, the method returns after setting the volume, so the address, name,
     * icon and button stay as they were.
     */
    private fun refreshDeviceUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            binding.ivEdit.visibility = View.GONE
        }

        device?.let {
            binding.svsLevelView.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            binding.svsLevelView.value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                binding.tvMacAddress.text = it.address
            } else {
                return
            }

            // Falls back to the plain device name when getDeviceAlias gives null; isSelected lets
            // a long name scroll.
            binding.tvBlname.text = getDeviceAlias(it) ?: it.name
            binding.tvBlname.isSelected = true

            // The icon is picked by class name string: "WEARABLE_WRIST_WATCH" gives the watch
            // icon, and any unlisted class gives the headphone icon, like the headset case.
            binding.ivHeadphone.setImageDrawable(
                ContextCompat.getDrawable(
                    this, when (getDeviceClassName(it)) {

                        "AUDIO_VIDEO_HEADPHONES" -> R.drawable.ic_airpodes_home
                        "AUDIO_VIDEO_WEARABLE_HEADSET" -> R.drawable.ic_headphone
                        "WEARABLE_WRIST_WATCH" -> R.drawable.ic_watch_home
                        else -> R.drawable.ic_headphone

                    }
                )
            )

            // The button is shown when the device reports connected or has a battery reading above
            // 0. This method never hides it; only the receiver does.
            if (isDeviceConnected(it) || getBatteryLevel(it) > 0) {
                binding.btnDisconnect.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only volume changes act: they copy the system music volume into the seek bar, so hardware
     * key changes show up on screen.
     */
    private fun createMediaRouterCallback() {
        callback = object : MediaRouter.Callback() {
            override fun onRouteSelected(router: MediaRouter, type: Int, info: RouteInfo) {
            }

            override fun onRouteUnselected(router: MediaRouter, type: Int, info: RouteInfo) {}
            override fun onRouteAdded(router: MediaRouter, info: RouteInfo) {}
            override fun onRouteRemoved(router: MediaRouter, info: RouteInfo) {}
            override fun onRouteChanged(router: MediaRouter, route: RouteInfo) {}
            override fun onRouteGrouped(
                router: MediaRouter,
                info: RouteInfo,
                group: RouteGroup,
                index: Int
            ) {
            }

            override fun onRouteUngrouped(
                router: MediaRouter,
                info: RouteInfo,
                group: RouteGroup
            ) {
            }

            override fun onRouteVolumeChanged(router: MediaRouter, info: RouteInfo) {
                binding.svsLevelView.value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            }
        }
    }


    // Unpairs the device through a reflectively looked-up method
    private fun removeBond(device: BluetoothDevice?) {
        // The lookup runs even when device is null; then nothing is invoked. Any reflection
        // failure is printed and swallowed, with no message to the user.
        try {
            val removeBondMethod =
                Class.forName(getString(R.string.bluetooth_class)).getMethod(
                    getString(R.string.remove_bond)
                )
            device?.let {
                removeBondMethod.invoke(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both proxy requests complete asynchronously, and finish() runs right after they are made, so
     * the activity closes without waiting for either disconnect. Each listener disconnects the
     * device and closes its proxy. The A2DP listener does not check the profile, and the headset
     * one does. getMethod also finds inherited public methods; getDeclaredMethod searches only the
     * proxy's own class.
     */
    private fun disconnectProfiles(device: BluetoothDevice?) {
        bluetoothAdapter.getProfileProxy(this, object : BluetoothProfile.ServiceListener {
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                val proxyClass: Class<out BluetoothA2dp> = (proxy as BluetoothA2dp).javaClass
                val disconnect = proxyClass.getMethod(
                    getString(R.string.disconnect_small),
                    BluetoothDevice::class.java
                )
                disconnect.invoke(proxy, device)
                bluetoothAdapter.closeProfileProxy(profile, proxy)
            }

            override fun onServiceDisconnected(profile: Int) {}
        }, BluetoothProfile.A2DP)
        bluetoothAdapter.getProfileProxy(this, object : BluetoothProfile.ServiceListener {
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                if (profile == BluetoothProfile.HEADSET) {
                    val proxyClass: Class<out BluetoothHeadset> = (proxy as BluetoothHeadset).javaClass
                    val disconnect: Method = proxyClass.getDeclaredMethod(
                        getString(R.string.disconnect_small),
                        BluetoothDevice::class.java
                    )
                    disconnect.invoke(proxy, device)
                    bluetoothAdapter.closeProfileProxy(profile, proxy)
                }
            }

            override fun onServiceDisconnected(profile: Int) {}
        }, BluetoothProfile.HEADSET)
        finish()
    }

    /**
     * Runs from initialize and again from onComplete, so each completed ad makes the layout choice
     * again.
     */
    private fun initAds() {
        loadNativeAd()
        ActivityHelper.loadFullScreenAd(this)
    }

    // Shows the native ad when the content leaves enough room, otherwise a banner
    private fun loadNativeAd() {
        // The listener removes itself on the first layout pass, so each call chooses once.
        // Example: root 2000 px gives a threshold of 1400; content plus toolbar of 1200 shows the
        // native ad, and 1500 shows the banner.
        binding.rootLayout
            .viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    binding.rootLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val contentTotalHeight = binding.clContent.height + binding.incTb.root.height
                    val screenHeightThreshold = binding.rootLayout.height * 0.7
                    if (contentTotalHeight <= screenHeightThreshold) {
                        ActivityHelper.showNativeAd(
                            this@ConnectedDeviceActivity,
                            binding.flNative,
                            true
                        )
                        binding.adsInclude.root.visibility = View
                            .GONE
                    } else {
                        ActivityHelper.showBannerAd(
                            this@ConnectedDeviceActivity,
                            binding.adsInclude.root
                        )
                        binding.flNative.visibility = View.GONE
                    }
                }
            })
    }

    /**
     * The adapter is used only by disconnectProfiles to obtain profile proxies.
     */
    private fun initBluetoothAdapter() {
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
    }

    private fun setupToolbar() {
        binding.incTb.titleText.text = getString(R.string.connected_device)
        binding.incTb.backButton.setImageResource(R.drawable.ic_back)
        binding.incTb.progressBar.visibility = View.GONE
    }

    /**
     * Order matters: device and audioManager must be set before the seek bar and ads use them, and
     * setupMediaRouter must run for onDestroy to succeed.
     */
    private fun initialize() {
        device = intent.getParcelableExtra("extraDevice")
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        initBluetoothAdapter()
        setupToolbar()
        setClickListeners()
        setupVolumeSeekBar()
        setupMediaRouter()
        initAds()
    }

    /**
     * On S and above with BLUETOOTH_CONNECT granted, only the label changes and nothing is sent to
     * the device; otherwise the alias is set by reflection. Any failure, including a missing
     * method, shows the rename-failed toast.
     */
    private fun showRenameDialog() {
        val name = if (device != null) {
            getDeviceAlias(device!!)
                ?: device!!.name
        } else null
        showRenameDeviceDialog(this, name) { newName ->
            try {
                device?.let {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.BLUETOOTH_CONNECT
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        binding.tvBlname.text = newName
                    } else {
                        // Renames the device through a reflectively looked-up method
                        val method =
                            it.javaClass.getMethod(
                                getString(R.string.setAlias), String::class.java
                            )
                        method.invoke(it, newName)
                        binding.tvBlname.text = newName
                    }
                }
            } catch (_: Exception) {
                showToast(getString(R.string.rename_failed), false)
            }
        }
    }

    /**
     * The interstitial is requested after the equalizer activity is launched.
     */
    private fun openEqualizer() {
        launchActivity(Intent(this, EqualizerActivity::class.java))
        ActivityHelper.showInterstitialAd(this)
    }

    private fun setClickListeners() {
        binding.incTb.backButton.setOnClickListener(this)
        binding.ivEdit.setOnClickListener(this)
        binding.btnDisconnect.setOnClickListener(this)
        binding.btnUnpair.setOnClickListener(this)
        binding.ivEqualizer.setOnClickListener(this)
    }

    /**
     * The battery level action is given as a literal string, alongside the adapter and device
     * actions the receiver handles.
     */
    private fun registerBluetoothReceiver() {
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ALIAS_CHANGED)
        filter.addAction("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED")
        registerReceiver(bluetoothReceiver, filter)
    }


    /**
     * Unregistering assumes the receiver was registered and the router set up, both of which
     * onCreate does.
     */
    override fun onDestroy() {
        unregisterReceiver(bluetoothReceiver)
        mediaRouter.removeCallback(callback)
        super.onDestroy()
    }

    /**
     * The refresh runs before super.onStart, and again on every return to the screen, so volume
     * and connection state are re-read each time.
     */
    override fun onStart() {
        refreshDeviceUi()


        super.onStart()
    }

    /**
     * Unfiltered events deliver route volume changes even for routes that are not selected.
     */
    private fun setupMediaRouter() {
        mediaRouter = getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter
        createMediaRouterCallback()
        mediaRouter.addCallback(
            MediaRouter.ROUTE_TYPE_USER, callback, MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS
        )
    }

    private fun setupVolumeSeekBar() {
        binding.svsLevelView.setOnBoxedPointsChangeListener(object :
            SegmentedVerticalSeekBar.OnValuesChangeListener {
            override fun onStartTrackingTouch(seekBar: SegmentedVerticalSeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SegmentedVerticalSeekBar) {
            }

            // The seek bar value is passed as the stream index with no flags, so no system volume
            // UI appears. Its max was set to the stream maximum in refreshDeviceUi.
            override fun onPointsChanged(seekBar: SegmentedVerticalSeekBar, newValue: Int) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newValue, 0)
            }
        })
    }

    override fun getAdCompleteListener(): AdCompleteListener {
        return this
    }

    /**
     * The interstitial is requested before the normal back handling finishes the activity.
     */
    override fun onBackPressed() {
        ActivityHelper.showInterstitialAd(this)
        super.onBackPressed()
    }

    /**
     * Called when an ad finishes; ads are set up again through the same layout check.
     */
    override fun onComplete() {
        initAds()
    }

    /**
     * Matches the clicked view by identity against the binding's views; other views are ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            binding.incTb.backButton -> {
                onBackPressed()
            }

            binding.ivEdit -> {
                showRenameDialog()
            }

            binding.btnDisconnect -> {
                disconnectProfiles(device)
            }

            binding.btnUnpair -> {
                removeBond(device)
            }

            binding.ivEqualizer -> {
                openEqualizer()
            }
        }
    }

    /**
     * The binding is set before initialize, and the receiver is registered last, so early
     * broadcasts find the views and device ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        binding = ActivityConnectedDeviceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initialize()
        registerBluetoothReceiver()
    }

    /**
     * Returns null because the layout comes from the view binding set in onCreate.
     */
    override fun getLayoutId(): Int? = null
}
