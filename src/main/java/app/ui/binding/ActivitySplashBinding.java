/*
 * Holds typed references into the splash layout. inflate builds the view tree and passes it to
 * bind, which finds the single animation view inside it. If that view is absent, bind fails with
 * its resource name; otherwise it stores the root, which must be a ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.freestylelibre3.app.de.R;

public final class ActivitySplashBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LottieAnimationView abbottLogoAnimation;

    private ActivitySplashBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull LottieAnimationView abbottLogoAnimation
    ) {
        this.rootView = rootView;
        this.abbottLogoAnimation = abbottLogoAnimation;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivitySplashBinding bind(@NonNull View rootView) {
        int id = R.id.abbottLogoAnimation;
        // findChildViewById searches the root's descendants and returns null when no view carries
        // the id.
        LottieAnimationView abbottLogoAnimation = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);

        if (abbottLogoAnimation != null) {
            return new ActivitySplashBinding((ConstraintLayout) rootView, abbottLogoAnimation);
        }

        // id still holds the id that was looked up, so the message names the view that was not
        // found.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form: there is no parent, so the root gets no parent-derived layout params
        // and is never attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false makes the inflater build layout params from the parent,
        // while returning the layout's own root rather than the parent.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);

        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true. The view is added before
            // bind runs, so it stays attached even if bind throws.
            parent.addView(root);
        }

        return bind(root);
    }
}
