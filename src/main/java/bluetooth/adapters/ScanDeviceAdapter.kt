/*
 * Binds a mutable list of discovered Bluetooth device entries to rows that show a name, a type
 * icon, the connection state and a battery gauge, and sends taps to the hosting context as a
 * BtScanConnectListener. New entries are either appended by addDevice or placed first by addToTop,
 * and every change to devices is followed by the matching item notification. A connect tap shows a
 * connecting label and passes on the row position. updateConnectedDevice later takes such a
 * position, marks the entry connected, and moves it to the top when the row above is not
 * connected.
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
import interfaces.BtScanConnectListener
import models.BtDeviceInfo
import app.common.getDeviceAlias

class ScanDeviceAdapter(lstScanDevice: ArrayList<BtDeviceInfo>, private val context: Context) :
    RecyclerView.Adapter<ScanDeviceAdapter.ScanViewHolder>() {

    /**
     * The list is changed in place, so the caller's reference sees every insert, removal and flag
     * change.
     */
    val devices = lstScanDevice
    /**
     * Construction throws ClassCastException unless the context implements BtScanConnectListener.
     */
    private val listener: BtScanConnectListener = context as BtScanConnectListener

    @SuppressLint("NotifyDataSetChanged")
    fun addToTop(deviceModel: BtDeviceInfo) {
        devices.add(0, deviceModel)
        notifyItemInserted(0)
    }

    /**
     * Appends at the end. Example: with 4 entries, the new one goes to index 4, and
     * notifyItemInserted receives 4, which is devices.size - 1 after the add.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun addDevice(deviceModel: BtDeviceInfo) {
        devices.add(devices.size, deviceModel)
        notifyItemInserted(devices.size - 1)
    }

    class ScanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding: ConnectDeviceItemBinding = ConnectDeviceItemBinding.bind(itemView)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshItem(position: Int) {
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_scandevice, parent, false)
        return ScanViewHolder(view)
    }

    override fun onBindViewHolder(holder: ScanViewHolder, position: Int) {
        val device = devices[position]
        // On API 31 and above without BLUETOOTH_CONNECT, the method returns before setting any
        // view or listener, so a recycled row keeps its previous content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
        }
        // The alias from getDeviceAlias is used first, and a null alias falls back to the
        // Bluetooth name.
        holder.binding.blNameText.text = context.getDeviceAlias(device.bluetoothDevice)
            ?: device.bluetoothDevice.name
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
            // Only connected rows respond to a tap on the whole row.
            holder.binding.containerLayout.setOnClickListener {
                listener.onDeviceClick(device.bluetoothDevice)
            }
            holder.binding.blStatusText.visibility = View.VISIBLE
            holder.binding.blStatusText.text = context.getString(R.string.connected)
            holder.binding.blNameText.isAllCaps = true
            holder.binding.connectButton.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(context, R.drawable.ic_disconnect), null, null, null
            )
            holder.binding.connectButton.text = context.getString(R.string.disconnect)

            // A negative level, such as -1, hides the gauge. A level of zero or above shows both
            // the number and the progress.
            if (device.batteryLevel >= 0) {
                holder.binding.progressLayout.batteryLayout.visibility =
                    View.VISIBLE
                holder.binding.progressLayout.batteryProgress.progress =
                    device.batteryLevel
                holder.binding.progressLayout.batteryLevelText.text = device.batteryLevel.toString()
            } else {
                holder.binding.progressLayout.batteryLayout.visibility =
                    View.GONE
            }
        } else {
            // The row listener is cleared because a recycled holder could still hold the one set
            // for a connected device.
            holder.binding.containerLayout.setOnClickListener(null)
            holder.binding.blNameText.isAllCaps = false
            holder.binding.blStatusText.visibility = View.GONE
            holder.binding.connectButton.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(context, R.drawable.ic_connect), null, null, null
            )
            holder.binding.connectButton.text = context.getString(R.string.connect)

            holder.binding.progressLayout.batteryLayout.visibility = View.GONE
            holder.binding.blStatusText.visibility = View.GONE
        }

        // isConnected is read when the button is tapped, not when the row is bound. The position
        // sent is the holder's current one, which can differ from position after inserts or
        // removals.
        holder.binding.connectButton.setOnClickListener {
            if (device.isConnected) {
                listener.onDisconnectClick(device.bluetoothDevice)
            } else {
                holder.binding.blStatusText.visibility = View.VISIBLE
                holder.binding.blStatusText.text = context.getString(R.string.connecting)
                listener.onConnectClick(device.bluetoothDevice, holder.bindingAdapterPosition)
            }
        }
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    /**
     * Only notifyItemRemoved is sent here, so the other rows are not rebound.
     */
    fun removeDevice(index: Int) {
        devices.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * Marks the entry connected with the given level. If it is not first and the entry directly
     * above is not connected, it is removed and reinserted at the top; otherwise it is rebound in
     * place. Example: with [A connected, B, C], C at position 2 finds B not connected, so the list
     * becomes [C, A, B].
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
                addToTop(scannedDevice)
            } else {
                devices[position].batteryLevel = batteryLevel
                notifyItemChanged(position)
            }
        } else {
            devices[position].batteryLevel = batteryLevel
            notifyItemChanged(position)
        }
    }
}
