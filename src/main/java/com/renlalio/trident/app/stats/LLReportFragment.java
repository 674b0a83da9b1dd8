/*
 * A report screen that loads chart data for a chosen time span and shows it with loading, error
 * and no-data states. The checked radio button feeds timePeriod, which is mapped to a date range
 * and combined with reloadSource. Each range first sets the loading state and wires the share
 * button, then switches to a fresh fetch from the subclass, so a newer range replaces an older
 * one. The same range stream also drives the date header text. Subscriptions are rebuilt in
 * onResume inside a new CompositeDisposable and ended in onPause, and sharing draws the title and
 * root view into a bitmap for a chooser intent.
 */
package com.renlalio.trident.app.stats;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renlalio.trident.app.database.GlucoseReadingRepository;
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment;
import com.renlalio.trident.app.frameworks.utils.Logger;
import com.renlalio.trident.app.services.ServiceDirectory;
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys;
import com.renlalio.trident.app.ui.stats.util.ShareIntents;
import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.renlalio.trident.app.util.AppUtils;
import com.renlalio.trident.app.util.EmailResetDialog;
import com.renlalio.trident.app.util.TimeProvider;
import com.renlalio.trident.app.views.charts.ChartBinding;
import com.renlalio.trident.app.views.charts.ChartModel;
import com.renlalio.trident.app.views.charts.DayInfoViewModel;
import com.renlalio.trident.app.views.charts.ModelProvider;
import com.renlalio.trident.app.views.charts.ObjectModelProvider;
import com.freestylelibre3.app.de.R;

import kotlin.Unit;

import app.glucose3.GlucoseNumberFormat;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Locale;

import org.apache.commons.lang3.time.FastDateFormat;
import org.joda.time.DateTime;
import org.joda.time.Period;

import com.jakewharton.rxbinding2.widget.RxTextView;

/**
 * Subclasses supply the layout, the fetch and the rendering; getTitleResId and
 * getShareSubjectResId default to 0, and getString on resource id 0 throws
 * Resources.NotFoundException, so the info, share and analytics paths need them overridden.
 */
public abstract class LLReportFragment extends AbbottBaseFragment {
    private static final String TAG = LLReportFragment.class.getName();

    /**
     * Span lengths picked by the time radio group; periodForTimeId maps any unknown id to ONE_DAY.
     */
    private static final Period NO_TIME = Period.days(0);
    protected static final Period ONE_DAY = Period.days(1);
    private static final Period ONE_WEEK = Period.days(7);
    private static final Period TWO_WEEKS = Period.days(14);
    private static final Period THIRTY_DAYS = Period.days(30);
    private static final Period NINETY_DAYS = Period.days(90);

    /**
     * Range-driven chart stream, rebuilt on every resume by setupDataSubscriptions.
     */
    private Observable<ChartBinding<ModelProvider<ChartModel>, ObjectModelProvider>> mDataSource;

    private TextView daysOfData;
    protected TextView chartSummary;
    protected TextView targetRange;
    private Disposable disposableDataSource;
    private Disposable disposableChartTime;

    /**
     * As a BehaviorSubject it hands its latest date, from the constructor or setCurrentDate, to
     * any subscriber that joins later.
     */
    protected final BehaviorSubject<DateTime> currentDate = BehaviorSubject.create();
    /**
     * Keeps its value across pause and resume, so a re-subscribed combineLatest can emit the
     * retained span before setupDataSubscriptions pushes the current one.
     */
    private final BehaviorSubject<Period> timePeriod = BehaviorSubject.create();
    /**
     * Seeded with true so combineLatest can emit as soon as the first period arrives.
     */
    private final BehaviorSubject<Boolean> reloadSource = BehaviorSubject.createDefault(true);

    /**
     * Recreated in onResume and disposed in onPause and onDetach; every subscription made in
     * setupDataSubscriptions is added to it, so it must exist first.
     */
    private CompositeDisposable compositeDisposable;
    private io.reactivex.internal.subscriptions.AsyncSubscription subscription;

    protected ImageButton back;
    protected ImageButton forward;
    protected LinearLayout statsTimeBar;
    private View statsInfoBarView;
    private View rootView;

    private View dateBar;
    private TextView dateDisplay;
    private RadioGroup timeGroup;
    private LoadingLayout loadingView;
    protected TextView notEnoughData;
    protected ImageView shareButton;
    ImageView info;

    protected GlucoseReadingRepository dataManager;
    protected GlucoseNumberFormat gf;

    /**
     * Runs before any view exists, so it only seeds currentDate with the current time and obtains
     * the repository instance and a number formatter.
     */
    public LLReportFragment() {
        setCurrentDate(new DateTime());
        dataManager = GlucoseReadingRepository.Companion.getInstance();
        gf = new GlucoseNumberFormat();
    }

    /**
     * Used for the info dialog title, the screenshot title and the analytics matching by title
     * text.
     */
    public int getTitleResId() {
        return 0;
    }

    public int getIconResId() {
        return 0;
    }

    public int getMessageResId() {
        return 0;
    }

    public int getShareSubjectResId() {
        return 0;
    }

    /**
     * Inflated by onCreateView as the root view; bindViews looks up the shared ids in it and
     * tolerates any that are absent.
     */
    protected abstract int getLayoutResId();

    /**
     * Called in onResume after the new CompositeDisposable exists and before the streams are
     * subscribed, so setup done here is in place for the first range.
     */
    protected void onResumeHook() {
    }

    /**
     * Subscribed on the computation scheduler for each new range; a newer range unsubscribes the
     * previous fetch through switchMap, and an error shows the error state without ending the
     * range stream.
     */
    protected abstract Observable<ChartBinding<ModelProvider<ChartModel>, ObjectModelProvider>> fetchChartData
            (DataLoadRange dateRange);

    /**
     * Called on the main thread from updateChart, before the share button and no-data view are
     * adjusted.
     */
    protected abstract void renderChart(ChartBinding<ModelProvider<ChartModel>, ObjectModelProvider> data);

    /**
     * Re-emits true so combineLatest repeats the latest range and the chart is fetched again; also
     * set as the loading view's retry action.
     */
    public void requestReload() {
        reloadSource.onNext(true);
    }


    public void setCurrentDate(DateTime currentDate) {
        this.currentDate.onNext(currentDate);
    }

    /**
     * Any id other than the four buttons, including -1 when no button is checked, yields ONE_DAY.
     */
    private static Period periodForTimeId(int id) {
        switch (id) {
            case R.id.time7:
                return ONE_WEEK;
            case R.id.time14:
                return TWO_WEEKS;
            case R.id.time30:
                return THIRTY_DAYS;
            case R.id.time90:
                return NINETY_DAYS;
            default:
                return ONE_DAY;
        }
    }

    /**
     * hide() exposes the subject as a plain Observable, so callers cannot push values into it.
     */
    protected Observable<Period> getTimePeriodStream() {
        return timePeriod.hide();
    }

    private String getShareSubject() {
        return getString(getShareSubjectResId());
    }


    /**
     * The message is the same text shown in the date header; the bitmap is captured at click time,
     * and failures inside the share helper go to onShareError.
     */
    private Intent createShareIntent(DataLoadRange dataRange) {
        String message = formatDateRangeTitle(dataRange);
        return ShareIntents.Companion.create()
                .createShareIntent(
                        getActivity().getApplicationContext(),
                        captureReportBitmap(),
                        getShareSubject(),
                        message, e -> onShareError(e)
                );
    }

    /**
     * Subscribes the chart stream and the header text first and pushes the checked span last, so
     * every subscriber is in place when the first range is built.
     */
    private void setupDataSubscriptions() {
        if (loadingView != null) {
            loadingView.setRetryAction(this::requestReload);
        }

        // Emits when either source changes once both have a value, so a reload or a new span each
        // produce a range.
        Observable<DataLoadRange> range = Observable.combineLatest(
                reloadSource,
                getDateRangeStream().doOnSubscribe(this::addReloadDisposable),
                LLReportFragment::combineRange
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::addChartDisposable);

        // Loading state and share wiring run on the main thread; the fetch is then started from
        // computation, and switchMap drops any fetch still running when a newer range arrives.
        mDataSource = range
                .doOnNext(dateRange -> showLoadingState(dateRange)) //Set loading layout on screen during load data
                .doOnNext(this::enableShareButton)//Enabled action button
                .observeOn(Schedulers.computation())
                .switchMap(dateRange -> loadChartData(dateRange));

        // Chart data arrives on the main thread because loadChartData observes there.
        disposableDataSource = mDataSource.subscribe(
                data -> onChartDataLoaded(data), //Binding Data to fragment
                this::onChartError);//Error on fragment

        compositeDisposable.add(disposableDataSource);

        // The header updates only when the layout has a date display; subscribing range again here
        // builds a second combineLatest with its own date range.
        if (dateDisplay != null) {
            dateDisplay.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/SourceSansPro-Semibold.ttf"));
            dateDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.text_size_report_header));

            disposableChartTime = range.map(this::formatDateRangeTitle)
                    .subscribe(RxTextView.text(dateDisplay));


            compositeDisposable.add(disposableChartTime);
        }

        // Pushing the checked span starts the first load; without a time group no span is emitted
        // and nothing loads unless a subclass overrides getDateRangeStream.
        if (timeGroup != null) {
            timeGroup.setOnCheckedChangeListener((group, id) -> onTimeGroupChanged(group, id));
            timePeriod.onNext(periodForTimeId(timeGroup.getCheckedRadioButtonId()));
        }
    }

    /**
     * Reached only if the range stream itself fails, which ends it until the next resume; fetch
     * errors are handled inside loadChartData.
     */
    private void onChartError(Throwable e) {
        Logger.error(TAG, "Error updating chart: " + e.getMessage());
        updateReportViews(LoadingLayout.LoadingState.ERROR);
    }

    private void onTimeGroupChanged(RadioGroup group, int id) {
        timePeriod.onNext(periodForTimeId(id));
    }

    /**
     * Each lookup may return null when the layout lacks that id; later code null-checks these
     * fields, except showDaysOfData, which uses daysOfData directly.
     */
    private void bindViews(View fragmentView) {
        if (fragmentView != null) {
            back = (ImageButton) fragmentView.findViewById(R.id.back_button);
            forward = (ImageButton) fragmentView.findViewById(R.id.forward_button);
            dateBar = fragmentView.findViewById(R.id.bar_graph_date_bar);
            dateDisplay = (TextView) fragmentView.findViewById(R.id.date_header);
            timeGroup = (RadioGroup) fragmentView.findViewById(R.id.time_group);
            daysOfData = (TextView) fragmentView.findViewById(R.id.days_of_data);
            loadingView = (LoadingLayout) fragmentView.findViewById(R.id.chartLoadingView);
            shareButton = (ImageView) fragmentView.findViewById(R.id.share);
            statsTimeBar = (LinearLayout) fragmentView.findViewById(R.id.bar_graph_stats_time_bar);
            statsInfoBarView = fragmentView.findViewById(R.id.bar_graph_stats_share_and_info_bar);
            notEnoughData = (TextView) fragmentView.findViewById(R.id.bar_graph_no_data_dashboard);
            chartSummary = (TextView) fragmentView.findViewById(R.id.bar_graph_chart_summary);
            info = (ImageView) fragmentView.findViewById(R.id.info);
            targetRange = (TextView) fragmentView.findViewById(R.id.graph_glucose_target_range);
        }
    }

    private void initListeners() {
        if (info != null) {
            info.setOnClickListener(this::onInfoClicked);
        }
    }

    private void onInfoClicked(View v) {
        showInfoDialog();
    }

    /**
     * Both hooks put the subscription into the current composite so onPause ends it.
     */
    private void addReloadDisposable(Disposable d) {
        compositeDisposable.add(d);
    }

    private void addChartDisposable(Disposable d) {
        compositeDisposable.add(d);
    }

    private void showLoadingState(DataLoadRange dateRange) {
        updateReportViews(LoadingLayout.LoadingState.LOADING);
    }

    /**
     * Runs after showLoadingState for each range, so the button stays enabled while the fetch
     * runs; the listener is replaced each time, so a tap shares the latest range, and an error or
     * a chart without a view model disables it again.
     */
    public void enableShareButton(DataLoadRange dataRange) {
        try {
            if (shareButton != null) {
                shareButton.setEnabled(true);
                shareButton.setOnClickListener(v -> onShareClicked(dataRange, v));
            }
        } catch (Exception ex) {
            String message = "Error enableShareButton " + ex.getMessage();
        }
    }

    private void onShareClicked(DataLoadRange dataRange, View v) {
        shareReport(dataRange);
    }

    /**
     * Sets the error state; since nothing is emitted, renderChart is not called and the chart
     * keeps its previous content.
     */
    private void onChartDataError(Throwable e) {
        String message = "Error loading chart data: " + e.getMessage();
        Logger.error(TAG, message);
        updateReportViews(LoadingLayout.LoadingState.ERROR);
    }

    // Errors are reported and swallowed so the outer stream keeps running
    private ObservableSource<ChartBinding<ModelProvider<ChartModel>, ObjectModelProvider>>
    loadChartData(DataLoadRange dataRange) {

        return fetchChartData(dataRange)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(this::onChartDataError)
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Order matters: NORMAL enables sharing before updateChart may disable it for a missing view
     * model, and days-of-data shown first stays visible because NORMAL hides nothing.
     */
    private void onChartDataLoaded(ChartBinding<ModelProvider<ChartModel>,
            ObjectModelProvider> binding) {
        showDaysOfData(binding);
        updateReportViews(LoadingLayout.LoadingState.NORMAL);
        updateChart(binding);
    }

    /**
     * Built per span emission, so the current time is read from TimeProvider each time the span
     * changes rather than once.
     */
    private static DataLoadRange buildDateRange(Period period) {
        return new DataLoadRange(null,
                new DateTime(TimeProvider.Companion.getCurrentTime()),
                period,
                1,
                TimezoneMode.LOCAL);
    }

    protected Observable<DataLoadRange> getDateRangeStream() {
        return getTimePeriodStream().map(LLReportFragment::buildDateRange);
    }

    /**
     * Returns the visibility before the change; a null view is left alone and reported as GONE.
     */
    protected int swapVisibility(View view, int newVisibility) {
        int currentVisibility;

        if (view != null) {
            currentVisibility = view.getVisibility();
            view.setVisibility(newVisibility);
        } else {
            currentVisibility = View.GONE;
        }

        return currentVisibility;
    }

    private Unit onShareError(Throwable e) {
        String message = "Unable to share report" + e.getMessage();
        Logger.error(TAG, message);
        showToast(getString(R.string.errorMsgUnexpected));
        return null;
    }

    private static void cancelDialog(DialogInterface dialog, int i) {
        dialog.cancel();
    }

    /**
     * Logs the analytics event before building the dialog; the custom title shows the title text
     * with getIconResId as its left drawable, and OK cancels the dialog.
     */
    void showInfoDialog() {
        logInfoEvent();
        View dialogLayout = LayoutInflater.from(requireContext()).inflate(R.layout.reports_item_view, null);
        TextView titleView = (TextView) dialogLayout.findViewById(R.id.txtReportsView);
        titleView.setText(getTitleResId());
        titleView.setCompoundDrawablePadding(10);
        titleView.setCompoundDrawablesWithIntrinsicBounds(getIconResId(), 0, 0, 0);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext(), R.style.Abbott_Dialog_Alert)
                .setCustomTitle(dialogLayout)
                .setMessage(getMessageResId())
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> cancelDialog(dialog, which));

        dialogBuilder.create().show();


    }

    // A reload request re-emits the latest range unchanged
    private static DataLoadRange combineRange(Boolean reloadRequested, DataLoadRange dateRange) {
        return dateRange;
    }

    /**
     * Matches by resolved title text rather than resource id; a title matching none of these logs
     * nothing.
     */
    protected void logInfoEvent() {
        if (TextUtils.equals(getString(getTitleResId()), getString(R.string.daily_patterns_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.DailyPatterns_Info.getKey());
        } else if (TextUtils.equals(getString(getTitleResId()), getString(R.string.low_glucose_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.LowGlucoseEvents_Info.getKey());
        } else if (TextUtils.equals(getString(getTitleResId()), getString(R.string.average_glucose_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.AverageGlucose_Info.getKey());
        } else if (TextUtils.equals(getString(getTitleResId()), getString(R.string.daily_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.DailyGraph_Info.getKey());
        }
    }

    /**
     * Covers more titles than logInfoEvent, including time in target, GMI and sensor usage; the
     * first match wins.
     */
    protected void logShareEvent() {
        if (TextUtils.equals(getString(getTitleResId()), getString(R.string.daily_patterns_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.DailyPatterns_Share.getKey());
        } else if (TextUtils.equals(getString(getTitleResId()), getString(R.string.time_in_target_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.TimeInTarget_Share.getKey());
        } else if (TextUtils.equals(getString(getTitleResId()), getString(R.string.low_glucose_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.LowGlucoseEvents_Share.getKey());
        } else if (TextUtils.equals(getString(getTitleResId()), getString(R.string.average_glucose_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.AverageGlucose_Share.getKey());
        } else if (TextUtils.equals(getString(getTitleResId()), getString(R.string.daily_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.DailyGraph_Share.getKey());
        } else if (TextUtils.equals(getString(getTitleResId()), getString(R.string.gmi_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.GMI_Share.getKey());
        } else if (TextUtils.equals(getString(getTitleResId()), getString(R.string.sensor_usage_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.SensorUsage_Share.getKey());
        }
    }

    /**
     * Only NORMAL enables sharing; LOADING and ERROR also hide days-of-data and the no-data text,
     * while NORMAL leaves both to showDaysOfData and updateChart.
     */
    private void updateReportViews(LoadingLayout.LoadingState state) {

        try {
            if (loadingView != null) {
                loadingView.setState(state);
            }

            if (daysOfData != null && state != LoadingLayout.LoadingState.NORMAL) {
                daysOfData.setVisibility(View.GONE);
            }

            if (shareButton != null) {
                shareButton.setEnabled(state == LoadingLayout.LoadingState.NORMAL);
            }

            if (notEnoughData != null && state != LoadingLayout.LoadingState.NORMAL) {
                notEnoughData.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Logger.error("LLReportFragment", "Error updateReportViews " + ex.getMessage());
        }
    }

    /**
     * Only a DayInfoViewModel carries days-of-data text and color; with other models the view
     * stays hidden from the loading state.
     */
    private void showDaysOfData(ChartBinding<ModelProvider<ChartModel>,
            ObjectModelProvider> binding) {
        if (binding.getPresentationModel() instanceof DayInfoViewModel) {
            DayInfoViewModel dayInfoViewModel = (DayInfoViewModel) binding.getPresentationModel();
            daysOfData.setText(dayInfoViewModel.getDaysOfDataText());
            daysOfData.setTextColor(dayInfoViewModel.getDaysOfDataTextColor());
            daysOfData.setVisibility(View.VISIBLE);
        }
    }

    private void showToast(String text) {
        AppUtils.showDialog(getContext(), null, text);
    }

    /**
     * Logs first, so the share event is recorded even if building the intent or starting the
     * chooser then fails.
     */
    void shareReport(DataLoadRange dataRange) {
        try {
            logShareEvent();
            Intent intent = createShareIntent(dataRange);
            startActivity(Intent.createChooser(intent, getString(R.string.sendChooserTitle)));
        } catch (Exception ex) {
            String message = "Error shareReport " + ex.getMessage();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(getLayoutResId(), container, false);
        return rootView;
    }

    /**
     * After onPause these are already disposed through the composite, so isDisposed is true and
     * nothing runs here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposableDataSource != null && !disposableDataSource.isDisposed()) {
            disposableDataSource.dispose();
            disposableDataSource = null;
        }
        if (disposableChartTime != null && !disposableChartTime.isDisposed()) {
            disposableChartTime.dispose();
            disposableChartTime = null;
        }
    }

    /**
     * Disposing an already disposed CompositeDisposable has no further effect.
     */
    @Override
    public void onDetach() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }

        super.onDetach();
    }

    /**
     * Ends the range and chart streams; anything added to this composite later is disposed at once
     * until onResume creates a new one.
     */
    @Override
    public void onPause() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }

        super.onPause();
    }

    /**
     * The new composite must exist before onResumeHook and setupDataSubscriptions, which add to
     * it.
     */
    @Override
    public void onResume() {
        super.onResume();
        compositeDisposable = new CompositeDisposable();
        onResumeHook();
        setupDataSubscriptions();
    }

    /**
     * Views are bound here, before onResume subscribes, so setupDataSubscriptions sees them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initListeners();
    }

    /**
     * Needs the root view laid out with nonzero size, because Bitmap.createBitmap rejects zero
     * width or height; controls become INVISIBLE rather than GONE so their space is kept and the
     * chart does not shift.
     */
    public Bitmap captureReportBitmap() {
        swapVisibility(statsInfoBarView, View.INVISIBLE);
        swapVisibility(timeGroup, View.INVISIBLE);
        swapVisibility(info, View.INVISIBLE);

        int width = rootView.getWidth();
        int height = rootView.getHeight();

        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

        // Re-measures and lays out at the current size so the hidden controls take effect before
        // drawing.
        rootView.measure(measuredWidth, measuredHeight);
        rootView.layout(0, 0, width, height);

        TextView titleView = createScreenshotTitle();

        int fullWidth = width;
        // Example: a 1080 by 1600 root under a 120-pixel title gives a 1080 by 1720 bitmap.
        int fullHeight = height + titleView.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(fullWidth, fullHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        titleView.draw(canvas);
        // Moves the origin below the title so the root is drawn under it instead of over it.
        canvas.translate(0f, titleView.getHeight());

        rootView.draw(canvas);

        swapVisibility(timeGroup, View.VISIBLE);
        swapVisibility(statsInfoBarView, View.VISIBLE);
        swapVisibility(info, View.VISIBLE);

        return bitmap;
    }

    /**
     * Returns an unattached, laid-out TextView, so the caller can draw it straight onto a canvas.
     */
    protected TextView createScreenshotTitle() {
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // The first title is only measured; its height sizes the returned one
        TextView measuredTitle = (TextView) mInflater.inflate(R.layout.screenshot_title, null);
        measuredTitle.setText(getTitleResId());

        // Width is capped at the root width so long titles wrap, and height is unspecified so the
        // measured height covers every line.
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(rootView.getWidth(), View
                .MeasureSpec.AT_MOST);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View
                .MeasureSpec.UNSPECIFIED);

        measuredTitle.measure(measuredWidth, measuredHeight);

        TextView titleView = (TextView) mInflater.inflate(R.layout.screenshot_title, null);

        titleView.layout(0, 0, rootView.getWidth(), measuredTitle.getMeasuredHeight());
        titleView.setText(getTitleResId());

        return titleView;
    }

    public void disableShareButton() {
        if (shareButton != null) {
            shareButton.setEnabled(false);
        }
    }

    /**
     * Any end time in hour 0 moves back one minute, so an end of 00:00 on the 15th is shown as the
     * 14th, while 00:30 only becomes 00:29.
     */
    protected String formatDateRangeTitle(DataLoadRange dateRange) {
        DateTime endDate = dateRange.getPerceivedEndTime();
        if (endDate.getHourOfDay() == 0) {
            endDate = endDate.minusMillis(60000);
        }
        DateTime startDate = dateRange.getPerceivedStartTime();

        String format1;
        String format2;
        // Patterns follow what the two ends share: different years use the full short-month
        // pattern for both, different months give the start a short-month pattern, same month
        // gives it a day-only one; all use the default locale.
        if (endDate.getYear() != startDate.getYear()) {
            format1 = getString(R.string.reportHeaderShortMonthFullFormat);
            format2 = getString(R.string.reportHeaderShortMonthFullFormat);
        } else if (endDate.getMonthOfYear() != startDate.getMonthOfYear()) {
            format1 = getString(R.string.reportHeaderShortMonthFormat);
            format2 = getString(R.string.reportHeaderShortMonthFullFormat);
        } else {
            // Start and end on the same day produce a single full date instead of a range.
            if (endDate.getDayOfMonth() == startDate.getDayOfMonth()) {
                return FastDateFormat.getInstance(getString(R.string.reportHeaderFullDateFormat),
                        Locale.getDefault()).format(endDate.toDate());
            }

            format1 = getString(R.string.reportHeaderDayOnlyFormat);
            format2 = getString(R.string.reportHeaderFullDateFormat);
        }

        FastDateFormat startFormat = FastDateFormat.getInstance(format1, Locale.getDefault());
        FastDateFormat endFormat = FastDateFormat.getInstance(format2, Locale.getDefault());

        return getString(R.string.reportHeaderDateRangeFormat, startFormat.format(startDate.toDate
                ()), endFormat.format(endDate.toDate()));
    }

    /**
     * renderChart runs first; a null view model then disables sharing and shows the no-data view,
     * otherwise that view is hidden.
     */
    protected void updateChart(ChartBinding<ModelProvider<ChartModel>,
            ObjectModelProvider> data) {
        renderChart(data);
        if (data.getViewModel() == null) {
            disableShareButton();
            EmailResetDialog.launchShow(notEnoughData);
        } else {
            EmailResetDialog.launchHide(notEnoughData);
        }
    }
}
