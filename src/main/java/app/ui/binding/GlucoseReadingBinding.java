/*
 * Gives typed access to the glucose reading layout: a page indicator, a ViewPager2 and a nested
 * toolbar. inflate creates the layout and passes its root to bind. bind looks up the three
 * children by ID and builds the binding only when none is missing. getRoot returns the constraint
 * layout root to display.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.freestylelibre3.app.de.R;

import me.relex.circleindicator.CircleIndicator3;

import androidx.viewbinding.ViewBindings;

public final class GlucoseReadingBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CircleIndicator3 glucoseReadingIndicator;

    @NonNull
    public final ViewPager2 glucoseReadingViewPager;

    @NonNull
    public final ToolbarBinding toolbar;

    private GlucoseReadingBinding(@NonNull ConstraintLayout rootView,
            @NonNull CircleIndicator3 glucoseReadingIndicator,
            @NonNull ViewPager2 glucoseReadingViewPager, @NonNull ToolbarBinding toolbar) {
        this.rootView = rootView;
        this.glucoseReadingIndicator = glucoseReadingIndicator;
        this.glucoseReadingViewPager = glucoseReadingViewPager;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GlucoseReadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root that bind expects. The
        // root is added to the parent separately when attachToParent is set.
        View root = inflater.inflate(R.layout.fragment_glucose_reading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GlucoseReadingBinding bind(@NonNull View rootView) {
        int id;
        // On a missing view the break leaves this block with id set to the ID that failed. Lookups
        // run indicator, pager, toolbar, so the earliest missing one is reported.
        missingId: {
            id = R.id.glucoseReadingIndicator;
            CircleIndicator3 glucoseReadingIndicator = (CircleIndicator3) ViewBindings.findChildViewById(rootView, id);
            if (glucoseReadingIndicator == null) {
                break missingId;
            }

            id = R.id.glucoseReadingViewPager;
            ViewPager2 glucoseReadingViewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
            if (glucoseReadingViewPager == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The toolbar view is wrapped in its own ToolbarBinding, and the nested binding is
            // what gets stored.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            // A root that is not a ConstraintLayout throws ClassCastException here.
            return new GlucoseReadingBinding((ConstraintLayout) rootView, glucoseReadingIndicator,
                    glucoseReadingViewPager, binding_toolbar);
        }
        // Reached only after a break. The message ends with the full resource name of the missing
        // ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
