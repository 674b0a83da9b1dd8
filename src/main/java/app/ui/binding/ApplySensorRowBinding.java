/*
 * Holds typed references to the views of the apply_sensor_row layout. inflate creates the layout
 * and hands its root to bind. bind looks up a custom image container and two text views below that
 * root, and it builds the object only when all three are found. Otherwise it throws a
 * NullPointerException naming the first missing id. Every field is final and is set once, through
 * the private constructor that only bind calls.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView;
import com.freestylelibre3.app.de.R;

@SuppressWarnings("unused")
public final class ApplySensorRowBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AbbottImageView sensorImgContainer;

    @NonNull
    public final TextView txtSensorSubTitle;

    @NonNull
    public final TextView txtSensorTitle;

    private ApplySensorRowBinding(@NonNull final ConstraintLayout rootView,
                                  @NonNull final AbbottImageView sensorImgContainer,
                                  @NonNull final TextView txtSensorSubTitle,
                                  @NonNull final TextView txtSensorTitle) {
        this.rootView = rootView;
        this.sensorImgContainer = sensorImgContainer;
        this.txtSensorSubTitle = txtSensorSubTitle;
        this.txtSensorTitle = txtSensorTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ApplySensorRowBinding inflate(@NonNull final LayoutInflater inflater,
                                                @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflating against parent without attaching lets the inflater derive layout params from
        // parent. Attaching is done separately below, so bind always receives the row's own root.
        // When attachToParent is true, parent is dereferenced, so it must be non-null in that
        // case.
        final View root = inflater.inflate(R.layout.apply_sensor_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ApplySensorRowBinding bind(@NonNull final View rootView) {
        // The first missing view breaks out of the block with its id.
        int id;
        // Each lookup stores its id before searching, so after a break id names the view that was
        // absent. Because the lookups run in this order, a layout missing both text views reports
        // txtSensorSubTitle, not txtSensorTitle.
        missingId:
        {
            id = R.id.sensorImgContainer;
            final AbbottImageView sensorImgContainer = ViewBindings.findChildViewById(rootView, id);
            if (sensorImgContainer == null) {
                break missingId;
            }

            id = R.id.txtSensorSubTitle;
            final TextView txtSensorSubTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtSensorSubTitle == null) {
                break missingId;
            }

            id = R.id.txtSensorTitle;
            final TextView txtSensorTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtSensorTitle == null) {
                break missingId;
            }

            // This line is reached only when all three lookups returned non-null views. The cast
            // requires the layout root to be a ConstraintLayout and throws ClassCastException for
            // any other root type.
            return new ApplySensorRowBinding((ConstraintLayout) rootView, sensorImgContainer, txtSensorSubTitle, txtSensorTitle);
        }
        // getResourceName turns the numeric id into its full package:type/entry resource name, so
        // the message ends in something like id/txtSensorTitle rather than a raw number.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
