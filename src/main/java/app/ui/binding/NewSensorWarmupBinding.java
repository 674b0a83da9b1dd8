/*
 * Binds the new-sensor warm-up layout: inflate builds the tree and passes its root to bind, which
 * finds each required child by id in order and stores them in final fields. A missing id stops
 * binding with a NullPointerException naming that id. The relativeLayout2 field is the root
 * itself, and the toolbar is a nested binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.freestylelibre3.app.de.R;

/**
 * ViewBinding for fragment_newsensor_warmup.xml.
 */
public final class NewSensorWarmupBinding {

    /**
     * Same object as relativeLayout2; both come from casting the view given to bind.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CardView alarmUnavailableBadge;

    @NonNull
    public final AppCompatTextView alarmUnavailableText;

    /**
     * Assigned from the root in bind rather than found by id.
     */
    @NonNull
    public final ConstraintLayout relativeLayout2;

    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final TextView warmupSensorReadyAtTextView;

    @NonNull
    public final TextView warmupTimeRemainingTextView;

    @NonNull
    public final TextView warmupTimeTextView;

    private NewSensorWarmupBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull CardView alarmUnavailableBadge,
            @NonNull AppCompatTextView alarmUnavailableText,
            @NonNull ConstraintLayout relativeLayout2,
            @NonNull ToolbarBinding toolbar,
            @NonNull TextView warmupSensorReadyAtTextView,
            @NonNull TextView warmupTimeRemainingTextView,
            @NonNull TextView warmupTimeTextView) {
        this.rootView = rootView;
        this.alarmUnavailableBadge = alarmUnavailableBadge;
        this.alarmUnavailableText = alarmUnavailableText;
        this.relativeLayout2 = relativeLayout2;
        this.toolbar = toolbar;
        this.warmupSensorReadyAtTextView = warmupSensorReadyAtTextView;
        this.warmupTimeRemainingTextView = warmupTimeRemainingTextView;
        this.warmupTimeTextView = warmupTimeTextView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NewSensorWarmupBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the layout root is what gets returned; a non-null parent only
        // supplies layout parameters.
        View root = inflater.inflate(R.layout.fragment_newsensor_warmup, parent, false);
        // Requires a non-null parent when the flag is true, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NewSensorWarmupBinding bind(@NonNull View rootView) {
        // Updated before each lookup so the message after the block names the view that was not
        // found.
        int id;
        // Every missing view breaks out of this labeled block to the throw; the successful path
        // returns from inside it.
        missingId: {
            id = R.id.alarmUnavailableBadge;
            CardView alarmUnavailableBadge = (CardView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (alarmUnavailableBadge == null) {
                break missingId;
            }

            id = R.id.alarmUnavailableText;
            AppCompatTextView alarmUnavailableText = (AppCompatTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (alarmUnavailableText == null) {
                break missingId;
            }

            // Casts the root rather than searching, and leaves id untouched; a root that is not a
            // ConstraintLayout fails here with ClassCastException.
            ConstraintLayout relativeLayout2 = (ConstraintLayout) rootView;

            id = R.id.toolbar;
            View toolbar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The toolbar's own lookups happen inside ToolbarBinding.bind, and nothing here
            // catches what it throws.
            ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);

            id = R.id.warmupSensorReadyAtTextView;
            TextView warmupSensorReadyAtTextView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (warmupSensorReadyAtTextView == null) {
                break missingId;
            }

            id = R.id.warmupTimeRemainingTextView;
            TextView warmupTimeRemainingTextView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (warmupTimeRemainingTextView == null) {
                break missingId;
            }

            // The lookup goes by the underscore-named resource id, while the field uses camel
            // case; only the resource id has to match the layout.
            id = R.id.warmup_time_text_view;
            TextView warmupTimeTextView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (warmupTimeTextView == null) {
                break missingId;
            }

            // Reached only after all six id lookups succeeded.
            return new NewSensorWarmupBinding(
                    (ConstraintLayout) rootView,
                    alarmUnavailableBadge,
                    alarmUnavailableText,
                    relativeLayout2,
                    toolbarBinding,
                    warmupSensorReadyAtTextView,
                    warmupTimeRemainingTextView,
                    warmupTimeTextView);
        }
        // getResourceName turns the failing numeric id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: " +
                rootView.getResources().getResourceName(id));
    }
}
