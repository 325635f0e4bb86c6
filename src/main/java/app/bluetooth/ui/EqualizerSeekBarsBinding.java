/*
 * Binds the equalizer slider panel: a LinearLayout root containing a ConstraintLayout of left-side
 * buttons and five VerticalSeekBar controls from the com.h6ah4i vertical seek bar package. bind
 * takes an existing root view and resolves each child by id in turn. It returns an object whose
 * public final fields let callers reach each slider directly, and any absent child aborts binding
 * with an exception that names it.
 */
package app.bluetooth.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorsaria.mybluetoothbattery.R;

/**
 * The type Equalizer Seekbars binding.
 */
public final class EqualizerSeekBarsBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ConstraintLayout clLeftButtons;

    /**
     * Same object as the private rootView; bind passes the cast root for both.
     */
    @NonNull
    public final LinearLayout root;

    /**
     * The five sliders are separate fields named One through Five rather than an array, so code
     * that handles all of them must name each field itself.
     */
    @NonNull
    public final com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar sbSeekBarFive;

    @NonNull
    public final com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar sbSeekBarFour;

    @NonNull
    public final com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar sbSeekBarOne;

    @NonNull
    public final com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar sbSeekBarThree;

    @NonNull
    public final com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar sbSeekBarTwo;

    private EqualizerSeekBarsBinding(@NonNull LinearLayout rootView,
                                     @NonNull ConstraintLayout clLeftButtons, @NonNull LinearLayout root,
                                     @NonNull com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar sbSeekBarFive,
                                     @NonNull com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar sbSeekBarFour,
                                     @NonNull com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar sbSeekBarOne,
                                     @NonNull com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar sbSeekBarThree,
                                     @NonNull com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar sbSeekBarTwo) {
        this.rootView = rootView;
        this.clLeftButtons = clLeftButtons;
        this.root = root;
        this.sbSeekBarFive = sbSeekBarFive;
        this.sbSeekBarFour = sbSeekBarFour;
        this.sbSeekBarOne = sbSeekBarOne;
        this.sbSeekBarThree = sbSeekBarThree;
        this.sbSeekBarTwo = sbSeekBarTwo;
    }

    /**
     * Bind equalizer seek bars binding.
     *
     * @param rootView the Root View
     * @return the Equalizerseekbars binding
     */
    @NonNull
    public static EqualizerSeekBarsBinding bind(@NonNull View rootView) {
        // Holds the id being searched, so the code after the labeled block can name which view was
        // absent.
        int id;
        missingId: {
            id = R.id.clLeftButtons;
            ConstraintLayout clLeftButtons = ViewBindings.findChildViewById(rootView, id);
            if (clLeftButtons == null) {
                break missingId;
            }

            // The root cast sits between the clLeftButtons lookup and the slider lookups, so a
            // root that is not a LinearLayout fails only after clLeftButtons is found.
            LinearLayout root = (LinearLayout) rootView;

            // Sliders are searched in the order Five, Four, One, Three, Two. When several are
            // absent, only the first one in this order appears in the error.
            id = R.id.sbSeekBarFive;
            // Assigning the generic result to VerticalSeekBar casts it, so a view with this id but
            // of another class throws ClassCastException here.
            com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar sbSeekBarFive = ViewBindings.findChildViewById(rootView, id);
            if (sbSeekBarFive == null) {
                break missingId;
            }

            id = R.id.sbSeekBarFour;
            com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar sbSeekBarFour = ViewBindings.findChildViewById(rootView, id);
            if (sbSeekBarFour == null) {
                break missingId;
            }

            id = R.id.sbSeekBarOne;
            com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar sbSeekBarOne = ViewBindings.findChildViewById(rootView, id);
            if (sbSeekBarOne == null) {
                break missingId;
            }

            id = R.id.sbSeekBarThree;
            com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar sbSeekBarThree = ViewBindings.findChildViewById(rootView, id);
            if (sbSeekBarThree == null) {
                break missingId;
            }

            id = R.id.sbSeekBarTwo;
            com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar sbSeekBarTwo = ViewBindings.findChildViewById(rootView, id);
            if (sbSeekBarTwo == null) {
                break missingId;
            }

            return new EqualizerSeekBarsBinding((LinearLayout) rootView, clLeftButtons, root, sbSeekBarFive,
                    sbSeekBarFour, sbSeekBarOne, sbSeekBarThree, sbSeekBarTwo);
        }
        // The resource name, not the number, goes into the message, so the error names the absent
        // slider or container directly.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
