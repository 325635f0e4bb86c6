/*
 * Keeps a list of bonded Bluetooth devices in step with the system. onStart rebuilds the whole
 * list from the adapter's bonded set, and bluetoothReceiver, registered in onCreate and
 * unregistered in onDestroy, patches single rows as broadcasts arrive. Row taps come back through
 * BtPairedConnectListener: connect and disconnect call the A2DP and HEADSET profile proxies by
 * reflection. A connect also shows a progress overlay, which the next connection-related broadcast
 * or a 13-second timeout hides.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import app.bluetooth.ui.ActivityPairedDeviceBinding
import app.common.ActivityHelper
import app.common.getBatteryLevel
import app.common.getDeviceClassName
import app.common.isDeviceConnected
import base.BaseActivity
import bluetooth.adapters.PairedDeviceAdapter
import com.lorsaria.mybluetoothbattery.R
import interfaces.AdCompleteListener
import interfaces.BtPairedConnectListener
import models.BtDeviceInfo

/**
 * Lists the bonded devices, connected ones first with their battery level, and connects,
 * disconnects or opens them on request. While the screen exists the list follows the adapter,
 * bond, ACL and battery broadcasts.
 */
class PairedDeviceActivity : BaseActivity(), AdCompleteListener, View.OnClickListener,
    BtPairedConnectListener {

    private lateinit var binding: ActivityPairedDeviceBinding
    /**
     * bluetoothAdapter and pairedDeviceAdapter are set in onCreate before the receiver is
     * registered. onReceive and loadPairedDevices read them straight away, so that order must
     * stay.
     */
    private lateinit var bluetoothAdapter: BluetoothAdapter
    private lateinit var pairedDeviceAdapter: PairedDeviceAdapter

    /** Owns the 13-second connect timeout posted from onConnectClick, as on the scan screen. */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The pending timeout, kept so that a repeated connect or a settling broadcast can cancel it.
     * Each connect removes the old one before replacing it, so at most one is pending.
     */
    private var timeoutRunnable: Runnable? = null

    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The adapter state broadcast carries no device, so device is null there. Every row is
            // built by deviceInfo from a non-null device, so a null device gives index -1, which
            // each branch checks before touching the adapter.
            val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
            val index = pairedDeviceAdapter.devices.indexOfFirst { it.bluetoothDevice == device }
            when (intent.action) {
                // Off empties the list with the "Bluetooth off" text; on lists the bonded devices again.
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // The state is -1 when the extra is missing. TURNING_ON and TURNING_OFF are
                    // ignored, so the list is reloaded only once the state has settled.
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                    if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON) {
                        hideProgressAndStopTimeout()
                        loadPairedDevices()
                    }
                }

                // A newly bonded device goes to the top; one whose bond was removed leaves the list.
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                    // BOND_BONDING is ignored, and a bonded device that is already listed adds
                    // nothing, so repeated BOND_BONDED broadcasts cannot duplicate a row.
                    if (device != null && bondState == BluetoothDevice.BOND_BONDED && index < 0) {
                        pairedDeviceAdapter.addDevice(deviceInfo(device))
                    } else if (bondState == BluetoothDevice.BOND_NONE && index >= 0) {
                        pairedDeviceAdapter.removeDevice(index)
                    }
                }

                BluetoothDevice.ACTION_ACL_CONNECTED -> {
                    // Any ACL connect hides the progress and cancels the timeout, even one from a
                    // device with no row.
                    hideProgressAndStopTimeout()
                    // The level is read again at connect time because the row's stored level dates
                    // from when the row was built.
                    if (index >= 0) pairedDeviceAdapter.updateConnectedDevice(index, getBatteryLevel(device))
                }

                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    hideProgressAndStopTimeout()
                    if (index >= 0) pairedDeviceAdapter.setDeviceDisconnected(index)
                }

                // A level report marks the device connected and moves it up with its level.
                "android.bluetooth.device.action.BATTERY_LEVEL_CHANGED" -> {
                    val level = intent.getIntExtra("android.bluetooth.device.extra.BATTERY_LEVEL", -1)
                    // A missing level (-1) or an unlisted device is ignored completely, so the
                    // spinner keeps running until another event or the timeout.
                    if (index >= 0 && level >= 0) {
                        hideProgressAndStopTimeout()
                        pairedDeviceAdapter.updateConnectedDevice(index, level)
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int? = null

    override fun getAdCompleteListener(): AdCompleteListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPairedDeviceBinding.inflate(layoutInflater)
        setupWindow()
        setContentView(binding.root)
        bluetoothAdapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        binding.toolbarLayout.titleText.text = getString(R.string.paired_devices)
        binding.toolbarLayout.backButton.setImageResource(R.drawable.ic_back)
        binding.toolbarLayout.menuLayout.visibility = View.GONE
        binding.toolbarLayout.scanButton.visibility = View.GONE
        binding.toolbarLayout.backButton.setOnClickListener(this)
        pairedDeviceAdapter = PairedDeviceAdapter(ArrayList(), this)
        // The empty view is set before the adapter so that the emptiness check inside setAdapter
        // already has a view to toggle.
        binding.rvPaired.setEmptyView(binding.emptyView.root)
        binding.rvPaired.setAdapter(pairedDeviceAdapter)
        setupAds()
        // Registered once for the activity's whole life rather than per onStart, so rows keep
        // updating while the screen is hidden.
        registerReceiver(bluetoothReceiver, IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED")
        })
    }

    /** The list is rebuilt each time the screen shows, so renames made on other screens appear. */
    override fun onStart() {
        super.onStart()
        loadPairedDevices()
    }

    override fun onDestroy() {
        unregisterReceiver(bluetoothReceiver)
        hideProgressAndStopTimeout()
        super.onDestroy()
    }

    private fun loadPairedDevices() {
        // A new list is assigned at the end in every branch. Bluetooth off or a missing permission
        // therefore clears every row and leaves only the empty view's text.
        val devices = ArrayList<BtDeviceInfo>()
        if (!bluetoothAdapter.isEnabled) {
            binding.rvPaired.setEmptyData(getString(R.string.bluetooth_off), false)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                this, Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            binding.rvPaired.setEmptyData(getString(R.string.allow_nearBy_Permission), false)
        } else {
            bluetoothAdapter.bondedDevices.mapTo(devices) { deviceInfo(it) }
            // Stable sort: connected devices first, each group in the adapter's order.
            devices.sortByDescending { it.isConnected }
            // The no-device text is set even when devices were found; it only shows if the list is
            // empty.
            binding.rvPaired.setEmptyData(getString(R.string.no_headset_device_found), false)
        }
        pairedDeviceAdapter.devices = devices
    }

    /** Connected as the other screens judge it: reported connected, or a positive battery level. */
    private fun deviceInfo(device: BluetoothDevice): BtDeviceInfo {
        val level = getBatteryLevel(device)
        // Example: a level of 60 counts as connected without calling isDeviceConnected. With 0 or
        // -1 its answer decides, and an IllegalStateException from it counts as not connected.
        val connected = level > 0 || try {
            isDeviceConnected(device)
        } catch (e: IllegalStateException) {
            false
        }
        return BtDeviceInfo(device, connected, getDeviceClassName(device), level)
    }

    /**
     * Calls, by reflection, the profile method named by methodName (connect or disconnect) on the
     * A2DP and HEADSET proxies for this device. Each proxy arrives later through its listener.
     */
    private fun callProfiles(device: BluetoothDevice, methodName: String) {
        for (profileId in intArrayOf(BluetoothProfile.A2DP, BluetoothProfile.HEADSET)) {
            bluetoothAdapter.getProfileProxy(this, object : BluetoothProfile.ServiceListener {
                override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                    try {
                        // getMethod finds only a public method with a single BluetoothDevice
                        // parameter. Any failure, including an exception thrown by the invoked
                        // method, is printed, and the proxy is still closed.
                        proxy.javaClass.getMethod(methodName, BluetoothDevice::class.java).invoke(proxy, device)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    bluetoothAdapter.closeProfileProxy(profile, proxy)
                }

                override fun onServiceDisconnected(profile: Int) {}
            }, profileId)
        }
    }

    /**
     * Shows the spinner until a connect, battery report, disconnect or Bluetooth-off arrives, or
     * 13000 ms pass; then the row at position is redrawn.
     */
    override fun onConnectClick(bluetoothDevice: BluetoothDevice, position: Int) {
        binding.llProgressView.visibility = View.VISIBLE
        // Cancelling the previous timeout first means a second connect tap restarts the 13-second
        // window instead of letting the older one hide the spinner early.
        timeoutRunnable?.let { handler.removeCallbacks(it) }
        timeoutRunnable = Runnable {
            binding.llProgressView.visibility = View.GONE
            pairedDeviceAdapter.refreshItem(position)
        }
        // The reflective method name comes from the connect_small string resource, so that
        // resource has to hold the exact name of the profile method.
        callProfiles(bluetoothDevice, getString(R.string.connect_small))
        handler.postDelayed(timeoutRunnable as Runnable, 13000L)
    }

    override fun onDisconnectClick(bluetoothDevice: BluetoothDevice) {
        // Disconnect shows no progress and sets no timeout; its row changes only when
        // ACTION_ACL_DISCONNECTED arrives for a listed device.
        callProfiles(bluetoothDevice, getString(R.string.disconnect_small))
    }

    override fun onDeviceClick(bluetoothDevice: BluetoothDevice) {
        val intent = Intent(this, DeviceDetailsActivity::class.java)
        // The device travels as a parcelable extra under the key held in the bluetoothDevice
        // string resource, so the details screen has to read it with that same key.
        intent.putExtra(getString(R.string.bluetoothDevice), bluetoothDevice)
        startActivityWithAds(intent)
    }

    private fun hideProgressAndStopTimeout() {
        binding.llProgressView.visibility = View.GONE
        timeoutRunnable?.let { handler.removeCallbacks(it) }
    }

    override fun onClick(view: View?) {
        if (view == binding.toolbarLayout.backButton) onBackPressed()
    }

    override fun onComplete() {
        setupAds()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        ActivityHelper.handleBackPress(this)
    }

    private fun setupAds() {
        ActivityHelper.showBannerAd(this, binding.adLayout.root)
        ActivityHelper.loadFullScreenAd(this)
    }
}
