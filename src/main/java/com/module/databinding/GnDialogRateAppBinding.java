/*
 * Binds the rate-app dialog layout, rooted in a LinearLayout, to one image view and four text
 * views. The inflater-only inflate passes a null parent to the three-argument form. That form
 * inflates without attaching, optionally adds the root to the parent, and passes the root to bind.
 * bind checks all five children in field order. It either returns a fully populated binding or
 * throws a NullPointerException carrying the resource name of the first child it could not find.
 */
package com.module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.module.R;

import androidx.viewbinding.ViewBindings;

public final class GnDialogRateAppBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like the other view fields, public and final, and set once in the constructor from a view that
   * bind has already checked for null.
   */
  @NonNull
  public final AppCompatImageView ivRate;

  @NonNull
  public final AppCompatTextView tvNotNow;

  @NonNull
  public final AppCompatTextView tvRate;

  @NonNull
  public final AppCompatTextView tvTextOfPermission;

  @NonNull
  public final AppCompatTextView tvTitle;

  private GnDialogRateAppBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ivRate, @NonNull AppCompatTextView tvNotNow,
      @NonNull AppCompatTextView tvRate, @NonNull AppCompatTextView tvTextOfPermission,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.ivRate = ivRate;
    this.tvNotNow = tvNotNow;
    this.tvRate = tvRate;
    this.tvTextOfPermission = tvTextOfPermission;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GnDialogRateAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GnDialogRateAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag given to the inflater is always false; a supplied parent still shapes the
    // root's layout parameters. The manual addView that follows needs that parent to be non-null.
    View root = inflater.inflate(R.layout.gn_dialog_rate_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GnDialogRateAppBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block so its ID can be reported.
    int id;
    // With five lookups, a layout missing only tvTitle passes four checks and then reports
    // tvTitle, the last ID assigned before the break.
    missingId: {
      id = R.id.ivRate;
      AppCompatImageView ivRate = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivRate == null) {
        break missingId;
      }

      id = R.id.tvNotNow;
      AppCompatTextView tvNotNow = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNotNow == null) {
        break missingId;
      }

      id = R.id.tvRate;
      AppCompatTextView tvRate = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRate == null) {
        break missingId;
      }

      id = R.id.tvTextOfPermission;
      AppCompatTextView tvTextOfPermission = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTextOfPermission == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reaching this line means all five lookups returned views; the cast requires the root to be
      // a LinearLayout.
      return new GnDialogRateAppBinding((LinearLayout) rootView, ivRate, tvNotNow, tvRate,
          tvTextOfPermission, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
