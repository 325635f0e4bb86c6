/*
 * Inflates or binds the exit-screen layout and keeps typed references to its root
 * ConstraintLayout, one image view, one Lottie animation view and three text views. Both inflate
 * overloads lead into bind. bind looks up every child by ID in a fixed order and calls the private
 * constructor only after all of them are found, so a returned binding holds no null view. If any
 * of these IDs is absent, bind throws a NullPointerException that names the first one missing.
 */
package com.module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.module.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityExitBinding {
  /**
   * Kept private; callers reach the root through getRoot, which returns this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView appCompatImageView;

  @NonNull
  public final LottieAnimationView lottieExit;

  @NonNull
  public final AppCompatTextView tvNo;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvYes;

  private ActivityExitBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView appCompatImageView, @NonNull LottieAnimationView lottieExit,
      @NonNull AppCompatTextView tvNo, @NonNull AppCompatTextView tvTitle,
      @NonNull AppCompatTextView tvYes) {
    this.rootView = rootView;
    this.appCompatImageView = appCompatImageView;
    this.lottieExit = lottieExit;
    this.tvNo = tvNo;
    this.tvTitle = tvTitle;
    this.tvYes = tvYes;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExitBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false creates the root without parent layout parameters and leaves it
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the inflated root rather than the
    // parent. Attaching is done separately by addView, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_exit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExitBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block so its ID can be reported.
    int id;
    // id is set before each lookup, so after a break it holds the ID that failed. For example, if
    // tvNo is absent, the first two lookups succeed, the message names tvNo, and tvTitle and tvYes
    // are never checked.
    missingId: {
      id = R.id.appCompatImageView;
      AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (appCompatImageView == null) {
        break missingId;
      }

      id = R.id.lottieExit;
      LottieAnimationView lottieExit = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (lottieExit == null) {
        break missingId;
      }

      id = R.id.tvNo;
      AppCompatTextView tvNo = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNo == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvYes;
      AppCompatTextView tvYes = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvYes == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout; any other root type
      // fails here with a ClassCastException.
      return new ActivityExitBinding((ConstraintLayout) rootView, appCompatImageView, lottieExit,
          tvNo, tvTitle, tvYes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
