/*
 * Runs Bluetooth discovery for nearby unpaired audio devices, lists them, and lets the user bond
 * with, disconnect from, or open a device, while saving connect and disconnect events with a
 * battery level to a local database. onCreate builds the views and the list adapter, calls
 * startScan, then registers one broadcast receiver whose branches drive all later list and UI
 * changes. startScan needs Bluetooth on, BLUETOOTH_CONNECT on Android 12 and later, and the GPS
 * provider enabled. The handler and timeoutRunnable are shared by the connect click, the receiver
 * and onDestroy.
 */
package com.lorsaria.mybluetoothbattery.activities

import bluetooth.adapters.ScanDeviceAdapter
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
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.core.content.ContextCompat
import base.BaseActivity
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.datalayers.databases.BluetootbDatabase
import com.lorsaria.mybluetoothbattery.datalayers.models.SavedBluetoothInformation
import app.bluetooth.ui.ActivityScanDeviceBinding
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import interfaces.AdCompleteListener
import interfaces.BtScanConnectListener
import logging.Logger
import models.BtDeviceInfo
import app.common.ActivityHelper
import app.common.getBatteryLevel
import app.common.getDeviceClassName
import app.common.isAudioDevice
import app.common.requestLocationSettings
import app.common.showGpsDisabledDialog

/**
 * Serves as the adapter's callback target for connect, disconnect and row clicks, and as the click
 * listener for the toolbar buttons and the progress overlay.
 */
class ScanDeviceActivity : BaseActivity(), AdCompleteListener, View.OnClickListener,
    BtScanConnectListener {

    private lateinit var binding: ActivityScanDeviceBinding
    /**
     * Assigned in initBluetoothAdapter during init, so every reader must run after onCreate has
     * reached init.
     */
    private lateinit var bluetoothAdapter: BluetoothAdapter
    /**
     * Created in setupRecyclerView; the receiver reads and mutates its devices list directly,
     * which is why onCreate registers the receiver only after init.
     */
    private lateinit var scanDeviceAdapter: ScanDeviceAdapter
    /**
     * Bound to the main looper, so the bond timeout runnable touches views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the pending bond timeout so the battery, disconnect, Bluetooth-off and destroy paths
     * can cancel it; each connect click replaces it, so only the latest runnable is reachable
     * here.
     */
    private var timeoutRunnable: Runnable? = null

    /**
     * Registered in onCreate and unregistered in onDestroy, so it runs only while this activity
     * exists. All UI work here runs on the main thread.
     */
    private var bluetoothReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Adapter-level actions such as ACTION_STATE_CHANGED carry no EXTRA_DEVICE, so device
            // is null for them.
            val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)

            // This when covers adapter state and discovery actions; the bond, battery and ACL
            // actions are tested by separate if blocks below, so every intent passes through all
            // of them but matches at most one.
            when (action) {

                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // The -1 default matches neither branch, and the transitional turning-on and
                    // turning-off states are ignored.
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                        BluetoothAdapter.STATE_OFF -> {
                            hideProgressAndStopTimeout()
                            resetScanState()
                        }

                        // Turning Bluetooth back on restarts discovery automatically, subject to
                        // the same checks in startScan.
                        BluetoothAdapter.STATE_ON -> startScan()
                    }
                }

                BluetoothDevice.ACTION_FOUND -> {
                    if (device != null && isAudioDevice(device)) {
                        // Only named, not-yet-bonded audio devices are listed; the address check
                        // keeps a device reported several times during one discovery from being
                        // added twice.
                        if (!bluetoothAdapter.bondedDevices.contains(device) && device.name != null) {
                            val exists =
                                scanDeviceAdapter.devices
                                    .any { it.bluetoothDevice.address == device.address }
                            if (!exists) {
                                scanDeviceAdapter.addDevice(
                                    BtDeviceInfo(
                                        device,
                                        false,
                                        getDeviceClassName(device)
                                    )
                                )
                            }
                        }
                    }
                }

                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                    binding.lottieScan.visibility = View.VISIBLE
                    binding.tvScanning.visibility = View.VISIBLE
                    binding.toolbarLayout.scanButton.visibility = View.GONE
                    binding.rvScan.setEmptyData("", false)
                    // Each new discovery clears the whole list, including connected rows added
                    // earlier by battery broadcasts.
                    scanDeviceAdapter.devices.clear()
                    scanDeviceAdapter.notifyDataSetChanged()
                }

                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    binding.toolbarLayout.scanButton.visibility = View.VISIBLE
                    binding.lottieScan.visibility = View.GONE
                    binding.tvScanning.visibility = View.GONE

                    // The not-found text replaces the empty view only when discovery ends with no
                    // entries at all.
                    if (scanDeviceAdapter.devices.isEmpty())
                        binding.rvScan.setEmptyData(
                            getString(R.string.no_headset_device_found),
                            false
                        )
                }
            }

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                val previousBondState =
                    intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR)
                val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                // Only an unpair, BONDED going to NONE, removes the row; BluetoothDevice equality
                // compares addresses, and only the first match is removed.
                if (BluetoothDevice.BOND_NONE == bondState && BluetoothDevice.BOND_BONDED == previousBondState) {
                    for (i in scanDeviceAdapter.devices.indices) {
                        if (scanDeviceAdapter.devices[i].bluetoothDevice == device) {
                            scanDeviceAdapter.removeDevice(i)
                            break
                        }
                    }
                }
            }

            if ("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED" == action) {
                // The level from getBatteryLevel is cached in preferences under the device
                // address; -1 counts as unknown and is not saved.
                var battery = getBatteryLevel(device)
                if (battery != -1) {
                    AppPref.getInstance().saveMapToPreferences(
                        device?.address.toString(),
                        battery
                    )
                }

                // Any battery report ends the pending bond wait, hiding the overlay and cancelling
                // the timeout before it can redraw the row.
                binding.llProgressView.visibility = View.GONE
                timeoutRunnable?.let { handler.removeCallbacks(it) }
                // This level comes from the intent extra, separate from the value cached above,
                // and is -1 when the extra is missing.
                var level =
                    intent.getIntExtra("android.bluetooth.device.extra.BATTERY_LEVEL", -1)
                // Without the permission on Android 12 and later, handling stops here, after the
                // overlay is hidden but before the list changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(
                            this@ScanDeviceActivity,
                            Manifest.permission.BLUETOOTH_CONNECT
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    }
                }
                Logger.log("LOG_FOR_CHECK_CON1 = ", "5")

                var isNew = false

                // Finds the row with the same address: a match with a known level is updated in
                // place and the loop stops. Example: list [A, B] and a broadcast for B with 40
                // updates row 1; a broadcast for C with 60 matches nothing, leaves isNew true, and
                // adds C at the top as connected with level 60.
                device?.let { device ->
                    for (index in scanDeviceAdapter.devices.indices) {
                        if (scanDeviceAdapter.devices[index].bluetoothDevice.address == device.address && level >= 0) {
                            scanDeviceAdapter.updateConnectedDevice(index, level)
                            isNew = false
                            break
                        }
                        isNew = true
                    }
                    if (isNew && level >= 0) {
                        scanDeviceAdapter.addToTop(
                            BtDeviceInfo(
                                device, true,
                                getDeviceClassName(device),
                                level
                            )
                        )
                    }
                }
            }

            if (BluetoothDevice.ACTION_ACL_CONNECTED == action) {
                try {
                    val currentTime = SystemClock.elapsedRealtime()
                    val lastConnectTime =
                        AppPref.getInstance().sharedPreferences.getLong("${AppPref.LAST_CONNECT_TIME}${device?.address}", 0)

                    // Debounce per device on elapsedRealtime milliseconds, keyed by
                    // LAST_CONNECT_TIME plus the address. Example: stored 10000 and event at 11200
                    // gives 1200, inside 0..1499, so it is dropped; at 11500 it gives 1500 and is
                    // processed. A missing key reads as 0, so a first event passes unless it
                    // arrives within 1.5 s of boot.
                    if ((currentTime - lastConnectTime) in 0L..1499L) {
                        // Skip if connection event occurred too soon after the last one
                        return
                    }
                    // The timestamp is stored before the asynchronous database write starts, so a
                    // repeat inside the window is dropped however that write ends.
                    AppPref.getInstance().setValue("${AppPref.LAST_CONNECT_TIME}${device?.address}", SystemClock.elapsedRealtime())

                    runOnUiThread {
                        // runOnUiThread only posts the launch; the work runs on the IO dispatcher
                        // in a new CoroutineScope that is not tied to this activity's lifecycle.
                        CoroutineScope(Dispatchers.IO).launch {
                            device?.let {
                                // Battery resolution order: a live read, then the value cached for
                                // this address, then repeated live reads while the value stays
                                // exactly -1, falling back to 0 after more than 2000 retries.
                                // Example: live -1 and cached 75 skips the loop and stores 75.
                                var battery = getBatteryLevel(it)
                                if (battery < 0) {
                                    var attempts = 0
                                    val hashMap = AppPref.getInstance().getMapFromPreferences()
                                    battery = hashMap?.get(it.address.toString())?.toInt() ?: -1
                                    while (battery == -1) {
                                        attempts++
                                        battery = getBatteryLevel(it)
                                        if (attempts > 2000) {
                                            battery = 0
                                            break
                                        }
                                    }
                                }
                                // Android 11 and later also store the device alias; older versions
                                // store an empty string in that slot, and on Android 12 and later
                                // the write is skipped without BLUETOOTH_CONNECT.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                                            this@ScanDeviceActivity,
                                            Manifest.permission.BLUETOOTH_CONNECT
                                        ) != PackageManager.PERMISSION_GRANTED
                                    ) {
                                        return@launch
                                    }
                                    // A connect record puts the current time in the first time
                                    // slot, -1 in the second and 0 in the last field; the
                                    // disconnect branch swaps the times and uses 1.
                                    BluetootbDatabase.getInstance(this@ScanDeviceActivity).bluetoothInfoDao()
                                        .addNewBluetoothDevice(
                                            SavedBluetoothInformation(
                                                null,
                                                it.address,
                                                it.name.toString(),
                                                "${it.alias}",
                                                getDeviceClassName(it),
                                                System.currentTimeMillis(),
                                                -1,
                                                battery,
                                                0
                                            )
                                        )
                                } else {
                                    BluetootbDatabase.getInstance(this@ScanDeviceActivity).bluetoothInfoDao()
                                        .addNewBluetoothDevice(
                                            SavedBluetoothInformation(
                                                null,
                                                it.address,
                                                it.name.toString(),
                                                "",
                                                getDeviceClassName(it),
                                                System.currentTimeMillis(),
                                                -1,
                                                battery,
                                                0
                                            )
                                        )
                                }
                            }
                        } // store to database here
                    }
                } catch (e: Exception) {
                    // Any exception while reading or writing the debounce time or launching the
                    // coroutine ends handling silently and skips the log below; exceptions inside
                    // the coroutine are not caught here.
                    return
                }

                Logger.log(
                    "ACTION",
                    " =  CONNECTED scan device Activity " + getBatteryLevel(
                        device
                    )
                );


            }

            // Disconnects use their own LAST_DISCONNECT_TIME key, so a connect and a disconnect of
            // the same device within 1.5 s are both processed.
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {
                try {
                    val currentTime = SystemClock.elapsedRealtime()
                    val lastDisconnectTime =
                        AppPref.getInstance().sharedPreferences.getLong("${AppPref.LAST_DISCONNECT_TIME}${device?.address}", 0)

                    if ((currentTime - lastDisconnectTime) in 0L..1499L) {
                        // Skip if disconnection event occurred too soon after last one
                        return
                    }
                    AppPref.getInstance().setValue(
                        "${AppPref.LAST_DISCONNECT_TIME}${device?.address}",
                        SystemClock.elapsedRealtime()
                    )

                    // Launched directly, without runOnUiThread; the resolution and write steps
                    // match the connect branch.
                    CoroutineScope(Dispatchers.IO).launch {
                        device?.let {
                            var battery = getBatteryLevel(it)
                            if (battery < 0) {
                                var attempts = 0
                                val hashMap = AppPref.getInstance().getMapFromPreferences()
                                battery = hashMap?.get(it.address.toString())?.toInt() ?: -1
                                while (battery == -1) {
                                    attempts++
                                    battery = getBatteryLevel(it)
                                    if (attempts > 2000) {
                                        battery = 0
                                        break
                                    }
                                }
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                                        this@ScanDeviceActivity,
                                        Manifest.permission.BLUETOOTH_CONNECT
                                    ) != PackageManager.PERMISSION_GRANTED
                                ) {
                                    Logger.log("DATABASE = ", "ret")
                                    return@launch
                                }
                                // A disconnect record puts -1 in the first time slot, the current
                                // time in the second and 1 in the last field.
                                BluetootbDatabase.getInstance(this@ScanDeviceActivity).bluetoothInfoDao()
                                    .addNewBluetoothDevice(
                                        SavedBluetoothInformation(
                                            null,
                                            it.address,
                                            it.name.toString(),
                                            "${it.alias}",
                                            getDeviceClassName(it),
                                            -1,
                                            System.currentTimeMillis(),
                                            battery,
                                            1
                                        )
                                    )
                            } else {
                                BluetootbDatabase.getInstance(this@ScanDeviceActivity).bluetoothInfoDao()
                                    .addNewBluetoothDevice(
                                        SavedBluetoothInformation(
                                            null,
                                            it.address,
                                            it.name.toString(),
                                            "",
                                            getDeviceClassName(it),
                                            -1,
                                            System.currentTimeMillis(),
                                            battery,
                                            1
                                        )
                                    )
                            }
                        }
                    } // store to database here
                } catch (e: Exception) {
                    return
                }

                Logger.log(
                    "ACTION",
                    " = DISCONNECTED scan device Activity " + getBatteryLevel(
                        device
                    )
                );

                // This UI cleanup runs only for disconnects that passed the debounce; a dropped
                // repeat returns before it.
                binding.llProgressView.visibility = View.GONE
                timeoutRunnable?.let { handler.removeCallbacks(it) }

                // The not-found text is set on every processed disconnect, whatever the list
                // holds.
                binding.rvScan.setEmptyData(getString(R.string.no_headset_device_found), false)
                // A disconnected device that is now bonded leaves the scan list, while an unbonded
                // one only has its row redrawn; only the first matching row is touched.
                for (i in scanDeviceAdapter.devices.indices) {
                    if (scanDeviceAdapter.devices[i].bluetoothDevice == device) {
                        if (bluetoothAdapter.bondedDevices.contains(device)) {
                            scanDeviceAdapter.removeDevice(i)
                        } else {
                            scanDeviceAdapter.refreshItem(i)
                        }
                        break
                    }
                }
            }
        }

    }

    override fun getAdCompleteListener(): AdCompleteListener? {
        return null
    }

    /**
     * The content view is set from ActivityScanDeviceBinding in onCreate rather than from a layout
     * id.
     */
    override fun getLayoutId(): Int? {
        return null
    }

    /**
     * The binding must be inflated before init uses it, and init must create the adapter before
     * the receiver is registered, since the receiver reads both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScanDeviceBinding.inflate(layoutInflater)
        setupWindow()
        setContentView(binding.root)
        init()
        registerBluetoothReceiver()
    }

    override fun onDestroy() {
        // Unregistering stops further broadcasts, and cancelling the timeout keeps a posted
        // runnable from touching this activity's views after it is gone.
        bluetoothReceiver?.let { unregisterReceiver(it) }
        hideProgressAndStopTimeout()
        super.onDestroy()
    }

    /**
     * initBluetoothAdapter and setupRecyclerView must both run before startScan, which reads the
     * adapter and may call resetScanState on the list adapter.
     */
    private fun init() {
        setupAds()
        initBluetoothAdapter()
        setupHeaderViews()
        setClickListeners()
        setupRecyclerView()
        startScan()
    }

    private fun initBluetoothAdapter() {
        bluetoothAdapter =
            (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    }

    private fun setupHeaderViews() {
        binding.toolbarLayout.titleText.text = getString(R.string.available_devices)
        binding.toolbarLayout.backButton.setImageResource(R.drawable.ic_back)
        binding.toolbarLayout.menuLayout.visibility = View.GONE
        binding.toolbarLayout.scanButton.visibility = View.VISIBLE
    }

    private fun setClickListeners() {
        binding.toolbarLayout.backButton.setOnClickListener(this)
        binding.toolbarLayout.scanButton.setOnClickListener(this)
        binding.llProgressView.setOnClickListener(this)
    }

    private fun setupRecyclerView() {
        // Starts empty; rows are added only by the receiver's found and battery branches.
        scanDeviceAdapter = ScanDeviceAdapter(ArrayList(), this)
        binding.rvScan.setEmptyView(findViewById(R.id.vEmpty))
        binding.rvScan.setAdapter(scanDeviceAdapter)
    }

    /**
     * The filter lists every action onReceive handles, with the battery action given as a literal
     * string.
     */
    private fun registerBluetoothReceiver() {
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED")
        registerReceiver(bluetoothReceiver, filter)
    }

    private fun startScan() {
        // With Bluetooth off, the list is cleared and the off message shown.
        if (!isBluetoothEnabled()) {
            resetScanState()
            return
        }

        // Without BLUETOOTH_CONNECT on Android 12 and later, the method returns without any UI
        // change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) return
        }

        // Location counts as enabled only when the GPS provider is on. If discovery is already
        // running, it is not restarted; the scanning UI is shown here because no new
        // DISCOVERY_STARTED broadcast will arrive.
        if (isLocationEnabled()) {
            if (!bluetoothAdapter.isDiscovering) {
                bluetoothAdapter.startDiscovery()
            } else {
                binding.rvScan.setEmptyData("", false)
                binding.tvScanning.visibility = View.VISIBLE
                binding.lottieScan.visibility = View.VISIBLE
                binding.toolbarLayout.scanButton.visibility = View.GONE
            }
        } else {
            showLocationPrompt()
        }
    }

    /**
     * Requests A2DP and HEADSET proxies separately; each listener calls a disconnect method found
     * by reflection under a name from a string resource, then closes its proxy. Both requests are
     * asynchronous, so this returns before either disconnect runs.
     */
    private fun disconnectProfiles(device: BluetoothDevice) {

        bluetoothAdapter.getProfileProxy(this, object : BluetoothProfile.ServiceListener {
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                // getMethod searches public methods including inherited ones, while the headset
                // branch uses getDeclaredMethod, which sees only methods declared on the proxy's
                // own class.
                val disconnect: Method = (proxy as BluetoothA2dp).javaClass.getMethod(
                    this@ScanDeviceActivity.getString(R.string.disconnect_small),
                    BluetoothDevice::class.java
                )
                disconnect.invoke(proxy, device)

                bluetoothAdapter.closeProfileProxy(profile, proxy)
            }

            override fun onServiceDisconnected(profile: Int) {

            }
        }, BluetoothProfile.A2DP)

        bluetoothAdapter.getProfileProxy(this, object : BluetoothProfile.ServiceListener {
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                if (profile == BluetoothProfile.HEADSET) {
                    val disconnect: Method = (proxy as BluetoothHeadset).javaClass.getDeclaredMethod(
                        this@ScanDeviceActivity.getString(R.string.disconnect_small),
                        BluetoothDevice::class.java
                    )
                    disconnect.invoke(proxy, device)
                    bluetoothAdapter.closeProfileProxy(profile, proxy)

                    ContextCompat.checkSelfPermission(
                        this@ScanDeviceActivity,
                        Manifest.permission.BLUETOOTH_CONNECT
                    )
                }
            }

            override fun onServiceDisconnected(profile: Int) {

            }
        }, BluetoothProfile.HEADSET)


    }

    /**
     * Shows the progress overlay, starts bonding, and arms a 13000 ms timeout that hides the
     * overlay and redraws the row at position unless a battery or disconnect broadcast cancels it
     * first.
     */
    override fun onConnectClick(bluetoothDevice: BluetoothDevice, position: Int) {

        binding.llProgressView.visibility = View.VISIBLE
        binding.lottieScan.visibility = View.GONE
        binding.tvScanning.visibility = View.GONE
        timeoutRunnable = Runnable {
            binding.llProgressView.visibility = View.GONE
            scanDeviceAdapter.refreshItem(position)
        }
        // createBond catches its own exceptions, so the timeout below is posted even when bonding
        // cannot start.
        createBond(bluetoothDevice)
        handler.postDelayed(
            timeoutRunnable as Runnable,
            13000L
        )
     }

    override fun onDisconnectClick(bluetoothDevice: BluetoothDevice) {

        disconnectProfiles(bluetoothDevice)
    }

    override fun onDeviceClick(bluetoothDevice: BluetoothDevice) {
        val intent = Intent(this@ScanDeviceActivity, DeviceDetailsActivity::class.java)
        // The device travels as a Parcelable extra under a key read from a string resource.
        intent.putExtra(getString(R.string.bluetoothDevice), bluetoothDevice)
        startActivityWithAds(intent)
    }

    /**
     * Shared by the Bluetooth-off branch and onDestroy; the battery and disconnect branches do the
     * same two steps inline.
     */
    private fun hideProgressAndStopTimeout() {
        binding.llProgressView.visibility = View.GONE
        timeoutRunnable?.let { handler.removeCallbacks(it) }
    }

    /**
     * Calls the bond method by reflection, with both the class name and the method name read from
     * string resources. Any failure, including a null device, is only printed, leaving the
     * caller's timeout as the visible outcome.
     */
    private fun createBond(device: BluetoothDevice?) {
        try {
            val bluetoothDeviceClass: Class<*> =
                Class.forName(getString(R.string.bluetooth_class))
            val createBondMethod =
                bluetoothDeviceClass.getMethod(getString(R.string.create_bond))
            createBondMethod.invoke(device)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isBluetoothEnabled(): Boolean = bluetoothAdapter.isEnabled

    private fun isLocationEnabled(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    override fun onClick(view: View?) {
        // Matches the clicked view by identity against the binding's views; the progress overlay's
        // branch is empty, so taps on it do nothing.
        when (view) {
            binding.toolbarLayout.backButton -> {
                onBackPressed()
            }

            binding.toolbarLayout.scanButton -> {
                startScan()
            }

            binding.llProgressView -> {

            }

        }
    }

    /**
     * Used when Bluetooth is off; it also hides the scan button, so scanning resumes through the
     * receiver's STATE_ON branch, which calls startScan.
     */
    private fun resetScanState() {

        binding.toolbarLayout.scanButton.visibility = View.GONE
        binding.tvScanning.visibility = View.GONE
        binding.lottieScan.visibility = View.GONE
        binding.rvScan.setEmptyData(getString(R.string.bluetooth_off), false)
        scanDeviceAdapter.devices.clear()
        scanDeviceAdapter.notifyDataSetChanged()
    }

    /**
     * Reloads the banner and full-screen ads each time the ad callback completes.
     */
    override fun onComplete() {
        setupAds()
    }

    override fun onBackPressed() {

        // ActivityHelper.handleBackPress runs after the default back handling.
        super.onBackPressed()
        ActivityHelper.handleBackPress(this)
    }

    private fun setupAds() {
        ActivityHelper.showBannerAd(this, binding.adLayout.root)
        ActivityHelper.loadFullScreenAd(this)
    }

    private fun showLocationPrompt() {
        showGpsDisabledDialog(this) {
            // Uses request code 112233, which onActivityResult matches to retry the scan.
            requestLocationSettings(this, 112233)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            112233 -> {
                // Declining shows the prompt again, so it repeats until location is enabled or the
                // screen is left.
                if (resultCode == RESULT_OK) {
                    startScan()
                } else {
                    showLocationPrompt()
                }
            }
        }
    }
}
