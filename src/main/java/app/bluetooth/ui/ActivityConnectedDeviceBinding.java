/*
 * Gives typed access to the views of the activity_connected_device layout: buttons, image and text
 * views, a SegmentedVerticalSeekBar and two included sub-layouts. inflate expands the layout and
 * passes its root to bind. bind looks up each required child by id in a fixed order and binds
 * incTb and rlAds through their own binding classes. It builds the instance only if every lookup
 * succeeds. The root is stored twice, as rootView and rootLayout, both the same RelativeLayout. A
 * missing child ends bind with a NullPointerException naming that child's resource, so a partly
 * filled binding is never returned.
 */
package app.bluetooth.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorsaria.mybluetoothbattery.R;
import com.ss.svs.SegmentedVerticalSeekBar;

public final class ActivityConnectedDeviceBinding {
  /**
   * Same object as rootLayout; getRoot returns it.
   */
  private final RelativeLayout rootView;

  public final AppCompatImageView appCompatImageView;

  public final AppCompatButton btnDisconnect;

  public final AppCompatButton btnUnpair;

  public final ConstraintLayout clContent;

  public final FrameLayout flNative;

  public final LayoutToolbarBinding incTb;

  public final AppCompatImageView ivEdit;

  /**
   * Typed as AppCompatButton despite its prefix. bind assigns the view found under
   * R.id.ivEqualizer to this type, so a layout holding another kind of widget there fails with a
   * ClassCastException.
   */
  public final AppCompatButton ivEqualizer;

  public final AppCompatImageView ivHeadphone;

  public final AppCompatImageView ivVolume;

  public final RelativeLayout adLayout;

  public final SimpleRelativeBinding adsInclude;

  /**
   * Refers to the root itself, not a child; it is never looked up by id, so it can never be
   * reported missing.
   */
  public final RelativeLayout rootLayout;

  /**
   * Only located by bind; no range, value or listener is set on it here.
   */
  public final SegmentedVerticalSeekBar svsLevelView;

  public final AppCompatTextView tvBlname;

  public final AppCompatTextView tvMacAddress;

  public final AppCompatTextView tvTitleMacAddress;

  /**
   * Called only from bind, which passes the root for both rootView and rootLayout.
   */
  private ActivityConnectedDeviceBinding(RelativeLayout rootView,
      AppCompatImageView appCompatImageView, AppCompatButton btnDisconnect,
      AppCompatButton btnUnpair, ConstraintLayout clContent, FrameLayout flNative,
      LayoutToolbarBinding incTb, AppCompatImageView ivEdit, AppCompatButton ivEqualizer,
      AppCompatImageView ivHeadphone, AppCompatImageView ivVolume, RelativeLayout adLayout,
      SimpleRelativeBinding adsInclude, RelativeLayout rootLayout,
      SegmentedVerticalSeekBar svsLevelView, AppCompatTextView tvBlname,
      AppCompatTextView tvMacAddress, AppCompatTextView tvTitleMacAddress) {
    this.rootView = rootView;
    this.appCompatImageView = appCompatImageView;
    this.btnDisconnect = btnDisconnect;
    this.btnUnpair = btnUnpair;
    this.clContent = clContent;
    this.flNative = flNative;
    this.incTb = incTb;
    this.ivEdit = ivEdit;
    this.ivEqualizer = ivEqualizer;
    this.ivHeadphone = ivHeadphone;
    this.ivVolume = ivVolume;
    this.adLayout = adLayout;
    this.adsInclude = adsInclude;
    this.rootLayout = rootLayout;
    this.svsLevelView = svsLevelView;
    this.tvBlname = tvBlname;
    this.tvMacAddress = tvMacAddress;
    this.tvTitleMacAddress = tvTitleMacAddress;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityConnectedDeviceBinding inflate(LayoutInflater inflater) {
    // No parent and no attaching, so the returned root is not yet in any hierarchy.
    return inflate(inflater, null, false);
  }

  public static ActivityConnectedDeviceBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root itself; parent, when given,
    // only supplies layout params, and attaching happens in the next step.
    View root = inflater.inflate(R.layout.activity_connected_device, parent, false);
    // A true flag needs a non-null parent for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityConnectedDeviceBinding bind(View rootView) {
    // Every child view is required; the first missing one is reported by its resource name.
    int id;
    // id is updated before each lookup so that, when a check breaks out, it still names the view
    // that was not found.
    missingId: {
      id = R.id.appCompatImageView;
      AppCompatImageView appCompatImageView = ViewBindings.findChildViewById(rootView, id);
      if (appCompatImageView == null) {
        break missingId;
      }

      id = R.id.btnDisconnect;
      AppCompatButton btnDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnect == null) {
        break missingId;
      }

      id = R.id.btnUnpair;
      AppCompatButton btnUnpair = ViewBindings.findChildViewById(rootView, id);
      if (btnUnpair == null) {
        break missingId;
      }

      id = R.id.clContent;
      ConstraintLayout clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.flNative;
      FrameLayout flNative = ViewBindings.findChildViewById(rootView, id);
      if (flNative == null) {
        break missingId;
      }

      id = R.id.incTb;
      // Bound by LayoutToolbarBinding.bind, which checks the toolbar layout's own children and can
      // throw naming one of those rather than incTb.
      View incTbView = ViewBindings.findChildViewById(rootView, id);
      if (incTbView == null) {
        break missingId;
      }
      LayoutToolbarBinding incTb = LayoutToolbarBinding.bind(incTbView);

      id = R.id.ivEdit;
      AppCompatImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.ivEqualizer;
      AppCompatButton ivEqualizer = ViewBindings.findChildViewById(rootView, id);
      if (ivEqualizer == null) {
        break missingId;
      }

      id = R.id.ivHeadphone;
      AppCompatImageView ivHeadphone = ViewBindings.findChildViewById(rootView, id);
      if (ivHeadphone == null) {
        break missingId;
      }

      id = R.id.ivVolume;
      AppCompatImageView ivVolume = ViewBindings.findChildViewById(rootView, id);
      if (ivVolume == null) {
        break missingId;
      }

      // Uses an id from com.module.R, not this app's R. rlAds below comes from the app's own R and
      // is a separate view, wrapped by SimpleRelativeBinding.
      id = com.module.R.id.rlAdLayout;
      RelativeLayout adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.rlAds;
      View rlAds2 = ViewBindings.findChildViewById(rootView, id);
      if (rlAds2 == null) {
        break missingId;
      }
      SimpleRelativeBinding adsInclude = SimpleRelativeBinding.bind(rlAds2);

      // The cast happens here, between lookups: if the root is not a RelativeLayout, a
      // ClassCastException is thrown even when a later view such as svsLevelView is also missing.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.svsLevelView;
      SegmentedVerticalSeekBar svsLevelView = ViewBindings.findChildViewById(rootView, id);
      if (svsLevelView == null) {
        break missingId;
      }

      id = R.id.tvBlname;
      AppCompatTextView tvBlname = ViewBindings.findChildViewById(rootView, id);
      if (tvBlname == null) {
        break missingId;
      }

      id = R.id.tvMacAddress;
      AppCompatTextView tvMacAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvMacAddress == null) {
        break missingId;
      }

      id = R.id.tvTitleMacAddress;
      AppCompatTextView tvTitleMacAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleMacAddress == null) {
        break missingId;
      }

      // rootLayout is passed twice, filling both rootView and rootLayout.
      return new ActivityConnectedDeviceBinding(rootLayout, appCompatImageView, btnDisconnect,
          btnUnpair, clContent, flNative, incTb, ivEdit, ivEqualizer, ivHeadphone, ivVolume,
          adLayout, adsInclude, rootLayout, svsLevelView, tvBlname, tvMacAddress,
          tvTitleMacAddress);
    }
    // Example: a layout without tvMacAddress passes every earlier check and breaks with id set to
    // R.id.tvMacAddress. The message then ends with that resource's package:id/tvMacAddress name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
