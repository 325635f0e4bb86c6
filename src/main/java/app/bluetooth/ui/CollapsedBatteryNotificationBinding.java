/*
 * Wraps the collapsed battery notification layout in one object of typed view references: a
 * LinearLayout root with one device row holding a Bluetooth icon, a headphone image, a battery
 * progress bar and name, status, level and module text. Callers either inflate the layout through
 * an inflate overload, which passes the new root on to bind, or call bind on a root they already
 * hold. bind looks up each child by id once, and the public final fields keep those references for
 * as long as the binding is used.
 */
package app.bluetooth.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorsaria.mybluetoothbattery.R;

public final class CollapsedBatteryNotificationBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivBlIcon;

    @NonNull
    public final ImageView ivHeadphone;

    @NonNull
    public final ProgressBar pbBattery;

    @NonNull
    public final RelativeLayout rlCollapseFirstDevice;

    @NonNull
    public final TextView tvBateryLevel;

    @NonNull
    public final TextView tvBlname;

    @NonNull
    public final TextView tvCollapseBlStatus;

    @NonNull
    public final TextView tvModule;

    /**
     * Private, so instances come only from bind, which passes the cast root and each found child
     * in the same order as these parameters.
     */
    private CollapsedBatteryNotificationBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView ivBlIcon, @NonNull ImageView ivHeadphone,
            @NonNull ProgressBar pbBattery, @NonNull RelativeLayout rlCollapseFirstDevice,
            @NonNull TextView tvBateryLevel, @NonNull TextView tvBlname,
            @NonNull TextView tvCollapseBlStatus, @NonNull TextView tvModule) {
        this.rootView = rootView;
        this.ivBlIcon = ivBlIcon;
        this.ivHeadphone = ivHeadphone;
        this.pbBattery = pbBattery;
        this.rlCollapseFirstDevice = rlCollapseFirstDevice;
        this.tvBateryLevel = tvBateryLevel;
        this.tvBlname = tvBlname;
        this.tvCollapseBlStatus = tvCollapseBlStatus;
        this.tvModule = tvModule;
    }

    @NonNull
    public static CollapsedBatteryNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the root gets no parent layout parameters and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CollapsedBatteryNotificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, so it returns the inflated root rather than
        // the parent. Attaching, when asked, happens on the next lines, and a non-null parent
        // still supplies its layout parameters to the root.
        View root = inflater.inflate(R.layout.layout_collapsed_battery_notification, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true, because addView is
            // called on it directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CollapsedBatteryNotificationBinding bind(@NonNull View rootView) {
        // id is assigned just before each lookup, so when the labeled block is left early it still
        // holds the id of the first child that came back null.
        int id;
        missingId: {
            id = R.id.ivBlIcon;
            // findChildViewById searches the views beneath rootView. Its generic result is cast to
            // ImageView at assignment, so a view with this id but another class throws
            // ClassCastException.
            ImageView ivBlIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivBlIcon == null) {
                break missingId;
            }

            id = R.id.ivHeadphone;
            ImageView ivHeadphone = ViewBindings.findChildViewById(rootView, id);
            if (ivHeadphone == null) {
                break missingId;
            }

            id = R.id.pbBattery;
            ProgressBar pbBattery = ViewBindings.findChildViewById(rootView, id);
            if (pbBattery == null) {
                break missingId;
            }

            id = R.id.rlCollapseFirstDevice;
            RelativeLayout rlCollapseFirstDevice = ViewBindings.findChildViewById(rootView, id);
            if (rlCollapseFirstDevice == null) {
                break missingId;
            }

            id = R.id.tvBateryLevel;
            TextView tvBateryLevel = ViewBindings.findChildViewById(rootView, id);
            if (tvBateryLevel == null) {
                break missingId;
            }

            id = R.id.tvBlname;
            TextView tvBlname = ViewBindings.findChildViewById(rootView, id);
            if (tvBlname == null) {
                break missingId;
            }

            id = R.id.tvCollapseBlStatus;
            TextView tvCollapseBlStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvCollapseBlStatus == null) {
                break missingId;
            }

            id = R.id.tvModule;
            TextView tvModule = ViewBindings.findChildViewById(rootView, id);
            if (tvModule == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only here, after all eight lookups succeed, so an
            // absent child is reported before a root of the wrong type could fail the cast.
            return new CollapsedBatteryNotificationBinding((LinearLayout) rootView, ivBlIcon,
                    ivHeadphone, pbBattery, rlCollapseFirstDevice, tvBateryLevel, tvBlname,
                    tvCollapseBlStatus, tvModule);
        }
        // getResourceName turns the numeric id into its package:type/entry name. A layout without
        // tvModule therefore fails with that view's full resource name in the message, and only
        // after the seven earlier lookups pass.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
