/*
 * Pairs a BluetoothDevice with an integer level that can be changed after construction.
 */
package model

import android.bluetooth.BluetoothDevice

class BatteryDevice(val device: BluetoothDevice, var level: Int)
