/*
 * Gives typed access to the dashboard layout's views, found once by bind from an already inflated
 * root that must be a LoadingLayout. bind looks up each required child in a fixed order and stores
 * the last requested id in one variable. The first null result drops out of the nested checks to a
 * single throw that names that id. The banner child is wrapped by ScanResultDetailBinding.bind
 * rather than kept as a raw view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.LightBarView;
import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.renlalio.trident.app.views.charts.LLLineChartView;
import com.freestylelibre3.app.de.R;

public final class FragmentDashboardBinding {
    /**
     * The root passed to bind; getRoot returns it.
     */
    @NonNull
    private final LoadingLayout rootView;

    /**
     * Same object as rootView: bind gets it by casting the root, not by an id lookup.
     */
    @NonNull
    public final LoadingLayout chartLoadingView;

    /**
     * Nested binding built from the included banner view, not the banner view itself.
     */
    @NonNull
    public final ScanResultDetailBinding dashboardBannerScanResultLarge;

    @NonNull
    public final ConstraintLayout dashboardConstraintLayout;

    @NonNull
    public final FrameLayout dashboardFrameLayout;

    @NonNull
    public final Button dashboardScanResultAddNote;

    @NonNull
    public final LinearLayout dashboardScanResultAddNoteLayout;

    @NonNull
    public final LLLineChartView glucoseLineChart;

    @NonNull
    public final TextView homeSensorLifeDuration;

    @NonNull
    public final LightBarView sensorLifeLights;

    @NonNull
    public final TextView sensorLifeText;

    private FragmentDashboardBinding(
            @NonNull LoadingLayout rootView,
            @NonNull LoadingLayout chartLoadingView,
            @NonNull ScanResultDetailBinding dashboardBannerScanResultLarge,
            @NonNull ConstraintLayout dashboardConstraintLayout,
            @NonNull FrameLayout dashboardFrameLayout,
            @NonNull Button dashboardScanResultAddNote,
            @NonNull LinearLayout dashboardScanResultAddNoteLayout,
            @NonNull LLLineChartView glucoseLineChart,
            @NonNull TextView homeSensorLifeDuration,
            @NonNull LightBarView sensorLifeLights,
            @NonNull TextView sensorLifeText
    ) {
        this.rootView = rootView;
        this.chartLoadingView = chartLoadingView;
        this.dashboardBannerScanResultLarge = dashboardBannerScanResultLarge;
        this.dashboardConstraintLayout = dashboardConstraintLayout;
        this.dashboardFrameLayout = dashboardFrameLayout;
        this.dashboardScanResultAddNote = dashboardScanResultAddNote;
        this.dashboardScanResultAddNoteLayout = dashboardScanResultAddNoteLayout;
        this.glucoseLineChart = glucoseLineChart;
        this.homeSensorLifeDuration = homeSensorLifeDuration;
        this.sensorLifeLights = sensorLifeLights;
        this.sensorLifeText = sensorLifeText;
    }

    @NonNull
    public LoadingLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentDashboardBinding bind(@NonNull View rootView) {
        // The chart loading view is the root itself, so a root that is not a LoadingLayout fails
        // here with ClassCastException before any lookup.
        LoadingLayout chartLoadingView = (LoadingLayout) rootView;

        int id = R.id.dashboard_banner_scan_result_large;
        View dashboardBannerScanResultLargeView = ViewBindings.findChildViewById(rootView, id);
        if (dashboardBannerScanResultLargeView != null) {
            // Any exception from the nested bind escapes here, before the later views of this
            // layout are checked.
            ScanResultDetailBinding dashboardBannerScanResultLarge = ScanResultDetailBinding.bind(dashboardBannerScanResultLargeView);

            // Each step reassigns id before its lookup, so if the chain stops, id names the view
            // whose lookup returned null.
            id = R.id.dashboard_constraint_layout;
            ConstraintLayout dashboardConstraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (dashboardConstraintLayout != null) {
                id = R.id.dashboard_frame_layout;
                FrameLayout dashboardFrameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                if (dashboardFrameLayout != null) {
                    id = R.id.dashboard_scan_result_add_note;
                    Button dashboardScanResultAddNote = (Button) ViewBindings.findChildViewById(rootView, id);
                    if (dashboardScanResultAddNote != null) {
                        id = R.id.dashboard_scan_result_add_note_layout;
                        LinearLayout dashboardScanResultAddNoteLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                        if (dashboardScanResultAddNoteLayout != null) {
                            id = R.id.glucose_line_chart;
                            // The cast assumes the view with this id is an LLLineChartView; a view
                            // of another type gives ClassCastException rather than the
                            // missing-view error.
                            LLLineChartView glucoseLineChart = (LLLineChartView) ViewBindings.findChildViewById(rootView, id);
                            if (glucoseLineChart != null) {
                                id = R.id.home_sensor_life_duration;
                                TextView homeSensorLifeDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (homeSensorLifeDuration != null) {
                                    id = R.id.sensorLifeLights;
                                    LightBarView sensorLifeLights = (LightBarView) ViewBindings.findChildViewById(rootView, id);
                                    if (sensorLifeLights != null) {
                                        id = R.id.sensorLifeText;
                                        TextView sensorLifeText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (sensorLifeText != null) {
                                            // Reached only when every lookup succeeded; rootView
                                            // and chartLoadingView are passed as the same object.
                                            return new FragmentDashboardBinding((LoadingLayout) rootView, chartLoadingView, dashboardBannerScanResultLarge, dashboardConstraintLayout, dashboardFrameLayout, dashboardScanResultAddNote, dashboardScanResultAddNoteLayout, glucoseLineChart, homeSensorLifeDuration, sensorLifeLights, sensorLifeText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Example: if the frame layout is absent, id was last set to dashboard_frame_layout, so
        // the message carries that resource's full name and not the name of a view checked later.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
