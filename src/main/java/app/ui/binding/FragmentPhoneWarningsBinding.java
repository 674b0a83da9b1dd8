/*
 * Binds the phone-warnings layout, whose ConstraintLayout root holds a next button, a progress
 * bar, an included toolbar and a web view. inflate builds the tree detached, attaches it to parent
 * on request, and calls bind. bind looks the four children up in order and throws at the first one
 * that is absent, naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView;
import com.freestylelibre3.app.de.R;

public final class FragmentPhoneWarningsBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AbbottButtonView btnPhoneWarningsNext;

    @NonNull
    public final ContentLoadingProgressBar loadingProgressBar;

    /**
     * Nested binding for the included toolbar, not the toolbar view itself.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final AbbottWebView webviewBody;

    private FragmentPhoneWarningsBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AbbottButtonView btnPhoneWarningsNext,
            @NonNull ContentLoadingProgressBar loadingProgressBar,
            @NonNull ToolbarBinding toolbar,
            @NonNull AbbottWebView webviewBody
    ) {
        this.rootView = rootView;
        this.btnPhoneWarningsNext = btnPhoneWarningsNext;
        this.loadingProgressBar = loadingProgressBar;
        this.toolbar = toolbar;
        this.webviewBody = webviewBody;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentPhoneWarningsBinding bind(@NonNull View rootView) {
        int id = R.id.btnPhoneWarningsNext;
        AbbottButtonView btnPhoneWarningsNext = (AbbottButtonView) ViewBindings.findChildViewById(rootView, id);
        if (btnPhoneWarningsNext != null) {
            id = R.id.loadingProgressBar;
            ContentLoadingProgressBar loadingProgressBar = (ContentLoadingProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (loadingProgressBar != null) {
                // The toolbar is found by id and its nested binding built before the web view is
                // looked up. A missing web view is therefore reported only after the toolbar's own
                // bind succeeded.
                id = R.id.toolbar;
                View toolbarView = ViewBindings.findChildViewById(rootView, id);
                if (toolbarView != null) {
                    ToolbarBinding toolbar = ToolbarBinding.bind(toolbarView);

                    id = R.id.webviewBody;
                    AbbottWebView webviewBody = (AbbottWebView) ViewBindings.findChildViewById(rootView, id);
                    if (webviewBody != null) {
                        // Reached only when all four lookups found a view; the root is cast to
                        // ConstraintLayout here.
                        return new FragmentPhoneWarningsBinding((ConstraintLayout) rootView, btnPhoneWarningsNext, loadingProgressBar, toolbar, webviewBody);
                    }
                }
            }
        }

        // id holds the last id tried, for example R.id.webviewBody when only the web view is
        // absent.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentPhoneWarningsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attach false, the inflater returns the layout root itself; parent only shapes its
        // layout params.
        View root = inflater.inflate(R.layout.fragment_phone_warnings, parent, false);

        if (attachToParent) {
            // Adding happens before bind, so a bind failure leaves the view attached; parent must
            // be non-null in this branch.
            parent.addView(root);
        }

        return bind(root);
    }
}
