/*
 * Callback contract for the rows of SavedDeviceAdapter. Selection changes pass only the view
 * holder, while taps and long presses also pass the row's SavedDeviceItem, and every argument may
 * be null.
 */
package interfaces

import bluetooth.adapters.SavedDeviceAdapter
import models.SavedDeviceItem

/**
 * Receives the selection events of SavedDeviceAdapter rows.
 */
interface SavedItemSelectionListener {
    fun onItemSelected(holder: SavedDeviceAdapter.SavedViewHolder?)
    fun onItemUnselected(holder: SavedDeviceAdapter.SavedViewHolder?)
    fun onItemClick(item: SavedDeviceItem?, holder: SavedDeviceAdapter.SavedViewHolder?)
    fun onItemLongClick(item: SavedDeviceItem?, holder: SavedDeviceAdapter.SavedViewHolder?)
}
