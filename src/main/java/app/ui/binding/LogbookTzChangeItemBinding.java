/*
 * Gives typed access to a logbook row that shows a timezone change: a message text and a custom
 * clock image view inside a linear layout root. inflate creates the row and hands its root to
 * bind. bind looks up the two children by ID and builds the binding only when both exist. The root
 * doubles as the timezoneListItem field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

public final class LogbookTzChangeItemBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout timezoneListItem;

    @NonNull
    public final TextView tzChangeMessage;

    @NonNull
    public final AbbottImageView tzClockIcon;

    private LogbookTzChangeItemBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout timezoneListItem, @NonNull TextView tzChangeMessage,
            @NonNull AbbottImageView tzClockIcon) {
        this.rootView = rootView;
        this.timezoneListItem = timezoneListItem;
        this.tzChangeMessage = tzChangeMessage;
        this.tzClockIcon = tzClockIcon;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LogbookTzChangeItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.logbook_tzchange_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LogbookTzChangeItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The root itself is used as timezoneListItem rather than found by ID. A root that is
            // not a LinearLayout throws ClassCastException here, before any lookup.
            LinearLayout timezoneListItem = (LinearLayout) rootView;

            // Lookups run message first, then icon. If both are missing, the message ID is the one
            // reported.
            id = R.id.tz_change_message;
            TextView tzChangeMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tzChangeMessage == null) {
                break missingId;
            }

            id = R.id.tz_clock_icon;
            AbbottImageView tzClockIcon = (AbbottImageView) ViewBindings.findChildViewById(rootView, id);
            if (tzClockIcon == null) {
                break missingId;
            }

            // The same root object is passed as rootView and timezoneListItem, so getRoot and the
            // public field return the same view.
            return new LogbookTzChangeItemBinding((LinearLayout) rootView, timezoneListItem,
                    tzChangeMessage, tzClockIcon);
        }
        // Reached only by a break. The message names the missing ID by its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
