package app.common

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.activities.SplashActivity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

import logging.Logger

import java.util.Calendar
import java.util.concurrent.TimeUnit

fun Context.createSplashIntent(): Intent {
    val intent = Intent(this, SplashActivity::class.java)
    // CLEAR_TASK only works together with NEW_TASK. Together they make the splash the sole
    // activity in its task. NEW_TASK also allows starting from a non-Activity context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    // Lets the splash screen tell a notification launch apart from a normal one.
    intent.putExtra(launchedFromNotifName, true)
    return intent
}

/**
 * Deletes the FCM token if ads have been removed.
 */
fun clearTokenIfAdsRemoved() {
    val sharedPreferences = AppPref.getInstance().sharedPreferences
    val adsRemovedKey: Boolean = sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
    // deleteToken is asynchronous. Once it completes, this install stops getting messages until a
    // new token is requested.
    if (adsRemovedKey) {
        FirebaseMessaging.getInstance().deleteToken()
    }
}

/**
 * Checks the location settings and, if they need a change,
 * asks the user to turn on location.
 */
fun requestLocationSettings(context: Activity, requestCode: Int) {
    // The intervals only describe the request whose settings are checked. High accuracy requires a
    // high-accuracy location mode.
    val locationRequest = LocationRequest.create()

    locationRequest.interval = 5000
    locationRequest.fastestInterval = 2000
    locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

    val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
    // Shows the dialog without a "never" choice.
    builder.setAlwaysShow(true)

    val result: Task<LocationSettingsResponse> = LocationServices.getSettingsClient(context)
        .checkLocationSettings(builder.build())

    result.addOnCompleteListener { task: Task<LocationSettingsResponse> ->
        handleLocationSettingsResult(context, requestCode, task)
    }
}

/**
 * Handles the result of the location settings request.
 * If location settings are resolvable, starts the resolution for the request.
 *
 * @param context The context.
 * @param requestCode The request code that was sent with the location settings request. This code will be returned to onActivityResult when the user responds to the dialog.
 * @param task The task that resolves the location settings.
 */
private fun handleLocationSettingsResult(
    context: Activity,
    requestCode: Int,
    task: Task<*>
) {
    try {
        // getResult rethrows the task failure as ApiException when it has that type. Only that
        // type is caught here.
        task.getResult(ApiException::class.java)
        Logger.log("aaa", "response ---- ")
    } catch (ex: ApiException) {
        Logger.log("aaa", "ApiException ---- " + "${ex.message}" + "   - statusCode -- " + ex.statusCode)
        ex.printStackTrace()
        // Only RESOLUTION_REQUIRED leads to a dialog. Other status codes are logged and dropped.
        when (ex.statusCode) {
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                Logger.log("aaa", "RESOLUTION_REQUIRED ---- ")
                // Cast to a resolvable exception.
                val resolvable: ResolvableApiException = ex as ResolvableApiException
                // Show the dialog by calling startResolutionForResult(), and check the
                // result in onActivityResult().
                resolvable.startResolutionForResult(
                    context,
                    requestCode
                )
            } catch (e: IntentSender.SendIntentException) {
                Logger.log("aaa", "ex  ---- " + "${e.message}")
                e.printStackTrace()
            }
        }
    }
}

/**
 * Retrieves the alias name of a Bluetooth device.
 *
 * @param bluetoothDevice The Bluetooth device.
 *
 * @return The alias name of the Bluetooth device, or null if it cannot be retrieved.
 */
fun Context.getDeviceAlias(bluetoothDevice: BluetoothDevice): String? {
    return try {
        // Without the permission on 31+, this falls through to the 30+ branch. There a thrown
        // SecurityException is caught and gives null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        ) {
            bluetoothDevice.alias
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                bluetoothDevice.alias
            } else {
                // Below 30 the getter is looked up by a method name held in a string resource. Any
                // lookup, invoke or cast failure returns null.
                val aliasMethod = bluetoothDevice.javaClass.getMethod(getString(R.string.getAliasName))
                val result = aliasMethod.invoke(bluetoothDevice)
                result as String
            }
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * Retrieves the battery level of a Bluetooth device.
 *
 * @param device The Bluetooth device.
 *
 * @return The battery level of the Bluetooth device, or -1 if it cannot be retrieved.
 */
fun Context.getBatteryLevel(device: BluetoothDevice?): Int {
    // -1 covers both a null device and any reflection or cast failure. A value returned by the
    // invoked method is passed through unchanged.
    var batteryLevel = -1
    try {
        if (device != null) {
            val getBatteryLevel = device.javaClass.getMethod(getString(R.string.getBatteryLevel))
            batteryLevel = getBatteryLevel.invoke(device) as Int
        }
    } catch (ex: Exception) {
    }

    return batteryLevel
}

/**
 * Calculates the number of minutes until the next scheduled time:
 * the configured hour today, or twelve hours after it once that has passed.
 *
 * @return The number of minutes until the next scheduled time.
 */

fun getMinutesToNextWindow(): Long {
    val currentCalendar = Calendar.getInstance()
    val windowStartCalendar = Calendar.getInstance()
    val windowEndCalendar = Calendar.getInstance()

    // Calendar is lenient, so start + 12 past 23 rolls into the next day. Only hour, minute and
    // second are set; milliseconds keep the current value.
    windowStartCalendar.set(Calendar.HOUR_OF_DAY, NOTIFICATION_WINDOW_START)
    windowStartCalendar.set(Calendar.MINUTE, 0)
    windowStartCalendar.set(Calendar.SECOND, 0)

    windowEndCalendar.set(Calendar.HOUR_OF_DAY, NOTIFICATION_WINDOW_START + 12)
    windowEndCalendar.set(Calendar.MINUTE, 0)
    windowEndCalendar.set(Calendar.SECOND, 0)

    val currentTime = currentCalendar.time
    val windowStartTime = windowStartCalendar.time
    val windowEndTime = windowEndCalendar.time

    var minutesToNextWindow: Long

    // If current time is before the configured hour
    if (windowStartTime.time - currentTime.time > 0) {
        minutesToNextWindow = windowStartTime.time - currentTime.time
    } else {
        // Otherwise count until twelve hours after the configured hour
        minutesToNextWindow = windowEndTime.time - currentTime.time
    }

    // toMinutes truncates, so 90.9 minutes of milliseconds returns 90.
    return TimeUnit.MILLISECONDS.toMinutes(minutesToNextWindow)
}


/**
 * Gets the device class name of a Bluetooth device.
 *
 * @param device The Bluetooth device.
 *
 * @return The device class name.
 */
fun Context.getDeviceClassName(device: BluetoothDevice): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
    ) {
        getString(R.string.null_txt)
    } else {
        try {
            // A null bluetoothClass throws here. The catch maps that to the same text as a missing
            // permission.
            val bluetoothClass = device.bluetoothClass
            when (bluetoothClass.deviceClass) {

                BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER -> "AUDIO_VIDEO_CAMCORDER"
                BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO -> "AUDIO_VIDEO_CAR_AUDIO"
                BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE -> "AUDIO_VIDEO_HANDSFREE"
                BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES -> "AUDIO_VIDEO_HEADPHONES"
                BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO -> "AUDIO_VIDEO_HIFI_AUDIO"
                BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER -> "AUDIO_VIDEO_LOUDSPEAKER"
                BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE -> "AUDIO_VIDEO_MICROPHONE"
                BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO -> "AUDIO_VIDEO_PORTABLE_AUDIO"
                BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX -> "AUDIO_VIDEO_SET_TOP_BOX"
                BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED -> "AUDIO_VIDEO_UNCATEGORIZED"
                BluetoothClass.Device.AUDIO_VIDEO_VCR -> "AUDIO_VIDEO_VCR"
                BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER -> "AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER"
                BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY -> "AUDIO_VIDEO_VIDEO_GAMING_TOY"
                BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR -> "AUDIO_VIDEO_VIDEO_MONITOR"
                BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET -> "AUDIO_VIDEO_WEARABLE_HEADSET"

                BluetoothClass.Device.HEALTH_PULSE_RATE -> "HEALTH_PULSE_RATE"

                BluetoothClass.Device.WEARABLE_WRIST_WATCH -> "WEARABLE_WRIST_WATCH"

                else -> "TYPE_NOT_FIND"
            }

        } catch (ex: Exception) {
            getString(R.string.null_txt)
        }
    }
}

/**
 * Checks if the given Bluetooth device is an audio device.
 *
 * @param device The Bluetooth device.
 *
 * @return True if the device is an audio device, false otherwise.
 */
fun Context.isAudioDevice(device: BluetoothDevice): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
    ) {
        false
    } else {
        // Not wrapped in try. A null bluetoothClass propagates as an exception to the caller.
        val bluetoothClass = device.bluetoothClass
        val majorDeviceClass = bluetoothClass.majorDeviceClass

        majorDeviceClass == BluetoothClass.Device.Major.AUDIO_VIDEO
    }
}

/**
 * Checks if the given Bluetooth device is currently connected.
 *
 * @param device The Bluetooth device.
 *
 * @return True if the device is connected, false otherwise.
 * @exception IllegalStateException if the connection status cannot be retrieved.
 */
fun Context.isDeviceConnected(device: BluetoothDevice): Boolean {
    return try {
        // Unlike the other reflective helpers, failure is rethrown as IllegalStateException rather
        // than mapped to a default. Callers must catch it.
        val isConnectedMethod = device.javaClass.getMethod(getString(R.string.isConncted))
        isConnectedMethod.invoke(device) as Boolean
    } catch (e: Exception) {
        throw IllegalStateException(e)
    }
}

fun Context.hasInternetConnection(): Boolean {
    try {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCapabilities = cm.getNetworkCapabilities(cm.activeNetwork)
        // Requires VALIDATED, not just INTERNET, so a captive portal counts as offline. No active
        // network gives null capabilities and false.
        return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}

/**
 * Checks if the given [Service] is currently running.
 *
 * @param serviceClass The [Class] of the [Service] to check.
 *
 * @return `true` if the given [Service] is currently running, `false` otherwise.
 */
fun Context.isServiceRunning(serviceClass: Class<*>): Boolean {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // MAX_VALUE avoids capping the list. The match is on the fully qualified class name.
    for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
        if (serviceClass.name == service.service.className) {
            return true
        }
    }
    return false
}

fun Activity.openAppSettings(requestCode: Int) {
    val intent = Intent()
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    val uri = Uri.fromParts("package", packageName, null)
    intent.data = uri
    // A requestCode of zero or less starts settings without expecting a result.
    if (requestCode > 0) startActivityForResult(intent, requestCode)
    else startActivity(intent)
}

/**
 * Open the Play Store page of this app.
 */
fun Context.openPlayStore() {
    val uri = Uri.parse("market://details?id=$packageName")
    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
    goToMarket.addFlags(
        Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT
    )
    try {
        startActivity(goToMarket)
    } catch (e: ActivityNotFoundException) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
            )
        )
    }
}

/**
 * Share the app using Android's share dialog.
 *
 * @param shareText The text shared before the Play Store link.
 */
fun Context.shareApp(shareText: String) {
    // Store the text to share
    val url = "$shareText\n\nhttps://play.google.com/store/apps/details?id=$packageName"
    // Create an intent to share the content
    val sharingIntent = Intent()
    sharingIntent.action = Intent.ACTION_SEND
    sharingIntent.putExtra(Intent.EXTRA_TEXT, url)
    sharingIntent.type = "text/plain"
    startActivity(
        Intent.createChooser(
            sharingIntent,
            "Share"
        )
    )
}

fun Context.showNotification(
    channelId: String,
    request_code: Int,
    title: String,
    message: String,
    intent: Intent
) {
    val mNotificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // Request code 0 is used for every call regardless of request_code. FLAG_IMMUTABLE is required
    // when targeting 31+.
    val pendingIntent =
        PendingIntent.getActivity(
            this,
            0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

    val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

    val color = ContextCompat.getColor(
        this,
        com.module.R.color.colorPrimary
    )

    // On 26+ sound, lights and vibration come from the channel. Re-creating an existing channel id
    // leaves the user's settings for it unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val mNotificationChannel = NotificationChannel(
            channelId,
            getString(R.string.scheduled_notification),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        mNotificationChannel.description = getString(R.string.scheduled_notification)
        mNotificationChannel.enableLights(true)
        mNotificationChannel.lightColor = Color.BLUE
        mNotificationChannel.enableVibration(true)
        mNotificationChannel.setShowBadge(true)
        mNotificationManager.createNotificationChannel(mNotificationChannel)
    }
    val mBuilder: NotificationCompat.Builder = NotificationCompat.Builder(
        this,
        channelId
    )
        .setSmallIcon(R.mipmap.ic_launcher_round)
        .setContentTitle(title)
        .setContentText(message)
        .setStyle(NotificationCompat.BigTextStyle().bigText(message))
        .setAutoCancel(true)
        .setSound(sound)
        .setDefaults(Notification.DEFAULT_ALL)
        .setColor(color)
        .setContentIntent(pendingIntent)
    // Reusing request_code as the id replaces the earlier notification with that id.
    mNotificationManager.notify(request_code, mBuilder.build())
}

fun Context.isInstalledFromStore(): Boolean {
    val installers = arrayListOf(
        "com.android.vending", "com.google.android.feedback",
        "com.sec.android.app.samsungapps",
        "com.realmestore.app",
        "com.amazon.venezia",
        "vivo",
        "xiaomi",
        "com.heytap.market"
    )
    return try {
        val installer =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On R+ the initiating installer is used, not the one that last updated the
                // package.
                packageManager?.getInstallSourceInfo(packageName)?.initiatingPackageName
            } else {
                @Suppress("DEPRECATION")
                packageManager?.getInstallerPackageName(packageName)
            }

        // Substring match, so an entry matches anywhere inside the installer name. A null
        // installer, such as a sideload, gives false.
        installer?.let { installers.any { installerPackage -> it.contains(installerPackage) } }
            ?: false
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
