/*
 * Gives typed access to the sensor scanning tutorial layout: a page indicator, a ViewPager2 and a
 * nested toolbar. inflate builds the layout and hands its root to bind. bind finds the three
 * children by ID and creates the binding only when all three are present. getRoot returns the
 * constraint layout root.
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

public final class ScanSensorTutorialBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CircleIndicator3 startSensorIndicator;

    @NonNull
    public final ViewPager2 startSensorViewPager;

    @NonNull
    public final ToolbarBinding toolbar;

    private ScanSensorTutorialBinding(@NonNull ConstraintLayout rootView,
            @NonNull CircleIndicator3 startSensorIndicator,
            @NonNull ViewPager2 startSensorViewPager, @NonNull ToolbarBinding toolbar) {
        this.rootView = rootView;
        this.startSensorIndicator = startSensorIndicator;
        this.startSensorViewPager = startSensorViewPager;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ScanSensorTutorialBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root itself, not the parent.
        // Attaching happens afterwards only if attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_scansensor_tutorial, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScanSensorTutorialBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so a break leaves it holding the failed ID. The indicator
        // is tried first, then the pager, then the toolbar.
        missingId: {
            id = R.id.startSensorIndicator;
            CircleIndicator3 startSensorIndicator = (CircleIndicator3) ViewBindings.findChildViewById(rootView, id);
            if (startSensorIndicator == null) {
                break missingId;
            }

            id = R.id.startSensorViewPager;
            ViewPager2 startSensorViewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
            if (startSensorViewPager == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The toolbar view is bound through ToolbarBinding.bind, and that nested binding
            // becomes the field value.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            // A root of any type other than ConstraintLayout throws ClassCastException here.
            return new ScanSensorTutorialBinding((ConstraintLayout) rootView, startSensorIndicator,
                    startSensorViewPager, binding_toolbar);
        }
        // Only a break reaches this point. The message ends with the full resource name of the
        // missing ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
