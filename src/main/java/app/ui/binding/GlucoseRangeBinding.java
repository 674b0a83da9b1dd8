/*
 * Binds the glucose-range layout, a LinearLayout root with four required text views. Only bind is
 * offered, so callers pass in a root inflated elsewhere. bind looks the children up in order and
 * throws a NullPointerException naming the first one it does not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

public final class GlucoseRangeBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AbbottTextView txtBGHighGlucose;

    @NonNull
    public final AbbottTextView txtBGLowGlucose;

    @NonNull
    public final AbbottTextView txtBetweenHighRange;

    @NonNull
    public final AbbottTextView txtBetweenLowRange;

    private GlucoseRangeBinding(
            @NonNull LinearLayout rootView,
            @NonNull AbbottTextView txtBGHighGlucose,
            @NonNull AbbottTextView txtBGLowGlucose,
            @NonNull AbbottTextView txtBetweenHighRange,
            @NonNull AbbottTextView txtBetweenLowRange
    ) {
        this.rootView = rootView;
        this.txtBGHighGlucose = txtBGHighGlucose;
        this.txtBGLowGlucose = txtBGLowGlucose;
        this.txtBetweenHighRange = txtBetweenHighRange;
        this.txtBetweenLowRange = txtBetweenLowRange;
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static GlucoseRangeBinding bind(@NonNull View rootView) {
        // Lookups run high glucose, low glucose, between high, between low; with the last two both
        // missing, the error names txtBetweenHighRange.
        int id = R.id.txtBGHighGlucose;
        AbbottTextView txtBGHighGlucose = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
        if (txtBGHighGlucose != null) {
            id = R.id.txtBGLowGlucose;
            AbbottTextView txtBGLowGlucose = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtBGLowGlucose != null) {
                id = R.id.txtBetweenHighRange;
                AbbottTextView txtBetweenHighRange = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
                if (txtBetweenHighRange != null) {
                    id = R.id.txtBetweenLowRange;
                    AbbottTextView txtBetweenLowRange = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
                    if (txtBetweenLowRange != null) {
                        // The root is cast to LinearLayout only after every child is found, so a
                        // wrong root type fails here with ClassCastException.
                        return new GlucoseRangeBinding((LinearLayout) rootView, txtBGHighGlucose, txtBGLowGlucose, txtBetweenHighRange, txtBetweenLowRange);
                    }
                }
            }
        }

        // id is the last id assigned, which is the one whose lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
