/*
 * Binds the empty-list layout the same way: inflate builds the tree and hands it to bind, which
 * finds tvEmpty by id or throws naming the missing id. The root needs no lookup, so the
 * constructor stores the single root object in rootView, root and clEmpty.
 * CustomRecyclerView.setEmptyData looks up a tvEmpty id inside its empty view, so when this layout
 * serves as that view, its child is the one whose text gets set.
 */
package com.common.module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorsaria.mybluetoothbattery.R;

/**
 * Binding for R.layout.layout_recycler_emptyview, the view shown in place of an empty list. The
 * root ConstraintLayout is root and clEmpty (the same object).
 */
public final class LayoutRecyclerEmptyviewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ConstraintLayout clEmpty;

    /** id tvEmpty */
    @NonNull
    public final AppCompatTextView tvEmpty;

    private LayoutRecyclerEmptyviewBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView tvEmpty) {
        this.rootView = rootView;
        this.root = rootView;
        // clEmpty is the root itself rather than a child, so hiding it or changing its layout
        // affects the whole empty view.
        this.clEmpty = rootView;
        this.tvEmpty = tvEmpty;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutRecyclerEmptyviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutRecyclerEmptyviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_recycler_emptyview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutRecyclerEmptyviewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // If tvEmpty is absent, the block is left with id still holding this resource id,
            // which the exception turns into its resource name.
            id = R.id.tvEmpty;
            AppCompatTextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
            if (tvEmpty == null) {
                break missingId;
            }

            return new LayoutRecyclerEmptyviewBinding((ConstraintLayout) rootView, tvEmpty);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
