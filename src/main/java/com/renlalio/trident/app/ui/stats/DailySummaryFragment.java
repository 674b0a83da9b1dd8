/*
 * Shows one day of glucose readings and notes as a chart, with back and forward buttons and a
 * calendar picker for changing the day. Every value of the inherited currentDate becomes a one-day
 * load range through getDateRangeStream, and the base-class hooks fetchChartData and renderChart
 * turn that range into a chart and show it or an empty-data message. Navigation is limited to a
 * 90-day window ending on the day the fragment was created. onViewCreated must run first: it binds
 * views and sets the starting day. onResumeHook then subscribes the calendar stream, and onDestroy
 * disposes it.
 */
package com.renlalio.trident.app.ui.stats;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.jakewharton.rxbinding2.view.RxView;

import com.renlalio.trident.app.core.appConfig.AppConfig;
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys;
import com.renlalio.trident.app.database.GlucoseReadingRepository;
import com.renlalio.trident.app.database.managers.NotesManager;
import com.renlalio.trident.app.entities.NotesEntity;
import com.renlalio.trident.app.frameworks.utils.Logger;
import com.renlalio.trident.app.stats.DataLoadRange;
import com.renlalio.trident.app.stats.LLReportFragment;
import com.renlalio.trident.app.stats.TimezoneMode;
import com.renlalio.trident.app.ui.widgets.calendar.CalendarPickerDialog;
import com.renlalio.trident.app.util.EmailResetDialog;
import com.renlalio.trident.app.util.TimeProvider;
import com.renlalio.trident.app.views.charts.ChartBinding;
import com.renlalio.trident.app.views.charts.ChartBuilder;
import com.renlalio.trident.app.views.charts.ChartModel;
import com.renlalio.trident.app.views.charts.ChartModelFactory;
import com.renlalio.trident.app.views.charts.GraphFeature;
import com.renlalio.trident.app.views.charts.ChartState;
import com.renlalio.trident.app.views.charts.GlucoseGraphType;
import com.renlalio.trident.app.views.charts.GlucoseGraphBuilder;
import com.renlalio.trident.app.views.charts.GraphModel;
import com.renlalio.trident.app.views.charts.ChartParameters;
import com.renlalio.trident.app.views.charts.LLLineChartView;
import com.renlalio.trident.app.views.charts.ModelProvider;
import com.renlalio.trident.app.views.charts.NotesChartModel;
import com.renlalio.trident.app.views.charts.ObjectModelProvider;
import com.freestylelibre3.app.de.R;

import app.glucose3.GlucoseSettings;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import app.glucose2.GlucoseRecord;

public class DailySummaryFragment extends LLReportFragment implements CalendarPickerDialog.OnDateSetListener {
    /**
     * Bundle key for the selected day. It is saved as a LocalDate in onSaveInstanceState and read
     * back in onViewCreated.
     */
    private static final String DAILY_SUMMARY_CURRENT_DAY = "DailySummaryCurrentDay";
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageView datePicker;
    private LinearLayout datePickerbar;
    private LLLineChartView glucoseChart;
    /**
     * Midnight of the current day, fixed when the fragment is constructed. Both the navigation
     * window and the calendar range are anchored to it, and it is not refreshed if the fragment
     * outlives the day.
     */
    private final DateTime mTodayDate = new DateTime(TimeProvider.Companion.now()).withTimeAtStartOfDay();
    /**
     * Calendar subscription created in onResumeHook; onDestroy disposes it.
     */
    private Disposable disposableCalendarRequests;

    /**
     * Emits once per tap on the date picker bar and acts as the trigger side of the combineLatest
     * in onResumeHook.
     */
    private Observable<Object> createDatePickerClicks() {
        return RxView.clicks(this.datePickerbar).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A missing key gives false. Otherwise the value's text is parsed, so anything other than
     * "true" (any case) also gives false.
     */
    private Boolean isUserThresholdsEnabled() {
        Object retrieveConfigurationForKey = AppConfig.INSTANCE.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.UserThresholds.toString());

        if (retrieveConfigurationForKey != null) {
            return Boolean.parseBoolean(retrieveConfigurationForKey.toString());
        }
        return false;
    }

    private void setNavigationListeners() {
        this.backButton.setOnClickListener(this::onBackClicked);
        this.forwardButton.setOnClickListener(this::onForwardClicked);
    }

    /**
     * With a null view every field stays unset. statsTimeBar is inherited and is bound here as
     * well.
     */
    private void bindViews(View view) {
        if (view != null) {
            this.glucoseChart = view.findViewById(R.id.glucose_line_chart);
            this.datePicker = view.findViewById(R.id.date_picker);
            this.datePickerbar = view.findViewById(R.id.date_picker_bar);
            this.backButton = view.findViewById(R.id.back_button);
            this.forwardButton = view.findViewById(R.id.forward_button);
            this.statsTimeBar = view.findViewById(R.id.stats_time_bar);
        }
    }

    /**
     * Turns any time of day into a range that starts at that day's midnight with no explicit end
     * and a one-day period, in local time.
     */
    private static DataLoadRange createRequestForDay(DateTime day) {
        return new DataLoadRange(day.withTimeAtStartOfDay(), null, LLReportFragment.ONE_DAY, 7, TimezoneMode.LOCAL);
    }

    /**
     * Loads historic readings and notes on the io scheduler. An error becomes an empty stream, so
     * loadDailyDates then emits no list and the calendar trigger in onResumeHook never fires.
     */
    private static ObservableSource<StatsChartData> loadRecords(DataLoadRange range) {
        return StatsChartData.createLoaderLegacy(GlucoseReadingRepository.Companion.getInstance(), NotesManager.INSTANCE, range, HistoricDataScope.HISTORIC_AND_NOTES, TimezoneMode.LOCAL)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Runs the day extraction on the computation scheduler.
     */
    private static ObservableSource<List<LocalDate>> toDayList(StatsChartData data) {
        return extractDatesFromData(data).subscribeOn(Schedulers.computation());
    }

    /**
     * These three helpers reduce a timestamp to its calendar day, so several entries on the same
     * day map to one equal LocalDate.
     */
    private static LocalDate getNoteDate(NotesEntity note) {
        return note.getEntryDateTime().withTimeAtStartOfDay().toLocalDate();
    }

    private static LocalDate getRealtimeReadingDate(GlucoseRecord r) {
        return new DateTime(r.getTimestampLocal()).withTimeAtStartOfDay().toLocalDate();
    }

    private static LocalDate getHistoricReadingDate(GlucoseRecord r) {
        return new DateTime(r.getTimestampLocal()).withTimeAtStartOfDay().toLocalDate();
    }

    /**
     * Reorders the arguments for filterDatesBetween so the call fits the map step in onResumeHook.
     */
    private static List filterDatesInRange(LocalDate startDate, LocalDate endDate, List list) {
        return filterDatesBetween(list, startDate, endDate);
    }

    private void openCalendarPicker(LocalDate startDate, LocalDate endDate, List list) {
        showCalendarPickerDialog(startDate, endDate, list);
    }

    private static Drawable getButtonDrawable(ImageButton buttonView) {
        return buttonView != null ? buttonView.getDrawable() : null;
    }

    private static void tintDrawable(Drawable drawable) {
        if (drawable != null) {
            DrawableCompat.setTintList(drawable, null);
        }
    }

    public static Fragment newInstance() {
        return new DailySummaryFragment();
    }

    /**
     * Bounds the picker to minDate..maxDate, preselects the current day and marks the days that
     * have data. This fragment, an OnDateSetListener, is registered as the dialog's target.
     */
    private void showCalendarPickerDialog(LocalDate minDate, LocalDate maxDate, List<LocalDate> highlightedDates) {
        CalendarPickerDialog dialog = CalendarPickerDialog.Companion.createInstance(minDate, maxDate, this.currentDate.getValue().toLocalDate());

        dialog.setHighlightedDates(highlightedDates);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "calendar_picker");
    }

    private Boolean isAltGlucoseScreensEnabled() {
        Object retrieveConfigurationForKey = AppConfig.INSTANCE.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.AltGlucoseScreens.toString());

        if (retrieveConfigurationForKey != null) {
            return Boolean.parseBoolean(retrieveConfigurationForKey.toString());
        }
        return false;
    }


    /**
     * The bounds are inclusive: a date equal to from or till is kept. Input order is preserved and
     * an empty list gives an empty result.
     */
    private static List<LocalDate> filterDatesBetween(List<LocalDate> data, LocalDate from, LocalDate till) {
        List<LocalDate> result = new ArrayList<>();
        Iterator<LocalDate> it = data.iterator();
        while (it.hasNext()) {
            LocalDate date = it.next();
            if (!date.isBefore(from) && !date.isAfter(till)) {
                result.add(date);
            }
        }
        return result;
    }

    /**
     * Wraps the whole window in one range with a 24-hour period, loads its records, then reduces
     * them to the list of days that hold data.
     */
    private Observable<List<LocalDate>> loadDailyDates(DateTime startDate, DateTime endDate) {
        return Observable.just(new DataLoadRange(startDate, endDate, org.joda.time.Period.hours(24), 7, TimezoneMode.LOCAL))
                .flatMap(range -> loadRecords(range))
                .flatMap(data -> toDayList(data))
                .subscribeOn(Schedulers.computation());
    }

    /**
     * Takes distinct days from each of the realtime readings, historic readings and notes. The
     * final distinct removes days found in more than one source; for example, a reading and a note
     * on the same day give one entry. toList emits a single unsorted list once all three sources
     * complete.
     */
    private static Observable<List<LocalDate>> extractDatesFromData(StatsChartData data) {
        return Observable.fromIterable(data.realTimeGlucoseReadings).map(reading -> getRealtimeReadingDate(reading)).distinct().mergeWith(Observable.fromIterable(data.historicGlucoseReadings).map(reading -> getHistoricReadingDate(reading)).distinct()).mergeWith(Observable.fromIterable(data.notes).map(note -> getNoteDate(note)).distinct()).distinct().toList().toObservable();
    }

    /**
     * No lower bound is checked here. The limit comes from updateNavigation making the back button
     * unclickable and invisible.
     */
    public void onBackClicked(View view) {
        setCurrentDate(this.currentDate.getValue().minusDays(1));
    }

    @Override
    protected Observable<DataLoadRange> getDateRangeStream() {
        return this.currentDate.map(time -> createRequestForDay(time));
    }

    /**
     * Rebuilds the chosen day from its year, month and day, so the new current date is always that
     * day's midnight.
     */
    @Override
    public void onDateSet(CalendarPickerDialog.DateSetEvent event) {
        int y = event.getDate().getYear();
        int m = event.getDate().getMonthOfYear();
        int d = event.getDate().getDayOfMonth();

        setCurrentDate(new LocalDate(y, m, d).toDateTimeAtStartOfDay());
    }

    /**
     * Combiner for combineLatest. It ignores the click value and returns the latest date list, so
     * each tap reopens the picker with the most recent list.
     */
    private static List pickList(Object obj, List list) {
        return list;
    }

    public void onForwardClicked(View view) {
        setCurrentDate(this.currentDate.getValue().plusDays(1));
    }

    @Override
    public int getTitleResId() {
        return R.string.daily_info_title;
    }

    @Override
    public int getShareSubjectResId() {
        return R.string.daily_graph;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_stats_glucose_chart;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_daily_graph;
    }

    @Override
    public int getMessageResId() {
        return R.string.daily_info_msg;
    }

    /**
     * Builds a daily chart state from the range's perceived end time and day count, the glucose
     * range limits and unit, the shared data manager and the two config flags, then converts it to
     * a chart binding. Any exception is logged and gives an empty stream, so nothing is rendered
     * for that range.
     */
    @Override
    protected Observable<ChartBinding<ModelProvider<ChartModel>, ObjectModelProvider>> fetchChartData(DataLoadRange range) {

        try {
            final ChartState state = GlucoseGraphBuilder.createChartData(new ChartParameters(GlucoseGraphType.DAILY, GlucoseGraphType.DAILY.getDuration(), null, null, range.getPerceivedEndTime(), range.daysToLoad.getDays(),
                    GlucoseSettings.INSTANCE.getMaxGlucoseRangeMg(), GlucoseSettings.INSTANCE.getMinGlucoseRangeMg(), GlucoseSettings.INSTANCE.getGlucoseUnit(), dataManager, GraphFeature.MARK_EVERY_6_HOURS,
                    isAltGlucoseScreensEnabled(), isUserThresholdsEnabled()), getTridentMainViewModel().getCurrentScanBannerViewModel());

            return Observable.just(ChartModelFactory.create(getContext(), state));
        } catch (Exception error) {
            Logger.error("DailySummaryFragment", "Error loadModel " + error.getMessage());
            return Observable.empty();
        }
    }

    /**
     * Expects the binding's view model to be a NotesChartModel; the cast fails otherwise. Forward
     * is allowed only before today, and back only after today minus 89 days. For example, viewing
     * today hides forward, and viewing the 89th earlier day hides back, so the buttons span 90
     * days. INVISIBLE keeps the buttons' layout space.
     */
    protected void updateNavigation(ChartBinding binding) {
        NotesChartModel notesChartModel = (NotesChartModel) binding.getViewModel();
        ChartBuilder.Companion.configureChart(this.getContext(), this.glucoseChart, notesChartModel);
        LocalDate targetDay = this.currentDate.getValue().toLocalDate();
        LocalDate minDay = this.mTodayDate.toLocalDate().minusDays(89);
        boolean canMoveForward = targetDay.isBefore(this.mTodayDate.toLocalDate());
        boolean canMoveBack = targetDay.isAfter(minDay);

        this.forward.setClickable(canMoveForward);
        this.forward.setVisibility(canMoveForward ? View.VISIBLE : View.INVISIBLE);
        this.back.setClickable(canMoveBack);
        this.back.setVisibility(canMoveBack ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void renderChart(ChartBinding binding) {
        this.updateNavigation(binding);

        GraphModel model = (GraphModel) binding.getViewModel().getModel();

        // Realtime readings are not part of this check. With no historic readings and no notes,
        // the chart is hidden, sharing is disabled and the not-enough-data view is shown.
        if (model.getHistoricReadings().size() != 0 || model.getNotes().size() != 0) {
            EmailResetDialog.launchHide(this.notEnoughData);
            EmailResetDialog.launchShow(this.glucoseChart);
        } else {
            EmailResetDialog.launchHide(this.glucoseChart);
            this.disableShareButton();
            EmailResetDialog.launchShow(this.notEnoughData);
        }
    }

    @Override
    public void onDestroy() {
        // Disposes only a subscription that exists and is still live.
        if (this.disposableCalendarRequests != null && !this.disposableCalendarRequests.isDisposed()) {
            this.disposableCalendarRequests.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a LocalDate so that the day restored in onViewCreated has no time part.
        outState.putSerializable(DAILY_SUMMARY_CURRENT_DAY, this.currentDate.getValue().toLocalDate());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setNavigationListeners();
        this.notEnoughData = view.findViewById(R.id.not_enough_data);
        // Removes any tint from the back and forward drawables. Null buttons and null drawables
        // are skipped.
        Stream.of(new ImageButton[]{this.back, this.forward}).map(button -> getButtonDrawable(button)).forEach(drawable -> tintDrawable(drawable));

        LocalDate selectedDate = null;

        if (savedInstanceState != null) {
            selectedDate = (LocalDate) savedInstanceState.getSerializable(DAILY_SUMMARY_CURRENT_DAY);
        }

        // Restores the saved day, or falls back to today. Setting it starts the load through
        // getDateRangeStream.
        this.setCurrentDate(selectedDate != null ? selectedDate.toDateTimeAtStartOfDay() : mTodayDate);
    }

    @Override
    protected void onResumeHook() {
        super.onResumeHook();

        // Configures the chart with no model before any data arrives.
        ChartBuilder.Companion.configureChart(getContext(), glucoseChart, null);
        this.datePicker.setVisibility(View.VISIBLE);
        this.statsTimeBar.setVisibility(View.GONE);

        // The window runs from midnight 89 days ago to 23:59 today, so minDate is that earlier day
        // and maxDate is today. The same bounds drive the load, the filter and the dialog.
        DateTime startDate = mTodayDate.minusDays(89);
        DateTime endDate = mTodayDate.plusDays(1).minusMinutes(1);
        LocalDate minDate = startDate.toLocalDate();
        LocalDate maxDate = endDate.toLocalDate();

        // combineLatest emits only after both a tap and the date list have arrived. After that,
        // each tap emits again with the last list. The list is narrowed to the window, and the
        // picker opens on the main thread.
        this.disposableCalendarRequests = Observable.combineLatest(this.createDatePickerClicks(), this.loadDailyDates(startDate, endDate), (o, list) -> pickList(o, list))
                .map(list -> filterDatesInRange(minDate, maxDate, list))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> openCalendarPicker(minDate, maxDate, list));
    }
}
