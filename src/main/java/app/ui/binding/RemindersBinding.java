/*
 * Binds the fragment_reminders screen under a ConstraintLayout root. It holds a reminder list, an
 * add button, two header texts, a CountDownTextView, three plain views, an included toolbar and
 * two included timer layouts. bind looks up each id below the root in turn and wraps included
 * views in their own binding classes. It treats the root itself as
 * fragmentRemindersConstraintLayout. Only when all eleven lookups succeed does it build the
 * binding; the first missing id is reported by name in a NullPointerException. inflate creates the
 * layout and hands its root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.CountDownTextView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

@SuppressWarnings("unused")
public final class RemindersBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View alarmSpaceBar;

    @NonNull
    public final AbbottButtonView btnAddReminder;

    /**
     * This is the same object as rootView: bind assigns it from the root, not from a child lookup.
     */
    @NonNull
    public final ConstraintLayout fragmentRemindersConstraintLayout;

    /**
     * Both this field and reminderTimerLayout are ReminderTimerBinding instances, built from two
     * different included views. This one comes from the id hot_cold_reminderTimerLayout.
     */
    @NonNull
    public final ReminderTimerBinding hotColdReminderTimerLayout;

    @NonNull
    public final RecyclerView reminderList;

    @NonNull
    public final View reminderSpaceBar;

    @NonNull
    public final ReminderTimerBinding reminderTimerLayout;

    @NonNull
    public final View timerSpaceBar;

    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final AbbottTextView txtAlarmHeader;

    @NonNull
    public final CountDownTextView txtNextReminder;

    @NonNull
    public final AbbottTextView txtTimerHeader;

    private RemindersBinding(@NonNull final ConstraintLayout rootView, @NonNull final View alarmSpaceBar,
                             @NonNull final AbbottButtonView btnAddReminder,
                             @NonNull final ConstraintLayout fragmentRemindersConstraintLayout,
                             @NonNull final ReminderTimerBinding hotColdReminderTimerLayout,
                             @NonNull final RecyclerView reminderList, @NonNull final View reminderSpaceBar,
                             @NonNull final ReminderTimerBinding reminderTimerLayout,
                             @NonNull final View timerSpaceBar, @NonNull final ToolbarBinding toolbar,
                             @NonNull final AbbottTextView txtAlarmHeader,
                             @NonNull final CountDownTextView txtNextReminder,
                             @NonNull final AbbottTextView txtTimerHeader) {
        this.rootView = rootView;
        this.alarmSpaceBar = alarmSpaceBar;
        this.btnAddReminder = btnAddReminder;
        this.fragmentRemindersConstraintLayout = fragmentRemindersConstraintLayout;
        this.hotColdReminderTimerLayout = hotColdReminderTimerLayout;
        this.reminderList = reminderList;
        this.reminderSpaceBar = reminderSpaceBar;
        this.reminderTimerLayout = reminderTimerLayout;
        this.timerSpaceBar = timerSpaceBar;
        this.toolbar = toolbar;
        this.txtAlarmHeader = txtAlarmHeader;
        this.txtNextReminder = txtNextReminder;
        this.txtTimerHeader = txtTimerHeader;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RemindersBinding inflate(@NonNull final LayoutInflater inflater,
                                           @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflating with parent but not attaching gives the root layout params from parent. The
        // addView below runs only on request and needs a non-null parent.
        final View root = inflater.inflate(R.layout.fragment_reminders, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RemindersBinding bind(@NonNull final View rootView) {
        // The first missing view breaks out of the block with its id.
        int id;
        // Lookups run in field order. If reminderList and txtNextReminder were both absent, the
        // message would name reminderList.
        missingId:
        {
            id = R.id.alarmSpaceBar;
            final View alarmSpaceBar = ViewBindings.findChildViewById(rootView, id);
            if (alarmSpaceBar == null) {
                break missingId;
            }

            id = R.id.btnAddReminder;
            final AbbottButtonView btnAddReminder = ViewBindings.findChildViewById(rootView, id);
            if (btnAddReminder == null) {
                break missingId;
            }

            // No lookup is made for this field, so id keeps its previous value and this step can
            // never cause a break.
            final ConstraintLayout fragmentRemindersConstraintLayout =
                    (ConstraintLayout) rootView;

            id = R.id.hot_cold_reminderTimerLayout;
            final View hotColdReminderTimerLayout = ViewBindings.findChildViewById(rootView, id);
            if (hotColdReminderTimerLayout == null) {
                break missingId;
            }
            // This local is named reminderTimerBinding although it wraps the hot_cold view. It is
            // passed as the hotColdReminderTimerLayout argument, while reminderTimerBinding1 below
            // feeds reminderTimerLayout.
            final ReminderTimerBinding reminderTimerBinding =
                    ReminderTimerBinding.bind(hotColdReminderTimerLayout);

            id = R.id.reminderList;
            final RecyclerView reminderList = ViewBindings.findChildViewById(rootView, id);
            if (reminderList == null) {
                break missingId;
            }

            id = R.id.reminderSpaceBar;
            final View reminderSpaceBar = ViewBindings.findChildViewById(rootView, id);
            if (reminderSpaceBar == null) {
                break missingId;
            }

            id = R.id.reminderTimerLayout;
            final View reminderTimerLayout = ViewBindings.findChildViewById(rootView, id);
            if (reminderTimerLayout == null) {
                break missingId;
            }
            final ReminderTimerBinding reminderTimerBinding1 =
                    ReminderTimerBinding.bind(reminderTimerLayout);

            id = R.id.timerSpaceBar;
            final View timerSpaceBar = ViewBindings.findChildViewById(rootView, id);
            if (timerSpaceBar == null) {
                break missingId;
            }

            id = R.id.toolbar;
            final View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            final ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);

            id = R.id.txtAlarmHeader;
            final AbbottTextView txtAlarmHeader = ViewBindings.findChildViewById(rootView, id);
            if (txtAlarmHeader == null) {
                break missingId;
            }

            id = R.id.txtNextReminder;
            final CountDownTextView txtNextReminder = ViewBindings.findChildViewById(rootView, id);
            if (txtNextReminder == null) {
                break missingId;
            }

            id = R.id.txtTimerHeader;
            final AbbottTextView txtTimerHeader = ViewBindings.findChildViewById(rootView, id);
            if (txtTimerHeader == null) {
                break missingId;
            }

            // rootView is cast a second time here, so the same object fills both the rootView and
            // fragmentRemindersConstraintLayout parameters.
            return new RemindersBinding((ConstraintLayout) rootView, alarmSpaceBar, btnAddReminder,
                    fragmentRemindersConstraintLayout, reminderTimerBinding, reminderList,
                    reminderSpaceBar, reminderTimerBinding1, timerSpaceBar, toolbarBinding,
                    txtAlarmHeader, txtNextReminder, txtTimerHeader);
        }
        // id holds the last value assigned before the failed lookup, and that value is turned into
        // a readable resource name for the message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
