/*
 * Ties the views of the comman_activity_webview_all layout to typed fields. inflate builds the
 * view tree and passes it to bind, which looks up each required child by id and throws if one is
 * absent, so a binding never holds a null view. The root ConstraintLayout is kept both as rootView
 * behind getRoot and as the public root field, and every field is final, so one binding always
 * refers to one inflated tree.
 */
package com.common.module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorsaria.mybluetoothbattery.R;

/**
 * Binding for R.layout.comman_activity_webview_all: a toolbar (back, title) over a WebView.
 */
public final class CommanActivityWebviewAllBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final WebView wvAll;

    @NonNull
    public final AppCompatTextView tvToolbarTitle;

    @NonNull
    public final AppCompatImageView ivBack;

    private CommanActivityWebviewAllBinding(@NonNull ConstraintLayout rootView,
            @NonNull WebView wvAll, @NonNull AppCompatTextView tvToolbarTitle,
            @NonNull AppCompatImageView ivBack) {
        this.rootView = rootView;
        this.root = rootView;
        this.wvAll = wvAll;
        this.tvToolbarTitle = tvToolbarTitle;
        this.ivBack = ivBack;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommanActivityWebviewAllBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommanActivityWebviewAllBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. When a parent is given, it only supplies layout
        // parameters, and the view is added to it below on request.
        View root = inflater.inflate(R.layout.comman_activity_webview_all, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommanActivityWebviewAllBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block keeps in id the child currently being looked up. The first lookup
        // that returns null breaks out with that id still set, so the exception names the exact
        // missing view, for example ivBack's resource name when the layout lacks it.
        missingId: {
            id = R.id.wvAll;
            WebView wvAll = ViewBindings.findChildViewById(rootView, id);
            if (wvAll == null) {
                break missingId;
            }

            id = R.id.tvToolbarTitle;
            AppCompatTextView tvToolbarTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvToolbarTitle == null) {
                break missingId;
            }

            id = R.id.ivBack;
            AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a ConstraintLayout; any other root type
            // fails here with ClassCastException.
            return new CommanActivityWebviewAllBinding((ConstraintLayout) rootView, wvAll,
                    tvToolbarTitle, ivBack);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
