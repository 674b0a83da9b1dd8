/*
 * Abstract data-binding base for the log book detail screen. It exposes the chart, the loading
 * overlay, the list, its scroll container, and the included header, scan result and toolbar
 * bindings as final fields. A subclass supplies the resolved views through the protected
 * constructor and implements the rebinding lifecycle that ViewDataBinding requires.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.renlalio.trident.app.views.charts.LLLineChartView;

public abstract class LogBookDetailBinding extends ViewDataBinding {

	@NonNull
	public final LoadingLayout chartLoadingView;

	@NonNull
	public final LLLineChartView glucoseLineChart;

	@NonNull
	public final FrameLayout lbdetailChart;

	@NonNull
	public final NoteDetailHeaderBinding noteDetailHeader;

	@NonNull
	public final RecyclerView rvLogBookDetailList;

	@NonNull
	public final ScanResultItemBinding scanResultState;

	@NonNull
	public final View spaceBar;

	@NonNull
	public final ScrollView srvLogBookDetailList;

	@NonNull
	public final ToolbarBinding toolbar;

	/**
	 * Passes the binding component, root and local field count to ViewDataBinding, then stores
	 * each view as given with no null check, so the included-binding fields hold null whenever the
	 * subclass passes null for them.
	 */
	protected LogBookDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, LoadingLayout chartLoadingView, LLLineChartView glucoseLineChart,
			FrameLayout lbdetailChart, NoteDetailHeaderBinding noteDetailHeader, RecyclerView rvLogBookDetailList, ScanResultItemBinding scanResultState, View spaceBar,
			ScrollView srvLogBookDetailList, ToolbarBinding toolbar) {
		super(_bindingComponent, _root, _localFieldCount);
		this.chartLoadingView = chartLoadingView;
		this.glucoseLineChart = glucoseLineChart;
		this.lbdetailChart = lbdetailChart;
		this.noteDetailHeader = noteDetailHeader;
		this.rvLogBookDetailList = rvLogBookDetailList;
		this.scanResultState = scanResultState;
		this.spaceBar = spaceBar;
		this.srvLogBookDetailList = srvLogBookDetailList;
		this.toolbar = toolbar;
	}
}
