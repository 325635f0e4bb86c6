package app.bluetooth.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorsaria.mybluetoothbattery.R;

/**
 * Binding for R.layout.layout_toolbar: back button, title, busy spinner, action icon and a
 * clickable Reset container holding its label. The root is a ConstraintLayout, also exposed as
 * root.
 */
public final class LayoutToolbarBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout root;

    /** id ivBack */
    @NonNull
    public final AppCompatImageView backButton;

    /** id tvToolbarTitle */
    @NonNull
    public final AppCompatTextView titleText;

    /** id pbToolbar */
    @NonNull
    public final ProgressBar progressBar;

    /** id ivAction */
    @NonNull
    public final AppCompatImageView actionIcon;

    /** id llReset, the clickable container of resetLabel */
    @NonNull
    public final LinearLayout resetButton;

    /** id tvReset */
    @NonNull
    public final AppCompatTextView resetLabel;

    private LayoutToolbarBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView backButton, @NonNull AppCompatTextView titleText,
            @NonNull ProgressBar progressBar, @NonNull AppCompatImageView actionIcon,
            @NonNull LinearLayout resetButton, @NonNull AppCompatTextView resetLabel) {
        this.rootView = rootView;
        this.root = rootView;
        this.backButton = backButton;
        this.titleText = titleText;
        this.progressBar = progressBar;
        this.actionIcon = actionIcon;
        this.resetButton = resetButton;
        this.resetLabel = resetLabel;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutToolbarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.ivBack;
            AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.tvToolbarTitle;
            AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.pbToolbar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.ivAction;
            AppCompatImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
            if (actionIcon == null) {
                break missingId;
            }

            id = R.id.llReset;
            LinearLayout resetButton = ViewBindings.findChildViewById(rootView, id);
            if (resetButton == null) {
                break missingId;
            }

            id = R.id.tvReset;
            AppCompatTextView resetLabel = ViewBindings.findChildViewById(rootView, id);
            if (resetLabel == null) {
                break missingId;
            }

            return new LayoutToolbarBinding((ConstraintLayout) rootView, backButton, titleText,
                    progressBar, actionIcon, resetButton, resetLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
