/*
 * Binds the statistics reports screen: inflate builds the layout and bind looks up a TabLayout,
 * the included toolbar and a ViewPager from the older androidx.viewpager package. bind returns all
 * three in one object or throws, naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.freestylelibre3.app.de.R;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;

public final class StatsReportsBinding {
    private final ConstraintLayout rootView;

    public final TabLayout tabLayout;

    public final ToolbarBinding toolbar;

    public final ViewPager viewPager;

    private StatsReportsBinding(ConstraintLayout rootView, TabLayout tabLayout,
            ToolbarBinding toolbar, ViewPager viewPager) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StatsReportsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters here; attaching happens below and needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_stats_reports, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StatsReportsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.tab_layout;
            TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.toolbar;
            // Found as a plain View and then wrapped in its own binding, so the toolbar's children
            // are reached through the toolbar field.
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            id = R.id.view_pager;
            ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Reached only when all three views exist; the root cast fails if the top view is not
            // a ConstraintLayout.
            return new StatsReportsBinding((ConstraintLayout) rootView, tabLayout,
                    binding_toolbar, viewPager);
        }
        // Example: with the tabs and toolbar present but no view_pager, id holds R.id.view_pager
        // and the message ends with package:id/view_pager.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
