/*
 * Binds a mutable list of paired Bluetooth device entries to rows that show a name, a type icon,
 * the connection state and a battery gauge, and sends every tap to the hosting context as a
 * BtPairedConnectListener. The adapter changes the list in place and then sends the matching
 * RecyclerView notification, so rows are rebound from the new state. A connect tap reports the row
 * position, which a caller can later pass to updateConnectedDevice to mark that entry connected
 * and possibly move it to the top.
 */
package bluetooth.adapters

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorsaria.mybluetoothbattery.R
import app.bluetooth.ui.ConnectDeviceItemBinding
import interfaces.BtPairedConnectListener
import models.BtDeviceInfo
import app.common.getDeviceAlias

class PairedDeviceAdapter(lstPairedDevice: ArrayList<BtDeviceInfo>, private val context: Context) :
    RecyclerView.Adapter<PairedDeviceAdapter.PairedViewHolder>() {

    /**
     * Assigning a new list rebinds every row. The methods below change whichever list is held here
     * in place, so a caller that still holds the same list sees those changes.
     */
    var devices = lstPairedDevice
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Construction throws ClassCastException unless the context implements
     * BtPairedConnectListener.
     */
    private val listener: BtPairedConnectListener = context as BtPairedConnectListener

    /**
     * Inserts at index 0, so the new device becomes the first row and every existing row shifts
     * down by one.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun addDevice(deviceModel: BtDeviceInfo) {
        devices.add(0, deviceModel)
        notifyItemInserted(0)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshItem(position: Int) {
        notifyItemChanged(position)
    }

    class PairedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding: ConnectDeviceItemBinding = ConnectDeviceItemBinding.bind(itemView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PairedViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_paireddevice, parent, false)
        return PairedViewHolder(view)
    }

    override fun onBindViewHolder(holder: PairedViewHolder, position: Int) {
        val device = devices[position]
        // On API 31 and above without BLUETOOTH_CONNECT, the method returns before any view or
        // click listener is set, so a recycled row keeps what it last showed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
        }
        // The whole row reports a device click whether or not the device is connected.
        holder.binding.containerLayout.setOnClickListener {
            listener.onDeviceClick(device.bluetoothDevice)
        }
        holder.binding.blNameText.text =
            context.getDeviceAlias(device.bluetoothDevice) ?: device.bluetoothDevice.name
        // Any unlisted type string gets the same icon as a headset.
        holder.binding.headphoneIcon.setImageDrawable(
            when (device.type) {
                "AUDIO_VIDEO_WEARABLE_HEADSET" -> {
                    ContextCompat.getDrawable(context, R.drawable.ic_headphonepaired)
                }

                "AUDIO_VIDEO_HEADPHONES" -> {
                    ContextCompat.getDrawable(context, R.drawable.ic_budes)
                }

                "WEARABLE_WRIST_WATCH" -> {
                    ContextCompat.getDrawable(context, R.drawable.ic_watch)
                }

                else -> {
                    ContextCompat.getDrawable(context, R.drawable.ic_headphonepaired)
                }
            }
        )
        holder.binding.blNameText.isSelected = true

        if (device.isConnected) {
            holder.binding.blStatusText.visibility = View.VISIBLE
            holder.binding.blStatusText.text = context.getString(R.string.connected)
            holder.binding.blNameText.isAllCaps = true
            holder.binding.connectButton.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(context, R.drawable.ic_disconnect), null, null, null
            )
            holder.binding.connectButton.text = context.getString(R.string.disconnect)
            // A negative level, such as -1, hides the gauge. A level of 0 or more shows both the
            // number and the progress.
            if (device.batteryLevel >= 0) {
                holder.binding.progressLayout.batteryLayout.visibility = View.VISIBLE
                holder.binding.progressLayout.batteryProgress.progress = device.batteryLevel
                holder.binding.progressLayout.batteryLevelText.text = device.batteryLevel.toString()
            } else {
                holder.binding.progressLayout.batteryLayout.visibility = View.GONE
            }
        } else {
            holder.binding.blNameText.isAllCaps = false
            holder.binding.blStatusText.visibility = View.GONE
            holder.binding.connectButton.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(context, R.drawable.ic_connect), null, null, null
            )
            holder.binding.connectButton.text = context.getString(R.string.connect)
            holder.binding.progressLayout.batteryLayout.visibility = View.GONE
            holder.binding.blStatusText.visibility = View.GONE
        }
        // The lambda holds the entry object and reads isConnected only when the button is tapped.
        // A later in-place change by updateConnectedDevice or setDeviceDisconnected therefore
        // alters what the button does.
        holder.binding.connectButton.setOnClickListener {
            if (device.isConnected) {
                listener.onDisconnectClick(device.bluetoothDevice)
            } else {
                // Shows "connecting" at once. The row's current position is passed on so the caller
                // can update this row later.
                holder.binding.blStatusText.visibility = View.VISIBLE
                holder.binding.blStatusText.text = context.getString(R.string.connecting)
                listener.onConnectClick(device.bluetoothDevice, holder.bindingAdapterPosition)
            }
        }
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun removeDevice(index: Int) {
        devices.removeAt(index)
        notifyItemRemoved(index)
        // The full refresh rebinds every row.
        notifyDataSetChanged()
    }

    /**
     * Marks the entry connected with the new level. It moves the entry to index 0 only when the
     * row directly above it is not connected; otherwise the entry is rebound where it is. Example:
     * with [A connected, B, C], C connecting at position 2 finds B not connected, so the list
     * becomes [C, A, B]. With [A connected, C], C stays at 1.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateConnectedDevice(position: Int, batteryLevel: Int) {
        val scannedDevice = devices[position]
        scannedDevice.batteryLevel = batteryLevel
        scannedDevice.isConnected = true

        // Update the current pos
        if (position != 0) {
            if (!devices[position - 1].isConnected) {
                removeDevice(position)
                addDevice(scannedDevice)
            } else {
                devices[position].batteryLevel = batteryLevel
                notifyItemChanged(position)
            }
        } else {
            devices[position].batteryLevel = batteryLevel
            notifyItemChanged(position)
        }
    }

    /**
     * Only the flag is cleared and the stored battery level is kept, but the disconnected branch
     * of onBindViewHolder hides the gauge.
     */
    fun setDeviceDisconnected(index: Int) {
        devices[index].isConnected = false
        notifyItemChanged(index)
    }
}
