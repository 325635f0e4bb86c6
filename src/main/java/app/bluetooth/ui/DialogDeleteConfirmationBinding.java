/*
 * Binds the dialog_delete_confirmation layout, whose root is a CardView, and exposes a Lottie
 * animation view and three text views as fields. Ids come from two R classes: the import makes
 * plain R mean com.module.R, while the layout and the three text ids are named through the fully
 * qualified app R class.
 */
package app.bluetooth.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.module.R;

import androidx.viewbinding.ViewBindings;

public final class DialogDeleteConfirmationBinding {
  @NonNull
  private final CardView rootView;

  /**
   * The same object as rootView, because bind casts the root instead of looking it up by id.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final LottieAnimationView loadingAnimation;

  @NonNull
  public final AppCompatTextView allowText;

  @NonNull
  public final AppCompatTextView permissionTitleText;

  @NonNull
  public final AppCompatTextView skipText;

  private DialogDeleteConfirmationBinding(@NonNull CardView rootView,
      @NonNull CardView cardView, @NonNull LottieAnimationView loadingAnimation,
      @NonNull AppCompatTextView allowText, @NonNull AppCompatTextView permissionTitleText,
      @NonNull AppCompatTextView skipText) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.loadingAnimation = loadingAnimation;
    this.allowText = allowText;
    this.permissionTitleText = permissionTitleText;
    this.skipText = skipText;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeleteConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeleteConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The fully qualified name is needed because plain R in this file refers to com.module.R.
    View root = inflater.inflate(com.lorsaria.mybluetoothbattery.R.layout.dialog_delete_confirmation,
        parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeleteConfirmationBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // The cast runs before any id lookup, so a root that is not a CardView fails with
      // ClassCastException before any missing-id check.
      CardView cardView = (CardView) rootView;

      // The animation id comes from com.module.R, so the view must carry that module's
      // lottieLoadingAnimation id; it fills loadingAnimation.
      id = R.id.lottieLoadingAnimation;
      LottieAnimationView loadingAnimation = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (loadingAnimation == null) {
        break missingId;
      }

      id = com.lorsaria.mybluetoothbattery.R.id.tvAllow;
      AppCompatTextView allowText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (allowText == null) {
        break missingId;
      }

      // The id tvPermissionTitleForDelete fills the permissionTitleText field.
      id = com.lorsaria.mybluetoothbattery.R.id.tvPermissionTitleForDelete;
      AppCompatTextView permissionTitleText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (permissionTitleText == null) {
        break missingId;
      }

      id = com.lorsaria.mybluetoothbattery.R.id.tvSkip;
      AppCompatTextView skipText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (skipText == null) {
        break missingId;
      }

      return new DialogDeleteConfirmationBinding((CardView) rootView, cardView, loadingAnimation,
          allowText, permissionTitleText, skipText);
    }
    // Example: if tvSkip is absent, the three earlier lookups succeed and id holds the app's
    // R.id.tvSkip, whose full name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
