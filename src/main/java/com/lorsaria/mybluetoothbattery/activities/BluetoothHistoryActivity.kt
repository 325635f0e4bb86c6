package com.lorsaria.mybluetoothbattery.activities

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.bluetooth.ui.ActivityBluetoothHistoryBinding
import app.bluetooth.ui.ItemSavedBluetoothBinding
import app.common.ActivityHelper
import utils.showAllowSkipDialog
import bluetooth.adapters.SavedDeviceAdapter
import listeners.AdCompleteListener
import listeners.SavedItemSelectionListener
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

    private lateinit var binding: ActivityBluetoothHistoryBinding

    private var adapter: SavedDeviceAdapter? = null
    private var selectedCount = 0
    private fun unselectItem(holder: SavedDeviceAdapter.SavedViewHolder?) {
        showUnselected(holder)
        selectedCount--
        if (selectedCount == 0) clearSelection()
        // After an unselect at least one row is unchecked, so the select-all icon is always
        // unchecked here.
        binding.selectAllButton.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_select_all_unchecked
            )
        )
    }

    private fun setClickListeners() {
        binding.backButton.setOnClickListener(this)
        binding.selectAllButton.setOnClickListener(this)
        binding.deleteImagesButton.setOnClickListener(this)
    }

    private fun loadHistory() {

        // The DAO call runs on the IO thread. Its result is observed on the UI thread, so the
        // adapter is attached and observed inside runOnUiThread.
        CoroutineScope(Dispatchers.IO).launch {
            val allClips = BluetootbDatabase.getInstance(this@BluetoothHistoryActivity)
                .ClipsDao()
                .getAllBluetooth()

            val items = ArrayList<SavedDeviceItem>()
            // The adapter keeps a reference to this list. Each emission clears and refills the
            // same list instead of replacing it.
            adapter = SavedDeviceAdapter(this@BluetoothHistoryActivity, items, this@BluetoothHistoryActivity)

            runOnUiThread {
                binding.savedList.adapter = adapter
                // Each emission rebuilds every row as unselected, including the emission that
                // follows a delete. The empty view and the ad choice are refreshed each time.
                allClips.observe(this@BluetoothHistoryActivity) { clips ->
                    items.clear()
                    clips.forEach { items.add(SavedDeviceItem(it, false)) }
                    adapter?.setItems(items)
                    adapter?.notifyDataSetChanged()

                    if (items.size == 0) {
                        binding.emptyView.clEmpty.visibility = View.VISIBLE
                    } else {
                        binding.emptyView.clEmpty.visibility = View.GONE
                    }
                    showAds()
                }
            }
        }
    }

    /**
     * Only the count, the mode and the buttons are reset here. The rows themselves are rebuilt
     * when the observed list emits after the delete.
     */
    private fun deleteSelectedItems(items: ArrayList<SavedBluetoothInformation>) {
        CoroutineScope(Dispatchers.IO).launch {
            BluetootbDatabase.getInstance(this@BluetoothHistoryActivity)
                .ClipsDao()
                .deleteAllSavedKeyboard(items)

            runOnUiThread {
                selectedCount = 0
                adapter?.setMultiSelect(false)
                binding.deleteImagesButton.visibility = View.GONE
                binding.selectAllButton.visibility = View.GONE
            }
        }
    }

    private fun confirmDelete() {
        showAllowSkipDialog(
            this,
            {
                // Skip when the list is empty
                if (adapter?.getItems()?.size != 0) {
                    val itemsToDelete = ArrayList<SavedBluetoothInformation>()
                    // Only selected rows with a non-null information are deleted.
                    adapter?.getItems()!!.forEach {
                        if (it.isSelected) {
                            it.information?.let { it1 -> itemsToDelete.add(it1) };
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
        // More than 4 rows shows a banner and hides the native slot. 4 or fewer shows the native
        // ad instead. An interstitial is preloaded either way.
        if (adapter != null && adapter!!.getItems().size > 4) {
            binding.flNative.visibility = View.GONE
            ActivityHelper.showBanner(this, binding.adsInclude.bannerContainer)
            ActivityHelper.loadInterstitialAd(this)
        } else {
            binding.adsInclude.bannerContainer.visibility = View.GONE
            ActivityHelper.showNativeAd(this, binding.flNative, true)
            ActivityHelper.loadInterstitialAd(this)
        }


    }

    private fun setupToolbar() {
        binding.titleText.text = getString(R.string.history)
        binding.backButton.setImageResource(R.drawable.ic_back)
    }

    private fun updateDeleteVisibility() {
        if (adapter != null && adapter?.isMultiSelect() == true) {
            binding.selectAllButton.visibility = View.VISIBLE
        } else {
            binding.selectAllButton.visibility = View.GONE
        }
    }

    private fun clearSelection() {
        val startTime =
            System.currentTimeMillis()
        binding.loadingLayout.visibility =
            View.VISIBLE
        // Resets every row flag, the count, multi-select mode and both action buttons together, so
        // they stay consistent.
        for (i in 0 until adapter?.getItems()?.size!!) {
            val item = adapter?.getItems()?.get(i)
            item?.isSelected = false
        }
        selectedCount = 0
        adapter?.setMultiSelect(false)
        binding.deleteImagesButton.visibility = View.GONE
        binding.selectAllButton.visibility = View.GONE

        binding.loadingLayout.visibility =
            View.GONE
        adapter?.notifyDataSetChanged()
        val endTime = System.currentTimeMillis()
    }

    private fun toggleSelectAll() {
        // Everything counts as selected when the count equals the row count. Then the button
        // clears the selection instead.
        val allSelected = adapter != null && selectedCount == adapter!!.getItems().size
        if (allSelected) {
            clearSelection()
        } else {
            binding.selectAllButton.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_select_all_checked
                )
            )
            CoroutineScope(Dispatchers.IO).launch {
                runOnUiThread {
                    showLoadingOverlay()
                }
                // Check current selection and only select unchecked items
                for (i in adapter?.getItems()?.indices!!) {
                    if (!adapter?.getItems()!![i].isSelected) {
                        adapter?.getItems()!![i].isSelected = true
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
        binding.loadingLayout.visibility = View.VISIBLE
    }

    private fun hideLoadingOverlay() {
        adapter?.notifyDataSetChanged()
        binding.loadingLayout.visibility = View.GONE
    }

    private fun selectItem(holder: SavedDeviceAdapter.SavedViewHolder?) {
        showSelected(holder)
        selectedCount++
        updateDeleteVisibility()

        // The icon shows checked only when every row is selected, for example 3 of 3.
        val allSelected = adapter != null && selectedCount == adapter!!.getItems().size
        if (allSelected) {
            binding.selectAllButton.setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.ic_select_all_checked
                )
            )
        } else {
            binding.selectAllButton.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_select_all_unchecked
                )
            )
        }
    }

    override fun getLayoutId(): Int? {
        // The content view is set from the binding here, so null is returned instead of a layout
        // id.
        binding = ActivityBluetoothHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        return null
    }

    /**
     * Hides the battery views and shows the check mark. showUnselected must restore exactly these
     * views.
     */
    override fun showSelected(holder: SavedDeviceAdapter.SavedViewHolder?) {
        val binding: ItemSavedBluetoothBinding? = holder?.getBinding()
        binding?.itemLayout?.background = ContextCompat.getDrawable(
            this, R.drawable.drawable_paired_itembg_selected
        )
        binding?.percentageIconText?.visibility = View.GONE
        binding?.batteryLevelText?.visibility = View.GONE
        binding?.blIconImage?.visibility = View.GONE
        binding?.batteryProgress?.visibility = View.GONE
        binding?.selectedImage?.visibility = View.VISIBLE
    }

    override fun onSelectionChanged(item: SavedDeviceItem?, holder: SavedDeviceAdapter.SavedViewHolder?) {
        if (adapter != null && adapter?.isMultiSelect() == true) {
            if (item != null && item.isSelected) {
                item.isSelected = false
                unselectItem(holder)
            } else {
                item?.isSelected = true
                selectItem(holder)
            }
        } else {
            // The first tap outside multi-select starts it and selects the tapped row. The refresh
            // lets other rows redraw for the new mode.
            adapter?.setMultiSelect(true)
            adapter?.notifyDataSetChanged()
            selectItem(holder)
            if (item != null){
                item.isSelected = true
            }
            binding.deleteImagesButton.visibility = View.VISIBLE
            binding.selectAllButton.visibility = View.VISIBLE
        }
    }


    override fun showUnselected(holder: SavedDeviceAdapter.SavedViewHolder?) {
        val binding: ItemSavedBluetoothBinding? = holder?.getBinding()
        binding?.itemLayout?.background = ContextCompat.getDrawable(
            this,
            R.drawable.drawable_paired_itembg
        )
        binding?.percentageIconText?.visibility = View.VISIBLE
        binding?.batteryLevelText?.visibility = View.VISIBLE
        binding?.blIconImage?.visibility = View.VISIBLE
        binding?.batteryProgress?.visibility = View.VISIBLE
        binding?.selectedImage?.visibility = View.GONE
    }

    override fun onItemLongPress(item: SavedDeviceItem?, holder: SavedDeviceAdapter.SavedViewHolder?) {
        if (adapter != null && adapter?.isMultiSelect() == true) {
            if (item != null && item.isSelected) {
                item.isSelected = false
                unselectItem(holder)
            } else {
                item?.isSelected = true
                selectItem(holder)
            }
        } else {
            // Outside multi-select a long press only refreshes the list. It does not start a
            // selection.
            adapter?.notifyDataSetChanged()
        }

    }

    override fun onBackPressed() {
        // While selecting, back clears the selection instead of leaving the screen.
        if (adapter != null && adapter?.isMultiSelect() == true) {
            clearSelection()
        } else {
            // Ads are dismissed before finishing, and the interstitial is shown after.
            dismissAds()
            super.onBackPressed()
            ActivityHelper.showInterstitial(this)
        }
    }

    override fun onClick(v: View) {
        if (v == binding.backButton) {
            onBackPressed()
        } else if (v == binding.selectAllButton) {
            toggleSelectAll()
        } else if (v == binding.deleteImagesButton) {

            confirmDelete()
        }
    }

    /**
     * Ad completion reruns the banner-or-native choice for the current row count.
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

    override fun getAdCompleteListener(): AdCompleteListener {
        return this
    }
}
