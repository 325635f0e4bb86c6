/*
 * Wraps the activity_main view tree in one object whose public final fields hold each required
 * child view, so callers reach views without repeated id lookups. Callers either use an inflate
 * overload, which inflates the layout and then calls bind, or pass an already inflated root
 * straight to bind. bind resolves every id in a fixed order and wraps three included layouts in
 * their own binding classes. It throws on the first id it cannot find, so a returned object has
 * every field set. The root must be a DrawerLayout, and getRoot hands back that same view.
 */
package app.bluetooth.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.lorsaria.mybluetoothbattery.R;
import com.google.android.material.navigation.NavigationView;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind through the private constructor, and all fields are final, so a
 * binding stays tied to the one view tree it was built from.
 */
public final class ActivityMainBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppCompatButton btnHistory;

  @NonNull
  public final AppCompatButton btnPairedDevices;

  @NonNull
  public final AppCompatButton btnScanDevices;

  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final CardView cvCenter;

  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * incHomeAd, incHomeAdfree and rlAds hold binding objects for included layouts rather than raw
   * views, so their inner views are reached through these nested bindings.
   */
  @NonNull
  public final DeviceStatusBinding incHomeAd;

  @NonNull
  public final DeviceEqualizerBinding incHomeAdfree;

  @NonNull
  public final AppCompatImageView ivInApp;

  @NonNull
  public final AppCompatImageView ivMenu;

  @NonNull
  public final AppCompatImageView ivRateHome;

  @NonNull
  public final LottieAnimationView lottieNoDeviceConnect;

  @NonNull
  public final NavigationView nvHome;

  @NonNull
  public final SimpleRelativeBinding rlAds;

  @NonNull
  public final RelativeLayout rlCenter;

  @NonNull
  public final SwitchCompat switchOnOff;

  @NonNull
  public final Toolbar tbMain;

  @NonNull
  public final AppCompatTextView tvAppName;

  @NonNull
  public final AppCompatTextView tvNoDeviceCon;

  @NonNull
  public final AppCompatTextView tvOff;

  @NonNull
  public final AppCompatTextView tvOn;

  @NonNull
  public final AppCompatTextView tvToolbarTitle;

  /**
   * Only stores views that bind has already resolved and checked for null; it does no lookups or
   * checks of its own.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull AppCompatButton btnHistory,
      @NonNull AppCompatButton btnPairedDevices, @NonNull AppCompatButton btnScanDevices,
      @NonNull ConstraintLayout clContent, @NonNull CardView cvCenter,
      @NonNull DrawerLayout drawerLayout, @NonNull DeviceStatusBinding incHomeAd,
      @NonNull DeviceEqualizerBinding incHomeAdfree, @NonNull AppCompatImageView ivInApp,
      @NonNull AppCompatImageView ivMenu, @NonNull AppCompatImageView ivRateHome,
      @NonNull LottieAnimationView lottieNoDeviceConnect, @NonNull NavigationView nvHome,
      @NonNull SimpleRelativeBinding rlAds, @NonNull RelativeLayout rlCenter,
      @NonNull SwitchCompat switchOnOff, @NonNull Toolbar tbMain, @NonNull AppCompatTextView tvAppName,
      @NonNull AppCompatTextView tvNoDeviceCon, @NonNull AppCompatTextView tvOff,
      @NonNull AppCompatTextView tvOn, @NonNull AppCompatTextView tvToolbarTitle) {
    this.rootView = rootView;
    this.btnHistory = btnHistory;
    this.btnPairedDevices = btnPairedDevices;
    this.btnScanDevices = btnScanDevices;
    this.clContent = clContent;
    this.cvCenter = cvCenter;
    this.drawerLayout = drawerLayout;
    this.incHomeAd = incHomeAd;
    this.incHomeAdfree = incHomeAdfree;
    this.ivInApp = ivInApp;
    this.ivMenu = ivMenu;
    this.ivRateHome = ivRateHome;
    this.lottieNoDeviceConnect = lottieNoDeviceConnect;
    this.nvHome = nvHome;
    this.rlAds = rlAds;
    this.rlCenter = rlCenter;
    this.switchOnOff = switchOnOff;
    this.tbMain = tbMain;
    this.tvAppName = tvAppName;
    this.tvNoDeviceCon = tvNoDeviceCon;
    this.tvOff = tvOff;
    this.tvOn = tvOn;
    this.tvToolbarTitle = tvToolbarTitle;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot set to false, the inflater can use parent to build layout params but still
    // returns the layout's own root, which bind needs for its cast; attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block to the error path. Full success returns
    // from inside the block, so the code after it runs only on failure.
    missingId: {
      id = R.id.btnHistory;
      AppCompatButton btnHistory = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (btnHistory == null) {
        break missingId;
      }

      id = R.id.btnPairedDevices;
      AppCompatButton btnPairedDevices = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (btnPairedDevices == null) {
        break missingId;
      }

      id = R.id.btnScanDevices;
      AppCompatButton btnScanDevices = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (btnScanDevices == null) {
        break missingId;
      }

      id = R.id.clContent;
      ConstraintLayout clContent = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.cvCenter;
      CardView cvCenter = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cvCenter == null) {
        break missingId;
      }

      // The root view itself is the drawer, so there is no id lookup here; the cast throws
      // ClassCastException if bind is given a root of another type.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.incHomeAd;
      View incHomeAd = ViewBindings.findChildViewById(rootView, id);
      if (incHomeAd == null) {
        break missingId;
      }
      // The found view is passed to DeviceStatusBinding.bind, which builds the nested binding
      // stored in incHomeAd.
      DeviceStatusBinding binding_incHomeAd = DeviceStatusBinding.bind(incHomeAd);

      id = R.id.incHomeAdfree;
      View incHomeAdfree = ViewBindings.findChildViewById(rootView, id);
      if (incHomeAdfree == null) {
        break missingId;
      }
      DeviceEqualizerBinding binding_incHomeAdfree = DeviceEqualizerBinding.bind(incHomeAdfree);

      id = R.id.ivInApp;
      AppCompatImageView ivInApp = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivInApp == null) {
        break missingId;
      }

      id = R.id.ivMenu;
      AppCompatImageView ivMenu = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.ivRateHome;
      AppCompatImageView ivRateHome = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivRateHome == null) {
        break missingId;
      }

      id = R.id.lottieNoDeviceConnect;
      LottieAnimationView lottieNoDeviceConnect = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (lottieNoDeviceConnect == null) {
        break missingId;
      }

      id = R.id.nvHome;
      NavigationView nvHome = (NavigationView) ViewBindings.findChildViewById(rootView, id);
      if (nvHome == null) {
        break missingId;
      }

      id = R.id.rlAds;
      View rlAds = ViewBindings.findChildViewById(rootView, id);
      if (rlAds == null) {
        break missingId;
      }
      SimpleRelativeBinding binding_rlAds = SimpleRelativeBinding.bind(rlAds);

      id = R.id.rlCenter;
      RelativeLayout rlCenter = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlCenter == null) {
        break missingId;
      }

      // The id is switch_on_off while the field is switchOnOff; the lookup follows the id name
      // from the layout.
      id = R.id.switch_on_off;
      SwitchCompat switchOnOff = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (switchOnOff == null) {
        break missingId;
      }

      id = R.id.tbMain;
      Toolbar tbMain = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (tbMain == null) {
        break missingId;
      }

      id = R.id.tvAppName;
      AppCompatTextView tvAppName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tvNoDeviceCon;
      AppCompatTextView tvNoDeviceCon = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNoDeviceCon == null) {
        break missingId;
      }

      id = R.id.tvOff;
      AppCompatTextView tvOff = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvOff == null) {
        break missingId;
      }

      id = R.id.tvOn;
      AppCompatTextView tvOn = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvOn == null) {
        break missingId;
      }

      // This id is taken from com.module.R instead of the app's R class, so the toolbar title view
      // must carry an id declared there.
      id = com.module.R.id.tvToolbarTitle;
      AppCompatTextView tvToolbarTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvToolbarTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; rootView is cast again for the private root
      // field, so rootView and drawerLayout end up as the same object.
      return new ActivityMainBinding((DrawerLayout) rootView, btnHistory, btnPairedDevices,
          btnScanDevices, clContent, cvCenter, drawerLayout, binding_incHomeAd,
          binding_incHomeAdfree, ivInApp, ivMenu, ivRateHome, lottieNoDeviceConnect, nvHome,
          binding_rlAds, rlCenter, switchOnOff, tbMain, tvAppName, tvNoDeviceCon, tvOff, tvOn,
          tvToolbarTitle);
    }
    // Example: if tvOn is absent, every earlier lookup succeeded and id still holds R.id.tvOn, so
    // getResourceName turns it into the full package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
