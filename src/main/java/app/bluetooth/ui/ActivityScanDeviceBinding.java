/*
 * Binds the activity_scan_device layout. The inflate overloads create the tree and call bind,
 * which resolves ten required children in a fixed order and wraps three included layouts (ad,
 * toolbar, empty view) in their own binding classes. The returned object exposes each child as a
 * final field and the RelativeLayout root through getRoot. The first id that cannot be found ends
 * bind with a NullPointerException naming it. Its shape matches ActivityPairedDeviceBinding, with
 * lottieScan and tvScanning added.
 */
package app.bluetooth.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.common.module.databinding.LayoutRecyclerEmptyviewBinding;
import com.common.module.view.CustomRecyclerView;
import com.lorsaria.mybluetoothbattery.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityScanDeviceBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView appCompatImageView;

  @NonNull
  public final ConstraintLayout clScanItemView;

  /**
   * Built from R.id.incAd, as toolbarLayout is built from R.id.incTb and emptyView from
   * R.id.vEmpty; field names and ids differ.
   */
  @NonNull
  public final SimpleRelativeBinding adLayout;

  @NonNull
  public final ToolbarBinding toolbarLayout;

  @NonNull
  public final LinearLayout llProgressView;

  @NonNull
  public final LottieAnimationView lottieScan;

  @NonNull
  public final ProgressBar pbScan;

  @NonNull
  public final CustomRecyclerView rvScan;

  @NonNull
  public final AppCompatTextView tvScanning;

  @NonNull
  public final LayoutRecyclerEmptyviewBinding emptyView;

  private ActivityScanDeviceBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView appCompatImageView,
      @NonNull ConstraintLayout clScanItemView, @NonNull SimpleRelativeBinding adLayout,
      @NonNull ToolbarBinding toolbarLayout, @NonNull LinearLayout llProgressView,
      @NonNull LottieAnimationView lottieScan, @NonNull ProgressBar pbScan,
      @NonNull CustomRecyclerView rvScan, @NonNull AppCompatTextView tvScanning,
      @NonNull LayoutRecyclerEmptyviewBinding emptyView) {
    this.rootView = rootView;
    this.appCompatImageView = appCompatImageView;
    this.clScanItemView = clScanItemView;
    this.adLayout = adLayout;
    this.toolbarLayout = toolbarLayout;
    this.llProgressView = llProgressView;
    this.lottieScan = lottieScan;
    this.pbScan = pbScan;
    this.rvScan = rvScan;
    this.tvScanning = tvScanning;
    this.emptyView = emptyView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attachToRoot stays false so bind receives
    // the layout's own root.
    View root = inflater.inflate(R.layout.activity_scan_device, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanDeviceBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each lookup sets id before searching, and a null result breaks out to the error path below;
    // success returns from inside the block.
    missingId: {
      // The id is appCompatImageView2 although the field is appCompatImageView, so the field name
      // does not match the id it is filled from.
      id = R.id.appCompatImageView2;
      AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (appCompatImageView == null) {
        break missingId;
      }

      id = R.id.clScanItemView;
      ConstraintLayout clScanItemView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clScanItemView == null) {
        break missingId;
      }

      id = R.id.incAd;
      View incAd = ViewBindings.findChildViewById(rootView, id);
      if (incAd == null) {
        break missingId;
      }
      // The included view is handed to SimpleRelativeBinding.bind, which builds the nested binding
      // kept in adLayout.
      SimpleRelativeBinding binding_incAd = SimpleRelativeBinding.bind(incAd);

      id = R.id.incTb;
      View incTb = ViewBindings.findChildViewById(rootView, id);
      if (incTb == null) {
        break missingId;
      }
      ToolbarBinding binding_incTb = ToolbarBinding.bind(incTb);

      id = R.id.llProgressView;
      LinearLayout llProgressView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llProgressView == null) {
        break missingId;
      }

      id = R.id.lottieScan;
      LottieAnimationView lottieScan = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (lottieScan == null) {
        break missingId;
      }

      id = R.id.pbScan;
      ProgressBar pbScan = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (pbScan == null) {
        break missingId;
      }

      id = R.id.rvScan;
      CustomRecyclerView rvScan = (CustomRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvScan == null) {
        break missingId;
      }

      id = R.id.tvScanning;
      AppCompatTextView tvScanning = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvScanning == null) {
        break missingId;
      }

      id = R.id.vEmpty;
      View vEmpty = ViewBindings.findChildViewById(rootView, id);
      if (vEmpty == null) {
        break missingId;
      }
      // The empty-state view becomes a LayoutRecyclerEmptyviewBinding stored in emptyView.
      LayoutRecyclerEmptyviewBinding binding_vEmpty = LayoutRecyclerEmptyviewBinding.bind(vEmpty);

      // The RelativeLayout cast happens only after every lookup has succeeded, so a root of the
      // wrong type throws ClassCastException here.
      return new ActivityScanDeviceBinding((RelativeLayout) rootView, appCompatImageView,
          clScanItemView, binding_incAd, binding_incTb, llProgressView, lottieScan, pbScan, rvScan,
          tvScanning, binding_vEmpty);
    }
    // Example: with lottieScan missing, the five lookups before it succeed and id holds
    // R.id.lottieScan, so that resource's full name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
