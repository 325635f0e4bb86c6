/*
 * Binds the activity_splash layout. An inflate overload creates the tree and calls bind, which
 * looks up an image view and two text views by id and returns them as final fields, with the
 * RelativeLayout root available from getRoot. A missing id makes bind throw a NullPointerException
 * that names it instead of returning.
 */
package app.bluetooth.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lorsaria.mybluetoothbattery.R;

import androidx.viewbinding.ViewBindings;

public final class ActivitySplashBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView ivSplash;

  @NonNull
  public final AppCompatTextView tvAppVersion;

  @NonNull
  public final AppCompatTextView tvSplashName;

  private ActivitySplashBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView ivSplash, @NonNull AppCompatTextView tvAppVersion,
      @NonNull AppCompatTextView tvSplashName) {
    this.rootView = rootView;
    this.ivSplash = ivSplash;
    this.tvAppVersion = tvAppVersion;
    this.tvSplashName = tvSplashName;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind gets the layout root; when attachToParent is true, parent must
    // be non-null for addView.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // The three lookups run in order and break to the error path on the first null.
    missingId: {
      id = R.id.ivSplash;
      AppCompatImageView ivSplash = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSplash == null) {
        break missingId;
      }

      id = R.id.tvAppVersion;
      AppCompatTextView tvAppVersion = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tvSplashName;
      AppCompatTextView tvSplashName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSplashName == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all three views are found, so a wrong root
      // type throws ClassCastException here.
      return new ActivitySplashBinding((RelativeLayout) rootView, ivSplash, tvAppVersion,
          tvSplashName);
    }
    // Example: if tvAppVersion is absent, id still holds R.id.tvAppVersion and its full resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
