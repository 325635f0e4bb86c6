/*
 * Gives typed access to the views of the activity_bluetooth_history layout. Both inflate overloads
 * expand the layout and hand its root to bind. bind looks up each required child by id in a fixed
 * order and binds the two included sub-layouts through their own binding classes. Only when every
 * lookup succeeds does it build an instance through the private constructor. All references are
 * final and fixed at that moment. A missing view, or a root that is not a RelativeLayout, ends
 * bind with an exception instead of a partly filled object.
 */
package app.bluetooth.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.common.module.databinding.LayoutRecyclerEmptyviewBinding;
import com.common.module.view.CustomRecyclerView;
import com.lorsaria.mybluetoothbattery.R;

public final class ActivityBluetoothHistoryBinding {
  /**
   * The root given to bind, cast to RelativeLayout and returned by getRoot; it is the same object
   * that was inflated or passed in.
   */
  private final RelativeLayout rootView;

  public final AppCompatImageView appCompatImageView;

  public final FrameLayout flNative;

  /**
   * Binding of the included empty-state layout, built by LayoutRecyclerEmptyviewBinding.bind from
   * the view found under R.id.incEmpty; that layout's own children are reached through this
   * object.
   */
  public final LayoutRecyclerEmptyviewBinding incEmpty;

  public final AppCompatImageView ivBack;

  public final AppCompatImageView ivDeleteImages;

  public final AppCompatImageView ivSelectAll;

  public final ProgressBar pbLoading;

  public final RelativeLayout adLayout;

  /**
   * Binding of the view found under R.id.rlAds, distinct from adLayout, which is the
   * RelativeLayout found under the rlAdLayout id from com.module.R.
   */
  public final SimpleRelativeBinding adsInclude;

  public final RelativeLayout rlLoading;

  public final CustomRecyclerView rvSaved;

  public final Toolbar tbMain;

  public final AppCompatTextView tvToolbarTitle;

  /**
   * Private, so bind is the only way to get an instance, and every field is non-null once it
   * returns.
   */
  private ActivityBluetoothHistoryBinding(RelativeLayout rootView,
      AppCompatImageView appCompatImageView, FrameLayout flNative,
      LayoutRecyclerEmptyviewBinding incEmpty, AppCompatImageView ivBack,
      AppCompatImageView ivDeleteImages, AppCompatImageView ivSelectAll, ProgressBar pbLoading,
      RelativeLayout adLayout, SimpleRelativeBinding adsInclude, RelativeLayout rlLoading,
      CustomRecyclerView rvSaved, Toolbar tbMain, AppCompatTextView tvToolbarTitle) {
    this.rootView = rootView;
    this.appCompatImageView = appCompatImageView;
    this.flNative = flNative;
    this.incEmpty = incEmpty;
    this.ivBack = ivBack;
    this.ivDeleteImages = ivDeleteImages;
    this.ivSelectAll = ivSelectAll;
    this.pbLoading = pbLoading;
    this.adLayout = adLayout;
    this.adsInclude = adsInclude;
    this.rlLoading = rlLoading;
    this.rvSaved = rvSaved;
    this.tbMain = tbMain;
    this.tvToolbarTitle = tvToolbarTitle;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityBluetoothHistoryBinding inflate(LayoutInflater inflater) {
    // Passes a null parent, so the root's layout attributes get no parent to build layout params
    // from and nothing is attached; the caller adds getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  public static ActivityBluetoothHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the layout's own root rather
    // than the parent, and that root is what bind receives; a non-null parent still lets the
    // inflater build layout params from the root's layout attributes.
    View root = inflater.inflate(R.layout.activity_bluetooth_history, parent, false);
    // A true attachToParent needs a non-null parent; the one-argument overload always passes
    // false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityBluetoothHistoryBinding bind(View rootView) {
    // Every child view is required; the first missing one is reported by its resource name.
    int id;
    // Any failed lookup breaks out of this labelled block straight to the error path. id is set
    // before each lookup, so after a break it names the view that was not found.
    missingId: {
      id = R.id.appCompatImageView;
      AppCompatImageView appCompatImageView = ViewBindings.findChildViewById(rootView, id);
      if (appCompatImageView == null) {
        break missingId;
      }

      id = R.id.flNative;
      FrameLayout flNative = ViewBindings.findChildViewById(rootView, id);
      if (flNative == null) {
        break missingId;
      }

      id = R.id.incEmpty;
      // Kept as a plain View because it is only handed to the included layout's bind, which checks
      // that layout's own children and may throw naming one of them rather than incEmpty.
      View incEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (incEmptyView == null) {
        break missingId;
      }
      LayoutRecyclerEmptyviewBinding incEmpty = LayoutRecyclerEmptyviewBinding.bind(incEmptyView);

      // This id, like those for rlAdLayout and tvToolbarTitle, comes from com.module.R rather than
      // this app's R.
      id = com.module.R.id.ivBack;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivDeleteImages;
      AppCompatImageView ivDeleteImages = ViewBindings.findChildViewById(rootView, id);
      if (ivDeleteImages == null) {
        break missingId;
      }

      id = R.id.ivSelectAll;
      AppCompatImageView ivSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectAll == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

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

      id = R.id.rlLoading;
      RelativeLayout rlLoading = ViewBindings.findChildViewById(rootView, id);
      if (rlLoading == null) {
        break missingId;
      }

      id = R.id.rvSaved;
      CustomRecyclerView rvSaved = ViewBindings.findChildViewById(rootView, id);
      if (rvSaved == null) {
        break missingId;
      }

      id = R.id.tbMain;
      Toolbar tbMain = ViewBindings.findChildViewById(rootView, id);
      if (tbMain == null) {
        break missingId;
      }

      id = com.module.R.id.tvToolbarTitle;
      AppCompatTextView tvToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvToolbarTitle == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a root of the wrong type shows up as
      // a ClassCastException only when all children were found.
      return new ActivityBluetoothHistoryBinding((RelativeLayout) rootView, appCompatImageView,
          flNative, incEmpty, ivBack, ivDeleteImages, ivSelectAll, pbLoading, adLayout,
          adsInclude, rlLoading, rvSaved, tbMain, tvToolbarTitle);
    }
    // Example: if every view up to pbLoading exists but rlAdLayout does not, id still holds
    // com.module.R.id.rlAdLayout, and getResourceName turns it into the full package:id/rlAdLayout
    // name that ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
