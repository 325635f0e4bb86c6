/*
 * Binds the device equalizer screen: a ConstraintLayout root with an equalizer button, edit and
 * headphone icons, name, status and off text, and an included main progress layout. bind walks the
 * children in a fixed order and stops at the first one that is absent. The resulting object
 * exposes each view, plus a nested MainProgressBinding for the include, through public final
 * fields.
 */
package app.bluetooth.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorsaria.mybluetoothbattery.R;

public final class DeviceEqualizerBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton btnEqualizer;

    @NonNull
    public final ConstraintLayout root;

    /**
     * Filled from the view with id clMainPb. The field name and the layout id differ, so search
     * for the id when tracing where this comes from.
     */
    @NonNull
    public final MainProgressBinding mainProgressInclude;

    @NonNull
    public final AppCompatImageView ivEdit;

    @NonNull
    public final AppCompatImageView ivHeadphone;

    @NonNull
    public final AppCompatTextView tvBlStatus;

    @NonNull
    public final AppCompatTextView tvBlname;

    @NonNull
    public final AppCompatTextView tvOff;

    /**
     * Private, and bind is the only producer; it passes the root twice, once as rootView and once
     * as root.
     */
    private DeviceEqualizerBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton btnEqualizer, @NonNull ConstraintLayout root,
            @NonNull MainProgressBinding mainProgressInclude, @NonNull AppCompatImageView ivEdit,
            @NonNull AppCompatImageView ivHeadphone, @NonNull AppCompatTextView tvBlStatus,
            @NonNull AppCompatTextView tvBlname, @NonNull AppCompatTextView tvOff) {
        this.rootView = rootView;
        this.btnEqualizer = btnEqualizer;
        this.root = root;
        this.mainProgressInclude = mainProgressInclude;
        this.ivEdit = ivEdit;
        this.ivHeadphone = ivHeadphone;
        this.tvBlStatus = tvBlStatus;
        this.tvBlname = tvBlname;
        this.tvOff = tvOff;
    }

    @NonNull
    public static DeviceEqualizerBinding bind(@NonNull View rootView) {
        // Holds the id under inspection; the failure path after the block reads it to name the
        // first absent child.
        int id;
        missingId: {
            id = R.id.btnEqualizer;
            AppCompatButton btnEqualizer = ViewBindings.findChildViewById(rootView, id);
            if (btnEqualizer == null) {
                break missingId;
            }

            // Cast before the include is looked up, so a root of another type stops binding right
            // after btnEqualizer is found.
            ConstraintLayout root = (ConstraintLayout) rootView;

            id = R.id.clMainPb;
            View clMainPb = ViewBindings.findChildViewById(rootView, id);
            if (clMainPb == null) {
                break missingId;
            }
            // Binds the include's own children. Whatever that nested bind checks runs before
            // ivEdit and the remaining views are searched.
            MainProgressBinding binding_clMainPb = MainProgressBinding.bind(clMainPb);

            id = R.id.ivEdit;
            AppCompatImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
            if (ivEdit == null) {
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

            id = R.id.tvOff;
            AppCompatTextView tvOff = ViewBindings.findChildViewById(rootView, id);
            if (tvOff == null) {
                break missingId;
            }

            return new DeviceEqualizerBinding((ConstraintLayout) rootView, btnEqualizer, root,
                    binding_clMainPb, ivEdit, ivHeadphone, tvBlStatus, tvBlname, tvOff);
        }
        // Every break lands here, and the numeric id becomes its resource name so the message is
        // readable. A layout without tvOff, for example, fails only after the six earlier lookups
        // pass.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
