/*
 * Binds the activity_paired_device layout. An inflate overload creates the view tree and calls
 * bind, which resolves eight required children in a fixed order and exposes them as final fields,
 * with the RelativeLayout root behind getRoot. Three of the found views are included layouts and
 * are exposed as nested bindings. The first missing id ends bind with a NullPointerException that
 * names it.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.common.module.databinding.LayoutRecyclerEmptyviewBinding;
import com.common.module.view.CustomRecyclerView;
import com.lorsaria.mybluetoothbattery.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityPairedDeviceBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView appCompatImageView;

  @NonNull
  public final ConstraintLayout clPairedDeviceView;

  /**
   * Filled from the view under R.id.incAd, while toolbarLayout comes from R.id.incTb; the field
   * names differ from the ids, so search by id when editing the layout.
   */
  @NonNull
  public final SimpleRelativeBinding adLayout;

  @NonNull
  public final ToolbarBinding toolbarLayout;

  @NonNull
  public final LinearLayout llProgressView;

  @NonNull
  public final ProgressBar pbScan;

  @NonNull
  public final CustomRecyclerView rvPaired;

  /**
   * Wraps the view found under R.id.vEmpty, using a binding class from the com.common.module
   * package.
   */
  @NonNull
  public final LayoutRecyclerEmptyviewBinding emptyView;

  private ActivityPairedDeviceBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView appCompatImageView,
      @NonNull ConstraintLayout clPairedDeviceView, @NonNull SimpleRelativeBinding adLayout,
      @NonNull ToolbarBinding toolbarLayout, @NonNull LinearLayout llProgressView,
      @NonNull ProgressBar pbScan, @NonNull CustomRecyclerView rvPaired,
      @NonNull LayoutRecyclerEmptyviewBinding emptyView) {
    this.rootView = rootView;
    this.appCompatImageView = appCompatImageView;
    this.clPairedDeviceView = clPairedDeviceView;
    this.adLayout = adLayout;
    this.toolbarLayout = toolbarLayout;
    this.llProgressView = llProgressView;
    this.pbScan = pbScan;
    this.rvPaired = rvPaired;
    this.emptyView = emptyView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPairedDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPairedDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout's own root comes back for bind. Attaching, when
    // requested, is done by addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_paired_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPairedDeviceBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run in this order and stop at the first null, so a single call reports at most one
    // missing id.
    missingId: {
      id = R.id.appCompatImageView;
      AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (appCompatImageView == null) {
        break missingId;
      }

      id = R.id.clPairedDeviceView;
      ConstraintLayout clPairedDeviceView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clPairedDeviceView == null) {
        break missingId;
      }

      id = R.id.incAd;
      View incAd = ViewBindings.findChildViewById(rootView, id);
      if (incAd == null) {
        break missingId;
      }
      // SimpleRelativeBinding.bind builds the nested binding stored as adLayout from the included
      // view itself.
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

      id = R.id.pbScan;
      ProgressBar pbScan = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (pbScan == null) {
        break missingId;
      }

      id = R.id.rvPaired;
      CustomRecyclerView rvPaired = (CustomRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvPaired == null) {
        break missingId;
      }

      id = R.id.vEmpty;
      View vEmpty = ViewBindings.findChildViewById(rootView, id);
      if (vEmpty == null) {
        break missingId;
      }
      LayoutRecyclerEmptyviewBinding binding_vEmpty = LayoutRecyclerEmptyviewBinding.bind(vEmpty);

      // The root is cast to RelativeLayout only here, after all lookups, so a root of another type
      // fails with ClassCastException rather than with the missing-id error.
      return new ActivityPairedDeviceBinding((RelativeLayout) rootView, appCompatImageView,
          clPairedDeviceView, binding_incAd, binding_incTb, llProgressView, pbScan, rvPaired,
          binding_vEmpty);
    }
    // Example: when R.id.pbScan is absent, the lookups before it succeed and id still holds
    // R.id.pbScan, so the message ends with that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
