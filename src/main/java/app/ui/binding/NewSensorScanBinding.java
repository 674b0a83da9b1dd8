/*
 * Binds the new-sensor scan layout. inflate builds the tree from its resource and passes the root
 * to bind, which looks up each required child by id in a fixed order and stores them in final
 * fields. A missing id ends binding with a NullPointerException naming that id, so every field of
 * a returned instance refers to a found view. The content block is the root itself rather than a
 * looked-up child, and the toolbar is held as a nested binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

/**
 * ViewBinding for fragment_newsensor_scan.xml.
 */
public final class NewSensorScanBinding {

    /**
     * Same object as contentBlock; both come from casting the view passed to bind.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout alarmUnavailableBadge;

    @NonNull
    public final AppCompatTextView alarmUnavailableText;

    @NonNull
    public final TextView androidScanNewSensorPromptText;

    @NonNull
    public final AppCompatImageView applySensorStep11ImageView;

    @NonNull
    public final AbbottButtonView backBtn;

    /**
     * Not found by id: bind assigns the root layout here, so this field and getRoot return the
     * same ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout contentBlock;

    @NonNull
    public final TextView helpItemTitleScanSensorLabel;

    @NonNull
    public final TextView scanNewSensorLabel;

    @NonNull
    public final ToolbarBinding toolbar;

    private NewSensorScanBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull FrameLayout alarmUnavailableBadge,
            @NonNull AppCompatTextView alarmUnavailableText,
            @NonNull TextView androidScanNewSensorPromptText,
            @NonNull AppCompatImageView applySensorStep11ImageView,
            @NonNull AbbottButtonView backBtn,
            @NonNull ConstraintLayout contentBlock,
            @NonNull TextView helpItemTitleScanSensorLabel,
            @NonNull TextView scanNewSensorLabel,
            @NonNull ToolbarBinding toolbar) {
        this.rootView = rootView;
        this.alarmUnavailableBadge = alarmUnavailableBadge;
        this.alarmUnavailableText = alarmUnavailableText;
        this.androidScanNewSensorPromptText = androidScanNewSensorPromptText;
        this.applySensorStep11ImageView = applySensorStep11ImageView;
        this.backBtn = backBtn;
        this.contentBlock = contentBlock;
        this.helpItemTitleScanSensorLabel = helpItemTitleScanSensorLabel;
        this.scanNewSensorLabel = scanNewSensorLabel;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NewSensorScanBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root; a non-null parent only
        // supplies layout parameters until the addView below.
        View root = inflater.inflate(R.layout.fragment_newsensor_scan, parent, false);
        // A true flag with a null parent throws from addView, so callers passing no parent must
        // pass false.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NewSensorScanBinding bind(@NonNull View rootView) {
        // Set before every lookup so the throw after the block can report the id that failed.
        int id;
        // Breaking out of this block skips the return and lands on the throw, so the throw runs
        // only when a required view is absent.
        missingId: {
            id = R.id.alarmUnavailableBadge;
            FrameLayout alarmUnavailableBadge = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (alarmUnavailableBadge == null) {
                break missingId;
            }

            id = R.id.alarmUnavailableText;
            AppCompatTextView alarmUnavailableText = (AppCompatTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (alarmUnavailableText == null) {
                break missingId;
            }

            id = R.id.androidScanNewSensorPromptText;
            TextView androidScanNewSensorPromptText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (androidScanNewSensorPromptText == null) {
                break missingId;
            }

            id = R.id.applySensorStep11ImageView;
            AppCompatImageView applySensorStep11ImageView = (AppCompatImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (applySensorStep11ImageView == null) {
                break missingId;
            }

            id = R.id.backBtn;
            AbbottButtonView backBtn = (AbbottButtonView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (backBtn == null) {
                break missingId;
            }

            // Casts the root instead of searching for it and leaves id unchanged; a root that is
            // not a ConstraintLayout fails here with ClassCastException before the remaining
            // lookups run.
            ConstraintLayout contentBlock = (ConstraintLayout) rootView;

            id = R.id.helpItemTitleScanSensorLabel;
            TextView helpItemTitleScanSensorLabel = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (helpItemTitleScanSensorLabel == null) {
                break missingId;
            }

            id = R.id.scanNewSensorLabel;
            TextView scanNewSensorLabel = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (scanNewSensorLabel == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Hands the toolbar's own child lookups to ToolbarBinding.bind; whatever it throws
            // passes straight to the caller.
            ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);

            // Reached only after all eight id lookups, the toolbar's included, found their views.
            return new NewSensorScanBinding(
                    (ConstraintLayout) rootView,
                    alarmUnavailableBadge,
                    alarmUnavailableText,
                    androidScanNewSensorPromptText,
                    applySensorStep11ImageView,
                    backBtn,
                    contentBlock,
                    helpItemTitleScanSensorLabel,
                    scanNewSensorLabel,
                    toolbarBinding);
        }
        // Converts the failing numeric id into its resource name, for example one ending in
        // backBtn when the back button was the first view not found.
        throw new NullPointerException("Missing required view with ID: " +
                rootView.getResources().getResourceName(id));
    }
}
