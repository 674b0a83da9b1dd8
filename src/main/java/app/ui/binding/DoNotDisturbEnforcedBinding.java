/*
 * Binds the fragment_donot_disturb_enforced screen: a ConstraintLayout root with a settings
 * button, a top image, three text views and an included toolbar. inflate creates the layout and
 * hands its root to bind. bind resolves each id below the root in a fixed order, wraps the toolbar
 * view in its own ToolbarBinding and passes everything to the private constructor. If any lookup
 * returns null, bind stops at that view and throws a NullPointerException naming its resource. The
 * fields are final and are set only through bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

@SuppressWarnings("unused")
public final class DoNotDisturbEnforcedBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AbbottButtonView btnPhoneSettings;

    @NonNull
    public final ImageView imgTop;

    /**
     * Nested binding for the included toolbar layout. It is built from the view found under id
     * toolbar, so callers reach the toolbar's children through this object rather than through a
     * raw view.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final AbbottTextView txtDoNotDisturbEnforcedHeader;

    @NonNull
    public final TextView txtDoNotDisturbEnforcedSubTitle;

    @NonNull
    public final AbbottTextView txtDoNotDisturbEnforcedTitle;

    private DoNotDisturbEnforcedBinding(@NonNull final ConstraintLayout rootView,
                                        @NonNull final AbbottButtonView btnPhoneSettings,
                                        @NonNull final ImageView imgTop,
                                        @NonNull final ToolbarBinding toolbar,
                                        @NonNull final AbbottTextView txtDoNotDisturbEnforcedHeader,
                                        @NonNull final TextView txtDoNotDisturbEnforcedSubTitle,
                                        @NonNull final AbbottTextView txtDoNotDisturbEnforcedTitle) {
        this.rootView = rootView;
        this.btnPhoneSettings = btnPhoneSettings;
        this.imgTop = imgTop;
        this.toolbar = toolbar;
        this.txtDoNotDisturbEnforcedHeader = txtDoNotDisturbEnforcedHeader;
        this.txtDoNotDisturbEnforcedSubTitle = txtDoNotDisturbEnforcedSubTitle;
        this.txtDoNotDisturbEnforcedTitle = txtDoNotDisturbEnforcedTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DoNotDisturbEnforcedBinding inflate(@NonNull final LayoutInflater inflater,
                                                      @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing parent with attachToRoot false gives the root parent-derived layout params
        // without attaching it. The explicit addView below does the attaching and requires a
        // non-null parent.
        final View root = inflater.inflate(R.layout.fragment_donot_disturb_enforced, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DoNotDisturbEnforcedBinding bind(@NonNull final View rootView) {
        // The first missing view breaks out of the block with its id.
        int id;
        // Ids are checked in declaration order, so with both imgTop and the header missing, the
        // message names imgTop.
        missingId:
        {
            id = R.id.btnPhoneSettings;
            final AbbottButtonView btnPhoneSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnPhoneSettings == null) {
                break missingId;
            }

            id = R.id.imgTop;
            final ImageView imgTop = ViewBindings.findChildViewById(rootView, id);
            if (imgTop == null) {
                break missingId;
            }

            id = R.id.toolbar;
            // The toolbar is found as a plain View and converted to a ToolbarBinding only after
            // the null check, so ToolbarBinding.bind never receives null. Anything it throws
            // propagates out of this bind unchanged.
            final View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            final ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);

            id = R.id.txtDoNotDisturbEnforcedHeader;
            final AbbottTextView txtDoNotDisturbEnforcedHeader = ViewBindings.findChildViewById(rootView, id);
            if (txtDoNotDisturbEnforcedHeader == null) {
                break missingId;
            }

            id = R.id.txtDoNotDisturbEnforcedSubTitle;
            final TextView txtDoNotDisturbEnforcedSubTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtDoNotDisturbEnforcedSubTitle == null) {
                break missingId;
            }

            id = R.id.txtDoNotDisturbEnforcedTitle;
            final AbbottTextView txtDoNotDisturbEnforcedTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtDoNotDisturbEnforcedTitle == null) {
                break missingId;
            }

            // All six lookups succeeded at this point. The cast requires the root to be a
            // ConstraintLayout.
            return new DoNotDisturbEnforcedBinding((ConstraintLayout) rootView, btnPhoneSettings, imgTop, toolbarBinding, txtDoNotDisturbEnforcedHeader, txtDoNotDisturbEnforcedSubTitle, txtDoNotDisturbEnforcedTitle);
        }
        // id still holds the value assigned just before the failed lookup, and it is resolved to a
        // resource name for the message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
