/*
 * Binds a legend layout that sits inside the trend-arrow tutorial screen through an include. It
 * offers only bind, with no inflate, because its views already exist in the outer tree and
 * TrendArrowTutorialBinding hands it the included root. bind finds five text views and a guideline
 * under that root in order, and throws a NullPointerException naming the first missing id, which
 * propagates through the outer binding's bind.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

/**
 * ViewBinding for the layout included as trendArrowTutorial in fragment_trend_arrow_tutorial.xml.
 */
public final class TrendArrowLegendBinding {

    /**
     * Root of the included legend, not of the tutorial screen; getRoot returns this.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AbbottTextView abbottTextView;

    @NonNull
    public final AbbottTextView abbottTextView2;

    @NonNull
    public final AbbottTextView abbottTextView3;

    @NonNull
    public final AbbottTextView abbottTextView4;

    @NonNull
    public final AbbottTextView abbottTextView5;

    /**
     * A layout guideline, found by id and required in the same way as the text views.
     */
    @NonNull
    public final Guideline guidelineVerticalStart25;

    private TrendArrowLegendBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AbbottTextView abbottTextView,
            @NonNull AbbottTextView abbottTextView2,
            @NonNull AbbottTextView abbottTextView3,
            @NonNull AbbottTextView abbottTextView4,
            @NonNull AbbottTextView abbottTextView5,
            @NonNull Guideline guidelineVerticalStart25) {
        this.rootView = rootView;
        this.abbottTextView = abbottTextView;
        this.abbottTextView2 = abbottTextView2;
        this.abbottTextView3 = abbottTextView3;
        this.abbottTextView4 = abbottTextView4;
        this.abbottTextView5 = abbottTextView5;
        this.guidelineVerticalStart25 = guidelineVerticalStart25;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TrendArrowLegendBinding bind(@NonNull View rootView) {
        // Set before each lookup so the throw can report the missing id.
        int id;
        // Any missing view breaks out of this labeled block to the throw; success returns from
        // inside it.
        missingId: {
            id = R.id.abbottTextView;
            // Searches only below the included root, so each id is resolved within this legend's
            // subtree.
            AbbottTextView abbottTextView = (AbbottTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (abbottTextView == null) {
                break missingId;
            }

            id = R.id.abbottTextView2;
            AbbottTextView abbottTextView2 = (AbbottTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (abbottTextView2 == null) {
                break missingId;
            }

            id = R.id.abbottTextView3;
            AbbottTextView abbottTextView3 = (AbbottTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (abbottTextView3 == null) {
                break missingId;
            }

            id = R.id.abbottTextView4;
            AbbottTextView abbottTextView4 = (AbbottTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (abbottTextView4 == null) {
                break missingId;
            }

            id = R.id.abbottTextView5;
            AbbottTextView abbottTextView5 = (AbbottTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (abbottTextView5 == null) {
                break missingId;
            }

            // Looked up by the underscore-named resource id, while the field name is camel case.
            id = R.id.guideline_vertical_start_25;
            Guideline guidelineVerticalStart25 = (Guideline) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (guidelineVerticalStart25 == null) {
                break missingId;
            }

            // Reached only when all six lookups succeeded; a root that is not a ConstraintLayout
            // fails here with ClassCastException.
            return new TrendArrowLegendBinding(
                    (ConstraintLayout) rootView,
                    abbottTextView,
                    abbottTextView2,
                    abbottTextView3,
                    abbottTextView4,
                    abbottTextView5,
                    guidelineVerticalStart25);
        }
        // getResourceName turns the failing numeric id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: " +
                rootView.getResources().getResourceName(id));
    }
}
