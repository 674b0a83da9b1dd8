/*
 * Binds the views of a GMI report screen: a loading overlay, the percent value and its sign, a
 * title, units and an included time filter bar. Only bind is offered, so the caller must already
 * hold the root view, and that root has to be a FrameLayout. Lookups run in a fixed order and stop
 * at the first missing id, which then names the failure message.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.freestylelibre3.app.de.R;

public final class GmiReportBinding {
	private final FrameLayout rootView;

	@NonNull
	public final LoadingLayout chartLoadingView;

	@NonNull
	public final TextView gmiPercent;

	@NonNull
	public final TextView gmiPercentSign;

	@NonNull
	public final TextView gmiReportTitle;

	@NonNull
	public final ConstraintLayout percentLayout;

	@NonNull
	public final TimeFilterBinding timeBar;

	@NonNull
	public final TextView units;

	/**
	 * Private; only bind creates instances, and only after every reference has been found.
	 */
	private GmiReportBinding(@NonNull FrameLayout rootView, @NonNull LoadingLayout chartLoadingView, @NonNull TextView gmiPercent, @NonNull TextView gmiPercentSign,
			@NonNull TextView gmiReportTitle, @NonNull ConstraintLayout percentLayout, @NonNull TimeFilterBinding timeBar, @NonNull TextView units) {
		this.rootView = rootView;
		this.chartLoadingView = chartLoadingView;
		this.gmiPercent = gmiPercent;
		this.gmiPercentSign = gmiPercentSign;
		this.gmiReportTitle = gmiReportTitle;
		this.percentLayout = percentLayout;
		this.timeBar = timeBar;
		this.units = units;
	}

	@NonNull
	public FrameLayout getRootView() {
		return rootView;
	}

	@NonNull
	public static GmiReportBinding bind(@NonNull View rootView) {
		int id;
		// Each null lookup breaks out of this block with id still set to the view that was not
		// found.
		missingId: {
			id = R.id.chartLoadingView;
			LoadingLayout chartLoadingView = ViewBindings.findChildViewById(rootView, id);
			if (chartLoadingView == null) {
				break missingId;
			}

			id = R.id.gmi_percent;
			TextView gmiPercent = ViewBindings.findChildViewById(rootView, id);
			if (gmiPercent == null) {
				break missingId;
			}

			id = R.id.gmi_percent_sign;
			TextView gmiPercentSign = ViewBindings.findChildViewById(rootView, id);
			if (gmiPercentSign == null) {
				break missingId;
			}

			id = R.id.gmi_report_title;
			TextView gmiReportTitle = ViewBindings.findChildViewById(rootView, id);
			if (gmiReportTitle == null) {
				break missingId;
			}

			id = R.id.percent_layout;
			ConstraintLayout percentLayout = ViewBindings.findChildViewById(rootView, id);
			if (percentLayout == null) {
				break missingId;
			}

			id = R.id.time_bar;
			// The time bar is an included layout, so it is fetched as a plain View and
			// TimeFilterBinding.bind resolves its children.
			View timeBar = ViewBindings.findChildViewById(rootView, id);
			if (timeBar == null) {
				break missingId;
			}
			TimeFilterBinding binding_timeBar = TimeFilterBinding.bind(timeBar);

			id = R.id.units;
			TextView units = ViewBindings.findChildViewById(rootView, id);
			if (units == null) {
				break missingId;
			}

			// Unchecked cast: a root that is not a FrameLayout fails with ClassCastException only
			// after all seven lookups succeed.
			return new GmiReportBinding((FrameLayout) rootView, chartLoadingView, gmiPercent, gmiPercentSign, gmiReportTitle, percentLayout, binding_timeBar, units);
		}
		// Reached only through a break; converts the id of the failed lookup into its resource
		// name for the exception text.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
