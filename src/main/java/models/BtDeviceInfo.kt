package models

import android.bluetooth.BluetoothDevice

/**
 * A row of the paired and scan lists: the device, its class name and, once connected, its level
 * (-1 while unknown).
 */
class BtDeviceInfo(
    val bluetoothDevice: BluetoothDevice,
    var isConnected: Boolean,
    val type: String,
    var batteryLevel: Int = -1
)
