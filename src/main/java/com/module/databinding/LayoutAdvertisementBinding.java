/*
 * Binds the advertisement layout, rooted in a RelativeLayout, to eighteen typed references: five
 * image views, six LinearLayouts, two RelativeLayouts and five text views. One of the
 * RelativeLayouts, rlAdLayout, is the root itself. inflate builds the tree and passes it to bind.
 * bind looks up seventeen children in declaration order and builds the binding only when each one
 * is found. The first missing child aborts the call with a NullPointerException naming its ID.
 */
package com.module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.module.R;

import androidx.viewbinding.ViewBindings;

public final class LayoutAdvertisementBinding {
  /**
   * Holds the same RelativeLayout as rlAdLayout, since both come from the one rootView passed to
   * bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView addPrivacy;

  @NonNull
  public final AppCompatImageView ivAds1;

  @NonNull
  public final AppCompatImageView ivAds2;

  @NonNull
  public final AppCompatImageView ivAds3;

  @NonNull
  public final AppCompatImageView ivAds4;

  @NonNull
  public final LinearLayout llAds1;

  @NonNull
  public final LinearLayout llAds2;

  @NonNull
  public final LinearLayout llAds3;

  @NonNull
  public final LinearLayout llAds4;

  @NonNull
  public final LinearLayout llHorizontal1;

  @NonNull
  public final LinearLayout llHorizontal2;

  /**
   * Not looked up by ID: bind assigns the root view here, so this field and getRoot return the
   * same object and it can never be reported as missing.
   */
  @NonNull
  public final RelativeLayout rlAdLayout;

  @NonNull
  public final RelativeLayout rlPolicy;

  @NonNull
  public final AppCompatTextView textView;

  @NonNull
  public final AppCompatTextView tvAds1;

  @NonNull
  public final AppCompatTextView tvAds2;

  @NonNull
  public final AppCompatTextView tvAds3;

  @NonNull
  public final AppCompatTextView tvAds4;

  /**
   * The nineteen arguments map one-to-one onto the root and the eighteen fields. The constructor
   * is private, so instances exist only after bind's checks.
   */
  private LayoutAdvertisementBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView addPrivacy, @NonNull AppCompatImageView ivAds1,
      @NonNull AppCompatImageView ivAds2, @NonNull AppCompatImageView ivAds3,
      @NonNull AppCompatImageView ivAds4, @NonNull LinearLayout llAds1,
      @NonNull LinearLayout llAds2, @NonNull LinearLayout llAds3, @NonNull LinearLayout llAds4,
      @NonNull LinearLayout llHorizontal1, @NonNull LinearLayout llHorizontal2,
      @NonNull RelativeLayout rlAdLayout, @NonNull RelativeLayout rlPolicy,
      @NonNull AppCompatTextView textView, @NonNull AppCompatTextView tvAds1,
      @NonNull AppCompatTextView tvAds2, @NonNull AppCompatTextView tvAds3,
      @NonNull AppCompatTextView tvAds4) {
    this.rootView = rootView;
    this.addPrivacy = addPrivacy;
    this.ivAds1 = ivAds1;
    this.ivAds2 = ivAds2;
    this.ivAds3 = ivAds3;
    this.ivAds4 = ivAds4;
    this.llAds1 = llAds1;
    this.llAds2 = llAds2;
    this.llAds3 = llAds3;
    this.llAds4 = llAds4;
    this.llHorizontal1 = llHorizontal1;
    this.llHorizontal2 = llHorizontal2;
    this.rlAdLayout = rlAdLayout;
    this.rlPolicy = rlPolicy;
    this.textView = textView;
    this.tvAds1 = tvAds1;
    this.tvAds2 = tvAds2;
    this.tvAds3 = tvAds3;
    this.tvAds4 = tvAds4;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAdvertisementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAdvertisementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's attach flag stays false, so the returned view is the RelativeLayout root.
    // When attachToParent is true, the root is added to parent afterwards, which requires parent
    // to be non-null.
    View root = inflater.inflate(R.layout.layout_advertisement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAdvertisementBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block so its ID can be reported.
    int id;
    // Seventeen lookups run in field order. If ivAds3 is missing, addPrivacy, ivAds1 and ivAds2
    // succeed, id is left at ivAds3, and the thirteen lookups after it never run.
    missingId: {
      id = R.id.addPrivacy;
      AppCompatImageView addPrivacy = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (addPrivacy == null) {
        break missingId;
      }

      id = R.id.ivAds1;
      AppCompatImageView ivAds1 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAds1 == null) {
        break missingId;
      }

      id = R.id.ivAds2;
      AppCompatImageView ivAds2 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAds2 == null) {
        break missingId;
      }

      id = R.id.ivAds3;
      AppCompatImageView ivAds3 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAds3 == null) {
        break missingId;
      }

      id = R.id.ivAds4;
      AppCompatImageView ivAds4 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAds4 == null) {
        break missingId;
      }

      id = R.id.llAds1;
      LinearLayout llAds1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llAds1 == null) {
        break missingId;
      }

      id = R.id.llAds2;
      LinearLayout llAds2 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llAds2 == null) {
        break missingId;
      }

      id = R.id.llAds3;
      LinearLayout llAds3 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llAds3 == null) {
        break missingId;
      }

      id = R.id.llAds4;
      LinearLayout llAds4 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llAds4 == null) {
        break missingId;
      }

      id = R.id.llHorizontal1;
      LinearLayout llHorizontal1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llHorizontal1 == null) {
        break missingId;
      }

      id = R.id.llHorizontal2;
      LinearLayout llHorizontal2 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llHorizontal2 == null) {
        break missingId;
      }

      // rlAdLayout takes the root directly without a lookup, so id still holds R.id.llHorizontal2
      // here. No break can happen before id is reassigned for rlPolicy, so this stale value is
      // never reported.
      RelativeLayout rlAdLayout = (RelativeLayout) rootView;

      id = R.id.rlPolicy;
      RelativeLayout rlPolicy = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlPolicy == null) {
        break missingId;
      }

      id = R.id.textView;
      AppCompatTextView textView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.tvAds1;
      AppCompatTextView tvAds1 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAds1 == null) {
        break missingId;
      }

      id = R.id.tvAds2;
      AppCompatTextView tvAds2 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAds2 == null) {
        break missingId;
      }

      id = R.id.tvAds3;
      AppCompatTextView tvAds3 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAds3 == null) {
        break missingId;
      }

      id = R.id.tvAds4;
      AppCompatTextView tvAds4 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAds4 == null) {
        break missingId;
      }

      // Every lookup has succeeded at this point. rootView is cast again for the root field after
      // the earlier cast for rlAdLayout, so both refer to the same RelativeLayout.
      return new LayoutAdvertisementBinding((RelativeLayout) rootView, addPrivacy, ivAds1, ivAds2,
          ivAds3, ivAds4, llAds1, llAds2, llAds3, llAds4, llHorizontal1, llHorizontal2, rlAdLayout,
          rlPolicy, textView, tvAds1, tvAds2, tvAds3, tvAds4);
    }
    // The numeric ID is turned into its resource name, of the form package:id/entry, so the
    // exception identifies the missing child in readable text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
