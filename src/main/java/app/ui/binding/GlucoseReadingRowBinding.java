/*
 * Binds the glucose_reading_row layout, whose LinearLayout root holds an image, an animation view,
 * two title texts and four included sub-layouts. bind resolves the eight ids below the root in
 * order. Each included view is first null-checked as a plain View and then wrapped by its own
 * binding class: TargetRangeBinding, GlucoseRangeBinding, TrendArrowLegendBinding or
 * VitaminTutorialBinding. The first absent id aborts with a NullPointerException naming it, and
 * only a complete set reaches the private constructor. inflate creates the layout and delegates to
 * bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.airbnb.lottie.LottieAnimationView;
import com.freestylelibre3.app.de.R;

@SuppressWarnings("unused")
public final class GlucoseReadingRowBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Field names differ from their binding types. glucoseBgTutorial is a TargetRangeBinding and
     * glucoseMGTutorial is a GlucoseRangeBinding; each matches the id it was built from.
     */
    @NonNull
    public final TargetRangeBinding glucoseBgTutorial;

    @NonNull
    public final GlucoseRangeBinding glucoseMGTutorial;

    @NonNull
    public final ImageView imgGlucoseReading;

    /**
     * Animation view from the Lottie library. This class only looks it up; it sets no animation
     * and starts none.
     */
    @NonNull
    public final LottieAnimationView lottieAnimationView;

    @NonNull
    public final TrendArrowLegendBinding trendArrowTutorial;

    @NonNull
    public final AbbottTextView txtGRSubTitle;

    @NonNull
    public final AbbottTextView txtGRTitle;

    @NonNull
    public final VitaminTutorialBinding vitaminTutorial;

    private GlucoseReadingRowBinding(@NonNull final LinearLayout rootView,
                                     @NonNull final TargetRangeBinding glucoseBgTutorial,
                                     @NonNull final GlucoseRangeBinding glucoseMGTutorial,
                                     @NonNull final ImageView imgGlucoseReading,
                                     @NonNull final LottieAnimationView lottieAnimationView,
                                     @NonNull final TrendArrowLegendBinding trendArrowTutorial,
                                     @NonNull final AbbottTextView txtGRSubTitle,
                                     @NonNull final AbbottTextView txtGRTitle,
                                     @NonNull final VitaminTutorialBinding vitaminTutorial) {
        this.rootView = rootView;
        this.glucoseBgTutorial = glucoseBgTutorial;
        this.glucoseMGTutorial = glucoseMGTutorial;
        this.imgGlucoseReading = imgGlucoseReading;
        this.lottieAnimationView = lottieAnimationView;
        this.trendArrowTutorial = trendArrowTutorial;
        this.txtGRSubTitle = txtGRSubTitle;
        this.txtGRTitle = txtGRTitle;
        this.vitaminTutorial = vitaminTutorial;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GlucoseReadingRowBinding inflate(@NonNull final LayoutInflater inflater,
                                                   @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflating with parent but without attaching gives the row parent-derived layout params.
        // The explicit addView below requires a non-null parent whenever attachToParent is true.
        final View root = inflater.inflate(R.layout.glucose_reading_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GlucoseReadingRowBinding bind(@NonNull final View rootView) {
        // The first missing view breaks out of the block with its id.
        int id;
        // The order of lookups decides the error message. The four included layouts are
        // interleaved with plain views, so if glucoseMGTutorial and txtGRTitle are both absent,
        // the error names glucoseMGTutorial.
        missingId:
        {
            id = R.id.glucoseBgTutorial;
            final View glucoseBgTutorial = ViewBindings.findChildViewById(rootView, id);
            if (glucoseBgTutorial == null) {
                break missingId;
            }
            // The nested bind runs right after its null check, so a failure inside
            // TargetRangeBinding.bind surfaces before the remaining ids are examined. Its
            // exceptions are not caught here.
            final TargetRangeBinding targetRangeBinding = TargetRangeBinding.bind(glucoseBgTutorial);

            id = R.id.glucoseMGTutorial;
            final View glucoseMGTutorial = ViewBindings.findChildViewById(rootView, id);
            if (glucoseMGTutorial == null) {
                break missingId;
            }
            final GlucoseRangeBinding glucoseRangeBinding = GlucoseRangeBinding.bind(glucoseMGTutorial);

            id = R.id.imgGlucoseReading;
            final ImageView imgGlucoseReading = ViewBindings.findChildViewById(rootView, id);
            if (imgGlucoseReading == null) {
                break missingId;
            }

            id = R.id.lottieAnimationView;
            final LottieAnimationView lottieAnimationView = ViewBindings.findChildViewById(rootView, id);
            if (lottieAnimationView == null) {
                break missingId;
            }

            id = R.id.trendArrowTutorial;
            final View trendArrowTutorial = ViewBindings.findChildViewById(rootView, id);
            if (trendArrowTutorial == null) {
                break missingId;
            }
            final TrendArrowLegendBinding trendArrowLegendBinding = TrendArrowLegendBinding.bind(trendArrowTutorial);

            id = R.id.txtGRSubTitle;
            final AbbottTextView txtGRSubTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtGRSubTitle == null) {
                break missingId;
            }

            id = R.id.txtGRTitle;
            final AbbottTextView txtGRTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtGRTitle == null) {
                break missingId;
            }

            id = R.id.vitaminTutorial;
            final View vitaminTutorial = ViewBindings.findChildViewById(rootView, id);
            if (vitaminTutorial == null) {
                break missingId;
            }
            final VitaminTutorialBinding vitaminTutorialBinding = VitaminTutorialBinding.bind(vitaminTutorial);

            // The cast is to LinearLayout, unlike the ConstraintLayout roots of the other
            // bindings. A root of any other type throws ClassCastException.
            return new GlucoseReadingRowBinding((LinearLayout) rootView, targetRangeBinding, glucoseRangeBinding, imgGlucoseReading, lottieAnimationView, trendArrowLegendBinding, txtGRSubTitle, txtGRTitle, vitaminTutorialBinding);
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
