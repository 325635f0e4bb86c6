package app.bluetooth.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.lorsaria.mybluetoothbattery.R;

/**
 * Binding for R.layout.layout_battery_progress, the battery bar of a device row. The root
 * LinearLayout is batteryLayout.
 */
public final class ProgressBinding {
    @NonNull
    private final LinearLayout rootView;

    /** The root itself (the include's id, e.g. incPb). */
    @NonNull
    public final LinearLayout batteryLayout;

    /** id pbBattery, horizontal, max 100 */
    @NonNull
    public final ProgressBar batteryProgress;

    /** id tvBatteryLevel */
    @NonNull
    public final AppCompatTextView batteryLevelText;

    private ProgressBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar batteryProgress,
            @NonNull AppCompatTextView batteryLevelText) {
        this.rootView = rootView;
        this.batteryLayout = rootView;
        this.batteryProgress = batteryProgress;
        this.batteryLevelText = batteryLevelText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_battery_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.pbBattery;
            ProgressBar batteryProgress = ViewBindings.findChildViewById(rootView, id);
            if (batteryProgress == null) {
                break missingId;
            }

            id = R.id.tvBatteryLevel;
            AppCompatTextView batteryLevelText = ViewBindings.findChildViewById(rootView, id);
            if (batteryLevelText == null) {
                break missingId;
            }

            return new ProgressBinding((LinearLayout) rootView, batteryProgress, batteryLevelText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
