/*
 * Binds the views of a scan result detail layout whose root is a GlucoseStateLayout. Its children
 * are an alarm badge and text, alarm info and warning images, two alarm text lines, a trend view
 * and three nested ConstraintLayouts. bind resolves ten children by id in a fixed order, stops at
 * the first one missing and reports its resource name. The root itself serves as scanResultState.
 * No inflate is provided, so callers must pass an existing view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.glucose.GlucoseStateLayout;
import com.renlalio.trident.app.ui.widgets.glucose.GlucoseTrendView;
import com.freestylelibre3.app.de.R;

public final class ScanResultDetailBinding {
	private final GlucoseStateLayout rootView;

	@NonNull
	public final CardView alarmUnavailableBadge;

	@NonNull
	public final AppCompatTextView alarmUnavailableText;

	@NonNull
	public final ConstraintLayout scanResultAlarmConstraintLayout;

	@NonNull
	public final ImageView scanResultAlarmInfoImage;

	@NonNull
	public final TextView scanResultAlarmLine1;

	@NonNull
	public final TextView scanResultAlarmLine2;

	@NonNull
	public final ConstraintLayout scanResultLargeConstraintLayout;

	/**
	 * The same object as the private rootView, exposed publicly so callers can reach the root
	 * through a field.
	 */
	@NonNull
	public final GlucoseStateLayout scanResultState;

	@NonNull
	public final ConstraintLayout scanResultTextConstraintLayout;

	@NonNull
	public final GlucoseTrendView scanResultTrend;

	@NonNull
	public final ImageView scanResultWarningImage;

	/**
	 * Takes rootView and scanResultState separately even though bind passes the same view for
	 * both.
	 */
	private ScanResultDetailBinding(@NonNull GlucoseStateLayout rootView, @NonNull CardView alarmUnavailableBadge,
			@NonNull AppCompatTextView alarmUnavailableText,
			@NonNull ConstraintLayout scanResultAlarmConstraintLayout, @NonNull ImageView scanResultAlarmInfoImage,
			@NonNull TextView scanResultAlarmLine1, @NonNull TextView scanResultAlarmLine2,
			@NonNull ConstraintLayout scanResultLargeConstraintLayout, @NonNull GlucoseStateLayout scanResultState,
			@NonNull ConstraintLayout scanResultTextConstraintLayout, @NonNull GlucoseTrendView scanResultTrend,
			@NonNull ImageView scanResultWarningImage) {
		this.rootView = rootView;
		this.alarmUnavailableBadge = alarmUnavailableBadge;
		this.alarmUnavailableText = alarmUnavailableText;
		this.scanResultAlarmConstraintLayout = scanResultAlarmConstraintLayout;
		this.scanResultAlarmInfoImage = scanResultAlarmInfoImage;
		this.scanResultAlarmLine1 = scanResultAlarmLine1;
		this.scanResultAlarmLine2 = scanResultAlarmLine2;
		this.scanResultLargeConstraintLayout = scanResultLargeConstraintLayout;
		this.scanResultState = scanResultState;
		this.scanResultTextConstraintLayout = scanResultTextConstraintLayout;
		this.scanResultTrend = scanResultTrend;
		this.scanResultWarningImage = scanResultWarningImage;
	}

	@NonNull
	public static ScanResultDetailBinding bind(@NonNull View rootView) {
		// Tracks the id of the lookup in progress so that the message after the block names the
		// view that was missing.
		int id;
		// Every null lookup breaks out of this block; only a complete set of views reaches the
		// return.
		missingId: {
			id = R.id.alarmUnavailableBadge;
			CardView alarmUnavailableBadge = ViewBindings.findChildViewById(rootView, id);
			if (alarmUnavailableBadge == null) {
				break missingId;
			}

			id = R.id.alarmUnavailableText;
			AppCompatTextView alarmUnavailableText = ViewBindings.findChildViewById(rootView, id);
			if (alarmUnavailableText == null) {
				break missingId;
			}

			id = R.id.scan_result_alarm_constraint_layout;
			ConstraintLayout scanResultAlarmConstraintLayout = ViewBindings.findChildViewById(rootView, id);
			if (scanResultAlarmConstraintLayout == null) {
				break missingId;
			}

			id = R.id.scanResultAlarmInfoImage;
			ImageView scanResultAlarmInfoImage = ViewBindings.findChildViewById(rootView, id);
			if (scanResultAlarmInfoImage == null) {
				break missingId;
			}

			id = R.id.scanResultAlarmLine1;
			TextView scanResultAlarmLine1 = ViewBindings.findChildViewById(rootView, id);
			if (scanResultAlarmLine1 == null) {
				break missingId;
			}

			id = R.id.scanResultAlarmLine2;
			TextView scanResultAlarmLine2 = ViewBindings.findChildViewById(rootView, id);
			if (scanResultAlarmLine2 == null) {
				break missingId;
			}

			id = R.id.scan_result_large_constraint_layout;
			ConstraintLayout scanResultLargeConstraintLayout = ViewBindings.findChildViewById(rootView, id);
			if (scanResultLargeConstraintLayout == null) {
				break missingId;
			}

			// The root is not looked up but cast here in the middle of the sequence, so a root of
			// the wrong type throws ClassCastException before scan_result_text_constraint_layout
			// is even checked, rather than producing the missing-view message.
			GlucoseStateLayout scanResultState = (GlucoseStateLayout) rootView;

			id = R.id.scan_result_text_constraint_layout;
			ConstraintLayout scanResultTextConstraintLayout = ViewBindings.findChildViewById(rootView, id);
			if (scanResultTextConstraintLayout == null) {
				break missingId;
			}

			id = R.id.scanResultTrend;
			GlucoseTrendView scanResultTrend = ViewBindings.findChildViewById(rootView, id);
			if (scanResultTrend == null) {
				break missingId;
			}

			id = R.id.scanResultWarningImage;
			ImageView scanResultWarningImage = ViewBindings.findChildViewById(rootView, id);
			if (scanResultWarningImage == null) {
				break missingId;
			}

			// This repeated cast cannot fail, because the same cast already succeeded above.
			return new ScanResultDetailBinding((GlucoseStateLayout) rootView, alarmUnavailableBadge,
					alarmUnavailableText, scanResultAlarmConstraintLayout, scanResultAlarmInfoImage,
					scanResultAlarmLine1, scanResultAlarmLine2, scanResultLargeConstraintLayout, scanResultState,
					scanResultTextConstraintLayout, scanResultTrend, scanResultWarningImage);
		}
		// Converts the id left by the failing lookup into its resource name, e.g. a missing trend
		// view yields a message ending in id/scanResultTrend.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
