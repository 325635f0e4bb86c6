/*
 * Binds a view whose root is a ConstraintLayout holding a connect button, an included progress
 * layout, an icon and two text views. Only bind is offered, so callers inflate the view themselves
 * and pass its root in. bind resolves the children in a fixed order, wraps the progress layout in
 * a ProgressBinding, and throws on the first missing id. The root is reachable from outside only
 * through containerLayout.
 */
package app.bluetooth.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorsaria.mybluetoothbattery.R;

import androidx.viewbinding.ViewBindings;

public final class ConnectDeviceItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton connectButton;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final ProgressBinding progressLayout;

  @NonNull
  public final AppCompatImageView headphoneIcon;

  @NonNull
  public final AppCompatTextView blStatusText;

  @NonNull
  public final AppCompatTextView blNameText;

  private ConnectDeviceItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton connectButton, @NonNull ConstraintLayout containerLayout,
      @NonNull ProgressBinding progressLayout, @NonNull AppCompatImageView headphoneIcon,
      @NonNull AppCompatTextView blStatusText, @NonNull AppCompatTextView blNameText) {
    this.rootView = rootView;
    this.connectButton = connectButton;
    this.containerLayout = containerLayout;
    this.progressLayout = progressLayout;
    this.headphoneIcon = headphoneIcon;
    this.blStatusText = blStatusText;
    this.blNameText = blNameText;
  }

  @NonNull
  public static ConnectDeviceItemBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // Fields are named differently from their ids: btnConnect fills connectButton, incPb fills
      // progressLayout, ivHeadphone fills headphoneIcon, tvBlStatus fills blStatusText and
      // tvBlname fills blNameText.
      id = R.id.btnConnect;
      AppCompatButton btnConnect = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      // The root itself is cast, not looked up, and throws ClassCastException if it is not a
      // ConstraintLayout.
      ConstraintLayout clRoot = (ConstraintLayout) rootView;

      id = R.id.incPb;
      View incPb = ViewBindings.findChildViewById(rootView, id);
      if (incPb == null) {
        break missingId;
      }
      // ProgressBinding.bind builds the nested binding from the included view found under
      // R.id.incPb.
      ProgressBinding binding_incPb = ProgressBinding.bind(incPb);

      id = R.id.ivHeadphone;
      AppCompatImageView ivHeadphone = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivHeadphone == null) {
        break missingId;
      }

      id = R.id.tvBlStatus;
      AppCompatTextView tvBlStatus = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBlStatus == null) {
        break missingId;
      }

      id = R.id.tvBlname;
      AppCompatTextView tvBlname = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBlname == null) {
        break missingId;
      }

      return new ConnectDeviceItemBinding((ConstraintLayout) rootView, btnConnect, clRoot,
          binding_incPb, ivHeadphone, tvBlStatus, tvBlname);
    }
    // Example: a layout without R.id.ivHeadphone passes the first two lookups, then stops here
    // with that id's full resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
