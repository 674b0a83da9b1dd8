/*
 * Wraps the views of the sensor usage report, whose top view is a FrameLayout. Only bind is
 * offered, so the caller supplies an already inflated root. bind finds a view group, a loading
 * layout and three value texts with their labels, eight lookups in all. It returns them together
 * or throws a NullPointerException naming the first id not found. Most ids are in snake_case and
 * map to camelCase fields; the group keeps its capitalized id name as the field name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

public final class SensorUsageReportBinding {
    /**
     * The report's top view, returned by getRoot; bind casts the passed view to FrameLayout.
     */
    private final FrameLayout rootView;

    /**
     * A ConstraintLayout Group, which sets the visibility of the views it references; it is found
     * below the root like any other view.
     */
    public final Group SensorUsageReportViewsGroup;

    public final TextView averageViewsPerDay;

    public final TextView averageViewsPerDayLabel;

    /**
     * Loading layout for the chart, checked like the texts, so a layout without it makes bind
     * throw.
     */
    public final LoadingLayout chartLoadingView;

    public final TextView percentageTimeSensorIsActive;

    public final TextView percentageTimeSensorIsActiveLabel;

    public final TextView totalViews;

    public final TextView totalViewsLabel;

    private SensorUsageReportBinding(FrameLayout rootView, Group SensorUsageReportViewsGroup,
            TextView averageViewsPerDay, TextView averageViewsPerDayLabel,
            LoadingLayout chartLoadingView, TextView percentageTimeSensorIsActive,
            TextView percentageTimeSensorIsActiveLabel, TextView totalViews,
            TextView totalViewsLabel) {
        this.rootView = rootView;
        this.SensorUsageReportViewsGroup = SensorUsageReportViewsGroup;
        this.averageViewsPerDay = averageViewsPerDay;
        this.averageViewsPerDayLabel = averageViewsPerDayLabel;
        this.chartLoadingView = chartLoadingView;
        this.percentageTimeSensorIsActive = percentageTimeSensorIsActive;
        this.percentageTimeSensorIsActiveLabel = percentageTimeSensorIsActiveLabel;
        this.totalViews = totalViews;
        this.totalViewsLabel = totalViewsLabel;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SensorUsageReportBinding bind(@NonNull View rootView) {
        // Keeps the id of the current lookup outside the labeled block so the error path can name
        // it after a break.
        int id;
        missingId: {
            id = R.id.SensorUsageReportViewsGroup;
            Group SensorUsageReportViewsGroup = (Group) ViewBindings.findChildViewById(rootView, id);
            if (SensorUsageReportViewsGroup == null) {
                break missingId;
            }

            // The resource id is written with underscores while the field uses camel case; if the
            // id is renamed in the layout, this reference must change with it.
            id = R.id.average_views_per_day;
            TextView averageViewsPerDay = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (averageViewsPerDay == null) {
                break missingId;
            }

            id = R.id.average_views_per_day_label;
            TextView averageViewsPerDayLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (averageViewsPerDayLabel == null) {
                break missingId;
            }

            id = R.id.chartLoadingView;
            // Null when no view under the root has this id, which leads to the break; a view of
            // another type makes the cast throw ClassCastException.
            LoadingLayout chartLoadingView = (LoadingLayout) ViewBindings.findChildViewById(rootView, id);
            if (chartLoadingView == null) {
                break missingId;
            }

            id = R.id.percentage_time_sensor_is_active;
            TextView percentageTimeSensorIsActive = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (percentageTimeSensorIsActive == null) {
                break missingId;
            }

            id = R.id.percentage_time_sensor_is_active_label;
            TextView percentageTimeSensorIsActiveLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (percentageTimeSensorIsActiveLabel == null) {
                break missingId;
            }

            id = R.id.total_views;
            TextView totalViews = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (totalViews == null) {
                break missingId;
            }

            id = R.id.total_views_label;
            TextView totalViewsLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (totalViewsLabel == null) {
                break missingId;
            }

            // Built only after all eight lookups succeed; the root cast throws ClassCastException
            // if the top view is not a FrameLayout.
            return new SensorUsageReportBinding((FrameLayout) rootView,
                    SensorUsageReportViewsGroup, averageViewsPerDay, averageViewsPerDayLabel,
                    chartLoadingView, percentageTimeSensorIsActive, percentageTimeSensorIsActiveLabel,
                    totalViews, totalViewsLabel);
        }
        // Example: if total_views is absent, id still holds R.id.total_views and the message ends
        // with package:id/total_views.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
