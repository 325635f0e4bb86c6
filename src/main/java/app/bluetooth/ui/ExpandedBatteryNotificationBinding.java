/*
 * Binds the expanded battery notification, a LinearLayout root that shows the app icon and name
 * above two device rows. Each row has a Bluetooth icon, a headphone image, a battery progress bar
 * and name, level and module text, and the second row's views carry a 2 suffix. Callers inflate
 * the layout through either inflate overload or pass an existing root to bind. bind checks sixteen
 * child ids one by one and stops at the first absent one with a NullPointerException naming it; on
 * success the public final fields hold every view for the caller to fill in.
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

public final class ExpandedBatteryNotificationBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivAppIcon;

    @NonNull
    public final ImageView ivBlIcon;

    @NonNull
    public final ImageView ivBlIcon2;

    @NonNull
    public final ImageView ivHeadphone;

    @NonNull
    public final ImageView ivHeadphone2;

    /**
     * Not a child view: bind fills it with the root itself.
     */
    @NonNull
    public final LinearLayout llExpandedData;

    @NonNull
    public final ProgressBar pbBattery;

    @NonNull
    public final ProgressBar pbBattery2;

    @NonNull
    public final RelativeLayout rlFirstDevice;

    @NonNull
    public final RelativeLayout rlSecondDevice;

    @NonNull
    public final TextView tvAppName;

    @NonNull
    public final TextView tvBateryLevel;

    @NonNull
    public final TextView tvBateryLevel2;

    @NonNull
    public final TextView tvBlname;

    @NonNull
    public final TextView tvBlname2;

    @NonNull
    public final TextView tvModule;

    @NonNull
    public final TextView tvModule2;

    /**
     * Private, so bind is the only way to build one. Its eighteen parameters must stay in the same
     * order as the arguments bind passes, since many share a type and the compiler would not catch
     * a swap.
     */
    private ExpandedBatteryNotificationBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView ivAppIcon, @NonNull ImageView ivBlIcon,
            @NonNull ImageView ivBlIcon2, @NonNull ImageView ivHeadphone,
            @NonNull ImageView ivHeadphone2, @NonNull LinearLayout llExpandedData,
            @NonNull ProgressBar pbBattery, @NonNull ProgressBar pbBattery2,
            @NonNull RelativeLayout rlFirstDevice, @NonNull RelativeLayout rlSecondDevice,
            @NonNull TextView tvAppName, @NonNull TextView tvBateryLevel,
            @NonNull TextView tvBateryLevel2, @NonNull TextView tvBlname, @NonNull TextView tvBlname2,
            @NonNull TextView tvModule, @NonNull TextView tvModule2) {
        this.rootView = rootView;
        this.ivAppIcon = ivAppIcon;
        this.ivBlIcon = ivBlIcon;
        this.ivBlIcon2 = ivBlIcon2;
        this.ivHeadphone = ivHeadphone;
        this.ivHeadphone2 = ivHeadphone2;
        this.llExpandedData = llExpandedData;
        this.pbBattery = pbBattery;
        this.pbBattery2 = pbBattery2;
        this.rlFirstDevice = rlFirstDevice;
        this.rlSecondDevice = rlSecondDevice;
        this.tvAppName = tvAppName;
        this.tvBateryLevel = tvBateryLevel;
        this.tvBateryLevel2 = tvBateryLevel2;
        this.tvBlname = tvBlname;
        this.tvBlname2 = tvBlname2;
        this.tvModule = tvModule;
        this.tvModule2 = tvModule2;
    }

    @NonNull
    public static ExpandedBatteryNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent, so the root gets no parent layout parameters and is left
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExpandedBatteryNotificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so the inflater returns the new root itself.
        // Attaching, when asked, is done on the next lines, which require a non-null parent.
        View root = inflater.inflate(R.layout.layout_expanded_battery_notification, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attachment, so a failed lookup throws with the view already added
        // to parent.
        return bind(root);
    }

    @NonNull
    public static ExpandedBatteryNotificationBinding bind(@NonNull View rootView) {
        // Set before each lookup, so on the failure path it names the first child that came back
        // null.
        int id;
        missingId: {
            id = R.id.ivAppIcon;
            // Searched below rootView. The result is cast to ImageView by the assignment, so a
            // matching id on a view of another class throws ClassCastException.
            ImageView ivAppIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivAppIcon == null) {
                break missingId;
            }

            id = R.id.ivBlIcon;
            ImageView ivBlIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivBlIcon == null) {
                break missingId;
            }

            id = R.id.ivBlIcon2;
            ImageView ivBlIcon2 = ViewBindings.findChildViewById(rootView, id);
            if (ivBlIcon2 == null) {
                break missingId;
            }

            id = R.id.ivHeadphone;
            ImageView ivHeadphone = ViewBindings.findChildViewById(rootView, id);
            if (ivHeadphone == null) {
                break missingId;
            }

            id = R.id.ivHeadphone2;
            ImageView ivHeadphone2 = ViewBindings.findChildViewById(rootView, id);
            if (ivHeadphone2 == null) {
                break missingId;
            }

            // Cast after the five image lookups, so a root of another type throws
            // ClassCastException only once those views are found.
            LinearLayout llExpandedData = (LinearLayout) rootView;

            // From here the lookups alternate between first-row and second-row views, such as
            // pbBattery then pbBattery2. A layout without the second row's views therefore fails
            // at pbBattery2.
            id = R.id.pbBattery;
            ProgressBar pbBattery = ViewBindings.findChildViewById(rootView, id);
            if (pbBattery == null) {
                break missingId;
            }

            id = R.id.pbBattery2;
            ProgressBar pbBattery2 = ViewBindings.findChildViewById(rootView, id);
            if (pbBattery2 == null) {
                break missingId;
            }

            id = R.id.rlFirstDevice;
            RelativeLayout rlFirstDevice = ViewBindings.findChildViewById(rootView, id);
            if (rlFirstDevice == null) {
                break missingId;
            }

            id = R.id.rlSecondDevice;
            RelativeLayout rlSecondDevice = ViewBindings.findChildViewById(rootView, id);
            if (rlSecondDevice == null) {
                break missingId;
            }

            id = R.id.tvAppName;
            TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
            if (tvAppName == null) {
                break missingId;
            }

            id = R.id.tvBateryLevel;
            TextView tvBateryLevel = ViewBindings.findChildViewById(rootView, id);
            if (tvBateryLevel == null) {
                break missingId;
            }

            id = R.id.tvBateryLevel2;
            TextView tvBateryLevel2 = ViewBindings.findChildViewById(rootView, id);
            if (tvBateryLevel2 == null) {
                break missingId;
            }

            id = R.id.tvBlname;
            TextView tvBlname = ViewBindings.findChildViewById(rootView, id);
            if (tvBlname == null) {
                break missingId;
            }

            id = R.id.tvBlname2;
            TextView tvBlname2 = ViewBindings.findChildViewById(rootView, id);
            if (tvBlname2 == null) {
                break missingId;
            }

            id = R.id.tvModule;
            TextView tvModule = ViewBindings.findChildViewById(rootView, id);
            if (tvModule == null) {
                break missingId;
            }

            id = R.id.tvModule2;
            TextView tvModule2 = ViewBindings.findChildViewById(rootView, id);
            if (tvModule2 == null) {
                break missingId;
            }

            // The root is cast again for rootView, so rootView and llExpandedData are the same
            // object.
            return new ExpandedBatteryNotificationBinding((LinearLayout) rootView, ivAppIcon,
                    ivBlIcon, ivBlIcon2, ivHeadphone, ivHeadphone2, llExpandedData, pbBattery,
                    pbBattery2, rlFirstDevice, rlSecondDevice, tvAppName, tvBateryLevel,
                    tvBateryLevel2, tvBlname, tvBlname2, tvModule, tvModule2);
        }
        // Every break ends here, and the numeric id is turned into its resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
