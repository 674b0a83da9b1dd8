/*
 * Holds typed references to the views of the alarm tutorial layout. inflate builds the layout and
 * hands its root to bind, which looks up a page indicator, a ViewPager2 and an included toolbar by
 * id. bind then either returns all of them in one object or throws, naming the first id it could
 * not find.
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

import androidx.viewbinding.ViewBindings;
import me.relex.circleindicator.CircleIndicator3;

public final class AlarmTutorialBinding {
    private final ConstraintLayout rootView;

    public final CircleIndicator3 alarmTutorialIndicator;

    public final ViewPager2 alarmTutorialViewPager;

    /**
     * Nested binding built from the child view found under the toolbar id, so the toolbar's inner
     * views are reached through this field.
     */
    public final ToolbarBinding toolbar;

    private AlarmTutorialBinding(ConstraintLayout rootView,
            CircleIndicator3 alarmTutorialIndicator, ViewPager2 alarmTutorialViewPager,
            ToolbarBinding toolbar) {
        this.rootView = rootView;
        this.alarmTutorialIndicator = alarmTutorialIndicator;
        this.alarmTutorialViewPager = alarmTutorialViewPager;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlarmTutorialBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so its layout parameters apply, but attaching is left to the next
        // step; attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.fragment_alarm_tutorial, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlarmTutorialBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id before searching, so a break leaves id on the absent view and
        // the message below names that view.
        missingId: {
            id = R.id.alarmTutorialIndicator;
            CircleIndicator3 alarmTutorialIndicator = (CircleIndicator3) ViewBindings.findChildViewById(rootView, id);
            if (alarmTutorialIndicator == null) {
                break missingId;
            }

            id = R.id.alarmTutorialViewPager;
            ViewPager2 alarmTutorialViewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
            if (alarmTutorialViewPager == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            // Reached only when all three lookups succeeded; the root cast throws
            // ClassCastException if the layout's top view is not a ConstraintLayout.
            return new AlarmTutorialBinding((ConstraintLayout) rootView, alarmTutorialIndicator,
                    alarmTutorialViewPager, binding_toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
