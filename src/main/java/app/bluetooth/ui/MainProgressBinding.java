package app.bluetooth.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorsaria.mybluetoothbattery.R;

/**
 * Binding for R.layout.main_progress, the battery gauge of the home card: a ring with the level
 * text in its middle and a horizontal bar, both max 100. The root ConstraintLayout is also root.
 */
public final class MainProgressBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout root;

    /** id tvBatteryLevel */
    @NonNull
    public final AppCompatTextView tvBatteryLevel;

    /** id circularProgress, the ring */
    @NonNull
    public final ProgressBar circularProgress;

    /** id progressBar, the horizontal bar */
    @NonNull
    public final ProgressBar progressBar;

    private MainProgressBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView tvBatteryLevel, @NonNull ProgressBar circularProgress,
            @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.root = rootView;
        this.tvBatteryLevel = tvBatteryLevel;
        this.circularProgress = circularProgress;
        this.progressBar = progressBar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainProgressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainProgressBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.main_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainProgressBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.tvBatteryLevel;
            AppCompatTextView tvBatteryLevel = ViewBindings.findChildViewById(rootView, id);
            if (tvBatteryLevel == null) {
                break missingId;
            }

            id = R.id.circularProgress;
            ProgressBar circularProgress = ViewBindings.findChildViewById(rootView, id);
            if (circularProgress == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            return new MainProgressBinding((ConstraintLayout) rootView, tvBatteryLevel,
                    circularProgress, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
