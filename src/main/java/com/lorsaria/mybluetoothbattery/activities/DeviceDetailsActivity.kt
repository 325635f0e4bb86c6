/*
 * Shows one Bluetooth device passed in the launching Intent and lets the user rename, disconnect
 * or unpair it. onCreate inflates the view binding, reads the device, gets the adapter, wires
 * clicks and the header, and then registers a receiver. onStart fills the labels, and onDestroy
 * unregisters the receiver. The receiver keeps the screen in step with adapter, bond, alias,
 * battery and ACL broadcasts, and for connects and disconnects of any device it also writes to
 * preferences and, through BluetoothInfoDao, to the database. Several platform calls are reached
 * by reflection, with class and method names read from string resources.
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
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.core.content.ContextCompat
import base.BaseActivity
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.datalayers.databases.BluetootbDatabase
import com.lorsaria.mybluetoothbattery.datalayers.databases.BluetoothInfoDao
import com.lorsaria.mybluetoothbattery.datalayers.models.SavedBluetoothInformation
import app.bluetooth.ui.ActivityDeviceDetailsBinding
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

/**
 * Acts as its own click listener for the four views wired in setupClickListeners, and as the
 * AdCompleteListener whose onComplete shows or hides the banner.
 */
class DeviceDetailsActivity : BaseActivity(), AdCompleteListener, View.OnClickListener {

    /**
     * Returns null because the content view comes from the view binding set in onCreate.
     */
    override fun getLayoutId(): Int? {
        return null
    }

    override fun getAdCompleteListener(): AdCompleteListener? {
        return null
    }
    /**
     * Set in onCreate before init. The receiver and every UI method read it, so none of them may
     * run earlier.
     */
    private lateinit var binding: ActivityDeviceDetailsBinding

    private lateinit var bluetoothAdapter: BluetoothAdapter
    /**
     * Comes from the launching Intent and stays null when the extra is missing. Every use below
     * checks it for null or compares against it.
     */
    private var device: BluetoothDevice? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow()
        binding = ActivityDeviceDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // init must follow setContentView because its steps write to binding views. The receiver
        // is registered last, so broadcasts arrive only after device and binding are set.
        init()
        registerBluetoothReceiver()
    }

    private fun init() {
        // The device is read first and the adapter next, so both exist before any click can reach
        // disconnectProfiles.
        loadDeviceFromIntent()
        initBluetoothAdapter()
        setupClickListeners()
        setupHeader()
    }

    private fun disconnectProfiles(device: BluetoothDevice?) {
        // The proxy arrives later in an asynchronous callback. The callback invokes, by
        // reflection, the public method named in R.string.disconnect_small and then closes the
        // proxy.
        bluetoothAdapter.getProfileProxy(this@DeviceDetailsActivity, object : BluetoothProfile.ServiceListener {
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                val a2dp = proxy as BluetoothA2dp
                val disconnect = a2dp.javaClass.getMethod(this@DeviceDetailsActivity.getString(R.string.disconnect_small), BluetoothDevice::class.java)
                disconnect.invoke(proxy, device)
                bluetoothAdapter.closeProfileProxy(profile, proxy)
            }

            override fun onServiceDisconnected(profile: Int) {}
        }, BluetoothProfile.A2DP)

        // Does the same for HEADSET, but uses getDeclaredMethod, which searches only methods
        // declared on the proxy's own class. It acts only when the callback reports the HEADSET
        // profile.
        this.bluetoothAdapter.getProfileProxy(this, object : BluetoothProfile.ServiceListener {
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                if (profile == BluetoothProfile.HEADSET) {
                    val headset = proxy as BluetoothHeadset
                    val disconnect = headset.javaClass
                        .getDeclaredMethod(this@DeviceDetailsActivity.getString(R.string.disconnect_small), BluetoothDevice::class.java)
                    disconnect.invoke(proxy, device)
                    bluetoothAdapter.closeProfileProxy(profile, proxy)
                }
            }

            override fun onServiceDisconnected(profile: Int) {}
        }, BluetoothProfile.HEADSET)
    }

    private fun loadDeviceFromIntent() {
        // The extra key comes from a string resource. If no extra is stored under that key, device
        // stays null.
        this.device = this.intent.getParcelableExtra(getString(R.string.bluetoothDevice))
    }

    private fun initBluetoothAdapter() {
        val bluetoothManager = this.getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        this.bluetoothAdapter = bluetoothManager.adapter
    }


    private fun setupHeader() {
        binding.incTb.titleText.text = getString(R.string.paired_devices)
        binding.incTb.backButton.setImageResource(R.drawable.ic_back)
        binding.incTb.actionIcon.visibility = View.GONE
    }

    private fun showRenameDialog() {
        val deviceValue = this.device
        var currentName: String? = null
        if (deviceValue != null) {
            // Prefers the alias from getDeviceAlias and falls back to the raw name. Both can be
            // null, so the dialog may open with no current name.
            currentName = getDeviceAlias(deviceValue) ?: deviceValue.name
        }

        showRenameDeviceDialog(this, currentName) { newName ->
            try {
                this.device?.let { bluetoothDevice ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this@DeviceDetailsActivity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        binding.tvBlname.text = newName
                    } else {
                        val setAliasMethod = bluetoothDevice.javaClass.getMethod(getString(R.string.setAlias), String::class.java)
                        setAliasMethod.invoke(bluetoothDevice, newName)
                        binding.tvBlname.text = newName
                    }
                }
            } catch (e: Exception) {
                // Any exception, including a failed reflective lookup, shows this toast and leaves
                // the label unchanged.
                showToast(getString(R.string.rename_failed), false)
            }
        }
    }


    private fun setupClickListeners() {
        binding.incTb.backButton.setOnClickListener(this)
        binding.ivEdit.setOnClickListener(this)
        binding.btnDisconnect.setOnClickListener(this)
        binding.btnUnpair.setOnClickListener(this)
    }

    /**
     * Nullable only so onDestroy can guard the call. It is never reassigned, so the same instance
     * is registered in onCreate and unregistered in onDestroy.
     */
    private var bluetoothReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Null for adapter-state broadcasts, which carry no device. Later branches use safe
            // calls or compare it with device.
            val bd = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

            if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                // Only the OFF state hides the button. Turning the adapter on again does not show
                // it; the button waits for an ACL_CONNECTED broadcast for this device.
                if (state == BluetoothAdapter.STATE_OFF) {
                    binding.btnDisconnect.visibility = View.GONE
                }
            }

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                val previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR)
                val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)

                // Only the bonded-to-none transition counts, so a failed pairing (BONDING to NONE)
                // keeps the screen open. BluetoothDevice equality compares addresses.
                if (bondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDED) {
                    if (device != null){
                        if(device == bd) {
                            onBackPressed()
                        }
                    }
                }
            } else if ("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED" == action) {
                val batteryPercentage = getBatteryLevel(bd)
                // A value of -1 is not stored, so the last good level in the map survives.
                // saveBatteryInfo reads that map as a fallback.
                if (batteryPercentage != -1) {
                    AppPref.getInstance().saveMapToPreferences(bd?.address.toString(), batteryPercentage)
                }


            } else if (BluetoothDevice.ACTION_ALIAS_CHANGED == action) {
                if (bd != null) {
                    if (device == bd) {
                        binding.tvBlname.text = getDeviceAlias(bd)
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {
                // The debounce uses elapsedRealtime, so wall-clock changes do not affect it. It is
                // kept per device. Example: last at 10,000 ms, now 11,200 ms, difference 1,200 <
                // 1,500, so the broadcast is dropped.
                try {
                    // Ignore repeated broadcasts arriving within 1.5 seconds
                    val now = SystemClock.elapsedRealtime()
                    // The key is the shared prefix plus the MAC address, so each device keeps its
                    // own timestamp. The default of 0L lets the first broadcast through once
                    // elapsedRealtime reaches 1,500 ms.
                    val lastDisconnectTime = AppPref.getInstance().getValue("${AppPref.LAST_DISCONNECT_TIME}${bd?.address}", 0L)
                    if (now - lastDisconnectTime in 0..1499) {
                        return
                    }

                    // The stamp is written before the save is launched, so a second broadcast
                    // inside the window is dropped even while the save is still running.
                    AppPref.getInstance().setValue("${AppPref.LAST_DISCONNECT_TIME}${bd?.address}", SystemClock.elapsedRealtime())

                    // The IO coroutine has its own scope, not tied to this activity, so the save
                    // can continue after the screen closes.
                    CoroutineScope(Dispatchers.IO).launch {
                        SaveDeviceInfoCoroutine(bd, this@DeviceDetailsActivity).save()
                    }

                } catch (e: Exception) {
                    // On any exception the method returns before the button update below, so the
                    // button keeps its current visibility.
                    return
                }
                // Records are saved for any device, but the button reacts only to the device shown
                // here.
                if(device == bd) {
                    binding.btnDisconnect.visibility = View.GONE
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED == action) {
                try {
                    // Ignore repeated broadcasts arriving within 1.5 seconds
                    val now = SystemClock.elapsedRealtime()
                    val lastConnectTime = AppPref.getInstance().getValue("${AppPref.LAST_CONNECT_TIME}${bd?.address}", 0L)
                    // Example: a stored 50,000 and a current 3,000 after a reboot give -47,000.
                    // That is outside 0..1499, so the broadcast is handled and the stamp is reset.
                    if (now - lastConnectTime in 0..1499) {
                        return
                    }
                    AppPref.getInstance().setValue("${AppPref.LAST_CONNECT_TIME}${bd?.address}", SystemClock.elapsedRealtime())
                    // Started on the main thread, but saveBatteryInfo moves its own work to
                    // Dispatchers.IO, so the polling does not block the UI.
                    runOnUiThread {
                        saveBatteryInfo(device = bd, activity = this@DeviceDetailsActivity)
                    }
                } catch (e: Exception) {
                    return
                }

                if(device == bd) {
                    binding.btnDisconnect.visibility = View.VISIBLE
                }
            }
        }
        // Builds one connection record. It reads the live battery level, falls back to the saved
        // map, and then polls. The record gets the wall-clock connect time, disconnect_time -1 and
        // connection_status 0.
        private fun saveBatteryInfo(device: BluetoothDevice?, activity: DeviceDetailsActivity) {
            CoroutineScope(Dispatchers.IO).launch {
                device?.let { it ->


                    var batteryPercentage = activity.getBatteryLevel(it)
                    if (batteryPercentage < 0) {
                        // Begin making battery percentage
                        val savedLevels = AppPref.getInstance().getMapFromPreferences()

                        // A missing map or missing entry gives -1, which starts the polling loop.
                        // A stored value skips the loop.
                        batteryPercentage = savedLevels?.get(it.address.toString())?.toInt() ?: -1

                        var counter = 0
                        // Repeats only while the value is exactly -1, with no delay between polls.
                        // Trace: counter runs from 1 to 2001 with one poll each; after the 2001st
                        // poll counter exceeds 2000, so the level becomes 0. Any other result,
                        // including other negatives, ends the loop early.
                        while (batteryPercentage == -1) {
                            counter++
                            batteryPercentage = activity.getBatteryLevel(it)
                            if (counter > 2000) {
                                batteryPercentage = 0
                                break
                            }
                        }
                    }



                    // From S on, the record is written only when BLUETOOTH_CONNECT is granted;
                    // otherwise nothing is saved. Versions before R store an empty alias.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val permissionCheck = ContextCompat.checkSelfPermission(
                            activity, Manifest.permission.BLUETOOTH_CONNECT)

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || permissionCheck == PackageManager.PERMISSION_GRANTED) {

                            val mBluetoothDao: BluetoothInfoDao = BluetootbDatabase.getInstance(context = activity).bluetoothInfoDao()

                            // it.alias is read only in this branch because
                            // BluetoothDevice.getAlias is public API from R. For a null name,
                            // toString() stores the text "null".
                            mBluetoothDao.addNewBluetoothDevice(
                                SavedBluetoothInformation(
                                    device_address = it.address,
                                    device_name = it.name.toString(),
                                    device_alias = it.alias.toString(),
                                    time_connect = System.currentTimeMillis(),
                                    device_class = activity.getDeviceClassName(it),
                                    disconnect_time = -1,
                                    battery_level = batteryPercentage,
                                    connection_status = 0
                                )
                            )
                        }
                    } else {
                        // On these versions the record is written with no permission check at all.
                        val mBluetoothDao: BluetoothInfoDao = BluetootbDatabase.getInstance(context = activity).bluetoothInfoDao()
                        mBluetoothDao.addNewBluetoothDevice(
                            SavedBluetoothInformation(
                                device_address = it.address,
                                device_name = it.name.toString(),
                                device_alias = "",
                                time_connect = System.currentTimeMillis(),
                                device_class = activity.getDeviceClassName(it),
                                disconnect_time = -1,
                                battery_level = batteryPercentage,
                                connection_status = 0
                            )
                        )
                    }
                }
            }
        }
    }

    private fun registerBluetoothReceiver() {
        val filter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothDevice.ACTION_ALIAS_CHANGED)
            // This action is matched as a literal string here and in onReceive, so both places
            // must change together.
            addAction("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED")
        }
        registerReceiver(bluetoothReceiver, filter)
    }

    private fun updateDeviceInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From S on the edit icon is hidden, so showRenameDialog can be reached from the UI
            // only on older versions.
            binding.ivEdit.visibility = View.GONE
        }

        this.device?.let { bluetoothDevice ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Without the permission the method returns before any label is set, leaving the
                // layout's defaults and the button as they are.
                if (ContextCompat.checkSelfPermission(this@DeviceDetailsActivity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return
                }
            }

            binding.tvMacAddress.text = bluetoothDevice.address
            binding.tvBlname.text = getDeviceAlias(bluetoothDevice) ?: bluetoothDevice.name
            binding.tvBlname.isSelected = true
            // Any class name other than these two gets the generic headphone icon.
            binding.ivHeadphone.setImageDrawable(ContextCompat.getDrawable(this@DeviceDetailsActivity,
                when (getDeviceClassName(bluetoothDevice)) {
                    "AUDIO_VIDEO_HEADPHONES" -> R.drawable.ic_airpodes_home
                    "WEARABLE_WRIST_WATCH" -> R.drawable.ic_watch_home
                    else -> R.drawable.ic_headphone
                })
            )

            // A positive battery level counts as connected even when isDeviceConnected is false,
            // while 0 or -1 does not. This code only ever shows the button, never hides it.
            val isConnected = isDeviceConnected(bluetoothDevice) ||
                    getBatteryLevel(bluetoothDevice) > 0

            if (isConnected) {
                binding.btnDisconnect.visibility = View.VISIBLE
            }
        }
    }

    private fun removeBond(btDevice: BluetoothDevice?) {
        try {
            // Both the class and the method name come from string resources. The lookup runs even
            // when btDevice is null; only the invocation is skipped.
            val bluetoothDeviceClass = Class.forName(getString(R.string.bluetooth_class))
            val removeBondMethod = bluetoothDeviceClass.getMethod(getString(R.string.remove_bond))
            btDevice?.let { removeBondMethod.invoke(it) }
        } catch (e: Exception) {
            // Failures are only printed and the user sees nothing. A successful unbond comes back
            // through the BOND_STATE_CHANGED branch, which closes the screen.
            e.printStackTrace()
        }
    }

    override fun onClick(view: View) {
        // Compares the clicked view against the four views wired in setupClickListeners; any other
        // view is ignored.
        when (view) {
            binding.incTb.backButton -> onBackPressed()
            binding.ivEdit -> showRenameDialog()
            binding.btnDisconnect -> disconnectProfiles(device)
            binding.btnUnpair -> removeBond(device)
        }
    }

    /**
     * Makes the same banner choice as onResume.
     */
    override fun onComplete() {
        if (ActivityHelper.shouldShowAds()) {
            ActivityHelper.showBannerAd(this, binding.adsInclude.root)
        } else {
            binding.adsInclude.root.visibility = View.GONE
        }
    }

    override fun onStart() {
        // The receiver, registered in onCreate, also gets broadcasts sent during the refresh.
        updateDeviceInfo()
        super.onStart()
    }
    override fun onResume() {
        super.onResume()
        // Checked again on every resume, so a change in shouldShowAds takes effect when the user
        // returns.
        if (ActivityHelper.shouldShowAds()) {
            ActivityHelper.showBannerAd(this, binding.adsInclude.root)
        } else {
            binding.adsInclude.root.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // Coroutines already launched from the receiver keep running after it is unregistered.
        bluetoothReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }
}
