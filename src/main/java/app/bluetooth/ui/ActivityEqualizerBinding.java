/*
 * Gives typed access to the activity_equalizer layout: a switch, several text views, a constraint
 * container and three included sub-layouts. inflate expands the layout and passes its root to
 * bind. bind finds each required child in a fixed order, binds equaliserBar, incTb and rlAds
 * through their own binding classes, and only then constructs the object. The root is kept both as
 * rootView and as rootLayout, the same RelativeLayout. Any missing child stops bind with a
 * NullPointerException naming it.
 */
package app.bluetooth.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorsaria.mybluetoothbattery.R;

public final class ActivityEqualizerBinding {
  /**
   * Same object as rootLayout; getRoot returns it.
   */
  private final RelativeLayout rootView;

  public final AppCompatImageView appCompatImageView;

  public final ConstraintLayout clEqualizerSeekBar;

  /**
   * Binding of the included layout found under R.id.equaliserBar; it is separate from
   * clEqualizerSeekBar, which is its own ConstraintLayout lookup.
   */
  public final EqualizerSeekBarsBinding equaliserBar;

  public final FrameLayout flNative;

  public final LayoutToolbarBinding incTb;

  /**
   * Found with the rlAdLayout id from com.module.R, unlike adsInclude, which wraps the view under
   * this app's R.id.rlAds.
   */
  public final RelativeLayout adLayout;

  public final SimpleRelativeBinding adsInclude;

  public final RelativeLayout rootLayout;

  public final SwitchCompat swEqualizer;

  public final AppCompatTextView tvEqualizer;

  public final AppCompatTextView tvEqualizerDescription;

  public final AppCompatTextView tvOff;

  public final AppCompatTextView tvOn;

  private ActivityEqualizerBinding(RelativeLayout rootView, AppCompatImageView appCompatImageView,
      ConstraintLayout clEqualizerSeekBar, EqualizerSeekBarsBinding equaliserBar, FrameLayout flNative,
      LayoutToolbarBinding incTb, RelativeLayout adLayout, SimpleRelativeBinding adsInclude,
      RelativeLayout rootLayout, SwitchCompat swEqualizer, AppCompatTextView tvEqualizer,
      AppCompatTextView tvEqualizerDescription, AppCompatTextView tvOff, AppCompatTextView tvOn) {
    this.rootView = rootView;
    this.appCompatImageView = appCompatImageView;
    this.clEqualizerSeekBar = clEqualizerSeekBar;
    this.equaliserBar = equaliserBar;
    this.flNative = flNative;
    this.incTb = incTb;
    this.adLayout = adLayout;
    this.adsInclude = adsInclude;
    this.rootLayout = rootLayout;
    this.swEqualizer = swEqualizer;
    this.tvEqualizer = tvEqualizer;
    this.tvEqualizerDescription = tvEqualizerDescription;
    this.tvOff = tvOff;
    this.tvOn = tvOn;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityEqualizerBinding inflate(LayoutInflater inflater) {
    // No parent is given, so nothing is attached and the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  public static ActivityEqualizerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root; a true attachToParent then
    // adds it with addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_equalizer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityEqualizerBinding bind(View rootView) {
    // Every child view is required; the first missing one is reported by its resource name.
    int id;
    // Before each lookup, id is set to the view being sought, so on a break it names the missing
    // one.
    missingId: {
      id = R.id.appCompatImageView;
      AppCompatImageView appCompatImageView = ViewBindings.findChildViewById(rootView, id);
      if (appCompatImageView == null) {
        break missingId;
      }

      id = R.id.clEqualizerSeekBar;
      ConstraintLayout clEqualizerSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (clEqualizerSeekBar == null) {
        break missingId;
      }

      id = R.id.equaliserBar;
      View equaliserBarView = ViewBindings.findChildViewById(rootView, id);
      if (equaliserBarView == null) {
        break missingId;
      }
      // EqualizerSeekBarsBinding.bind checks the included bar's own children and may throw naming one of
      // them, not equaliserBar.
      EqualizerSeekBarsBinding equaliserBar = EqualizerSeekBarsBinding.bind(equaliserBarView);

      id = R.id.flNative;
      FrameLayout flNative = ViewBindings.findChildViewById(rootView, id);
      if (flNative == null) {
        break missingId;
      }

      id = R.id.incTb;
      View incTbView = ViewBindings.findChildViewById(rootView, id);
      if (incTbView == null) {
        break missingId;
      }
      LayoutToolbarBinding incTb = LayoutToolbarBinding.bind(incTbView);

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

      // The root is cast here, before swEqualizer through tvOn are checked, so a
      // non-RelativeLayout root throws a ClassCastException even if one of those views is also
      // missing.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.swEqualizer;
      SwitchCompat swEqualizer = ViewBindings.findChildViewById(rootView, id);
      if (swEqualizer == null) {
        break missingId;
      }

      id = R.id.tvEqualizer;
      AppCompatTextView tvEqualizer = ViewBindings.findChildViewById(rootView, id);
      if (tvEqualizer == null) {
        break missingId;
      }

      id = R.id.tvEqualizerDescription;
      AppCompatTextView tvEqualizerDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvEqualizerDescription == null) {
        break missingId;
      }

      id = R.id.tvOff;
      AppCompatTextView tvOff = ViewBindings.findChildViewById(rootView, id);
      if (tvOff == null) {
        break missingId;
      }

      id = R.id.tvOn;
      AppCompatTextView tvOn = ViewBindings.findChildViewById(rootView, id);
      if (tvOn == null) {
        break missingId;
      }

      // rootLayout is passed twice, filling both rootView and rootLayout.
      return new ActivityEqualizerBinding(rootLayout, appCompatImageView, clEqualizerSeekBar,
          equaliserBar, flNative, incTb, adLayout, adsInclude, rootLayout, swEqualizer,
          tvEqualizer, tvEqualizerDescription, tvOff, tvOn);
    }
    // Example: if only tvOn is absent, every earlier check passes, id ends as R.id.tvOn, and the
    // message ends with its package:id/tvOn resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
