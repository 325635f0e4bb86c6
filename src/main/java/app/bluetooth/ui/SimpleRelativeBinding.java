/*
 * Wraps a RelativeLayout root that has no children to look up and exposes it through a binding
 * object that only bind creates.
 */
package app.bluetooth.ui;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

public final class SimpleRelativeBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout root;

    private SimpleRelativeBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout root) {
        this.rootView = rootView;
        this.root = root;
    }

    @NonNull
    public static SimpleRelativeBinding bind(@NonNull View rootView) {
        // A null root fails here with message rootView; a root that is not a RelativeLayout fails
        // at the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        RelativeLayout root = (RelativeLayout) rootView;

        return new SimpleRelativeBinding(root, root);
    }
}
