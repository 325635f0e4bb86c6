/*
 * Binds the device status screen, a ConstraintLayout root with edit, equalizer and headphone
 * icons, name and status text, a guideline and an included main progress layout. bind is the only
 * entry point. It checks each child in a fixed sequence, nests a MainProgressBinding for the
 * include and returns an object whose public final fields point at the found views.
 */
package app.bluetooth.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.lorsaria.mybluetoothbattery.R;

public final class DeviceStatusBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final MainProgressBinding mainProgressInclude;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final AppCompatImageView ivEdit;

    @NonNull
    public final AppCompatImageView ivEqualizer;

    @NonNull
    public final AppCompatImageView ivHeadphone;

    @NonNull
    public final AppCompatTextView tvBlStatus;

    @NonNull
    public final AppCompatTextView tvBlname;

    /**
     * Takes the root twice: the private rootView and the public root refer to one
     * ConstraintLayout.
     */
    private DeviceStatusBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout root, @NonNull MainProgressBinding mainProgressInclude,
            @NonNull Guideline guideline, @NonNull AppCompatImageView ivEdit,
            @NonNull AppCompatImageView ivEqualizer, @NonNull AppCompatImageView ivHeadphone,
            @NonNull AppCompatTextView tvBlStatus, @NonNull AppCompatTextView tvBlname) {
        this.rootView = rootView;
        this.root = root;
        this.mainProgressInclude = mainProgressInclude;
        this.guideline = guideline;
        this.ivEdit = ivEdit;
        this.ivEqualizer = ivEqualizer;
        this.ivHeadphone = ivHeadphone;
        this.tvBlStatus = tvBlStatus;
        this.tvBlname = tvBlname;
    }

    @NonNull
    public static DeviceStatusBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Cast first, before any lookup, so a root that is not a ConstraintLayout throws
            // ClassCastException before any absent child could be reported.
            ConstraintLayout root = (ConstraintLayout) rootView;

            id = R.id.clMainPb;
            // clMainPb is the include's id. The view found here is bound as a MainProgressBinding
            // and stored in mainProgressInclude.
            View clMainPb = ViewBindings.findChildViewById(rootView, id);
            if (clMainPb == null) {
                break missingId;
            }
            MainProgressBinding binding_clMainPb = MainProgressBinding.bind(clMainPb);

            // This id constant comes from the Material library's R class, not from the app's own R
            // like every other lookup here.
            id = com.google.android.material.R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.ivEdit;
            AppCompatImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
            if (ivEdit == null) {
                break missingId;
            }

            id = R.id.ivEqualizer;
            AppCompatImageView ivEqualizer = ViewBindings.findChildViewById(rootView, id);
            if (ivEqualizer == null) {
                break missingId;
            }

            id = R.id.ivHeadphone;
            AppCompatImageView ivHeadphone = ViewBindings.findChildViewById(rootView, id);
            if (ivHeadphone == null) {
                break missingId;
            }

            id = R.id.tvBlStatus;
            AppCompatTextView tvBlStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvBlStatus == null) {
                break missingId;
            }

            id = R.id.tvBlname;
            AppCompatTextView tvBlname = ViewBindings.findChildViewById(rootView, id);
            if (tvBlname == null) {
                break missingId;
            }

            return new DeviceStatusBinding((ConstraintLayout) rootView, root, binding_clMainPb,
                    guideline, ivEdit, ivEqualizer, ivHeadphone, tvBlStatus, tvBlname);
        }
        // Only reachable via break, with id set to the lookup that returned null. A layout lacking
        // ivEqualizer, for example, fails after clMainPb, guideline and ivEdit have all been
        // found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
