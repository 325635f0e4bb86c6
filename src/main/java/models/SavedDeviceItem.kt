/*
 * Wraps one stored Bluetooth record, which may be null, with a mutable flag that marks the row as
 * selected.
 */
package models

import com.lorsaria.mybluetoothbattery.datalayers.models.SavedBluetoothInformation

class SavedDeviceItem(val information: SavedBluetoothInformation?, var isSelected: Boolean)
