/*
 * Shows the battery level, name and icon of one connected Bluetooth device. It also offers a
 * switch that starts or stops BatteryLevelService, and opens the paired, scan, history, equalizer
 * and connected-device screens. onCreate inflates the view binding and runs init, which wires
 * listeners and launchers, schedules notification work and reads the current adapter state. A
 * receiver registered in onCreate then keeps the screen in step with adapter state, ACL connect
 * and disconnect, alias and battery-level broadcasts. Shared state is connectedDevice and the
 * pendingEnableAction/pendingScanAction flags, which let permission results under request code
 * 12345 resume the action that asked for them. Ad and purchase visibility is re-read from AppPref
 * keys on every resume.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.CompoundButton
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import base.BaseActivity
import com.common.module.activity.PrivacyPolicyActivity
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.datalayers.databases.BluetootbDatabase
import com.lorsaria.mybluetoothbattery.datalayers.models.SavedBluetoothInformation
import com.lorsaria.mybluetoothbattery.datalayers.serverad.OnAdLoaded
import com.lorsaria.mybluetoothbattery.notification.workmanager.NotificationWorkStart
import com.lorsaria.mybluetoothbattery.services.BatteryLevelService
import com.google.android.material.navigation.NavigationView
import com.module.activities.ExitActivity
import com.module.utils.showDialogBuyAdFree
import com.module.utils.showRateAppDialog
import app.bluetooth.ui.ActivityMainBinding
import interfaces.AdCompleteListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import utils.bluetoothPermissions
import utils.dismiss
import app.common.getBatteryLevel
import app.common.getDeviceAlias
import app.common.getDeviceClassName
import app.common.getMinutesToNextWindow
import app.common.hasInternetConnection
import utils.isAdEnabled
import app.common.isAudioDevice
import app.common.isDeviceConnected
import utils.isGranted
import app.common.isServiceRunning
import app.common.openAppSettings
import app.common.openPlayStore
import app.common.requestLocationSettings
import utils.requestPermission
import app.common.shareApp
import utils.shouldShowAnyRationale
import utils.shouldShowRationale
import utils.showAd
import app.common.showAppUpdateDialog
import app.common.showGpsDisabledDialog
import app.common.showNoInternetDialog
import utils.showPurchasePendingDialog
import utils.showRationale
import app.common.showRenameDeviceDialog
import utils.showSmallAd
import java.lang.reflect.Method
import java.util.concurrent.TimeUnit

/**
 * Acts as its own click listener, drawer-item listener and ad callback target (onComplete,
 * adLoad), so every UI and ad event is routed through this one instance.
 */
class MainActivity : BaseActivity(), AdCompleteListener, OnAdLoaded,
    View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned first thing in onCreate; init, the receiver and all callbacks read it, so nothing
     * may touch it before that assignment.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Set only when the launching intent has the "comeFromDemo" extra; while true, adLoad never
     * redirects to DemoActivity.
     */
    private var fromDemo = false
    /**
     * Set by the receiver when the adapter turns on while Bluetooth permissions are missing. The
     * next switch change then just resyncs the switch to the adapter state instead of acting as a
     * user request, and clears the flag.
     */
    private var suppressToggle = false
    /**
     * Assigned in initBluetoothAdapter during init; the toggle listener, launchers and receiver
     * all read it afterwards.
     */
    private lateinit var bluetoothAdapter: BluetoothAdapter
    /**
     * Both launchers are registered from init, inside onCreate, which meets the AndroidX rule that
     * registerForActivityResult runs before the activity is started; they stay null until then.
     */
    private var enableBluetoothLauncher: ActivityResultLauncher<Intent>? = null
    private var scanDeviceLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Returns null because the layout is set from the view binding in onCreate instead of by
     * resource id.
     */
    override fun getLayoutId(): Int? = null

    override fun getAdCompleteListener(): AdCompleteListener? = this

    /**
     * Order matters: the binding must exist before setContentView and init. The receiver is
     * registered after init so that bluetoothAdapter and the binding are ready when the first
     * broadcast arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setupWindow()
        setContentView(binding.root)
        init()
        registerBluetoothReceiver()

        // The consent item is hidden if ads were removed, or if the user is not flagged as EEA;
        // either condition alone is enough.
        val removeAds: Boolean? = AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
        if (removeAds!!) {
            hideMenuItem(R.id.navConsent)
        }
        if (!AppPref.getInstance().sharedPreferences.getBoolean(AppPref.EEA_USER_KEY, false)) hideMenuItem(R.id.navConsent)
    }


    /**
     * updateConnectionState runs last because it reads bluetoothAdapter and may call
     * setChecked(true). That fires the toggle listener wired earlier in setUpClickListeners.
     */
    private fun init() {
        if (intent.hasExtra("comeFromDemo")) {
            fromDemo = true
        }
        val toolbar: Toolbar = binding.tbMain
        setToolbar(toolbar)
        initBluetoothAdapter()
        setUpNavigationDrawer()
        setUpClickListeners()
        registerActivityLaunchers()
        setUpToolbar()
        checkNotificationPermission()
        scheduleNotificationWork()
        setUpAdsView()
        checkPurchasePending()
        updateConnectionState()
    }

    /**
     * Record which button triggered a Bluetooth permission request, so that a later grant resumes
     * that action. Each entry method sets one flag and clears the other, so at most one is true;
     * result handlers clear the flag they act on.
     */
    private var pendingEnableAction = false
    private var pendingScanAction = false
    private fun initBluetoothAdapter() {
        // The adapter is fetched from BluetoothManager once and reused for the lifetime of the
        // activity.
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
    }



    /**
     * syncState matches the toggle's indicator to the drawer's open state; the drawer is also
     * opened directly by ivMenu in onClick.
     */
    private fun setUpNavigationDrawer() {
        binding.nvHome.setNavigationItemSelectedListener(this)
        val actionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            binding.drawerLayout,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        binding.drawerLayout.addDrawerListener(actionBarDrawerToggle)
        actionBarDrawerToggle.syncState()
    }
    /**
     * Re-evaluated on every read and checks only the GPS provider, so a device that has only
     * network location on counts as disabled.
     */
    private val isLocationEnabled: Boolean
        get() {
            val locationManager =
                getSystemService(LOCATION_SERVICE) as LocationManager
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

    /**
     * setSelected(true) on these TextViews lets marquee scrolling run when their layout uses
     * marquee ellipsizing.
     */
    private fun setUpClickListeners() {
        binding.tvAppName.setSelected(true)
        binding.incHomeAd.tvBlname.setSelected(true)


        binding.incHomeAdfree.tvBlname.setSelected(true)


        binding.ivMenu.setOnClickListener(this)
        binding.btnPairedDevices.setOnClickListener(this)
        binding.btnScanDevices.setOnClickListener(this)
        binding.ivInApp.setOnClickListener(this)
        binding.incHomeAd.ivEdit.setOnClickListener(this)
        binding.incHomeAdfree.ivEdit.setOnClickListener(this)


        binding.ivInApp.setOnClickListener(this)
        binding.ivRateHome.setOnClickListener(this)

        binding.btnHistory.setOnClickListener(this)
        binding.cvCenter.setOnClickListener(this)


        binding.incHomeAd.ivEqualizer.setOnClickListener(this)
        binding.incHomeAdfree.btnEqualizer.setOnClickListener(this)


        setUpToggleListener()
    }

    private fun setUpToggleListener() {
        binding.switchOnOff.setOnCheckedChangeListener(
            object : CompoundButton.OnCheckedChangeListener {
                // The switch is disabled for the whole handler and re-enabled at its end, so the
                // user cannot tap it while a change is being processed.
                override fun onCheckedChanged(compoundButton: CompoundButton, b: Boolean) {
                    compoundButton.isEnabled = false
                    // Resync path: the switch is forced to the real adapter state and the On/Off
                    // labels mirror whatever checked state results.
                    if (suppressToggle) {
                        binding.switchOnOff.setChecked(bluetoothAdapter.isEnabled)
                        suppressToggle = false
                        if (binding.switchOnOff.isChecked) {
                            binding.tvOn.visibility = View.VISIBLE
                            binding.tvOff.visibility = View.INVISIBLE
                        } else {
                            binding.tvOn.visibility = View.INVISIBLE
                            binding.tvOff.visibility = View.VISIBLE
                        }
                    } else {
                        // Normal path: the change is treated as a user request, and
                        // updateBluetoothSwitch may turn the adapter on or revert the switch.
                        updateBluetoothSwitch(binding.switchOnOff.isChecked)
                    }
                    // A checked switch starts the service. On Android 12 and later,
                    // checkBluetoothPermission first requests any missing permissions (code 12345)
                    // and returns false, so the switch is reverted to off. The grant handler later
                    // flips it back on.
                    if (binding.switchOnOff.isChecked()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                            if (checkBluetoothPermission()) {
                                refreshDeviceUi()
                                startBatteryService()
                            } else {
                                binding.switchOnOff.setChecked(false)
                                binding.tvOn.visibility = View.INVISIBLE
                                binding.tvOff.visibility = View.VISIBLE
                            }
                        } else {
                            startBatteryService()
                        }

                    } else {
                        // Unchecking only stops the service; updateBluetoothSwitch does not turn
                        // the adapter off.
                        stopService(Intent(this@MainActivity, BatteryLevelService::class.java))
                    }
                    compoundButton.setEnabled(true)
                }
            })
    }

    private fun registerActivityLaunchers() {
        // The result code is ignored; only whether the adapter is enabled after returning decides
        // whether the paired-device screen opens.
        enableBluetoothLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (bluetoothAdapter.isEnabled) {
                launchActivity(Intent(this, PairedDeviceActivity::class.java))
            }
        }
        // Same as the enable launcher, but scanning also needs GPS location on; otherwise the
        // location prompt is shown instead.
        scanDeviceLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (bluetoothAdapter.isEnabled) {
                if (isLocationEnabled) {
                    launchActivity(Intent(this, ScanDeviceActivity::class.java))
                } else {
                    showLocationPrompt()
                }
            }
        }
    }

    private fun showLocationPrompt() {
        // The dialog's positive action opens location settings under request code 1122.
        // onActivityResult retries the scan flow when the result is RESULT_OK and shows this
        // prompt again otherwise.
        showGpsDisabledDialog(this) {
            requestLocationSettings(this@MainActivity, 1122)
        }
    }

    private fun hideMenuItem(id: Int) {
        binding.nvHome.getMenu().findItem(id).setVisible(false)
    }

    private fun openLicenseScreen() {
        val intent = Intent(this, LicenseDetailActivity::class.java)
        launchActivity(intent)
    }

    /**
     * Marks the paired-device flow as pending so a permission grant resumes it. On Android 12 and
     * later it stops silently if permissions are missing, because checkBluetoothPermission has
     * just issued the request.
     */
    private fun enableBluetoothAndOpenPaired() {
        pendingEnableAction = true
        pendingScanAction = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            if (checkBluetoothPermission()) {
                // Checks BLUETOOTH_CONNECT on its own even after the permission set was reported
                // granted, and returns without acting if it is missing.
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }

                if (!bluetoothAdapter.isEnabled) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) { // Means, higher than android 12
                        enableBluetoothLauncher?.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                    } else {
                        // On API 31 exactly, the adapter is enabled directly and the paired screen
                        // opens at once, without waiting for the adapter to finish turning on.
                        bluetoothAdapter.enable()
                        launchActivity(Intent(this, PairedDeviceActivity::class.java))
                    }
                } else {
                    launchActivity(Intent(this, PairedDeviceActivity::class.java))
                }
            }
        } else {
            // Below Android 12 no runtime Bluetooth permission is checked: the adapter is enabled
            // if needed and the paired screen opens.
            if (!bluetoothAdapter.isEnabled) {
                bluetoothAdapter.enable()
            }
            launchActivity(Intent(this, PairedDeviceActivity::class.java))
        }
    }

    private fun openPrivacyPolicy() {
        val intent = Intent(this, PrivacyPolicyActivity::class.java)
        // The policy screen receives its address through the "url" extra.
        intent.putExtra(
            "url",
            "http://policy.example:8081/consent/policy/DEFAULT"
        )
        startActivity(intent)
    }

    /**
     * Marks the scan flow as pending. Unlike the paired flow, the permission check runs on every
     * SDK level. The scan screen opens only when GPS location is on; otherwise the location prompt
     * appears.
     */
    private fun openScanScreen() {
        pendingScanAction = true
        pendingEnableAction = false
        if (checkBluetoothPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            if (!bluetoothAdapter.isEnabled) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
                    // Above API 31 the system enable dialog is shown through scanDeviceLauncher,
                    // whose callback continues with the location check.
                    scanDeviceLauncher?.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                } else {
                    bluetoothAdapter.enable()
                    if (isLocationEnabled) {
                        launchActivity(Intent(this, ScanDeviceActivity::class.java))
                    } else {
                        showLocationPrompt()
                    }
                }
            } else {
                if (isLocationEnabled) {
                    launchActivity(Intent(this, ScanDeviceActivity::class.java))
                } else {
                    showLocationPrompt()
                }
            }
        }
    }

    /**
     * The dialog is prefilled with the alias, falling back to the name; it gets null when no
     * device is shown. The edit icons are hidden on Android 12 and later by updateConnectionState,
     * so this is normally reached below 12.
     */
    private fun showRenameDialog() {
        val deviceName: String? = connectedDevice?.let { getDeviceAlias(it) ?: it.name }
        showRenameDeviceDialog(this, deviceName) { newName: String ->
            try {
                // With CONNECT granted on Android 12+, only the two labels change. Otherwise the
                // alias is set by a reflective call whose method name comes from a string
                // resource.
                connectedDevice?.let { device ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.BLUETOOTH_CONNECT
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        binding.incHomeAd.tvBlname.text = newName
                        binding.incHomeAdfree.tvBlname.text = newName
                    } else {
                        // Set the alias through reflection
                        val method: Method = device.javaClass.getMethod(
                            getString(R.string.setAlias),
                            String::class.java
                        )
                        method.invoke(device, newName)
                        binding.incHomeAd.tvBlname.text = newName
                        binding.incHomeAdfree.tvBlname.text = newName
                    }
                }
            } catch (e: Exception) {
                // Any failure, such as a missing method or an invoke error, shows rename_failed;
                // the labels are set only after a successful invoke, so they stay unchanged on
                // failure.
                showToast(getString(R.string.rename_failed), false)
            }
        }
    }

    private fun openConnectedDevice() {
        // Passes connectedDevice under "extraDevice"; cvCenter is visible only once
        // showBatteryLevel has set a device.
        val intent = Intent(this, ConnectedDeviceActivity::class.java)
            .putExtra("extraDevice", connectedDevice)
        launchActivity(intent)
    }

    private fun openEqualizer() {
        val intent = Intent(this, EqualizerActivity::class.java)
            .putExtra("from", MainActivity::class.java.getSimpleName())
        launchActivity(intent)
    }

    private fun showBuyAdFreeDialog() {
        // The purchase dialog is offered only with a connection; its confirm action runs
        // onBuyAdFreeClicked.
        if (hasInternetConnection()) {
            showDialogBuyAdFree {
                onBuyAdFreeClicked()
            }
        } else {
            showNoInternetDialog()
        }
    }

    private fun openRateAppDialog() {
        showRateAppDialog {
            openPlayStore()
        }
    }

    /**
     * Has a side effect: when any permission in the set is missing, it requests the whole set
     * under code 12345 and returns false at once. Callers must stop and let the result handlers
     * resume the action.
     */
    private fun checkBluetoothPermission(): Boolean {
        return if (isGranted(this, bluetoothPermissions())) {
            true
        } else {
            requestPermission(this, bluetoothPermissions(), 12345)
            false
        }
    }

    /**
     * The same check without requesting anything; the receiver uses it so a broadcast never
     * triggers a permission dialog.
     */
    private fun hasBluetoothPermission(): Boolean {
        return isGranted(this, bluetoothPermissions())
    }

    private fun openPrivacyPolicyChecked() {
        if (hasInternetConnection()) {
            openPrivacyPolicy()
        } else {
            showNoInternetDialog()
        }
    }

    /**
     * Registered once, in onCreate, so state changes reach the screen, also while another screen
     * is on top; it is unregistered in onDestroy.
     */
    private fun registerBluetoothReceiver() {
        val intentFilter: IntentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
        intentFilter.addAction(BluetoothDevice.ACTION_ALIAS_CHANGED)
        // The battery-level action is given as a literal string because no constant for it is
        // referenced here; the receiver matches the same literal.
        intentFilter.addAction("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED")
        registerReceiver(bluetoothReceiver, intentFilter)
    }

    private fun openBluetoothHistory() {
        startActivity(Intent(this, BluetoothHistoryActivity::class.java))
    }

    /**
     * The positive action sends the user to app settings when no permission in the set will show a
     * rationale any more. Otherwise it requests the set again under the same id, so results return
     * to the same handlers. The negative action does nothing.
     */
    private fun showPermissionRationale(
        id: Int,
        msg: String,
        positiveButtonMsg: String,
        permissions: Array<String>
    ) {
        dismiss()
        showRationale(this, msg, positiveButtonMsg, {
            if (!shouldShowAnyRationale(this, permissions)) {
                openAppSettings(id)
            } else {
                requestPermission(this, permissions, id)
            }
        }) { }
    }

    /**
     * Needs a connection. Without ad removal it shows the consent flow; with ad removal it hides
     * the consent item instead.
     */
    private fun setUpConsentMenu() {
        if (hasInternetConnection()) {
            val removeAds: Boolean? = AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
            if (!removeAds!!) {
                showConsent()
            } else {
                hideMenuItem(R.id.navConsent)
            }
        } else {
            showNoInternetDialog()
        }
    }


    private fun setUpAdsView() {
        startAdLoading()
    }

    private fun startAdLoading() {
        loadAds(this)
    }

    /**
     * Runs once per call: the listener removes itself on the first layout pass, when view heights
     * are known. For example, with a drawer 2000 px tall, 150 + 1100 = 1250 is at least 1200, so
     * the small ad is used; with 150 + 1000 = 1150 the full ad is used.
     */
    private fun positionAdBanner() {
        binding.drawerLayout.getViewTreeObserver()
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    binding.drawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this)

                    // Toolbar and content height together
                    val totalHeight = (binding.tbMain.height
                            + binding.clContent.height).toDouble()

                    // If they take 60% or more of the screen, use the small ad
                    if (totalHeight >= binding.drawerLayout.height * 0.6) {
                        showSmallAd(this@MainActivity, binding.rlAds.root)
                    } else {
                        showAd(this@MainActivity, binding.rlAds.root)
                    }
                }
            })
    }


    /**
     * adFlag is reset on every return to this screen. Code 1122 is the location-settings result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

        super.onActivityResult(requestCode, resultCode, intent)
        BaseActivity.adFlag = false
        if (requestCode == 1122) {
            if (resultCode == RESULT_OK) {
                openScanScreen()
            } else {
                showLocationPrompt()
            }
        }
        // Code 12345 is also the id handed to openAppSettings by showPermissionRationale, so a
        // result under it is handled here by re-reading the current grants.
        if (requestCode == 12345) {
            if (isGranted(this, bluetoothPermissions())) {
                if (pendingEnableAction) {
                    pendingEnableAction = false
                    enableBluetoothAndOpenPaired()
                } else if (pendingScanAction) {
                    pendingScanAction = false
                    openScanScreen()
                } else {
                    // With no pending action, the switch is simply resynced to the adapter state.
                    binding.switchOnOff.setChecked(bluetoothAdapter.isEnabled)
                }
            } else {
                // Builds the denial message from permissions that no longer show a rationale.
                // flagBlue adds the nearby phrase once for SCAN or CONNECT, and flagLoc adds one
                // location phrase. For example, SCAN, CONNECT and FINE all blocked with COARSE
                // blocked gives nearby_and_ followed by location_and_.
                var flagBlue = true
                var flagLoc = true
                val permissionBuilder = StringBuilder()
                val requiredPermissions = bluetoothPermissions()
                for (index in requiredPermissions.indices) {
                    val permission = requiredPermissions[index]
                    if (permission == Manifest.permission.BLUETOOTH_SCAN &&
                        !shouldShowRationale(this, permission) && flagBlue
                    ) {
                        permissionBuilder.append(getString(R.string.nearby_and_))
                        flagBlue = false
                    } else if (permission == Manifest.permission.BLUETOOTH_CONNECT &&
                        !shouldShowRationale(this, permission) && flagBlue
                    ) {
                        permissionBuilder.append(getString(R.string.nearby_and_))
                        flagBlue = false
                    } else if ((permission == Manifest.permission.ACCESS_COARSE_LOCATION ||
                        permission == Manifest.permission.ACCESS_FINE_LOCATION) &&
                        !shouldShowRationale(this, permission) &&
                        !shouldShowRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) && flagLoc
                    ) {
                        if (flagLoc) {
                            permissionBuilder.append(getString(R.string.location_and_))
                            flagLoc = false
                        }
                    } else if (permission == Manifest.permission.ACCESS_FINE_LOCATION &&
                        !shouldShowRationale(this, permission) &&
                        shouldShowRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) && flagLoc
                    ) {
                        permissionBuilder.append(getString(R.string.precise_location_and_))
                        flagLoc = false
                    }
                }
                // The last two characters of the final fragment are trimmed before the _permission
                // suffix is appended, so the joined phrases end cleanly.
                if (permissionBuilder.isNotBlank()) {
                    permissionBuilder.delete(
                        permissionBuilder.length - 2,
                        permissionBuilder.length
                    )
                    permissionBuilder.append(getString(R.string._permission))
                }
                // On Android 12+, when only a location phrase was added and no nearby phrase, the
                // button asks for precise location; in all other cases it uses the general allow
                // text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !flagLoc && flagBlue) {
                    showPermissionRationale(
                        requestCode,
                        permissionBuilder.toString(),
                        getString(R.string.please_allow_precise),
                        bluetoothPermissions()
                    )
                } else {
                    showPermissionRationale(
                        requestCode,
                        permissionBuilder.toString(),
                        getString(R.string.allow_msg),
                        bluetoothPermissions()
                    )
                }
            }
        }
    }

    /**
     * Back closes an open drawer first; otherwise it opens ExitActivity instead of finishing
     * directly.
     */
    override fun onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(Gravity.START)) {
            binding.drawerLayout.closeDrawer(Gravity.START)
        } else {
            launchActivity(Intent(this, ExitActivity::class.java))
        }
    }

    override fun onClick(view: View?) {
        // Matches views by identity against binding fields. Both edit icons lead to rename, and
        // both equalizer buttons, in the ad and ad-free layouts, lead to openEqualizer.
        if (view === binding.ivMenu) {
            binding.drawerLayout.openDrawer(Gravity.START)
        } else if (view === binding.btnPairedDevices) {
            enableBluetoothAndOpenPaired()
        } else if (view === binding.btnScanDevices) {
            openScanScreen()
        } else if (view === binding.ivInApp) {
            showBuyAdFreeDialog()
        } else if (view === binding.ivRateHome) {
            openRateAppDialog()
        } else if (view === binding.btnHistory) {
            openBluetoothHistory()
        } else if (view === binding.incHomeAd.ivEdit || view === binding.incHomeAdfree.ivEdit) {
            showRenameDialog()
        } else if (view === binding.cvCenter) {
            openConnectedDevice()
        } else if (view === binding.incHomeAd.ivEqualizer) {
            //open equlizar
            openEqualizer()
        } else if (view === binding.incHomeAdfree.btnEqualizer) {
            //open equlizar
            openEqualizer()
        }
    }

    /**
     * These icons are shown here but may be hidden again in onResume, which runs after onCreate,
     * depending on the purchase flags.
     */
    private fun setUpToolbar() {
        binding.ivRateHome.visibility = View.VISIBLE
        binding.ivInApp.visibility = View.VISIBLE
    }

    /**
     * Ad-completion callback. It shows the ad or hides the ad container. When ads are removed, it
     * hides the purchase and consent entries and swaps the home panel from incHomeAd to
     * incHomeAdfree. Every data update writes both panels, so the swap shows the same values.
     */
    override fun onComplete() {
        if (isAdEnabled()) {
            showAd(this, this.binding.rlAds.root)
        } else {
            binding.rlAds.root.visibility = View.GONE
        }
        val removeAds: Boolean? = AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
        if (removeAds!!) {
            binding.ivInApp.visibility = View.GONE
            binding.nvHome.getMenu().findItem(R.id.navConsent).setVisible(false)
            binding.nvHome.getMenu().findItem(R.id.navInApp).setVisible(false)
            binding.incHomeAd.root.visibility = View.GONE
            binding.incHomeAdfree.root.visibility = View.VISIBLE
            hideMenuItem(R.id.navConsent)
            hideMenuItem(R.id.navInApp)
        }
        checkPurchasePending()
    }

    /**
     * isLoad is not read. Unless opened from the demo, a true IS_STATUS_CHANGED flag sends the
     * user to DemoActivity and closes this screen.
     */
    override fun adLoad(isLoad: Boolean) {
        if (!fromDemo) {
            if (AppPref.getInstance().sharedPreferences.getBoolean(AppPref.IS_STATUS_CHANGED, false)) {
                val intent = Intent(this, DemoActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Records a newly connected device on the IO dispatcher; a null device is ignored. If the live
     * battery read is negative, it falls back to the level saved in AppPref. A saved 80 is used
     * directly.
     */
    @SuppressLint("MissingPermission")
    private fun saveBluetoothDevice(bluetoothDevice: BluetoothDevice?, activity: MainActivity) {
        CoroutineScope(Dispatchers.IO).launch {
             if (bluetoothDevice == null)
                return@launch
            var batteryLevel: Int = activity.getBatteryLevel(bluetoothDevice)
            Logger.log("batteryLevel = ", batteryLevel.toString())
            if (batteryLevel < 0) {
                // Fall back to the saved level, then keep asking the device for it
                val hashMap =
                    AppPref.getInstance().getMapFromPreferences()
                // The saved map is keyed by device address, the same map that showBatteryLevel and
                // the battery broadcast write to.
                batteryLevel = if (hashMap != null && hashMap.containsKey(bluetoothDevice.address.toString())) {
                    val savedLevels = AppPref.getInstance().getMapFromPreferences()
                    if (savedLevels != null) savedLevels.getValue(bluetoothDevice.address.toString()).toInt() else -1
                } else -1

                // Polls only while the level is exactly -1. If 2001 attempts still yield -1,
                // attempts ends at 2001 and the level is stored as 0.
                var attempts = 0
                while (batteryLevel == -1 && attempts <= 2000) {
                    attempts++
                    batteryLevel = activity.getBatteryLevel(bluetoothDevice)
                }
                if (attempts > 2000) {
                    batteryLevel = 0
                }
            }
            // From Android 11 the alias is stored as well; on 12+ nothing is saved without
            // CONNECT. Below 11 the alias field is an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return@launch
                }
                // The connect time is now. The -1L in the disconnect-time slot is later
                // overwritten by address when the ACL_DISCONNECTED branch calls
                // updateDisconnectTime.
                BluetootbDatabase
                    .getInstance(activity)
                    .bluetoothInfoDao()
                    .addNewBluetoothDevice(
                        SavedBluetoothInformation(
                            null,
                            bluetoothDevice.address ?: "",
                            bluetoothDevice.name?.toString() ?: "",
                            if (bluetoothDevice.alias != null) bluetoothDevice.alias.toString() else "",
                            activity.getDeviceClassName(bluetoothDevice),
                            System.currentTimeMillis(),
                            -1L,
                            batteryLevel,
                            0
                        )
                    )
            } else {
                BluetootbDatabase
                    .getInstance(activity)
                    .bluetoothInfoDao()
                    .addNewBluetoothDevice(
                        SavedBluetoothInformation(
                            null,
                            bluetoothDevice.address ?: "",
                            bluetoothDevice.name?.toString() ?: "",
                            "",
                            activity.getDeviceClassName(bluetoothDevice),
                            System.currentTimeMillis(),
                            -1L,
                            batteryLevel,
                            0
                        )
                    )
            }
        }
    }


    /**
     * Clears the shown device and unregisters the receiver registered in onCreate before the base
     * class tears down.
     */
    override fun onDestroy() {

        connectedDevice = null
        bluetoothReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    /**
     * Set by refreshDeviceUi and showBatteryLevel, and cleared when that same device disconnects
     * and in onDestroy. The receiver uses it to decide which alias and battery broadcasts update
     * the screen.
     */
    private var connectedDevice: BluetoothDevice? = null


    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Items are matched by their position, 0 to 6, not by id, so reordering the menu resource
        // changes which action runs. The drawer closes for every item, and returning true marks
        // the item as selected.
        if (menuItem == binding.nvHome.getMenu().getItem(0)) {
            showRateAppDialog {
                openPlayStore()
            }
        } else if (menuItem == binding.nvHome.getMenu().getItem(1)) {
            shareApp(this.getString(R.string.share_app_message))
        } else if (menuItem == binding.nvHome.getMenu().getItem(2)) {
            openPrivacyPolicyChecked()
        } else if (menuItem == binding.nvHome.getMenu().getItem(3)) {
            openLicenseScreen()
        } else if (menuItem == binding.nvHome.getMenu().getItem(4)) {

            setUpConsentMenu()
        } else if (menuItem == binding.nvHome.getMenu().getItem(5)) {
            showBuyAdFreeDialog()
        } else if (menuItem == binding.nvHome.getMenu().getItem(6)) {
            showAppUpdateDialog()
        }
        binding.drawerLayout.closeDrawer(Gravity.START)
        return true
    }

    /**
     * Shows the pending-purchase dialog whenever the flag is stored; it is checked during init and
     * again after each onComplete.
     */
    private fun checkPurchasePending() {
        val isPkPending: Boolean? = AppPref.getInstance().sharedPreferences.getBoolean("IS_PURCHASE_PENDING", false)
        if (isPkPending!!) {
            showPurchasePendingDialog(this)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Counts granted entries and builds the same kind of denial message from denied entries
        // only. For example, results denied, denied, granted for SCAN, CONNECT and FINE with no
        // rationale add the nearby phrase once; 1 of 3 granted leads to the rationale with
        // allow_msg.
        if (requestCode == 12345) {
            var permissionName = StringBuilder()
            var grantLength = 0
            var canAddBluetooth = true
            var isLocationAdded = false
            for (index in grantResults.indices) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    grantLength += 1
                } else {
                    if (permissions.get(index) == Manifest.permission.BLUETOOTH_SCAN && !shouldShowRationale(
                            this,
                            permissions.get(index)
                        ) &&
                        canAddBluetooth
                    ) {
                        permissionName.append(getString(R.string.nearby_and_))
                        canAddBluetooth = false
                    } else if (permissions.get(index) == Manifest.permission.BLUETOOTH_CONNECT && !shouldShowRationale(
                            this,
                            permissions.get(index)
                        ) &&
                        canAddBluetooth
                    ) {
                        permissionName.append(getString(R.string.nearby_and_))
                        canAddBluetooth = false
                    } else if (permissions.get(index) == Manifest.permission.ACCESS_FINE_LOCATION && !shouldShowRationale(
                            this,
                            permissions.get(index)
                        ) &&
                        !shouldShowRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                        !isLocationAdded
                    ) {
                        permissionName.append(getString(R.string.location_and_))
                        isLocationAdded = true
                    } else if (permissions.get(index) == Manifest.permission.ACCESS_FINE_LOCATION && !shouldShowRationale(
                            this,
                            permissions.get(index)
                        ) &&
                        shouldShowRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                        !isLocationAdded
                    ) {
                        permissionName.append(getString(R.string.precise_location_and_))
                        isLocationAdded = true
                    } else {
                        // Denied entries that still allow a rationale add no phrase.
                        continue
                    }
                }
            }
            if (permissionName.isNotBlank()) {
                permissionName.delete(permissionName.length - 2, permissionName.length)
                permissionName.append(getString(R.string._permission))
            }
            // An empty result array, as when a request is interrupted, counts as not granted, so
            // the rationale is shown with an empty message.
            if (grantLength == grantResults.size && grantResults.size > 0) {
                if (pendingEnableAction) {
                    pendingEnableAction = false
                    enableBluetoothAndOpenPaired()
                } else if (pendingScanAction) {
                    pendingScanAction = false
                    openScanScreen()
                } else {
                    // With no pending action the request came from the toggle, which had been
                    // reverted to off. Flipping it turns it back on and re-runs the toggle
                    // listener, which starts the service.
                    binding.switchOnOff.setChecked(!binding.switchOnOff.isChecked())
                }
            } else {
                // Uses the precise-location button text only on Android 12+ when a location phrase
                // was added and no nearby phrase.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && isLocationAdded && canAddBluetooth) {
                    showPermissionRationale(
                        requestCode, permissionName.toString(),
                        getString(R.string.please_allow_precise), bluetoothPermissions()
                    )
                } else {
                    showPermissionRationale(
                        requestCode, permissionName.toString(),
                        getString(R.string.allow_msg), bluetoothPermissions()
                    )
                }
            }
        }
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission from Android 13, so it is requested under code
     * 1234 only on TIRAMISU and later.
     */
    private val notificationPermissions = arrayOf(
        Manifest.permission.POST_NOTIFICATIONS
    )

    private fun checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!isGranted(this, notificationPermissions)) {
                requestPermission(
                    this@MainActivity,
                    notificationPermissions, 1234
                )
            }
        }
    }

    private fun scheduleNotificationWork() {
        // A one-time request delayed by getMinutesToNextWindow minutes; it is added with enqueue,
        // not as unique work, so each onCreate enqueues one more request.
        val request: OneTimeWorkRequest = OneTimeWorkRequest.Builder(NotificationWorkStart::class.java)
            .setInitialDelay(getMinutesToNextWindow(), TimeUnit.MINUTES)
            .build()
        WorkManager.getInstance(applicationContext).enqueue(request)
    }

    override fun onResume() {
        // Ads are positioned afresh on every resume when enabled; otherwise the ad container is
        // hidden.
        if (isAdEnabled()) this.positionAdBanner() else {
            binding.rlAds.root.visibility = View.GONE
        }

        if (!AppPref.getInstance().sharedPreferences.getBoolean(AppPref.EEA_USER_KEY, false)) binding.nvHome.getMenu().findItem(R.id.navConsent).setVisible(false)
        val removeAds: Boolean? = AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
        if (removeAds!!) {
            binding.ivInApp.visibility = View.GONE
            binding.incHomeAd.root.visibility = View.GONE
            binding.incHomeAdfree.root.visibility = View.VISIBLE
            binding.nvHome.getMenu().findItem(R.id.navConsent).setVisible(false)
            binding.nvHome.getMenu().findItem(R.id.navInApp).setVisible(false)
            hideMenuItem(R.id.navInApp)
        }
        // A false IS_FROM_PLAY_STORE flag also switches to the ad-free panel and hides the
        // purchase entry points, independently of REMOVE_ADS_KEY.
        val isFromPlayStore: Boolean? =
            AppPref.getInstance().sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false)
        if (!isFromPlayStore!!) {
            binding.ivInApp.visibility = View.GONE
            binding.incHomeAd.root.visibility = View.GONE
            binding.incHomeAdfree.root.visibility = View.VISIBLE
            hideMenuItem(R.id.navInApp)
        }

        super.onResume()
    }

    /**
     * A running service checks the switch, which fires the toggle listener; startBatteryService
     * then does nothing because the service is already running.
     */
    private fun updateConnectionState() {
        if (isServiceRunning(BatteryLevelService::class.java)) {
            binding.switchOnOff.setChecked(true)
        }
        if (bluetoothAdapter.isEnabled) {
            refreshDeviceUi()
        } else {
            showStatusText(getString(R.string.bluetooth_off))
        }
        // On Android 12 and later both rename icons are hidden for the whole session.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            binding.incHomeAd.ivEdit.visibility = View.GONE
            binding.incHomeAdfree.ivEdit.visibility = View.GONE
        }
    }

    // callback for a bluetooth receiver to get notified by a change in states of the device's bluetooth
    private var bluetoothReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        // Runs on the main thread, as registered without a handler, so it updates views directly.
        // The device extra is null for adapter-state broadcasts.
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.action
            val device: BluetoothDevice? =
                intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            when (action) {
                /* Bluetooth adapter state has been changed */
                BluetoothAdapter.ACTION_STATE_CHANGED -> when (intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE,
                    -1
                )) {
                    // Only the status text changes; connectedDevice keeps its value.
                    BluetoothAdapter.STATE_OFF -> {
                        showStatusText(getString(R.string.bluetooth_off))
                    }

                    BluetoothAdapter.STATE_ON -> {
                        // Without permissions the next switch change is treated as a resync.
                        // refreshDeviceUi then shows the allow-nearby text on Android 12+ when
                        // CONNECT is missing.
                        if (!hasBluetoothPermission()) {
                            suppressToggle = true
                        }
                        refreshDeviceUi()
                    }

                    else -> {}
                }

                // Only the device currently on screen has its labels refreshed from the new alias.
                BluetoothDevice.ACTION_ALIAS_CHANGED -> if ((device != null)) {
                    if (connectedDevice == device) {
                        // Update the displayed name for the device that has been changed
                        binding.incHomeAd.tvBlname.setText(
                            getDeviceAlias(
                                device
                            )
                        )
                        binding.incHomeAdfree.tvBlname.setText(
                            getDeviceAlias(
                                device
                            )
                        )
                    }
                }

                /* The disconnection was made either by the user, or by losing connection on peripheral  */
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    // Clearing connectedDevice before refreshDeviceUi lets the refresh pick
                    // another connected bonded device or show the no-device state.
                    if (device != null && connectedDevice == device) {
                        connectedDevice = null
                        refreshDeviceUi()
                    }
                    try {
                        // Debounce keyed per address using elapsedRealtime. A stored 10000 with
                        // now at 11200 gives 1200, inside 0..1499, so the broadcast is ignored.
                        // Now at 11600 gives 1600, which is handled. A negative difference after a
                        // reboot is also handled.
                        val now = SystemClock.elapsedRealtime()
                        val lastDisconnectTime =
                            AppPref.getInstance().sharedPreferences.getLong("${AppPref.LAST_DISCONNECT_TIME}${device?.address}", 0L)
                        // Ignore repeated broadcasts within 1.5 seconds
                        if (now - lastDisconnectTime in 0L..1499L) {
                            return
                        }
                        // The timestamp is stored before the database update is launched, so a
                        // repeat broadcast arriving during the IO work is already filtered.
                        AppPref.getInstance().setValue("${AppPref.LAST_DISCONNECT_TIME}${device?.address}", SystemClock.elapsedRealtime())
                        CoroutineScope(Dispatchers.IO).launch {
                            if (device != null) {
                                BluetootbDatabase
                                    .getInstance(this@MainActivity)
                                    .bluetoothInfoDao()
                                    .updateDisconnectTime(device.address ?: "", System.currentTimeMillis())
                            }
                        }
                    } catch (e: Exception) {
                        return
                    }
                }
                BluetoothDevice.ACTION_ACL_CONNECTED -> {
                    try {
                        val now = SystemClock.elapsedRealtime()
                        val lastConnectTime =
                            AppPref.getInstance().sharedPreferences.getLong("${AppPref.LAST_CONNECT_TIME}${device?.address}", 0L)
                        // Ignore repeated broadcasts within 1.5 seconds
                        if (now - lastConnectTime in 0L..1499L) {
                            return
                        }
                        // Same debounce as disconnect; saveBluetoothDevice moves its own work onto
                        // the IO dispatcher.
                        AppPref.getInstance().setValue("${AppPref.LAST_CONNECT_TIME}${device?.address}", SystemClock.elapsedRealtime())
                        runOnUiThread { saveBluetoothDevice(device, this@MainActivity) }
                    } catch (e: Exception) {
                        return
                    }
                }

                "android.bluetooth.device.action.BATTERY_LEVEL_CHANGED" -> {
                    // The level read from the device is cached in AppPref when it is not -1. The
                    // displayed value comes from the broadcast extra instead.
                    val batteryLvl: Int = getBatteryLevel(device)
                    if (batteryLvl != -1) AppPref.getInstance()
                        .saveMapToPreferences(device?.address.toString(), batteryLvl)
                    val batteryLevel: Int = intent.getIntExtra(
                        "android.bluetooth.device.extra.BATTERY_LEVEL",
                        -1
                    ) //-1 when the level is missing

                    // A level of 0 or more is passed as cachedLevel, so showBatteryLevel uses it
                    // without querying the device again.
                    if ((device != null) && batteryLevel >= 0) {
                        val currentDevice: BluetoothDevice? = connectedDevice
                        // If no devices are connected > update the battery status of the triggering device.
                        // If a device is connected > update the battery level only for that device.
                        if (currentDevice != null) {
                            if (device == currentDevice)
                            // updates the battery level of the only connected device
                                showBatteryLevel(currentDevice, batteryLevel)
                        } else
                        // if no devices are connected at the moment, get the level of the device that triggered the broadcast
                            showBatteryLevel(device, batteryLevel)
                    }
                }
            }
        }
    }


    /**
     * Checking the switch while the adapter is on only updates the labels. Unchecking also only
     * updates labels and leaves the adapter on.
     */
    private fun updateBluetoothSwitch(checked: Boolean) {
        if (checked) {
            if (bluetoothAdapter.isEnabled) {
                binding.tvOn.visibility = View.VISIBLE
                binding.tvOff.visibility = View.INVISIBLE
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // On Android 12+ a missing permission reverts the switch to off, which
                    // re-enters the toggle listener with false and stops the service.
                    if (checkBluetoothPermission()) {
                        if (ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.BLUETOOTH_CONNECT
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            return
                        }
                        bluetoothAdapter.enable()

                        binding.tvOn.visibility = View.VISIBLE
                        binding.tvOff.visibility = View.INVISIBLE
                    } else {
                        binding.switchOnOff.isChecked = false
                        binding.tvOff.visibility = View.VISIBLE
                        binding.tvOn.visibility = View.INVISIBLE
                    }
                } else {
                    // Below Android 12 the adapter is enabled with no runtime permission check.
                    bluetoothAdapter.enable()
                    binding.tvOn.visibility = View.VISIBLE
                    binding.tvOff.visibility = View.INVISIBLE
                }
            }
        } else {
            binding.tvOff.visibility = View.VISIBLE
            binding.tvOn.visibility = View.INVISIBLE
        }
    }

    private fun startBatteryService() {
        // Starts only when not already running. On Android 8+ it uses startForegroundService,
        // after which the platform requires the service to call startForeground shortly.
        if (!isServiceRunning(BatteryLevelService::class.java)) {
            val batteryLevelIntent = Intent(this, BatteryLevelService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) this.applicationContext.startForegroundService(
                batteryLevelIntent
            ) else startService(batteryLevelIntent)
        }
    }

    /**
     * On Android 12+ without CONNECT it shows the allow-nearby text and stops. Otherwise a bonded
     * device qualifies if it is audio or reports a battery above 0. Among connected qualifying
     * devices, the last in iteration order wins.
     */
    private fun refreshDeviceUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            showStatusText(getString(R.string.allow_nearBy_Permission))
            return
        }
        for (bt in bluetoothAdapter.bondedDevices) {
            if (isAudioDevice(bt) || getBatteryLevel(bt) > 0) {
                if (isDeviceConnected(bt)) {
                    // connectedDevice is not cleared before the loop, so a previous value stays
                    // when none is found; the disconnect branch clears it first for that reason.
                    connectedDevice = bt
                }
            }
        }
        // showBatteryLevel returns early on a negative level. The no-device views are then left as
        // they were, because connectedDevice is non-null and the block below is skipped.
        connectedDevice?.let { showBatteryLevel(it) }
        if (connectedDevice == null) {
            binding.cvCenter.visibility = View.INVISIBLE
            binding.tvNoDeviceCon.text = getString(R.string.no_device_connected)
            binding.tvNoDeviceCon.visibility = View.VISIBLE
            binding.lottieNoDeviceConnect.visibility = View.VISIBLE
        }
    }

    /**
     * The default cachedLevel of -1 means the level is read from the device. A negative result
     * leaves the screen untouched; otherwise this device becomes connectedDevice.
     */
    private fun showBatteryLevel(bluetoothDevice: BluetoothDevice, cachedLevel: Int = -1) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
        }
        val batteryLvl =
            if (cachedLevel < 0) getBatteryLevel(bluetoothDevice) else cachedLevel
        if (batteryLvl < 0) return
        binding.tvNoDeviceCon.visibility = View.GONE
        binding.lottieNoDeviceConnect.visibility = View.GONE
        binding.cvCenter.visibility = View.VISIBLE
        connectedDevice = bluetoothDevice

        // The name label uses the alias, falling back to the device name, in both panels.
        binding.incHomeAd.tvBlname.text = getDeviceAlias(bluetoothDevice) ?: bluetoothDevice.name
        binding.incHomeAdfree.tvBlname.text =
            getDeviceAlias(bluetoothDevice) ?: bluetoothDevice.name
        // A level of 75 shows as "75%" and sets both progress views to 75.
        binding.incHomeAd.mainProgressInclude.tvBatteryLevel.text = "$batteryLvl%"
        binding.incHomeAdfree.mainProgressInclude.tvBatteryLevel.text = "$batteryLvl%"
        // Saves the shown level under the device address, the same map that saveBluetoothDevice
        // falls back to.
        AppPref.getInstance()
            .saveMapToPreferences(bluetoothDevice.address.toString(), batteryLvl)
        binding.incHomeAd.mainProgressInclude.circularProgress.progress = (batteryLvl)
        binding.incHomeAdfree.mainProgressInclude.circularProgress.progress = (batteryLvl)
        binding.incHomeAd.mainProgressInclude.progressBar.progress = (batteryLvl)
        binding.incHomeAdfree.mainProgressInclude.progressBar.progress = (batteryLvl)
        // Picks the icon from the class name: headphones and wrist watch get their own icons, and
        // every other class falls back to the headphone icon.
        connectedDevice?.let { device ->
            var img: Int = when (getDeviceClassName(device)) {
                "AUDIO_VIDEO_HEADPHONES" -> R.drawable.ic_airpodes_home
                "AUDIO_VIDEO_WEARABLE_HEADSET" -> R.drawable.ic_headphone
                "WEARABLE_WRIST_WATCH" -> R.drawable.ic_watch_home
                else -> R.drawable.ic_headphone
            }
            binding.incHomeAd.ivHeadphone.setImageDrawable(ContextCompat.getDrawable(this, img))

            // The same mapping is evaluated again for the ad-free panel.
            img = when (getDeviceClassName(device)) {
                "AUDIO_VIDEO_HEADPHONES" -> R.drawable.ic_airpodes_home
                "AUDIO_VIDEO_WEARABLE_HEADSET" -> R.drawable.ic_headphone
                "WEARABLE_WRIST_WATCH" -> R.drawable.ic_watch_home
                else -> R.drawable.ic_headphone
            }
            binding.incHomeAdfree.ivHeadphone.setImageDrawable(ContextCompat.getDrawable(this, img))

        }

    }

    /**
     * Hides the device card and shows the status text with its animation; connectedDevice is left
     * unchanged.
     */
    private fun showStatusText(status: String) {
        binding.tvNoDeviceCon.text = status
        binding.cvCenter.visibility = View.INVISIBLE
        binding.tvNoDeviceCon.visibility = View.VISIBLE
        binding.lottieNoDeviceConnect.visibility = View.VISIBLE
    }
}
