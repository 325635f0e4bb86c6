/*
 * Gives typed access to the five children of the activity_demo layout: one image view and four
 * text views. inflate expands the layout and passes its root to bind. bind looks up each child in
 * turn and returns a binding only if all are present. Otherwise it throws a NullPointerException
 * naming the first missing resource.
 */
package app.bluetooth.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.lorsaria.mybluetoothbattery.R;

public final class ActivityDemoBinding {
  private final RelativeLayout rootView;

  public final AppCompatImageView ivLogo;

  public final AppCompatTextView tvDescription;

  public final AppCompatTextView tvName;

  public final AppCompatTextView tvNavigate;

  public final AppCompatTextView tvSkip;

  private ActivityDemoBinding(RelativeLayout rootView, AppCompatImageView ivLogo,
      AppCompatTextView tvDescription, AppCompatTextView tvName, AppCompatTextView tvNavigate,
      AppCompatTextView tvSkip) {
    this.rootView = rootView;
    this.ivLogo = ivLogo;
    this.tvDescription = tvDescription;
    this.tvName = tvName;
    this.tvNavigate = tvNavigate;
    this.tvSkip = tvSkip;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityDemoBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityDemoBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root itself; when attaching is
    // requested, addView does it, and a true flag then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_demo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityDemoBinding bind(View rootView) {
    // Every child view is required; the first missing one is reported by its resource name.
    int id;
    // Lookups run in field order and stop at the first failure, leaving id set to the failing
    // view's id when the block is left by break.
    missingId: {
      id = R.id.ivLogo;
      AppCompatImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvName;
      AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvNavigate;
      AppCompatTextView tvNavigate = ViewBindings.findChildViewById(rootView, id);
      if (tvNavigate == null) {
        break missingId;
      }

      id = R.id.tvSkip;
      AppCompatTextView tvSkip = ViewBindings.findChildViewById(rootView, id);
      if (tvSkip == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed; a root of any other type throws a
      // ClassCastException here.
      return new ActivityDemoBinding((RelativeLayout) rootView, ivLogo, tvDescription, tvName,
          tvNavigate, tvSkip);
    }
    // Example: with ivLogo, tvDescription and tvName present but tvNavigate absent, the message
    // ends with the package:id/tvNavigate resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
