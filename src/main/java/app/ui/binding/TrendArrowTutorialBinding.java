/*
 * Binds the trend-arrow tutorial layout: inflate builds the tree and passes its root to bind,
 * which finds the button, toolbar, included legend and two text views by id in that order. Both
 * the toolbar and the legend are nested bindings built from their included roots, so a legend
 * child that is missing throws from TrendArrowLegendBinding.bind rather than from here. Any
 * missing top-level id stops binding with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

/**
 * ViewBinding for fragment_trend_arrow_tutorial.xml.
 */
public final class TrendArrowTutorialBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AbbottButtonView btnNext;

    @NonNull
    public final ToolbarBinding toolbar;

    /**
     * Nested binding whose fields are the legend's own children, resolved by
     * TrendArrowLegendBinding.bind.
     */
    @NonNull
    public final TrendArrowLegendBinding trendArrowTutorial;

    @NonNull
    public final AbbottTextView txtTrendArrowTutorial;

    @NonNull
    public final AbbottTextView txtTrendArrowTutorialHeader;

    private TrendArrowTutorialBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AbbottButtonView btnNext,
            @NonNull ToolbarBinding toolbar,
            @NonNull TrendArrowLegendBinding trendArrowTutorial,
            @NonNull AbbottTextView txtTrendArrowTutorial,
            @NonNull AbbottTextView txtTrendArrowTutorialHeader) {
        this.rootView = rootView;
        this.btnNext = btnNext;
        this.toolbar = toolbar;
        this.trendArrowTutorial = trendArrowTutorial;
        this.txtTrendArrowTutorial = txtTrendArrowTutorial;
        this.txtTrendArrowTutorialHeader = txtTrendArrowTutorialHeader;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TrendArrowTutorialBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the layout root is returned; a given parent only supplies
        // layout parameters.
        View root = inflater.inflate(R.layout.fragment_trend_arrow_tutorial, parent, false);
        // With the flag true the parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TrendArrowTutorialBinding bind(@NonNull View rootView) {
        // Holds the id being searched so the throw can name the missing view.
        int id;
        // A missing view breaks out of this labeled block to the throw; success returns from
        // inside it.
        missingId: {
            id = R.id.btnNext;
            AbbottButtonView btnNext = (AbbottButtonView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The toolbar's own lookups happen inside ToolbarBinding.bind, and nothing here
            // catches what it throws.
            ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);

            id = R.id.trendArrowTutorial;
            // Finds the legend's root by the include's id; only this root's presence is checked
            // here.
            View trendArrowTutorialView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (trendArrowTutorialView == null) {
                break missingId;
            }
            // If a legend child is missing, the nested bind throws a message naming that child's
            // id, not trendArrowTutorial, and the throw below is never reached.
            TrendArrowLegendBinding trendArrowTutorial = TrendArrowLegendBinding.bind(trendArrowTutorialView);

            id = R.id.txtTrendArrowTutorial;
            AbbottTextView txtTrendArrowTutorial = (AbbottTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (txtTrendArrowTutorial == null) {
                break missingId;
            }

            id = R.id.txtTrendArrowTutorialHeader;
            AbbottTextView txtTrendArrowTutorialHeader = (AbbottTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (txtTrendArrowTutorialHeader == null) {
                break missingId;
            }

            // Reached only after all five top-level lookups and both nested binds succeeded.
            return new TrendArrowTutorialBinding(
                    (ConstraintLayout) rootView,
                    btnNext,
                    toolbarBinding,
                    trendArrowTutorial,
                    txtTrendArrowTutorial,
                    txtTrendArrowTutorialHeader);
        }
        // getResourceName turns the failing numeric id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: " +
                rootView.getResources().getResourceName(id));
    }
}
