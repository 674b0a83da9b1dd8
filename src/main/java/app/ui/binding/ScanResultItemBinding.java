/*
 * Wraps the views of one scan result row whose top view is a GlucoseStateLayout. Only bind is
 * offered, so the caller inflates the layout and passes its root. bind finds six children by id in
 * order and takes the state field from the root itself. It returns the binding, or throws a
 * NullPointerException naming the first id not found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renlalio.trident.app.ui.widgets.LogbookItemView;
import com.renlalio.trident.app.ui.widgets.glucose.GlucoseStateLayout;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

public final class ScanResultItemBinding {
    /**
     * The row's top view; getRoot returns it, and the scanResultState field holds this same
     * object.
     */
    private final GlucoseStateLayout rootView;

    public final FrameLayout frmScanResultState;

    public final ImageView icNonactionable;

    public final LinearLayout lnrScanTimeStamp;

    public final TextView scanResultDate;

    /**
     * Same object as rootView: bind assigns it by casting the root instead of searching by id.
     */
    public final GlucoseStateLayout scanResultState;

    public final TextView scanResultTime;

    public final LogbookItemView scanResultTrend;

    private ScanResultItemBinding(GlucoseStateLayout rootView, FrameLayout frmScanResultState,
            ImageView icNonactionable, LinearLayout lnrScanTimeStamp, TextView scanResultDate,
            GlucoseStateLayout scanResultState, TextView scanResultTime,
            LogbookItemView scanResultTrend) {
        this.rootView = rootView;
        this.frmScanResultState = frmScanResultState;
        this.icNonactionable = icNonactionable;
        this.lnrScanTimeStamp = lnrScanTimeStamp;
        this.scanResultDate = scanResultDate;
        this.scanResultState = scanResultState;
        this.scanResultTime = scanResultTime;
        this.scanResultTrend = scanResultTrend;
    }

    @NonNull
    public GlucoseStateLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ScanResultItemBinding bind(@NonNull View rootView) {
        // Holds the id of the last lookup so the error path after the labeled block can name the
        // missing view.
        int id;
        missingId: {
            id = R.id.frmScanResultState;
            // A null result means no view below the root has this id; the break then skips
            // construction and goes to the error path.
            FrameLayout frmScanResultState = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frmScanResultState == null) {
                break missingId;
            }

            id = R.id.icNonactionable;
            ImageView icNonactionable = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (icNonactionable == null) {
                break missingId;
            }

            id = R.id.lnrScanTimeStamp;
            LinearLayout lnrScanTimeStamp = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (lnrScanTimeStamp == null) {
                break missingId;
            }

            id = R.id.scanResultDate;
            TextView scanResultDate = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (scanResultDate == null) {
                break missingId;
            }

            // findChildViewById looks only below rootView, so a view whose id sits on the root
            // itself cannot be found that way; the root is cast instead, and this step can never
            // cause the missing-view error.
            GlucoseStateLayout scanResultState = (GlucoseStateLayout) rootView;

            id = R.id.scanResultTime;
            TextView scanResultTime = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (scanResultTime == null) {
                break missingId;
            }

            id = R.id.scanResultTrend;
            LogbookItemView scanResultTrend = (LogbookItemView) ViewBindings.findChildViewById(rootView, id);
            if (scanResultTrend == null) {
                break missingId;
            }

            // Reached only when all six lookups succeeded; both root casts throw
            // ClassCastException if the top view is not a GlucoseStateLayout.
            return new ScanResultItemBinding((GlucoseStateLayout) rootView, frmScanResultState,
                    icNonactionable, lnrScanTimeStamp, scanResultDate, scanResultState,
                    scanResultTime, scanResultTrend);
        }
        // Example: with every view present except scanResultTrend, id holds R.id.scanResultTrend
        // and the message ends with its name in package:id/scanResultTrend form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
