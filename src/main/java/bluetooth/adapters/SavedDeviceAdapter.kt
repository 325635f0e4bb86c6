/*
 * Shows saved Bluetooth history entries as rows, each with a name, an event title and time, a type
 * icon and an optional battery gauge. How a selected row looks is left to the
 * SavedItemSelectionListener: every bind calls onItemSelected or onItemUnselected with the holder
 * before the battery views are decided. Taps and long presses go to the same listener with the
 * item and its holder. The list is read-only here, and replacing it does not notify the adapter.
 */
package bluetooth.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.datalayers.models.SavedBluetoothInformation
import app.bluetooth.ui.ItemSavedBluetoothBinding
import interfaces.SavedItemSelectionListener
import models.SavedDeviceItem
import app.common.formatDateTime

class SavedDeviceAdapter(
    activity: Context,
    savedItems: List<SavedDeviceItem>,
    selectionListener: SavedItemSelectionListener
) : RecyclerView.Adapter<SavedDeviceAdapter.SavedViewHolder>() {

    private val context: Context = activity
    private val listener: SavedItemSelectionListener = selectionListener

    /**
     * Assigning a new list only swaps the reference. The caller must send a RecyclerView
     * notification before the rows change.
     */
    var items: List<SavedDeviceItem> = savedItems
    var isMultiSelect: Boolean = false

    class SavedViewHolder(
        val binding: ItemSavedBluetoothBinding
    ) : RecyclerView.ViewHolder(binding.root)

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: SavedViewHolder, position: Int) {
        val item = items[position]

        /**
         * The alias is shown only when it is non-null and not empty. Otherwise device_name is
         * used, and it may itself be null.
         */
        if (item.information?.device_alias != null) {
            if (item.information?.device_alias.toString() != "") {
                holder.binding.tvBluetoothName.text = item.information?.device_alias
            } else {
                holder.binding.tvBluetoothName.text = item.information?.device_name
            }
        } else {
            holder.binding.tvBluetoothName.text = item.information?.device_name
        }

        /**
         * 0 and 3 show time_connect; 1 and 2 show disconnect_time. Any other value, or null,
         * leaves the previous title and date on a recycled row.
         */
        when (item.information?.connection_status) {
            0 -> {
                holder.binding.tvConnectTitle.setText(context.getString(R.string.connect))
                holder.binding.convertMillisToDateFormat.text = formatDateTime(item.information?.time_connect)
            }

            1 -> {
                holder.binding.tvConnectTitle.setText(context.getString(R.string.disconnect))
                holder.binding.convertMillisToDateFormat.text = formatDateTime(item.information?.disconnect_time)
            }

            2 -> {
                holder.binding.tvConnectTitle.setText(context.getString(R.string.pair))
                holder.binding.convertMillisToDateFormat.text = formatDateTime(item.information?.disconnect_time)
            }

            3 -> {
                holder.binding.tvConnectTitle.setText(context.getString(R.string.unpair))
                holder.binding.convertMillisToDateFormat.text = formatDateTime(item.information?.time_connect)
            }
        }
        /**
         * The listener gets the holder on every bind, so a recycled row is set to match this
         * item's selection state.
         */
        if (item.isSelected) {
            listener.onItemSelected(holder)
        } else {
            listener.onItemUnselected(holder)
        }
        /**
         * Unlisted device classes share the headset's headphone icon.
         */
        holder.binding.ivTypeOfBluetooth.setImageDrawable(
            when (item.information?.device_class) {
                "AUDIO_VIDEO_WEARABLE_HEADSET" -> {
                    ContextCompat.getDrawable(context, R.drawable.ic_headphone)
                }

                "AUDIO_VIDEO_HEADPHONES" -> {
                    ContextCompat.getDrawable(context, R.drawable.ic_airpodes_home)
                }

                "WEARABLE_WRIST_WATCH" -> {
                    ContextCompat.getDrawable(context, R.drawable.ic_watch_home)
                }

                else -> {
                    ContextCompat.getDrawable(context, R.drawable.ic_headphone)
                }
            }
        )

        // Battery info is only shown for a known level while the item is not selected
        if (item.information?.battery_level.toString() == "-1") {
            holder.binding.tvBatteryLevel.text = ""
            holder.binding.tvPercentageIcon.visibility = View.GONE
            holder.binding.ivBlIcon.visibility = View.GONE
            holder.binding.pbBattery.visibility = View.GONE
        } else {
            // ivSelected is read after the selection callbacks above have run, so whatever
            // visibility they gave it decides here. When it is gone, the level text, percent sign,
            // icon and gauge are shown; otherwise all four are hidden.
            if (holder.binding.ivSelected.visibility == View.GONE) {
                holder.binding.tvBatteryLevel.text = item.information?.battery_level.toString()
                holder.binding.tvPercentageIcon.visibility = View.VISIBLE
                holder.binding.ivBlIcon.visibility = View.VISIBLE
                holder.binding.pbBattery.visibility = View.VISIBLE
            } else {
                holder.binding.tvBatteryLevel.text = ""
                holder.binding.tvPercentageIcon.visibility = View.GONE
                holder.binding.ivBlIcon.visibility = View.GONE
                holder.binding.pbBattery.visibility = View.GONE
            }
        }
        /**
         * Progress is set only for a non-null level other than -1. For -1 the gauge is already
         * hidden above and keeps its old progress.
         */
        if (item.information?.battery_level != null) {
            val value = item.information?.battery_level
            if (value != null) {
                if (value != -1) {
                    holder.binding.pbBattery.progress = value
                }
            }
        }
        /**
         * Listeners are set again on each bind, so they capture this row's current item rather
         * than one from an earlier bind.
         */
        holder.binding.root.setOnClickListener {
            listener.onItemClick(
                item,
                holder
            )
        }

        /**
         * Returning true consumes the long press, so the plain click listener does not also fire
         * for it.
         */
        holder.binding.root.setOnLongClickListener {
            listener.onItemLongClick(
                item,
                holder
            )

            true
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SavedViewHolder {
        val binding = ItemSavedBluetoothBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SavedViewHolder(binding)
    }
}
