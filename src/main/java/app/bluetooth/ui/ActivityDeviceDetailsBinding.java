/*
 * Gives typed access to the activity_device_details layout: three image views, two buttons, three
 * text views and two included sub-layouts, each held in a final field. inflate expands the layout
 * and hands its root to bind. bind checks each child in a fixed order and constructs the binding
 * only after all are found. It has no rlAdLayout container, native frame or level bar, and stores
 * its root once.
 */
package app.bluetooth.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.lorsaria.mybluetoothbattery.R;

public final class ActivityDeviceDetailsBinding {
  private final RelativeLayout rootView;

  public final AppCompatImageView appCompatImageView;

  public final AppCompatButton btnDisconnect;

  public final AppCompatButton btnUnpair;

  /**
   * Built from the view under R.id.incTb; the toolbar layout's own children are reached through
   * this object.
   */
  public final LayoutToolbarBinding incTb;

  public final AppCompatImageView ivEdit;

  public final AppCompatImageView ivHeadphone;

  /**
   * Built from the view under R.id.rlAds; this binding has no separate RelativeLayout from
   * com.module.R's rlAdLayout id.
   */
  public final SimpleRelativeBinding adsInclude;

  public final AppCompatTextView tvBlname;

  public final AppCompatTextView tvMacAddress;

  public final AppCompatTextView tvTitleMacAddress;

  private ActivityDeviceDetailsBinding(RelativeLayout rootView,
      AppCompatImageView appCompatImageView, AppCompatButton btnDisconnect,
      AppCompatButton btnUnpair, LayoutToolbarBinding incTb, AppCompatImageView ivEdit,
      AppCompatImageView ivHeadphone, SimpleRelativeBinding adsInclude,
      AppCompatTextView tvBlname, AppCompatTextView tvMacAddress,
      AppCompatTextView tvTitleMacAddress) {
    this.rootView = rootView;
    this.appCompatImageView = appCompatImageView;
    this.btnDisconnect = btnDisconnect;
    this.btnUnpair = btnUnpair;
    this.incTb = incTb;
    this.ivEdit = ivEdit;
    this.ivHeadphone = ivHeadphone;
    this.adsInclude = adsInclude;
    this.tvBlname = tvBlname;
    this.tvMacAddress = tvMacAddress;
    this.tvTitleMacAddress = tvTitleMacAddress;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityDeviceDetailsBinding inflate(LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  public static ActivityDeviceDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so bind receives the layout root, not the parent; attaching is left
    // to addView, which needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.activity_device_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityDeviceDetailsBinding bind(View rootView) {
    // Every child view is required; the first missing one is reported by its resource name.
    int id;
    // Each lookup first stores its id, so breaking out leaves id naming the first view that was
    // not found.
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

      id = R.id.incTb;
      View incTbView = ViewBindings.findChildViewById(rootView, id);
      if (incTbView == null) {
        break missingId;
      }
      // LayoutToolbarBinding.bind checks the included layout's own children and may throw naming
      // one of them rather than incTb.
      LayoutToolbarBinding incTb = LayoutToolbarBinding.bind(incTbView);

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

      id = R.id.rlAds;
      View rlAds2 = ViewBindings.findChildViewById(rootView, id);
      if (rlAds2 == null) {
        break missingId;
      }
      SimpleRelativeBinding adsInclude = SimpleRelativeBinding.bind(rlAds2);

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

      // The root is cast only after all lookups pass, so a non-RelativeLayout root throws a
      // ClassCastException only when every child exists.
      return new ActivityDeviceDetailsBinding((RelativeLayout) rootView, appCompatImageView,
          btnDisconnect, btnUnpair, incTb, ivEdit, ivHeadphone, adsInclude, tvBlname,
          tvMacAddress, tvTitleMacAddress);
    }
    // Example: if every view through rlAds exists but tvBlname does not, id holds R.id.tvBlname,
    // and the message ends with its package:id/tvBlname name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
