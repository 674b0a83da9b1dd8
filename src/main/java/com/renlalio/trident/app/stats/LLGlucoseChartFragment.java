/*
 * Shows a glucose line chart for a chosen end date and time period, and keeps it in step with the
 * user's choices. Static subjects hold the end date, the period and a reload signal, and every
 * instance shares them. onResume combines these into a stream of DataLoadRange queries. loadModel
 * builds the chart state on an IO thread, and the main thread then applies it to the chart, the
 * header text, the days-of-data label and the report name. Subclasses supply the chart type, the
 * layout and the dialog and report resources. Subscriptions live in a CompositeDisposable that
 * onResume creates and onPause and onDetach dispose.
 */
package com.renlalio.trident.app.stats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.jakewharton.rxbinding2.widget.RxTextView;

import com.renlalio.trident.app.core.appConfig.AlarmConfig;
import com.renlalio.trident.app.core.appConfig.AppConfig;
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys;
import com.renlalio.trident.app.database.GlucoseReadingRepository;
import com.renlalio.trident.app.frameworks.alarms.AlarmManager;
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment;
import com.renlalio.trident.app.frameworks.utils.Logger;
import com.renlalio.trident.app.startup.Bootstrapper;
import com.renlalio.trident.app.ui.home.viewmodel.GlucoseBannerViewModel;
import com.renlalio.trident.app.ui.home.viewmodel.HomeFragmentViewModel;
import com.renlalio.trident.app.ui.widget.mpchart.datadecorators.NoteBalloonFrame;
import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.renlalio.trident.app.util.TimeProvider;
import com.renlalio.trident.app.util.TimeZoneOffsetInfo;
import com.renlalio.trident.app.views.charts.ChartBuilder;
import com.renlalio.trident.app.views.charts.GraphFeature;
import com.renlalio.trident.app.views.charts.ChartScreenState;
import com.renlalio.trident.app.views.charts.ChartViewModel;
import com.renlalio.trident.app.views.charts.GraphTimeChangeModel;
import com.renlalio.trident.app.views.charts.GlucoseGraphBuilder;
import com.renlalio.trident.app.views.charts.GlucoseGraphType;
import com.renlalio.trident.app.views.charts.GraphModel;
import com.renlalio.trident.app.views.charts.GraphElementModel;
import com.renlalio.trident.app.views.charts.LLLineChartView;
import com.renlalio.trident.app.views.charts.NotesChartModel;
import com.renlalio.trident.app.views.charts.NoteBalloonPresenter;
import com.renlalio.trident.app.views.charts.NoteCluster;
import com.renlalio.trident.app.views.charts.TimeZoneBalloon;
import com.freestylelibre3.app.de.R;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.time.FastDateFormat;
import org.joda.time.DateTime;
import org.joda.time.Period;

import app.glucose2.GlucoseRecord;

import app.glucose3.AlarmType;
import app.glucose3.GlucoseNumberFormat;
import app.glucose3.GlucoseSettings;

import app.units.GlucoseUnit;

/**
 * Base fragment that displays a glucose line chart with readings and notes for a selectable time period.
 */
public abstract class LLGlucoseChartFragment extends AbbottBaseFragment implements OnChartValueSelectedListener {
    /**
     * Period lengths that the time radio buttons map to in periodForTimeButton.
     */
    protected static final Period NO_TIME = Period.days(0);
    protected static final Period ONE_DAY = Period.days(1);
    protected static final Period ONE_WEEK = Period.days(7);
    protected static final Period TWO_WEEKS = Period.days(14);
    protected static final Period THIRTY_DAYS = Period.days(30);
    protected static final Period NINETY_DAYS = Period.days(90);
    private static final String TAG = LLGlucoseChartFragment.class.getName();
    private static final String SPACE = " ";
    private static final String UNDERSCORE = "_";
    private static final String SLASH = "/";
    private static final String REPORT_FORMAT = "%s_%s";
    /**
     * This is static, so every instance of every subclass shares one end date. A BehaviorSubject
     * replays its latest value, so a new subscription in queryObservable receives the current date
     * at once.
     */
    protected static BehaviorSubject<DateTime> currentDate = BehaviorSubject.create();
    /**
     * Also static and shared. The constructor seeds it with 12 hours, and the time buttons replace
     * that with periods counted in days.
     */
    private static BehaviorSubject<Period> timePeriod = BehaviorSubject.create();
    /**
     * It starts at true so that combineLatest in subscribeToData can emit as soon as a query
     * exists. Each later value, pushed by retryLoad, re-emits the latest query and reloads the
     * chart.
     */
    private static BehaviorSubject<Boolean> reloadSource = BehaviorSubject.createDefault(true);
    /**
     * LITERAL makes these separators match as plain text. buildReportName uses them to close up "
     * - " and " / " in the header text.
     */
    private static final Pattern PATTERN_HYPHEN = Pattern.compile(" - ", Pattern.LITERAL);
    private static final Pattern PATTERN_SLASH = Pattern.compile(" / ", Pattern.LITERAL);
    /**
     * A single space and a slash have no special regex meaning, so these plain patterns replace
     * each one with an underscore.
     */
    private static final Pattern PATTERN_SPACE_UNDERSCORE = Pattern.compile(SPACE);
    private static final Pattern PATTERN_SLASH_UNDERSCORE = Pattern.compile(SLASH);
    protected GlucoseSettings appUserSettings;
    protected GlucoseNumberFormat gf;
    protected LLLineChartView glucoseChart;
    protected ChartListener listener = null;
    public GlucoseBannerViewModel scanBannerViewModel;
    private View rootView;
    private LoadingLayout loadingView;
    private CompositeDisposable compositeDisposable;
    private Disposable disposableDataSource;
    private Disposable disposableChartTime;
    private Disposable disposable1ChartTime;
    private TextView dateDisplay;
    private ImageView shareButton;
    private RadioGroup timeGroup;
    private TextView daysOfData;
    private ImageView info;
    private HomeFragmentViewModel homeFragmentViewModel;
    /**
     * setReportName updates this from the data stream. It stays empty when the subclass has no
     * report title.
     */
    private String reportName = "";
    private AlarmManager alarmManager;

    /**
     * This runs at construction, before any view exists. It pushes the current time as the end
     * date and a 12-hour period into the shared subjects, so creating any instance resets the
     * chart selection for all instances.
     */
    public LLGlucoseChartFragment() {
        setCurrentDate(new DateTime(TimeProvider.Companion.now()));
        timePeriod.onNext(Period.hours(12));
        appUserSettings = GlucoseSettings.INSTANCE;
        gf = new GlucoseNumberFormat();
        alarmManager = AlarmManager.getInstance();
    }

    /**
     * Type of chart shown by this fragment.
     */
    protected abstract GlucoseGraphType getChartType();

    protected abstract int getLayoutRes();

    public abstract int getDialogIconRes();

    public abstract int getDialogMessageRes();

    public abstract int getReportTitleRes();

    /**
     * Maps a radio button id to a period. Any other id falls back to one day, including -1, which
     * RadioGroup reports when no button is checked.
     */
    private static Period periodForTimeButton(int buttonId) {
        Period period;
        switch (buttonId) {
            case R.id.time7:
                period = ONE_WEEK;
                break;
            case R.id.time14:
                period = TWO_WEEKS;
                break;
            case R.id.time30:
                period = THIRTY_DAYS;
                break;
            case R.id.time90:
                period = NINETY_DAYS;
                break;
            default:
                period = ONE_DAY;
        }
        return period;
    }

    /**
     * Builds a file-name-like report name from the title string and the header text. Example:
     * title "Daily Log" and header "A - B / C" become "Daily Log_A-B/C" after the separator
     * patterns. Spaces then become underscores, giving "Daily_Log_A-B/C", and slashes become
     * underscores, giving "Daily_Log_A-B_C". The result is empty when the title resource is 0 or
     * the fragment has no context.
     */
    private String buildReportName(DataLoadRange loadingWindow) {
        int titleRes = getReportTitleRes();
        if (titleRes == 0) {
            return "";
        }

        Context context = getContext();
        if (context != null) {
            return PATTERN_SLASH_UNDERSCORE.matcher(PATTERN_SPACE_UNDERSCORE.matcher(String.format(REPORT_FORMAT, getResources().getString(titleRes),
                    PATTERN_SLASH.matcher(PATTERN_HYPHEN.matcher(buildChartTimeText(loadingWindow)).replaceAll(Matcher.quoteReplacement("-")))
                            .replaceAll(Matcher.quoteReplacement(SLASH)))).replaceAll(UNDERSCORE)).replaceAll(UNDERSCORE);
        } else {
            return "";
        }
    }

    /**
     * hide() exposes only the Observable side of the subject. Each subscription's Disposable is
     * added to compositeDisposable so that onPause can end it.
     */
    private Observable<DateTime> currentDateObservable() {
        return currentDate.hide().doOnSubscribe(this::trackCurrentDateDisposable);
    }

    private Observable<Period> timePeriodObservable() {
        return timePeriod.hide().doOnSubscribe(this::trackTimePeriodDisposable);
    }

    /**
     * Gives the chart its base setup with no view model before any data arrives.
     */
    private void updateChart() {
        ChartBuilder.Companion.configureChart(getContext(), glucoseChart, null);
    }

    /**
     * Subscribe to any data changes and calculations required to update the UI.
     */
    private void subscribeToData() {
        // Retry in the loading layout pushes a reload signal through retryLoad.
        if (loadingView != null) {
            loadingView.setRetryAction(this::retryLoad);
        }

        // Emits the latest query whenever the date, the period or the reload signal changes, and
        // selectQuery drops the signal's value. Each subscriber below gets its own upstream
        // subscription to this chain, so the chain's doOnSubscribe hooks run once per subscriber.
        Observable<DataLoadRange> source = Observable
                .combineLatest(reloadSource, queryObservable().doOnSubscribe(this::trackReloadDisposable), LLGlucoseChartFragment::selectQuery)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::trackOutputDisposable);

        // The loading state is set before loadModel, and loadModel's result is delivered back on
        // the main thread.
        Observable<ChartScreenState> dataSource = source
                .doOnNext(this::showLoadingStart)
                .observeOn(Schedulers.io())
                .map(this::loadModel)
                .observeOn(AndroidSchedulers.mainThread());

        // Only this subscriber runs loadModel. An error that reaches here is logged and ends this
        // subscription, so no further loads happen until onResume subscribes again.
        disposableDataSource = dataSource.subscribe(
                this::onDataLoaded,
                LLGlucoseChartFragment::logChartError
        );
        compositeDisposable.add(disposableDataSource);

        // Keeps reportName in step with the current query. It runs on the main thread because
        // source observes there.
        disposable1ChartTime = source
                .map(this::buildReportName)
                .subscribe(this::setReportName);
        compositeDisposable.add(disposable1ChartTime);

        // The header, its font and the time buttons exist only off the home screen; on the home
        // screen bindViews leaves these views null.
        if (!homeFragmentViewModel.isHomeScreen()) {
            if (dateDisplay != null) {
                dateDisplay.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/SourceSansPro-Semibold.ttf"));
                dateDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.text_size_report_header));

                // bindView also ends this subscription when dateDisplay detaches from its window,
                // in addition to disposal through compositeDisposable.
                disposableChartTime = source
                        .map(this::buildChartTimeText)
                        .compose(RxLifecycleAndroid.bindView(dateDisplay))
                        .subscribe(RxTextView.text(dateDisplay));
                compositeDisposable.add(disposableChartTime);
            }

            if (timeGroup != null) {
                // The listener is static and only writes to the shared period subject, which the
                // running query then picks up.
                timeGroup.setOnCheckedChangeListener(LLGlucoseChartFragment::onTimeGroupChanged);
                // Pushes the period of the button that is already checked. This replaces the
                // constructor's 12 hours so the chart matches the visible selection. Because
                // source is already subscribed by this point, the push starts a fresh load.
                timePeriod.onNext(periodForTimeButton(timeGroup.getCheckedRadioButtonId()));
            }
        }
    }

    /**
     * Home-screen layouts skip the header, share, time, days and info views, so those fields stay
     * null there and the code that uses them checks for null.
     */
    private void bindViews(View rootView) {
        if (!homeFragmentViewModel.isHomeScreen()) {
            dateDisplay = rootView.findViewById(R.id.date_header);

            shareButton = rootView.findViewById(R.id.share);
            timeGroup = rootView.findViewById(R.id.time_group);
            daysOfData = rootView.findViewById(R.id.days_of_data);
            info = rootView.findViewById(com.google.firebase.R.id.info);
        }

        // These are bound for every layout. applyModel uses glucoseChart without a null check, so
        // each layout needs the chart view.
        loadingView = rootView.findViewById(R.id.chartLoadingView);
        glucoseChart = rootView.findViewById(R.id.glucose_line_chart);
    }

    private void trackDateDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    private void trackPeriodDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * queryObservable calls this through combineLatest with the latest date and period each time
     * either one changes.
     */
    private static DataLoadRange createChartRequest(DateTime chartEndDate, Period timePeriod) {
        return new DataLoadRange(null, chartEndDate, timePeriod, 2,
                TimezoneMode.UTC);
    }

    private void trackSourceDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    private void trackCurrentDateDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    private void trackTimePeriodDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    private void onInfoClicked(View v) {
        showInfoDialog();
    }

    /**
     * Marks loading before loadModel runs, which disables the share button and hides the days
     * label while data loads.
     */
    private void showLoadingStart(DataLoadRange loadingWindow) {
        updateLoadingState(LoadingLayout.LoadingState.LOADING);
    }

    /**
     * Runs on the main thread with loadModel's result. It fills the days label, re-enables
     * sharing, then draws the model unless masked mode is on.
     */
    private void onDataLoaded(ChartScreenState model) {
        updateDaysOfData(model);
        updateLoadingState(LoadingLayout.LoadingState.NORMAL);
        applyModelIfUnmasked(model);
    }

    private static void logChartError(Throwable error) {
        Logger.error(TAG, "initObservables mDataSource.subscribe Error updating chart: " + error.getMessage());
    }

    private void setReportName(String reportName) {
        this.reportName = reportName;
    }

    private static void onTimeGroupChanged(RadioGroup radioGroup, int buttonResId) {
        timePeriod.onNext(periodForTimeButton(buttonResId));
    }

    private void trackReloadDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    private void trackOutputDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * Re-emits the reload signal, and combineLatest then sends the latest query through loadModel
     * again.
     */
    private void retryLoad() {
        reloadSource.onNext(true);
    }

    /**
     * The subclass supplies the icon, title and message resources. The OK button has no listener,
     * so it only closes the dialog.
     */
    private void showInfoDialog() {
        new AlertDialog.Builder(requireActivity(),
                R.style.Abbott_Dialog_Alert)
                .setIcon(getDialogIconRes())
                .setTitle(getReportTitleRes())
                .setMessage(getDialogMessageRes())
                .setPositiveButton(R.string.ok, null)
                .create()
                .show();
    }

    /**
     * Compares the model's days of data with the days in the shared period and shows the count in
     * red when it falls short. Example: 5 of 7 shows red and 7 of 7 shows dark gray. A period
     * built only from hours, such as the constructor's 12, has 0 days, so any count shows gray.
     */
    private void updateDaysOfData(ChartScreenState model) {
        int noteCount = model.getDaysOfData();
        if (daysOfData != null) {
            int daysShown = timePeriod.getValue().getDays();
            String daysOfDataMessage = String.format(getResources().getString(R.string.days_of_data),
                    noteCount, daysShown);
            daysOfData.setText(daysOfDataMessage);
            if (noteCount < daysShown) {
                daysOfData.setTextColor(getResources().getColor(R.color.red_dark));
            } else {
                daysOfData.setTextColor(Color.DKGRAY);
            }
            daysOfData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Off the home screen, this hides the days label in any state other than NORMAL and enables
     * sharing only in NORMAL. Exceptions are logged and dropped.
     */
    private void updateLoadingState(LoadingLayout.LoadingState loadingState) {
        try {
            if (!homeFragmentViewModel.isHomeScreen()) {
                if (daysOfData != null && loadingState != LoadingLayout.LoadingState.NORMAL) {
                    daysOfData.setVisibility(View.GONE);
                }
                if (shareButton != null) {
                    shareButton.setEnabled(loadingState == LoadingLayout.LoadingState.NORMAL);
                }
            }
        } catch (Exception e) {
            Logger.error("LLGlucoseChartFragment", "Error updateReportViews " + e.getMessage());
        }
    }

    private void initListeners() {
        if (info != null) {
            info.setOnClickListener(this::onInfoClicked);
        }
    }

    /**
     * The balloon frame belongs to the activity layout, not this fragment's view. Its reference
     * view is cleared when a glucose point is picked and when nothing is selected.
     */
    private void hideNoteBalloon() {
        NoteBalloonFrame balloonFrame = getActivity().findViewById(R.id.note_balloon_frame);
        if (balloonFrame != null) {
            balloonFrame.setReferenceView(null);
        }
    }

    /**
     * Convenience method for formatting a date range protecting against single days.
     */
    private String buildChartTimeText(DataLoadRange loadingWindow) {
        // The end time moves back one minute whenever its hour is 0. An end of exactly 00:00
        // becomes 23:59 and is labelled as the previous day; other times in that hour stay on the
        // same day.
        DateTime endDate = loadingWindow.getPerceivedEndTime();
        if (endDate.getHourOfDay() == 0) {
            //If the end date falls on midnight, move it back one minute.
            endDate = endDate.minusMillis(1000 * 60);
        }
        // These defaults cover a range within one month: the start shows the day only and the end
        // shows the full date.
        int firstDateFormatResId = R.string.reportHeaderDayOnlyFormat;
        int secondDateFormatResId = R.string.reportHeaderFullDateFormat;
        DateTime startDate = loadingWindow.getPerceivedStartTime();
        // A year change is checked before a month change. A range that starts and ends on the same
        // day returns a single full date instead of a range.
        if (endDate.getYear() != startDate.getYear()) {
            firstDateFormatResId = R.string.reportHeaderShortMonthFullFormat;
            secondDateFormatResId = R.string.reportHeaderShortMonthFullFormat;
        } else if (endDate.getMonthOfYear() != startDate.getMonthOfYear()) {
            firstDateFormatResId = R.string.reportHeaderShortMonthFormat;
            secondDateFormatResId = R.string.reportHeaderShortMonthFullFormat;
        } else if (endDate.getDayOfMonth() == startDate.getDayOfMonth()) {
            return FastDateFormat.getInstance(
                    getString(R.string.reportHeaderFullDateFormat),
                    Locale.getDefault())
                    .format(endDate.toDate());
        }

        FastDateFormat firstFormat = FastDateFormat.getInstance(
                getString(firstDateFormatResId),
                Locale.getDefault());
        FastDateFormat secondFormat = FastDateFormat.getInstance(
                getString(secondDateFormatResId),
                Locale.getDefault());

        // Joins the two formatted dates with the range format string.
        return getString(R.string.reportHeaderDateRangeFormat,
                firstFormat.format(startDate.toDate()),
                secondFormat.format(endDate.toDate()));
    }

    @Override
    public void onNothingSelected() {
        hideNoteBalloon();
    }

    /**
     * Runs on an IO thread for each query. It reads the high and low alarm thresholds, builds the
     * graph model and the notes chart model, and decides whether the latest scan's data set draws
     * circles. Any exception is logged and produces an empty state, so the stream does not error
     * out.
     */
    protected ChartScreenState loadModel(DataLoadRange loadingWindow) {
        try {
            AppConfig appConfig = AppConfig.INSTANCE;

            Integer highGlucoseThreshold = null;
            Integer lowGlucoseThreshold = null;

            // A threshold is used only when its alarm is enabled and has a value. intValue
            // truncates, so 180.9 becomes 180.
            if (appConfig != null) {
                //Check against user thresholds
                AlarmConfig alarmConfig = appConfig.retrieveAlarmConfigForType(AlarmType.highGlucose.getKey());
                if (alarmConfig != null) {
                    if (alarmConfig.getEnabled() != null && alarmConfig.getEnabled()) {
                        Double highThreshold = alarmConfig.getThreshold();
                        if (highThreshold != null) {
                            highGlucoseThreshold = highThreshold.intValue();
                        }
                    }
                }

                alarmConfig = appConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.getKey());
                if (alarmConfig != null) {
                    if (alarmConfig.getEnabled() != null && alarmConfig.getEnabled()) {
                        Double lowThreshold = alarmConfig.getThreshold();
                        if (lowThreshold != null) {
                            lowGlucoseThreshold = lowThreshold.intValue();
                        }
                    }
                }
            } else {//Check against system default thresholds
                Boolean alarmEnabled = (Boolean) appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.HighAlarmDefaultEnabled.toString());
                if (alarmEnabled != null && alarmEnabled) {
                    highGlucoseThreshold = alarmManager.getActiveHighGlucoseAlarmThreshold();
                }

                alarmEnabled = (Boolean) appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.LowAlarmDefaultEnabled.toString());
                if (alarmEnabled != null && alarmEnabled) {
                    lowGlucoseThreshold = alarmManager.getActiveLowGlucoseAlarmThreshold();
                }
            }

            //Read chart display flags from config
            boolean altScreens = false;
            boolean userThresholdsEnabled = false;
            // Each flag is true only when its value's text parses as "true", ignoring case. A
            // missing value leaves the flag false.
            Object altScreensObj = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.AltGlucoseScreens.toString());
            if (altScreensObj != null) {
                altScreens = Boolean.parseBoolean(appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.AltGlucoseScreens.toString()).toString());
            }
            Object userThresholdsObj = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.UserThresholds.toString());
            if (userThresholdsObj != null) {
                userThresholdsEnabled = Boolean.parseBoolean(appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.UserThresholds.toString()).toString());
            }
            // Passes the query's perceived end time and the chart type's own duration, together
            // with the range limits, the thresholds and both flags.
            GraphModel graphModel = GlucoseGraphBuilder.createModel(getChartType(), loadingWindow.getPerceivedEndTime(),
                    appUserSettings.getMinGlucoseRangeMg(), appUserSettings.getMaxGlucoseRangeMg(),
                    highGlucoseThreshold, lowGlucoseThreshold,
                    appUserSettings.getGlucoseUnit(), getChartType().getDuration(), GlucoseReadingRepository.Companion.getInstance(),
                    GraphFeature.MARK_EVERY_3_HOURS, getTridentMainViewModel().getCurrentScanBannerViewModel(),
                    altScreens, userThresholdsEnabled);

            // A null graph model produces a state with no chart data and no reading.
            if (graphModel == null) {
                return new ChartScreenState(null, null, null, -1);
            }

            NotesChartModel notesChartModel = ChartBuilder.Companion.buildChartModel(getContext(), graphModel, altScreens);

            //If present, add last scan data to the chart screen model.
            GraphElementModel lastScanModel = graphModel.getLatestScan();
            if (lastScanModel != null) {
                if (notesChartModel != null) {
                    // Looks up the real-time entries at the latest scan's x value. Several entries
                    // can share that value, and the last one is taken.
                    List<Entry> lastScanValues = notesChartModel.getRealTimeReadingsDataSet().getEntriesForXValue(lastScanModel.getX());
                    if (!lastScanValues.isEmpty()) {
                        //Use the most recent entry in the data set.
                        Entry selectedPoint = lastScanValues.get(lastScanValues.size() - 1);

                        LineDataSet selectedSet = (LineDataSet) notesChartModel.getChartData().getDataSetForEntry(selectedPoint);

                        // In both branches below, the ceiling is compared with the reading's mg/dL
                        // value; only the graph's unit decides which ceiling applies.
                        int maxGReading = 378;
                        if (graphModel.getUOM() == GlucoseUnit.MG_PER_DECILITER) {
                            maxGReading = 350;
                        }

                        boolean isOnChartWithinRange = false;
                        // Chart types other than RESULTS and LOGBOOK leave the flag false, so
                        // circles are turned off for them.
                        if (getChartType() == GlucoseGraphType.RESULTS) {
                            if (!userThresholdsEnabled) {
                                // Without userThresholdsEnabled the point counts as within range for 40 <= mgdl
                                // <= ceiling. In mg/dL, 39 gives false and 350 gives true.
                                isOnChartWithinRange = lastScanModel.getReading().getGlucoseValueMgdL() >= 40
                                        && lastScanModel.getReading().getGlucoseValueMgdL() <= maxGReading;
                            } else {
                                // With userThresholdsEnabled both range statuses must be inRange and the value
                                // must not exceed the ceiling.
                                isOnChartWithinRange = lastScanModel.getReading().getReadingRange() == GlucoseRecord.RangeStatus.inRange
                                        && lastScanModel.getReading().getUserReadingRange() == GlucoseRecord.RangeStatus.inRange
                                        && lastScanModel.getReading().getGlucoseValueMgdL() <= maxGReading;
                            }
                        } else if (getChartType() == GlucoseGraphType.LOGBOOK) {
                            isOnChartWithinRange = true;
                        }
                        // The setting applies to the whole data set that holds the point, not just
                        // the point itself.
                        if (selectedSet != null) {
                            selectedSet.setDrawCircles(isOnChartWithinRange);
                        }
                    }
                }

                // The latest reading is returned with the chart model even when the chart model is
                // null.
                return new ChartScreenState(notesChartModel, lastScanModel.getReading(), null, -1);
            } else {
                return new ChartScreenState(notesChartModel, null, null, -1);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error loadModel " + e.getMessage());
        }
        return new ChartScreenState(null, null, null, -1);
    }

    /**
     * Set current date used as end range for chart.
     */
    public void setCurrentDate(DateTime currentDateTime) {
        // Pushes into the shared static subject, so every subscribed instance queries again with
        // the new end date.
        currentDate.onNext(currentDateTime);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // The entry's data payload decides the response. A glucose point goes to the listener, and
        // a note cluster reaches the listener as a balloon presenter. A time change shows a
        // time-zone balloon directly in the activity's frame.
        if (e != null && h != null) {
            if (e.getData() instanceof GraphElementModel) {
                hideNoteBalloon();
                GraphElementModel selectedGlucose = (GraphElementModel) e.getData();
                if (listener != null) {
                    listener.showReading(selectedGlucose.getReading(), true);
                }
            } else if (e.getData() instanceof NoteCluster) {
                NoteCluster cluster = (NoteCluster) e.getData();
                // An empty cluster or a missing listener shows nothing.
                if (!cluster.getNotes().isEmpty() && listener != null) {
                    NoteBalloonPresenter presenter = new NoteBalloonPresenter(cluster, h, glucoseChart,
                            this, requireContext());
                    listener.showNotes(presenter, true);
                }
            } else if (e.getData() instanceof GraphTimeChangeModel) {
                GraphTimeChangeModel range = (GraphTimeChangeModel) e.getData();
                TimeZoneOffsetInfo info = new TimeZoneOffsetInfo(range.getFrom(),
                        range.getTo(), requireContext());
                TimeZoneBalloon balloon = new TimeZoneBalloon(info, h,
                        glucoseChart, getContext());
                NoteBalloonFrame balloonFrame = getActivity().findViewById(R.id.note_balloon_frame);
                if (balloonFrame != null) {
                    balloonFrame.setReferenceView(balloon);
                    //Make sure the balloon is actually showing
                    balloonFrame.setVisibility(View.VISIBLE);
                    balloonFrame.bringToFront();
                    balloonFrame.forceLayout();
                }
            }
        }
    }

    /**
     * A null view model clears the chart; otherwise the chart is configured and its taps are
     * routed to this fragment. Masked mode or a null model leaves the chart unchanged.
     */
    protected void applyModel(ChartScreenState model) {
        if (!homeFragmentViewModel.isMaskedMode() && model != null) {
            ChartViewModel viewModel = model.getViewModel();

            if (viewModel != null) {
                ChartBuilder.Companion.configureChart(getContext(), glucoseChart, viewModel);
                glucoseChart.setOnChartValueSelectedListener(this);
            } else {
                glucoseChart.setViewModel(null);
            }
        }
    }

    protected void applyModelIfUnmasked(ChartScreenState model) {
        if (!homeFragmentViewModel.isMaskedMode()) {
            applyModel(model);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taps reach the host only if the host Context implements ChartListener. Otherwise
        // listener stays null and onValueSelected skips those calls.
        if (context instanceof ChartListener) {
            listener = (ChartListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models are scoped to this fragment. homeFragmentViewModel must exist before
        // onCreateView because bindViews and every later check read it.
        homeFragmentViewModel = new ViewModelProvider(this, Bootstrapper.INSTANCE.getHomeFragmentViewModelFactory())
                .get(HomeFragmentViewModel.class);
        scanBannerViewModel = new ViewModelProvider(this, Bootstrapper.INSTANCE.getScanBannerViewModelFactory())
                .get(GlucoseBannerViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // bindViews must run before initListeners, which needs the info view that bindViews finds.
        rootView = inflater.inflate(getLayoutRes(), container, false);

        bindViews(rootView);
        initListeners();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // onPause may already have disposed the composite; a second dispose has no effect.
        // Clearing listener releases the host activity.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Ends every subscription made since onResume, including those added by the doOnSubscribe
        // hooks.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh composite is needed because a disposed one immediately disposes anything added
        // to it later. In masked mode nothing is subscribed and the chart is not configured.
        compositeDisposable = new CompositeDisposable();
        if (!homeFragmentViewModel.isMaskedMode()) {
            updateChart();
            subscribeToData();
        }
    }

    /**
     * Convenience method for adding a new disposable to the composite disposable.
     */
    protected void addDisposable(Disposable disposable) {
        // Valid only after onResume has created compositeDisposable. Anything added here is
        // disposed in onPause.
        compositeDisposable.add(disposable);
    }

    /**
     * Observable of data selection of the user.
     */
    protected Observable<DataLoadRange> queryObservable() {
        // Builds a new DataLoadRange whenever the date or the period changes. Both subjects
        // already hold values from the constructor, so it emits on subscribe. Subclasses can
        // override this to feed a different query into subscribeToData.
        return Observable.combineLatest(
                currentDateObservable().doOnSubscribe(this::trackDateDisposable),
                timePeriodObservable().doOnSubscribe(this::trackPeriodDisposable),
                LLGlucoseChartFragment::createChartRequest).doOnSubscribe(this::trackSourceDisposable);
    }

    /**
     * The reload flag only triggers an emission; its value is ignored.
     */
    private static DataLoadRange selectQuery(Boolean signal, DataLoadRange dataLoadingEvent) {
        return dataLoadingEvent;
    }

    /**
     * The host activity implements this. onValueSelected always passes true for finishOnClick.
     */
    public interface ChartListener {
        void showReading(GlucoseRecord glucoseRecord, boolean finishOnClick);

        void showNotes(NoteBalloonPresenter presenter, boolean finishOnClick);
    }
}
