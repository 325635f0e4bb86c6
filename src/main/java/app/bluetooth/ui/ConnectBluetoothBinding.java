/*
 * Binds the connect-to-Bluetooth screen, a ConstraintLayout root holding a connect button, a
 * headphone image, name and status text and an included progress layout, into typed references.
 * Only bind is offered, so the caller obtains the root view elsewhere and passes it in. bind
 * resolves each child once and wraps the included progress view in its own ProgressBinding.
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

public final class ConnectBluetoothBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton btnConnect;

    /**
     * Same instance as the private rootView; bind passes the one cast root for both.
     */
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ProgressBinding incPb;

    @NonNull
    public final AppCompatImageView ivHeadphone;

    @NonNull
    public final AppCompatTextView tvBlStatus;

    @NonNull
    public final AppCompatTextView tvBlname;

    private ConnectBluetoothBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull AppCompatButton btnConnect,
        @NonNull ConstraintLayout root,
        @NonNull ProgressBinding incPb,
        @NonNull AppCompatImageView ivHeadphone,
        @NonNull AppCompatTextView tvBlStatus,
        @NonNull AppCompatTextView tvBlname
    ) {
        this.rootView = rootView;
        this.btnConnect = btnConnect;
        this.root = root;
        this.incPb = incPb;
        this.ivHeadphone = ivHeadphone;
        this.tvBlStatus = tvBlStatus;
        this.tvBlname = tvBlname;
    }

    @NonNull
    public static ConnectBluetoothBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.btnConnect;
            AppCompatButton btnConnect = ViewBindings.findChildViewById(rootView, id);
            if (btnConnect == null) {
                break missingId;
            }

            // The cast comes after the button lookup, so a root that is not a ConstraintLayout
            // throws ClassCastException only once btnConnect has been found.
            ConstraintLayout root = (ConstraintLayout) rootView;

            id = R.id.incPb;
            // The include is found as a plain View and then bound through ProgressBinding, so the
            // incPb field holds that nested binding rather than the view itself.
            View incPb = ViewBindings.findChildViewById(rootView, id);
            if (incPb == null) {
                break missingId;
            }
            ProgressBinding binding_incPb = ProgressBinding.bind(incPb);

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

            return new ConnectBluetoothBinding((ConstraintLayout) rootView, btnConnect, root,
                    binding_incPb, ivHeadphone, tvBlStatus, tvBlname);
        }
        // Reached only through a break, with id naming the first child lookup that returned null;
        // its resource name goes into the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
