/*
 * Lists saved Bluetooth device records from the database, lets the user pick several and delete
 * them, and chooses between banner and native ad placements based on the list length. onCreate
 * runs init, which wires clicks, sets the toolbar and starts loadHistory; that observer rebuilds
 * the adapter's items on each database emission. Row taps arrive through onItemClick and
 * onItemLongClick, which flip item.isSelected and call selectItem or unselectItem. Those two keep
 * selectedCount and the select-all icon in step. clearSelection and deleteSelectedItems reset
 * selectedCount and adapter.isMultiSelect together.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.bluetooth.ui.ActivityBluetoothHistoryBinding
import app.bluetooth.ui.ItemSavedBluetoothBinding
import app.common.ActivityHelper
import app.common.showAllowSkipDialog
import bluetooth.adapters.SavedDeviceAdapter
import interfaces.AdCompleteListener
import interfaces.SavedItemSelectionListener
import models.SavedDeviceItem
import base.BaseActivity
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.datalayers.databases.BluetootbDatabase
import com.lorsaria.mybluetoothbattery.datalayers.models.SavedBluetoothInformation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BluetoothHistoryActivity : BaseActivity(), AdCompleteListener, SavedItemSelectionListener,
    View.OnClickListener {

    /**
     * Assigned in getLayoutId, and every other method reads it, so getLayoutId must run before any
     * of them.
     */
    private lateinit var binding: ActivityBluetoothHistoryBinding

    /**
     * Stays null until the loadHistory coroutine creates it, which is why most callers check it
     * before use.
     */
    private var adapter: SavedDeviceAdapter? = null
    /**
     * Counts items whose isSelected is true. select, unselect and select-all keep it equal to that
     * number, and reaching zero in unselectItem ends multi-select mode.
     */
    private var selectedCount = 0
    /**
     * Example with 3 items and 2 selected: unselecting one leaves 1; unselecting the other reaches
     * 0 and clearSelection leaves multi-select.
     */
    private fun unselectItem(holder: SavedDeviceAdapter.SavedViewHolder?) {
        onItemUnselected(holder)
        selectedCount--
        if (selectedCount == 0) clearSelection()
        // After an item is removed from the selection, not every item can be selected, so the icon
        // is always reset to unchecked here.
        binding.ivSelectAll.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_select_all_unchecked
            )
        )
    }

    private fun setClickListeners() {
        binding.ivBack.setOnClickListener(this)
        binding.ivSelectAll.setOnClickListener(this)
        binding.ivDeleteImages.setOnClickListener(this)
    }

    /**
     * The database handle is fetched on the IO dispatcher, but the adapter is attached and the
     * query observed inside runOnUiThread, where the views and the lifecycle-bound observer are
     * handled.
     */
    private fun loadHistory() {

        CoroutineScope(Dispatchers.IO).launch {
            val allRecords = BluetootbDatabase.getInstance(this@BluetoothHistoryActivity)
                .bluetoothInfoDao()
                .getAllBluetooth()

            val items = ArrayList<SavedDeviceItem>()
            // The adapter receives the same list object that the observer later clears and
            // refills.
            adapter = SavedDeviceAdapter(this@BluetoothHistoryActivity, items, this@BluetoothHistoryActivity)

            runOnUiThread {
                binding.rvSaved.adapter = adapter
                allRecords.observe(this@BluetoothHistoryActivity) { records ->
                    items.clear()
                    // Each emission rebuilds the list with every record unselected, so a refresh
                    // drops any selection on screen.
                    records.forEach { items.add(SavedDeviceItem(it, false)) }
                    adapter?.items = items
                    adapter?.notifyDataSetChanged()

                    // The empty-state view is shown only when the query returned zero records.
                    if (items.size == 0) {
                        binding.incEmpty.clEmpty.visibility = View.VISIBLE
                    } else {
                        binding.incEmpty.clEmpty.visibility = View.GONE
                    }
                    // Ad placement is re-chosen after every emission because showAds depends on
                    // the current item count.
                    showAds()
                }
            }
        }
    }

    /**
     * Only deletes and resets the selection state; the list itself changes only when the
     * loadHistory observer receives new records.
     */
    private fun deleteSelectedItems(items: ArrayList<SavedBluetoothInformation>) {
        CoroutineScope(Dispatchers.IO).launch {
            BluetootbDatabase.getInstance(this@BluetoothHistoryActivity)
                .bluetoothInfoDao()
                .deleteAllSavedBluetooth(items)

            runOnUiThread {
                // The select-all icon is not reset here, only hidden along with the delete button.
                selectedCount = 0
                adapter?.isMultiSelect = false
                binding.ivDeleteImages.visibility = View.GONE
                binding.ivSelectAll.visibility = View.GONE
            }
        }
    }

    private fun confirmDelete() {
        showAllowSkipDialog(
            this,
            {
                // Skip when the list is empty
                if (adapter?.items?.size != 0) {
                    // Collects only selected items that have non-null information. For example,
                    // with 5 rows of which 2 are selected, 2 records are passed on, and the toast
                    // appears before the IO delete has finished.
                    val itemsToDelete = ArrayList<SavedBluetoothInformation>()
                    adapter?.items!!.forEach {
                        if (it.isSelected) {
                            it.information?.let { information -> itemsToDelete.add(information) }
                        }
                    }
                    deleteSelectedItems(itemsToDelete)
                    showToast(
                        getString(R.string.delete_all_selected_files),
                        true
                    )
                }
            },
            {})
    }

    private fun showAds() {
        // More than 4 items uses the banner and hides the native frame; 4 or fewer, or a null
        // adapter, uses the native ad and hides the banner. For example, 5 items get the banner
        // and 4 get the native ad, and both paths load a full-screen ad.
        if (adapter != null && adapter!!.items.size > 4) {
            binding.flNative.visibility = View.GONE
            ActivityHelper.showBannerAd(this, binding.adsInclude.root)
            ActivityHelper.loadFullScreenAd(this)
        } else {
            binding.adsInclude.root.visibility = View.GONE
            ActivityHelper.showNativeAd(this, binding.flNative, true)
            ActivityHelper.loadFullScreenAd(this)
        }


    }

    private fun setupToolbar() {
        binding.tvToolbarTitle.text = getString(R.string.history)
        binding.ivBack.setImageResource(R.drawable.ic_back)
    }

    /**
     * Only shows or hides the select-all icon, following isMultiSelect; the delete button is left
     * as it is.
     */
    private fun updateDeleteVisibility() {
        if (adapter != null && adapter?.isMultiSelect == true) {
            binding.ivSelectAll.visibility = View.VISIBLE
        } else {
            binding.ivSelectAll.visibility = View.GONE
        }
    }

    /**
     * Requires a non-null adapter, because the !! on the item count throws otherwise. Unselects
     * every item, zeroes the count, leaves multi-select mode and hides both toolbar actions before
     * one redraw.
     */
    private fun clearSelection() {
        binding.rlLoading.visibility =
            View.VISIBLE
        for (i in 0 until adapter?.items?.size!!) {
            val item = adapter?.items?.get(i)
            item?.isSelected = false
        }
        selectedCount = 0
        adapter?.isMultiSelect = false
        binding.ivDeleteImages.visibility = View.GONE
        binding.ivSelectAll.visibility = View.GONE

        binding.rlLoading.visibility =
            View.GONE
        adapter?.notifyDataSetChanged()
    }

    private fun toggleSelectAll() {
        // On an empty list, 0 equals 0, so this counts as all selected and takes the
        // clearSelection path.
        val allSelected = adapter != null && selectedCount == adapter!!.items.size
        if (allSelected) {
            clearSelection()
        } else {
            binding.ivSelectAll.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_select_all_checked
                )
            )
            // Launched on Main, so the selection loop runs on the UI thread.
            CoroutineScope(Dispatchers.Main).launch {
                runOnUiThread {
                    showLoadingOverlay()
                }
                // Check current selection and only select unchecked items
                for (i in adapter?.items?.indices!!) {
                    if (!adapter?.items!![i].isSelected) {
                        adapter?.items!![i].isSelected = true
                        selectedCount++
                    }
                    // Do nothing if the item is already selected
                }
                runOnUiThread {
                    hideLoadingOverlay()
                }
            }


        }
    }

    private fun showLoadingOverlay() {
        binding.rlLoading.visibility = View.VISIBLE
    }

    /**
     * Holds the only notifyDataSetChanged after toggleSelectAll, so the rows redraw with their new
     * flags here.
     */
    private fun hideLoadingOverlay() {
        adapter?.notifyDataSetChanged()
        binding.rlLoading.visibility = View.GONE
    }

    private fun selectItem(holder: SavedDeviceAdapter.SavedViewHolder?) {
        onItemSelected(holder)
        selectedCount++
        updateDeleteVisibility()

        // The icon turns checked only when the count matches the size. With 3 items, the third
        // selection checks it.
        val allSelected = adapter != null && selectedCount == adapter!!.items.size
        if (allSelected) {
            binding.ivSelectAll.setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.ic_select_all_checked
                )
            )
        } else {
            binding.ivSelectAll.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_select_all_unchecked
                )
            )
        }
    }

    /**
     * Inflates and sets the content view itself and returns null instead of a layout resource id.
     */
    override fun getLayoutId(): Int? {
        binding = ActivityBluetoothHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        return null
    }

    /**
     * Hides the battery views and shows the check mark. onItemUnselected must restore exactly these
     * views.
     */
    override fun onItemSelected(holder: SavedDeviceAdapter.SavedViewHolder?) {
        val binding: ItemSavedBluetoothBinding? = holder?.binding
        binding?.root?.background = ContextCompat.getDrawable(
            this, R.drawable.drawable_paired_itembg_selected
        )
        binding?.tvPercentageIcon?.visibility = View.GONE
        binding?.tvBatteryLevel?.visibility = View.GONE
        binding?.ivBlIcon?.visibility = View.GONE
        binding?.pbBattery?.visibility = View.GONE
        binding?.ivSelected?.visibility = View.VISIBLE
    }

    /**
     * Outside multi-select, the first tap turns the mode on, redraws, selects the tapped row and
     * shows both actions. Inside the mode, a tap toggles that row. selectItem reads only the
     * count, so setting the flag after it does not change the result.
     */
    override fun onItemClick(item: SavedDeviceItem?, holder: SavedDeviceAdapter.SavedViewHolder?) {
        if (adapter != null && adapter?.isMultiSelect == true) {
            if (item != null && item.isSelected) {
                item.isSelected = false
                unselectItem(holder)
            } else {
                item?.isSelected = true
                selectItem(holder)
            }
        } else {
            adapter?.isMultiSelect = true
            adapter?.notifyDataSetChanged()
            selectItem(holder)
            if (item != null){
                item.isSelected = true
            }
            binding.ivDeleteImages.visibility = View.VISIBLE
            binding.ivSelectAll.visibility = View.VISIBLE
        }
    }


    /**
     * Exact inverse of onItemSelected: restores the normal background and battery views and hides
     * the check mark.
     */
    override fun onItemUnselected(holder: SavedDeviceAdapter.SavedViewHolder?) {
        val binding: ItemSavedBluetoothBinding? = holder?.binding
        binding?.root?.background = ContextCompat.getDrawable(
            this,
            R.drawable.drawable_paired_itembg
        )
        binding?.tvPercentageIcon?.visibility = View.VISIBLE
        binding?.tvBatteryLevel?.visibility = View.VISIBLE
        binding?.ivBlIcon?.visibility = View.VISIBLE
        binding?.pbBattery?.visibility = View.VISIBLE
        binding?.ivSelected?.visibility = View.GONE
    }

    /**
     * Toggles like onItemClick while in multi-select, but outside that mode it only redraws and
     * never turns the mode on.
     */
    override fun onItemLongClick(item: SavedDeviceItem?, holder: SavedDeviceAdapter.SavedViewHolder?) {
        if (adapter != null && adapter?.isMultiSelect == true) {
            if (item != null && item.isSelected) {
                item.isSelected = false
                unselectItem(holder)
            } else {
                item?.isSelected = true
                selectItem(holder)
            }
        } else {
            adapter?.notifyDataSetChanged()
        }

    }

    /**
     * While selecting, back only clears the selection. A second press dismisses ads, finishes and
     * then requests an interstitial.
     */
    override fun onBackPressed() {
        if (adapter != null && adapter?.isMultiSelect == true) {
            clearSelection()
        } else {
            dismissAds()
            super.onBackPressed()
            ActivityHelper.showInterstitialAd(this)
        }
    }

    /**
     * Dispatches by view identity against the three toolbar views registered in setClickListeners.
     */
    override fun onClick(v: View) {
        if (v == binding.ivBack) {
            onBackPressed()
        } else if (v == binding.ivSelectAll) {
            toggleSelectAll()
        } else if (v == binding.ivDeleteImages) {

            confirmDelete()
        }
    }

    /**
     * Re-runs the ad placement choice when an ad reports completion.
     */
    override fun onComplete() {
        showAds()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        init()
    }

    private fun init() {
        setClickListeners()
        setupToolbar()
        loadHistory()

    }

    /**
     * Hands this activity out as the AdCompleteListener, so completion reaches onComplete.
     */
    override fun getAdCompleteListener(): AdCompleteListener {
        return this
    }
}
