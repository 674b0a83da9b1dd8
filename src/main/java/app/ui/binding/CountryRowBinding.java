/*
 * Wraps the country_row layout, whose ConstraintLayout root holds one required custom text view
 * for the country filter name. inflate builds the layout and passes its root to bind. bind finds
 * that text view below the root and either returns the binding or throws a NullPointerException
 * naming the missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

@SuppressWarnings("unused")
public final class CountryRowBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AbbottTextView txtCountryFilterName;

    private CountryRowBinding(@NonNull final ConstraintLayout rootView,
                              @NonNull final AbbottTextView txtCountryFilterName) {
        this.rootView = rootView;
        this.txtCountryFilterName = txtCountryFilterName;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CountryRowBinding inflate(@NonNull final LayoutInflater inflater,
                                            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Parent only supplies layout params at this point. The row is attached afterwards if
        // requested, and parent must be non-null in that case.
        final View root = inflater.inflate(R.layout.country_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CountryRowBinding bind(@NonNull final View rootView) {
        // A missing view breaks out of the block with its id.
        final int id;
        missingId:
        {
            // id can be final because a single assignment happens before the only break, so it is
            // definitely assigned on both exits of the block.
            id = R.id.txtCountryFilterName;
            final AbbottTextView txtCountryFilterName = ViewBindings.findChildViewById(rootView, id);
            if (txtCountryFilterName == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the view passed to bind is not a
            // ConstraintLayout.
            return new CountryRowBinding((ConstraintLayout) rootView, txtCountryFilterName);
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
