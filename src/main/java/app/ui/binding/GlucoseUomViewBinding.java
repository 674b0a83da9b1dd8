/*
 * Wraps a view that is itself a GlucoseUnitsOfMeasureView, with no layout inflation and no child
 * lookups.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;

import com.renlalio.trident.app.ui.widget.GlucoseUnitsOfMeasureView;

@SuppressWarnings("unused")
public final class GlucoseUomViewBinding {
    @NonNull
    private final GlucoseUnitsOfMeasureView rootView;

    @NonNull
    public final GlucoseUnitsOfMeasureView glucoseUomView;

    private GlucoseUomViewBinding(@NonNull final GlucoseUnitsOfMeasureView rootView,
                                  @NonNull final GlucoseUnitsOfMeasureView glucoseUomView) {
        this.rootView = rootView;
        this.glucoseUomView = glucoseUomView;
    }

    @NonNull
    public static GlucoseUomViewBinding bind(@NonNull final View view) {
        // This explicit check turns a null argument into a NullPointerException with the message
        // rootView before any cast happens.
        if (view == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException for any other view type. The same object is then
        // stored as both the root and glucoseUomView.
        final GlucoseUnitsOfMeasureView glucoseUomView = (GlucoseUnitsOfMeasureView) view;

        return new GlucoseUomViewBinding(glucoseUomView, glucoseUomView);
    }
}
