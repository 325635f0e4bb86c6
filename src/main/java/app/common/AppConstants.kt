package app.common

import android.Manifest
import android.os.Build
import android.os.Environment

import java.io.File

private val rootDirPath = "${Environment.getExternalStorageDirectory()}${File.separator}Photo Blender"
private val imagesDirPath = rootDirPath + File.separator + "Photo Blender Images"
private val tempDirPath = rootDirPath + File.separator + ".temp"

val requestCode = 9
/**
 * From Android 12, Bluetooth scan and connect are runtime permissions. Earlier versions need
 * location permission for scanning.
 */
val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
     arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION)
}else{
     arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
}

var restoreBandLevels = true
val launchedFromNotifName = "launchedFromNotif"
var notifLaunched = false
val adDataFileName = "adDataFile"

/**
 * The level last set on each of the five equalizer bands, all starting at zero.
 */
val bandLevels = IntArray(5)

/**
 * Hour of the day (24 h clock) at which the daily notification window opens.
 */
const val NOTIFICATION_WINDOW_START = 20
