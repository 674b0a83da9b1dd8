/*
 * Binds the fragment_reminder_config_timer layout under a ConstraintLayout root. It holds cancel
 * and start buttons, a label EditText, a duration Spinner, a plain spacer view, a header text and
 * an included toolbar. bind looks up the seven ids below the root in a fixed order and turns the
 * toolbar view into a ToolbarBinding. It calls the private constructor only when every lookup
 * succeeds; otherwise it throws naming the first missing id. inflate creates the layout and
 * delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

@SuppressWarnings("unused")
public final class ReminderConfigTimerBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AbbottButtonView btnCancelTimer;

    @NonNull
    public final AbbottButtonView btnStartTimer;

    @NonNull
    public final EditText editTimerLabel;

    /**
     * Typed only as View, so the lookup accepts any view class placed under this id.
     */
    @NonNull
    public final View spaceBar;

    /**
     * This class sets neither an adapter nor a selection on the spinner.
     */
    @NonNull
    public final Spinner spinnerTimerDuration;

    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final TextView txtConfigTimerHeader;

    private ReminderConfigTimerBinding(@NonNull final ConstraintLayout rootView,
                                       @NonNull final AbbottButtonView btnCancelTimer,
                                       @NonNull final AbbottButtonView btnStartTimer,
                                       @NonNull final EditText editTimerLabel,
                                       @NonNull final View spaceBar,
                                       @NonNull final Spinner spinnerTimerDuration,
                                       @NonNull final ToolbarBinding toolbar,
                                       @NonNull final TextView txtConfigTimerHeader) {
        this.rootView = rootView;
        this.btnCancelTimer = btnCancelTimer;
        this.btnStartTimer = btnStartTimer;
        this.editTimerLabel = editTimerLabel;
        this.spaceBar = spaceBar;
        this.spinnerTimerDuration = spinnerTimerDuration;
        this.toolbar = toolbar;
        this.txtConfigTimerHeader = txtConfigTimerHeader;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ReminderConfigTimerBinding inflate(@NonNull final LayoutInflater inflater,
                                                     @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The parent supplies layout params without attaching the root. Attaching is explicit
        // below, and it needs a non-null parent when requested.
        final View root = inflater.inflate(R.layout.fragment_reminder_config_timer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReminderConfigTimerBinding bind(@NonNull final View rootView) {
        // The first missing view breaks out of the block with its id.
        int id;
        // Lookups follow field order. With editTimerLabel and spinnerTimerDuration both missing,
        // the message names editTimerLabel.
        missingId:
        {
            id = R.id.btnCancelTimer;
            final AbbottButtonView btnCancelTimer = ViewBindings.findChildViewById(rootView, id);
            if (btnCancelTimer == null) {
                break missingId;
            }

            id = R.id.btnStartTimer;
            final AbbottButtonView btnStartTimer = ViewBindings.findChildViewById(rootView, id);
            if (btnStartTimer == null) {
                break missingId;
            }

            id = R.id.editTimerLabel;
            final EditText editTimerLabel = ViewBindings.findChildViewById(rootView, id);
            if (editTimerLabel == null) {
                break missingId;
            }

            id = R.id.spaceBar;
            final View spaceBar = ViewBindings.findChildViewById(rootView, id);
            if (spaceBar == null) {
                break missingId;
            }

            id = R.id.spinnerTimerDuration;
            final Spinner spinnerTimerDuration = ViewBindings.findChildViewById(rootView, id);
            if (spinnerTimerDuration == null) {
                break missingId;
            }

            id = R.id.toolbar;
            final View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // ToolbarBinding.bind is reached only with a non-null view. The header lookup after it
            // runs only if that call returns normally.
            final ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);

            id = R.id.txtConfigTimerHeader;
            final TextView txtConfigTimerHeader = ViewBindings.findChildViewById(rootView, id);
            if (txtConfigTimerHeader == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root and throws ClassCastException otherwise.
            return new ReminderConfigTimerBinding((ConstraintLayout) rootView, btnCancelTimer, btnStartTimer, editTimerLabel, spaceBar, spinnerTimerDuration, toolbarBinding, txtConfigTimerHeader);
        }
        // The name is resolved through the root's Resources. An id those Resources do not know
        // makes getResourceName throw its own exception instead of the NullPointerException below.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
