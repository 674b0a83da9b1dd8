/*
 * Loads glucose statistics for a chosen period and shows them as a report chart that subclasses
 * draw. A radio group pushes a period into a BehaviorSubject, and createChartTimeSource turns each
 * period into a DataLoadRange ending at the current time. combineLatest with a reload subject lets
 * reload() re-emit the latest range. Each range sets the loading view to LOADING, and switchMap
 * then starts a loader on the io scheduler, dropping any earlier one, so results reach
 * onDataLoaded and the subclass's updateChart on the main thread. Subscriptions are rebuilt in
 * onResume and disposed in onPause, so onCreateView must have bound the views first.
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

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;

import com.renlalio.trident.app.database.GlucoseReadingRepository;
import com.renlalio.trident.app.database.managers.NotesManager;
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment;
import com.renlalio.trident.app.frameworks.utils.Logger;
import com.renlalio.trident.app.services.ServiceDirectory;
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys;
import com.renlalio.trident.app.ui.stats.HistoricDataScope;
import com.renlalio.trident.app.ui.stats.StatsChartData;
import com.renlalio.trident.app.ui.stats.util.ShareIntents;
import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.renlalio.trident.app.util.AppUtils;
import com.renlalio.trident.app.util.TimeProvider;
import com.renlalio.trident.app.views.charts.GlucoseGraphBuilder;
import com.freestylelibre3.app.de.R;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import com.jakewharton.rxbinding2.widget.RxTextView;

import app.glucose3.GlucoseNumberFormat;

import app.glucose2.GlucoseRecord;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.time.FastDateFormat;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Period;

/**
 * Subclasses supply the layout through getLayoutResId and the drawing through updateChart, and
 * override the resource-id hooks for title, icon, dialog text and share subject.
 */
abstract public class ChartLoadingFragment extends AbbottBaseFragment {

    /**
     * Prefix for the logged share failure; the exception message is appended directly after it
     * with no separator.
     */
    public static final String UNABLE_TO_SHARE_REPORT = "Unable to share report";
    private static final String TAG = ChartLoadingFragment.class.getName();
    protected static final Period NO_TIME = Period.days(0);
    protected static final Period ONE_WEEK = Period.days(7);
    protected static final Period TWO_WEEKS = Period.days(14);
    protected static final Period THIRTY_DAYS = Period.days(30);
    /**
     * Also the fallback period whenever the checked radio id is not one of the three known
     * buttons.
     */
    protected static final Period NINETY_DAYS = Period.days(90);
    private final HistoricDataScope dataRequest;
    private final TimezoneMode zoneMode;
    /**
     * Starts with no value, so no range and no load exist until subscribeToData pushes the checked
     * button's period; later subscribers get the latest period replayed.
     */
    private final BehaviorSubject<Period> timePeriod = BehaviorSubject.create();
    /**
     * Starts at true so combineLatest can emit as soon as the first period arrives; each later
     * push re-emits the last built range.
     */
    private final BehaviorSubject<Boolean> reloadSource = BehaviorSubject.createDefault(true);
    protected GlucoseNumberFormat gf;
    protected int minimumDaysOfHistoricalDataRequired = 0;
    /* Data Loader */
    private CompositeDisposable disposable;
    private Disposable disposableChartTime;
    private Disposable disposableDataSource;
    private Observable<StatsChartData> mDataSource;
    private GlucoseReadingRepository dataManager;
    private NotesManager notesManager;
    private View rootView;
    /**
     * Replaced by a new instance in every onResume, since a disposed CompositeDisposable
     * immediately disposes anything added to it later.
     */
    private CompositeDisposable compositeDisposable;
    private RadioGroup timeGroup;
    private TextView dateDisplay;
    private View dateBar;
    private ImageButton back;
    private ImageButton forward;
    private ImageView shareButton;
    private ImageView info;
    private LoadingLayout loadingView;
    protected TextView daysOfData;
    private LinearLayout statsTimeBar;
    private View statsInfoBarView;
    /* Views */
    protected TextView notEnoughData;

    /**
     * The repository and notes manager are fetched once here; dataRequest and zoneMode are handed
     * unchanged to every loader.
     */
    protected ChartLoadingFragment(HistoricDataScope dataRequest, TimezoneMode zoneMode) {
        this.dataRequest = dataRequest;
        this.zoneMode = zoneMode;
        dataManager = GlucoseReadingRepository.Companion.getInstance();
        notesManager = NotesManager.INSTANCE;
        gf = new GlucoseNumberFormat();
    }

    // A reload only re-emits the latest chart time.
    private static DataLoadRange combineChartTime(Boolean dummy, DataLoadRange chartTime) {
        return chartTime;
    }

    /**
     * RadioGroup.getCheckedRadioButtonId returns -1 when nothing is checked, which also lands in
     * the ninety-day default.
     */
    private static Period periodForRadioId(@IdRes int id) {
        switch (id) {
            case R.id.time30:
                return THIRTY_DAYS;
            case R.id.time7:
                return ONE_WEEK;
            case R.id.time14:
                return TWO_WEEKS;
            default:
                return NINETY_DAYS;
        }
    }

    private String getShareSubject() {
        return getString(getShareSubjectResId());
    }

    /**
     * Capturing the chart hides and restores some controls before the intent is built. The header
     * text is formatted the same way as the on-screen date header. The error callback logs the
     * failure and shows the generic unexpected-error dialog.
     */
    private Intent createShareIntent(DataLoadRange chartTime) {
        Bitmap chartBitmap = captureChart();
        String chartTitle = getShareSubject();
        final String reportDatePeriod = formatDateHeader(chartTime);
        return ShareIntents.Companion.create().createShareIntent(requireActivity().getApplicationContext(), chartBitmap, chartTitle, reportDatePeriod, (s) ->
        {
            String msg = UNABLE_TO_SHARE_REPORT + s.getMessage();
            Logger.error(TAG, msg);
            showErrorMessage(getString(R.string.errorMsgUnexpected));
            return null;
        });
    }

    /**
     * Must run after onResume has created compositeDisposable, because the subscribe hooks add
     * their disposables to it. On a later resume, timePeriod still holds the old period and
     * replays it on subscription, before the currently checked period is pushed at the end of this
     * method.
     */
    private void subscribeToData() {
        if (loadingView != null) {
            loadingView.setRetryAction(this::reload);
        }

        // The resulting observable is cold and is subscribed twice below, once for data and once
        // for the header. Each subscription builds its own chain and reads the clock in
        // buildChartTime separately.
        Observable<DataLoadRange> chartTimeSource = Observable.combineLatest(reloadSource, createChartTimeSource(), ChartLoadingFragment::combineChartTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::trackDisposable);

        // LOADING is shown before each request. switchMap disposes the loader for the previous
        // range, so a slow result for an old period never reaches onDataLoaded.
        mDataSource = chartTimeSource
                .doOnNext(this::onLoadingStarted)
                .doOnNext(ChartLoadingFragment::logDataRequest)
                .switchMap(this::loadChartData);

        // Loader errors are absorbed inside loadChartData, so onDataError only sees failures in
        // the range chain itself. After it fires, this subscription is finished until the next
        // onResume.
        disposableDataSource = mDataSource.subscribe(this::onDataLoaded, this::onDataError);
        compositeDisposable.add(disposableDataSource);

        if (dateDisplay != null) {
            // The typeface is created from assets again on every resume, because this method runs
            // from onResume.
            Typeface sourceSansPro = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro-Semibold.ttf");
            dateDisplay.setTypeface(sourceSansPro);
            dateDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_report_header));

            // The header text follows every emitted range; bindView ends the subscription when
            // dateDisplay is detached from its window.
            disposableChartTime = chartTimeSource
                    .map(this::formatDateHeader)
                    .compose(RxLifecycleAndroid.bindView(dateDisplay))
                    .subscribe(RxTextView.text(dateDisplay));

            compositeDisposable.add(disposableChartTime);
        }

        // The listener is attached before the current selection is pushed, so later taps and the
        // initial period use the same path.
        if (timeGroup != null) {
            timeGroup.setOnCheckedChangeListener(this::onTimeGroupChanged);
            this.timePeriod.onNext(periodForRadioId(timeGroup.getCheckedRadioButtonId()));
        }
    }

    /**
     * Any id missing from the subclass layout leaves its field null, which is why the other
     * methods check each view for null.
     */
    private void bindViews(View rootView) {

        if ((rootView == null))
            return;

        back = rootView.findViewById(R.id.back_button);
        forward = rootView.findViewById(R.id.forward_button);
        dateBar = rootView.findViewById(R.id.bar_chart_include_header);
        dateDisplay = rootView.findViewById(R.id.date_header);
        timeGroup = rootView.findViewById(R.id.time_group);
        daysOfData = rootView.findViewById(R.id.days_of_data);
        loadingView = rootView.findViewById(R.id.chartLoadingView);
        shareButton = rootView.findViewById(R.id.share);
        statsTimeBar = rootView.findViewById(R.id.bar_chart_include_time_bar);
        statsInfoBarView = rootView.findViewById(R.id.bar_chart_include_share_and_info_bar);
        notEnoughData = rootView.findViewById(R.id.not_enough_data);
        info = rootView.findViewById(com.google.firebase.R.id.info);

    }

    /**
     * Returns 0 by default, as do the three hooks below. getString and the dialog builder resolve
     * these ids, so a subclass that shows the info dialog or shares must override them with real
     * resources.
     */
    public int getDialogMessageResId() {
        return 0;
    }

    public int getTitleResId() {
        return 0;
    }

    public int getShareSubjectResId() {
        return 0;
    }

    public int getIconResId() {
        return 0;
    }

    private void onShareClicked(DataLoadRange chartTime, View v) {
        shareChart(chartTime);
    }

    /**
     * The clock is read on every period emission, so the range ends at the moment the period was
     * chosen or replayed. A reload keeps that same end time, because it reuses the last built
     * range.
     */
    private DataLoadRange buildChartTime(Period duration) {
        return new DataLoadRange(null, new DateTime(TimeProvider.Companion.getCurrentTime()), duration, 1, zoneMode);
    }

    private void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    private void onInfoClicked(View v) {
        showReportDialog();
    }

    /**
     * The days text is set before the state goes to NORMAL, which leaves it visible, since only
     * non-NORMAL states hide it. updateChart runs last, so the subclass can override the
     * not-enough-data and share state set here.
     */
    private void onDataLoaded(StatsChartData datum) {
        updateDaysOfData2(datum);
        updateReportViews(LoadingLayout.LoadingState.NORMAL);
        updateChart(datum);
    }

    private void onDataError(Throwable error) {
        Logger.error(TAG, "updating chart: " + error.getMessage());
        updateReportViews(LoadingLayout.LoadingState.ERROR);
    }


    /**
     * Returns the view's previous visibility, or GONE for a null view, and changes nothing in that
     * case.
     */
    protected int setViewVisibility(View view, int visibility) {
        int originVisibility = View.GONE;
        if (view != null) {
            originVisibility = view.getVisibility();
            view.setVisibility(visibility);
        }
        return originVisibility;
    }

    private void onTimeGroupChanged(RadioGroup group, int checkedId) {
        timePeriod.onNext(periodForRadioId(checkedId));
    }

    private void trackDisposable(Disposable it) {
        compositeDisposable.add(it);
    }

    /**
     * LOADING hides the days count, disables sharing and hides the not-enough-data text until a
     * result arrives.
     */
    private void onLoadingStarted(DataLoadRange range) {
        updateReportViews(LoadingLayout.LoadingState.LOADING);
    }

    private static void logDataRequest(DataLoadRange range) {
        String logStart = String.format("Requesting data for %s to %s", range.getPerceivedStartTime(), range.getPerceivedEndTime());
    }

    private static void logChartLoadError(Throwable err) {
        String msg = "initObservables Error loading chart data: " + err.getMessage();
        Logger.error(TAG, msg);
    }

    private void onChartError(Throwable err) {
        updateReportViews(LoadingLayout.LoadingState.ERROR);
    }

    /**
     * On failure the error is logged, the view switches to ERROR, and the stream is replaced by an
     * empty one. The failed load then simply completes inside switchMap, and the outer stream
     * keeps waiting for the next period or reload, which the loading view's retry action triggers.
     */
    private Observable<StatsChartData> loadChartData(DataLoadRange chartTime) {
        return StatsChartData.createLoader(dataManager, notesManager, chartTime, dataRequest, zoneMode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(ChartLoadingFragment::logChartLoadError)
                .doOnError(this::onChartError)
                .onErrorResumeNext(Observable.empty());
    }


    private static void cancelDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }


    /**
     * The info analytics event is sent before the dialog is built. The custom title shows the
     * subclass title text with its icon on the left, 10 px apart. OK just cancels the dialog.
     */
    private void showReportDialog() {
        trackInfoEvent();
        View messageView = LayoutInflater.from(requireContext()).inflate(R.layout.reports_item_view, null);
        TextView reportsItemTxtView = messageView.findViewById(R.id.txtReportsView);
        reportsItemTxtView.setText(getTitleResId());
        reportsItemTxtView.setCompoundDrawablePadding(10);
        reportsItemTxtView.setCompoundDrawablesWithIntrinsicBounds(getIconResId(), 0, 0, 0);

        AlertDialog alertDialog = new AlertDialog.Builder(requireContext(), R.style.Abbott_Dialog_Alert)
                .setCustomTitle(messageView)
                .setMessage(getDialogMessageResId())
                .setPositiveButton(getString(R.string.ok), ChartLoadingFragment::cancelDialog)
                .create();

        alertDialog.show();
    }

    /**
     * Counts distinct local calendar dates that have at least one reading before the end of today
     * and compares them with the requested number of days. For example, a 14-day period with
     * readings at 08:00 and 20:00 on one date, plus readings on nine other dates, shows 10 of 14,
     * in red.
     */
    private void updateDaysOfData2(StatsChartData datum) {
        String logGotData = "updateDaysOfData(): Got data for " + datum.chartTime.getPerceivedStartTime() + " to " + datum.chartTime.getPerceivedEndTime();
        if (daysOfData != null) {
            // Period.getDays reads only the days field; every period built here comes from
            // Period.days, so it holds the whole length.
            int days = datum.chartTime.daysToLoad.getDays();
            Set<LocalDate> localDates = new HashSet<>();
            final List<GlucoseRecord> allValidReadings = GlucoseGraphBuilder.readingsBeforeEndOfToday(datum.historicGlucoseReadings);
            for (GlucoseRecord glucoseReading : allValidReadings) {
                DateTime glucoseTime = new DateTime(glucoseReading.getTimestampLocal()).withTimeAtStartOfDay();
                localDates.add(glucoseTime.toLocalDate());
            }
            int daysLoggedActual = localDates.size();
            int daysLoggedExpected = days;
            daysOfData.setText(String.format(getResources().getString(R.string.days_of_data), daysLoggedActual, daysLoggedExpected));
            // Fewer days with readings than requested are shown in red
            if (daysLoggedActual < daysLoggedExpected) {
                daysOfData.setTextColor(getResources().getColor(R.color.red_dark));
            } else {
                daysOfData.setTextColor(Color.DKGRAY);
            }
            daysOfData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * NORMAL enables sharing and shows the not-enough-data text; any other state disables sharing
     * and hides both the days count and that text. Exceptions are logged and swallowed, so a view
     * error here cannot end the data stream that calls it.
     */
    private void updateReportViews(LoadingLayout.LoadingState loadingState) {
        try {
            if (loadingView != null) {
                loadingView.setState(loadingState);
            }
            if (daysOfData != null && loadingState != LoadingLayout.LoadingState.NORMAL) {
                daysOfData.setVisibility(View.GONE);
            }

            if (shareButton != null)
                shareButton.setEnabled(loadingState == LoadingLayout.LoadingState.NORMAL);

            if (notEnoughData != null) {
                notEnoughData.setVisibility(loadingState == LoadingLayout.LoadingState.NORMAL ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            Logger.error("ChartLoadingFragment", "Error updateReportViews " + e.getMessage());
        }
    }

    private void initListeners() {
        if (info != null) {
            info.setOnClickListener(this::onInfoClicked);
        }
    }

    private void showErrorMessage(String message) {
        AppUtils.showDialog(requireContext(), null, message);
    }

    /**
     * hide() lets subclasses observe the periods without being able to push new ones.
     */
    protected Observable<Period> getTimePeriods() {
        return timePeriod.hide();
    }

    /**
     * combineLatest re-emits the last range for this value, which triggers a fresh load through
     * switchMap.
     */
    public void reload() {
        reloadSource.onNext(true);
    }

    /**
     * The analytics event is recorded before the chooser starts; the bitmap is captured while the
     * intent is built.
     */
    void shareChart(DataLoadRange chartTime) {
        trackShareEvent();
        startActivity(Intent.createChooser(createShareIntent(chartTime), getString(R.string.sendChooserTitle)));
    }

    protected void trackInfoEvent() {
        // Picks the event by comparing the resolved title text with three known info titles; any
        // other title sends no event. The same matching is used for share events below.
        if (TextUtils.equals(getString(getTitleResId()), getString(R.string.time_in_target_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.TimeInTarget_Info.getKey());
        } else if (TextUtils.equals(getString(getTitleResId()), getString(R.string.gmi_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.GMI_Info.getKey());
        } else if (TextUtils.equals(getString(getTitleResId()), getString(R.string.sensor_usage_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.SensorUsage_Info.getKey());
        }
    }

    protected void trackShareEvent() {
        if (TextUtils.equals(getString(getTitleResId()), getString(R.string.time_in_target_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.TimeInTarget_Share.getKey());
        } else if (TextUtils.equals(getString(getTitleResId()), getString(R.string.gmi_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.GMI_Share.getKey());
        } else if (TextUtils.equals(getString(getTitleResId()), getString(R.string.sensor_usage_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.SensorUsage_Share.getKey());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. The views are bound before listeners are
        // set, and rootView is kept for captureChart.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        bindViews(rootView);
        initListeners();
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    abstract protected int getLayoutResId();

    /**
     * The data and header disposables are also held by compositeDisposable, so these checks only
     * dispose them if onPause has not already done so.
     */
    @Override
    public void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        if (disposableDataSource != null && !disposableDataSource.isDisposed()) {
            disposableDataSource.dispose();
            disposableDataSource = null;
        }
        if (disposableChartTime != null && !disposableChartTime.isDisposed()) {
            disposableChartTime.dispose();
            disposableChartTime = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onDetach();
    }

    /**
     * Disposing here stops loads and header updates while paused; onResume builds a new container
     * and subscribes again, which triggers a fresh load.
     */
    @Override
    public void onPause() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onPause();
    }

    /**
     * The container must exist before setupChart and subscribeToData add to it. setupChart runs
     * first, so a subclass's chart configuration is in place before any data arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        compositeDisposable = new CompositeDisposable();
        setupChart();
        subscribeToData();
    }

    protected void setupChart() {
        // override for further configuring of chart view after initial instantiation
    }

    protected abstract void updateChart(StatsChartData datum);

    /**
     * Controls are hidden with INVISIBLE rather than GONE, so they keep their space and the chart
     * does not shift. The root is measured and laid out again at its current size. The bitmap is
     * as tall as the root plus the title: a 1080×1600 root with a 120 px title gives 1080×1720.
     * Afterwards the three views are set to VISIBLE regardless of their earlier state.
     * Bitmap.createBitmap rejects a zero width, so the root must already be laid out.
     */
    public Bitmap captureChart() {
        //Remove a few views to keep an overview of the charts' graph
        setViewVisibility(statsInfoBarView, View.INVISIBLE);
        setViewVisibility(info, View.INVISIBLE);
        setViewVisibility(timeGroup, View.INVISIBLE);

        //Get rootView dimensions
        int rootViewHeight = rootView.getHeight();
        int rootViewWidth = rootView.getWidth();

        //Measure and lay out the rootView at its current size
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(rootViewWidth, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(rootViewHeight, View.MeasureSpec.EXACTLY);
        rootView.measure(measuredWidth, measuredHeight);
        rootView.layout(0, 0, rootViewWidth, rootViewHeight);

        TextView tv = createScreenshotTitle();


        //Associate the canvas and draw in it
        Bitmap canvasBitmap = Bitmap.createBitmap(rootViewWidth, rootViewHeight + tv.getHeight(), Bitmap.Config.ARGB_8888);
        //canvas will be the renderer associated with the screenshot
        Canvas canvas = new Canvas(canvasBitmap);
        // White fill first so transparent areas of the views do not come out transparent in the
        // shared image.
        canvas.drawColor(Color.WHITE);
        tv.draw(canvas);
        canvas.translate(0, tv.getHeight());
        rootView.draw(canvas);

        //Reset the time range and share icon to visible
        setViewVisibility(timeGroup, View.VISIBLE);
        setViewVisibility(info, View.VISIBLE);
        setViewVisibility(statsInfoBarView, View.VISIBLE);

        return canvasBitmap;
    }

    /**
     * One copy is measured with its width capped at the root width and unbounded height, to find
     * the title height. That height is then applied to the copy that is returned, which
     * captureChart draws and uses to offset the chart.
     */
    protected TextView createScreenshotTitle() {
        //Prepare the title to be drawn on the canvas
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView tv = (TextView) inflater.inflate(R.layout.screenshot_title, null);
        tv.setText(getTitleResId());

        //Change the title TextView width to be the as the image
        int textViewHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int textViewWidth = View.MeasureSpec.makeMeasureSpec(rootView.getWidth(), View.MeasureSpec.AT_MOST);
        tv.measure(textViewWidth, textViewHeight);

        //A second title view is laid out with the height measured above
        TextView titleView = (TextView) inflater.inflate(R.layout.screenshot_title, null);
        titleView.layout(0, 0, rootView.getWidth(), tv.getMeasuredHeight());
        titleView.setText(getTitleResId());
        return titleView;
    }

    /**
     * Shows the date bar of a report that has data, and lets it be shared for that range.
     */
    protected void showChartTime(DataLoadRange chartTime) {
        setViewVisibility(dateBar, View.VISIBLE);
        enableShare(chartTime);
    }

    /**
     * INVISIBLE keeps the bar's space so the chart below does not move.
     */
    protected void hideChartTime() {
        setViewVisibility(dateBar, View.INVISIBLE);
        disableShare();
    }

    public void disableShare() {
        if (shareButton != null) {
            shareButton.setEnabled(false);
        }
    }

    /**
     * Each call replaces the click listener, so sharing always uses the range from the latest
     * call.
     */
    public void enableShare(DataLoadRange chartTime) {
        if (shareButton != null) {
            shareButton.setEnabled(true);
            shareButton.setOnClickListener(v -> onShareClicked(chartTime, v));
        }
    }

    /**
     * Subclasses may override this to supply ranges another way. The subscription's disposable
     * goes into compositeDisposable, so it ends with the others on pause.
     */
    protected Observable<DataLoadRange> createChartTimeSource() {
        return getTimePeriods()
                .map(this::buildChartTime)
                .doOnSubscribe(this::addDisposable);
    }

    /**
     * Picks begin and end patterns by comparing the two dates after shifting the end. Because the
     * shift is one minute, an end at exactly 00:00 becomes 23:59 on the previous day.
     */
    protected String formatDateHeader(DataLoadRange timeRange) {

        DateTime end = timeRange.getPerceivedEndTime();

        // An end at midnight belongs to the previous day
        if (end.getHourOfDay() == 0) {
            end = end.minusMillis(60000);
        }

        DateTime begin = timeRange.getPerceivedStartTime();

        int beginDateHeaderFormatResId = R.string.reportHeaderDayOnlyFormat;
        int endDateHeaderFormatResId = R.string.reportHeaderFullDateFormat;

        // Different years use the short-month full pattern on both sides. Different months in one
        // year use the short-month pattern for the begin date. The same day gives a single date.
        // Same month, different days keep the day-only begin and full end set above.
        if (end.getYear() != begin.getYear()) {
            beginDateHeaderFormatResId = R.string.reportHeaderShortMonthFullFormat;
            endDateHeaderFormatResId = R.string.reportHeaderShortMonthFullFormat;
        } else if (end.getMonthOfYear() != begin.getMonthOfYear()) {
            beginDateHeaderFormatResId = R.string.reportHeaderShortMonthFormat;
            endDateHeaderFormatResId = R.string.reportHeaderShortMonthFullFormat;
        } else if (end.getDayOfMonth() == begin.getDayOfMonth()) {
            String rebuild = this.getString(R.string.reportHeaderFullDateFormat);
            FastDateFormat formatter = FastDateFormat.getInstance(rebuild, Locale.getDefault());
            return formatter.format(end.toDate());
        }

        String rebuildBegin = this.getString(beginDateHeaderFormatResId);
        String rebuildEnd = this.getString(endDateHeaderFormatResId);
        FastDateFormat beginFormat = FastDateFormat.getInstance(rebuildBegin, Locale.getDefault());
        FastDateFormat endFormat = FastDateFormat.getInstance(rebuildEnd, Locale.getDefault());
        // The range resource receives the begin text first and the end text second.
        return this.getString(R.string.reportHeaderDateRangeFormat, beginFormat.format(begin.toDate()), endFormat.format(end.toDate()));

    }
}
