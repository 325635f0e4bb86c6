/*
 * The same three row actions as BtPairedConnectListener, here for the scan list's rows.
 */
package interfaces

import android.bluetooth.BluetoothDevice

/**
 * Row actions of ScanDeviceAdapter.
 */
interface BtScanConnectListener {
    fun onDeviceClick(bluetoothDevice: BluetoothDevice)
    fun onDisconnectClick(bluetoothDevice: BluetoothDevice)
    fun onConnectClick(bluetoothDevice: BluetoothDevice, position: Int)
}
