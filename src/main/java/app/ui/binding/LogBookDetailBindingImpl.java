/*
 * Concrete data binding for the log book detail layout. The constructor lets mapBindings walk the
 * root into a 14-slot array, using sViewsWithIds to place views that carry ids. It then casts the
 * slots into the base fields and binds included layouts when their slot is filled. No variables or
 * observable fields are handled, so executeBindings only clears the dirty flag that invalidateAll
 * sets.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.renlalio.trident.app.views.charts.LLLineChartView;
import com.freestylelibre3.app.de.R;

public class LogBookDetailBindingImpl extends LogBookDetailBinding {

	/**
	 * Null, so no included layouts are registered for mapBindings to expand.
	 */
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	static {
		sIncludes = null;
		// Maps each view id to its fixed slot in the bindings array; slots 0 to 3 and 7 to 9 are
		// not listed, so mapBindings fills them from the views' binding tags instead.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.toolbar, 4);
		sViewsWithIds.put(R.id.scanResultState, 5);
		sViewsWithIds.put(R.id.noteDetailHeader, 6);
		sViewsWithIds.put(R.id.glucose_line_chart, 10);
		sViewsWithIds.put(R.id.spaceBar, 11);
		sViewsWithIds.put(R.id.srvLogBookDetailList, 12);
		sViewsWithIds.put(R.id.rvLogBookDetailList, 13);
	}
	// views
	@NonNull
	private final FrameLayout mboundView0;
	/**
	 * Bound from slots 9, 8 and 7 respectively, and left null when mapBindings found nothing for
	 * that slot.
	 */
	@Nullable
	private final NoteBalloonBinding mboundView01;
	@NonNull
	private final ConstraintLayout mboundView1;
	@Nullable
	private final NotEnoughDataBinding mboundView2;
	@Nullable
	private final GlucoseUomViewBinding mboundView3;

	// dirty flag
	private long mDirtyFlags = -1L;

	public LogBookDetailBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
		// 14 is the length of the slot array, one more than the highest slot index, 13, used
		// below.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
	}

	private LogBookDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Slot indices must match sViewsWithIds and the layout's tags, e.g. slot 10 is the view
		// registered above under R.id.glucose_line_chart.
		super(bindingComponent, root, 0, (LoadingLayout) bindings[3], (LLLineChartView) bindings[10], (FrameLayout) bindings[2],
				bindings[6] != null ? NoteDetailHeaderBinding.bind((View) bindings[6]) : null, (RecyclerView) bindings[13],
				bindings[5] != null ? ScanResultItemBinding.bind((View) bindings[5]) : null, (View) bindings[11], (ScrollView) bindings[12],
				bindings[4] != null ? ToolbarBinding.bind((View) bindings[4]) : null);
		// Clears the binding tags that mapBindings used to locate these views.
		this.chartLoadingView.setTag(null);
		this.lbdetailChart.setTag(null);
		this.mboundView0 = (FrameLayout) bindings[0];
		this.mboundView0.setTag(null);
		this.mboundView01 = bindings[9] != null ? NoteBalloonBinding.bind((View) bindings[9]) : null;
		this.mboundView1 = (ConstraintLayout) bindings[1];
		this.mboundView1.setTag(null);
		this.mboundView2 = bindings[8] != null ? NotEnoughDataBinding.bind((View) bindings[8]) : null;
		this.mboundView3 = bindings[7] != null ? GlucoseUomViewBinding.bind((View) bindings[7]) : null;
		// Records this binding on the root view so it can later be looked up from that view.
		setRootTag(root);
		// Marks the single dirty bit and requests a rebind straight after construction.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Set under the lock because executeBindings clears the same field during the rebind.
			mDirtyFlags = 0x1L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// Any nonzero bit means a rebind is still pending.
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		// Returns true for any variableId and stores nothing.
		boolean variableSet = true;
		return variableSet;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// No observable fields are tracked, so a field change never triggers a rebind.
		return false;
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			// With nothing to push into the views, executing bindings only resets the flags, after
			// which hasPendingBindings returns false until the next invalidateAll.
			mDirtyFlags = 0;
		}
	}
}
