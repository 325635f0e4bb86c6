/*
 * Binds the buy-ad-free dialog layout, whose root is a CardView, to typed references for its three
 * text views. inflate builds the view tree and hands it to bind. bind resolves each child by ID
 * before it creates the binding, so no field of a returned instance is null.
 */
package com.module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.module.R;

import androidx.viewbinding.ViewBindings;

public final class GnDialogBuyAdfreeBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatTextView tvBuy;

  @NonNull
  public final AppCompatTextView tvDesc;

  @NonNull
  public final AppCompatTextView tvNotNow;

  /**
   * Private, so every instance comes through bind after all three lookups have succeeded.
   */
  private GnDialogBuyAdfreeBinding(@NonNull CardView rootView, @NonNull AppCompatTextView tvBuy,
      @NonNull AppCompatTextView tvDesc, @NonNull AppCompatTextView tvNotNow) {
    this.rootView = rootView;
    this.tvBuy = tvBuy;
    this.tvDesc = tvDesc;
    this.tvNotNow = tvNotNow;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static GnDialogBuyAdfreeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GnDialogBuyAdfreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflation rather than passed to the inflater, so
    // bind always receives the card itself. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.gn_dialog_buy_adfree, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GnDialogBuyAdfreeBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block so its ID can be reported.
    int id;
    // Lookups run in the order tvBuy, tvDesc, tvNotNow. If both tvDesc and tvNotNow were absent,
    // only tvDesc would be reported, because the block is left at the first failure.
    missingId: {
      id = R.id.tvBuy;
      AppCompatTextView tvBuy = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBuy == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      AppCompatTextView tvDesc = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvNotNow;
      AppCompatTextView tvNotNow = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNotNow == null) {
        break missingId;
      }

      return new GnDialogBuyAdfreeBinding((CardView) rootView, tvBuy, tvDesc, tvNotNow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
