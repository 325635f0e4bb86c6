/*
 * PairedDeviceActivity implements these; the position passed with a connect lets it redraw that
 * row when the timeout fires.
 */
package interfaces

import android.bluetooth.BluetoothDevice

/**
 * Row actions of PairedDeviceAdapter.
 */
interface BtPairedConnectListener {
    fun onDeviceClick(bluetoothDevice: BluetoothDevice)
    fun onDisconnectClick(bluetoothDevice: BluetoothDevice)
    fun onConnectClick(bluetoothDevice: BluetoothDevice, position: Int)
}
