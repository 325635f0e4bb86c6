/*
 * Binds one saved-Bluetooth list item, a ConstraintLayout root holding three image views, a
 * battery progress bar and five text views. inflate creates the item layout and passes its root to
 * bind. bind resolves the nine children by id and fails on the first one that is absent. getRoot
 * then hands back the item's top view.
 */
package app.bluetooth.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorsaria.mybluetoothbattery.R;

/**
 * The type Item saved bluetooth binding.
 */
public final class ItemSavedBluetoothBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView convertMillisToDateFormat;

    @NonNull
    public final AppCompatImageView ivBlIcon;

    @NonNull
    public final AppCompatImageView ivSelected;

    @NonNull
    public final AppCompatImageView ivTypeOfBluetooth;

    @NonNull
    public final ProgressBar pbBattery;

    /**
     * Same object as rootView; bind passes one cast root for both.
     */
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final AppCompatTextView tvBatteryLevel;

    @NonNull
    public final AppCompatTextView tvBluetoothName;

    @NonNull
    public final AppCompatTextView tvConnectTitle;

    @NonNull
    public final AppCompatTextView tvPercentageIcon;

    /**
     * Private; bind supplies the root twice, as the first and the seventh argument.
     */
    private ItemSavedBluetoothBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView convertMillisToDateFormat,
                                      @NonNull AppCompatImageView ivBlIcon, @NonNull AppCompatImageView ivSelected, @NonNull AppCompatImageView ivTypeOfBluetooth, @NonNull ProgressBar pbBattery,
                                      @NonNull ConstraintLayout root, @NonNull AppCompatTextView tvBatteryLevel, @NonNull AppCompatTextView tvBluetoothName,
                                      @NonNull AppCompatTextView tvConnectTitle, @NonNull AppCompatTextView tvPercentageIcon) {
        this.rootView = rootView;
        this.convertMillisToDateFormat = convertMillisToDateFormat;
        this.ivBlIcon = ivBlIcon;
        this.ivSelected = ivSelected;
        this.ivTypeOfBluetooth = ivTypeOfBluetooth;
        this.pbBattery = pbBattery;
        this.root = root;
        this.tvBatteryLevel = tvBatteryLevel;
        this.tvBluetoothName = tvBluetoothName;
        this.tvConnectTitle = tvConnectTitle;
        this.tvPercentageIcon = tvPercentageIcon;
    }

    /**
     * Inflate item saved bluetooth binding.
     *
     * @param inflater the inflater
     * @param parent   the parent
     * @param attachToParent   the attach To Parent
     * @return the item saved bluetooth binding
     */
    @NonNull
    public static ItemSavedBluetoothBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes the inflater return the item's own root, not the parent. When parent
        // is non-null it still lends its layout parameters to the root.
        View root = inflater.inflate(R.layout.item_saved_bluetooth, parent, false);
        // Attaching is done by hand and needs a non-null parent whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding follows any attachment, so an absent child throws after the view has already
        // joined parent.
        return ItemSavedBluetoothBinding.bind(root);
    }

    /**
     * Bind item saved bluetooth binding.
     *
     * @param rootView the root view
     * @return the item saved bluetooth binding
     */
    @NonNull
    public static ItemSavedBluetoothBinding bind(@NonNull View rootView) {
        // Cast ahead of the labeled block, so a root that is not a ConstraintLayout throws
        // ClassCastException before any child is looked up.
        ConstraintLayout temp = (ConstraintLayout) rootView;

        // Updated before each lookup; after a break it names the child that came back null.
        int id;
        missingId: {
            // 'convertMillisToDateFormat'
            id = R.id.convertMillisToDateFormat;
            AppCompatTextView convertMillisToDateFormat = ViewBindings.findChildViewById(rootView, id);
            if (convertMillisToDateFormat == null) {
                break missingId;
            }

            // 'ivBlIcon'
            id = R.id.ivBlIcon;
            AppCompatImageView ivBlIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivBlIcon == null) {
                break missingId;
            }

            // 'ivSelected'
            id = R.id.ivSelected;
            AppCompatImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
            if (ivSelected == null) {
                break missingId;
            }

            // 'ivTypeOfBluetooth'
            id = R.id.ivTypeOfBluetooth;
            AppCompatImageView ivTypeOfBluetooth = ViewBindings.findChildViewById(rootView, id);
            if (ivTypeOfBluetooth == null) {
                break missingId;
            }

            // 'pbBattery'
            id = R.id.pbBattery;
            ProgressBar pbBattery = ViewBindings.findChildViewById(rootView, id);
            if (pbBattery == null) {
                break missingId;
            }

            // 'tvBatteryLevel'
            id = R.id.tvBatteryLevel;
            AppCompatTextView tvBatteryLevel = ViewBindings.findChildViewById(rootView, id);
            if (tvBatteryLevel == null) {
                break missingId;
            }

            // 'tvBluetoothName'
            id = R.id.tvBluetoothName;
            AppCompatTextView tvBluetoothName = ViewBindings.findChildViewById(rootView, id);
            if (tvBluetoothName == null) {
                break missingId;
            }

            // 'tvConnectTitle'
            id = R.id.tvConnectTitle;
            AppCompatTextView tvConnectTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvConnectTitle == null) {
                break missingId;
            }

            // 'tvPercentageIcon'
            id = R.id.tvPercentageIcon;
            AppCompatTextView tvPercentageIcon = ViewBindings.findChildViewById(rootView, id);
            if (tvPercentageIcon == null) {
                break missingId;
            }

            // temp fills both the rootView and root parameters, so getRoot and the root field
            // return the same view.
            return new ItemSavedBluetoothBinding(temp, convertMillisToDateFormat, ivBlIcon, ivSelected,
                    ivTypeOfBluetooth, pbBattery, temp, tvBatteryLevel, tvBluetoothName,
                    tvConnectTitle, tvPercentageIcon);
        }
        // Missing identifier
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first absent child in lookup order is reported; a layout without
        // tvPercentageIcon, for example, fails after the other eight are found.
        throw (new NullPointerException("Missing required view with ID: ".concat(missingId)));
    }

    /**
     * Gets root.
     *
     * @return the root
     */
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns bind's cast root, the same object as the public root field.
        return rootView;
    }
}
