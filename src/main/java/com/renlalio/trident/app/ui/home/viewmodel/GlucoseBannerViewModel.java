/*
 * Turns one banner reading into what the screens display, recomputing every value from
 * getBannerReading on each call with nothing cached. Where the reading lives depends on
 * callingPage at the moment of each access: HOME reads and writes the shared BannerState holder,
 * LIST this instance's own field, so setCallingPage has to run before the first set and get. The
 * status getters are layered: masked mode and hasError gate the classification, getWarningType
 * feeds the warning title, message, icon and image, and getInfoType feeds the info title and
 * message.
 */
package com.renlalio.trident.app.ui.home.viewmodel;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.freestylelibre3.app.de.R;
import com.renlalio.trident.app.core.sensor.SensorState;
import com.renlalio.trident.app.entities.GlucoseReadingEntity;
import com.renlalio.trident.app.frameworks.alarms.AlarmManager;
import com.renlalio.trident.app.services.ServiceDirectory;

import app.glucose2.GlucoseRecord;
import app.glucose2.GlycemicAlarmStatus;
import app.glucose3.GlucoseNumberFormat;
import app.glucose3.GlucoseSettings;
import app.glucose3.GlucoseStatus;
import app.units.GlucoseUnit;
import banner.BannerError;
import banner.BannerReading;
import banner.BannerReadingKtKt;
import banner.BannerState;
import banner.RangeStatus;
import kotlin.Pair;

/**
 * The glucose banner: one reading (live or stored) with its sensor and banner errors, and what the
 * home screen, the logbook and the graph show for it (classification, texts, colours, icons).
 * Written in Java so that callers can read each value as a property or through its getter.
 */
public class GlucoseBannerViewModel extends ViewModel {

    /** The screen the banner is shown on. */
    public enum CallingPage { HOME, LIST }

    /**
     * Starts as the placeholder reading so the LIST getters never see null before the first set.
     */
    private BannerReading bannerReading = BannerReadingKtKt.defaultBannerReading(new BannerReading());
    /**
     * A new instance writes to the shared home reading until setCallingPage(LIST) is called.
     */
    private CallingPage callingPage = CallingPage.HOME;

    /**
     * The home's banner is one reading, BannerState's, which the home screen sets, its graph shows
     * and the home view model reads back; a banner of the logbook's list keeps its own.
     */
    public BannerReading getBannerReading() {
        return callingPage == CallingPage.HOME ? BannerState.INSTANCE.getHomeBannerReading() : bannerReading;
    }

    private void setBannerReading(BannerReading reading) {
        // The store is picked at write time; changing callingPage afterwards leaves the written
        // reading behind in the other store.
        if (callingPage == CallingPage.HOME) {
            BannerState.INSTANCE.setHomeBannerReading(reading);
        } else {
            bannerReading = reading;
        }
    }

    /** The reading with its errors, which the screens read and adjust. */
    public BannerReading getBannerState() {
        // Returns the same reference as getBannerReading, with no copy made.
        return getBannerReading();
    }

    public void updateReading(BannerReading reading) {
        setBannerReading(reading);
    }

    /** A stored reading; none gives the placeholder reading. */
    public void setBannerFromEntity(GlucoseReadingEntity entity) {
        // A stored reading is taken as error-free, with its ESA duration taken from the entity.
        setBannerReading(entity == null
                ? BannerReadingKtKt.defaultBannerReading(new BannerReading())
                : new BannerReading(entity, entity.getEsaDuration(), SensorState.SensorError.SENSOR_NO_ERROR));
    }

    public void setGlucoseReading(GlucoseReadingEntity entity) {
        setBannerFromEntity(entity);
    }

    public void updateBannerReading(GlucoseReadingEntity entity) {
        setBannerFromEntity(entity);
    }

    /** A reading record; none gives the placeholder reading. */
    public void setBannerFromCurrentGlucose(GlucoseRecord record) {
        if (record == null) {
            setBannerReading(BannerReadingKtKt.defaultBannerReading(new BannerReading()));
            return;
        }
        // A fresh object replaces the current reading, so none of the earlier reading's error
        // fields carry over.
        BannerReading bannerReading = new BannerReading();
        bannerReading.setReading(record.getRawGlucoseValue());
        bannerReading.setLifeCount(record.getLifeCount());
        // Only the raw range values are kept; resultRange and userResultRange turn them back into
        // RangeStatus.
        bannerReading.setResultRange(record.getReadingRange().getRawValue());
        bannerReading.setUserResultRange(record.getUserReadingRange().getRawValue());
        bannerReading.setTrendArrow(record.getTrendArrow());
        // Boolean.TRUE.equals maps a null result to false rather than unboxing it.
        bannerReading.setActionable(Boolean.TRUE.equals(record.isActionable()));
        bannerReading.setRealTime(record.isRealTime());
        bannerReading.setGlycemicAlarmStatus(record.getGlycemicAlarmStatus());
        setBannerReading(bannerReading);
    }

    public void setCallingPage(CallingPage page) {
        callingPage = page;
    }

    public CallingPage getCallingPage() {
        return callingPage;
    }

    public Context getContext() {
        // Strings are looked up through the application object, so the view model holds no screen.
        return ServiceDirectory.getINSTANCE().getApplication();
    }

    public boolean isMaskedMode() {
        return BannerState.INSTANCE.getMaskedMode();
    }

    private boolean hasError() {
        // Either kind of error counts: a sensor error or any banner error such as BleOff.
        return getBannerReading().getError() != SensorState.SensorError.SENSOR_NO_ERROR
                || getBannerReading().getOtherError() != BannerError.None;
    }

    private int mgdl() {
        // The cast drops any fraction, e.g. 99.7 becomes 99.
        return (int) getBannerReading().getReading();
    }

    /**
     * Masked mode hides the value; an error or a missing value is a signal or sensor state;
     * otherwise the value is placed against the reporting range, the target range and the active
     * alarm thresholds.
     */
    public GlucoseStatus getGlucoseLevelClassification() {
        // Masked mode wins even over errors, so a masked banner never reports INDETERMINATE.
        if (isMaskedMode()) {
            return GlucoseStatus.GLUCOSE_MASKED_MODE;
        }
        if (hasError()) {
            return GlucoseStatus.INDETERMINATE;
        }
        int mgdl = mgdl();
        // Zero is treated as no value and classified as the signal/sensor state, not as below
        // range.
        if (mgdl == 0) {
            return GlucoseStatus.GLUCOSE_SIGNAL_SENSOR;
        }
        GlucoseSettings settings = GlucoseSettings.INSTANCE;
        // Either threshold may be null; the borderline result on that side is then never chosen.
        Integer low = AlarmManager.getInstance().getActiveLowGlucoseAlarmThreshold();
        Integer high = AlarmManager.getInstance().getActiveHighGlucoseAlarmThreshold();
        // With, say, reporting range 40–400, target 70–180, low alarm 60 and high alarm 250: 39
        // gives BELOW_RANGE, 55 LOW, 65 BORDERLINE_LOW, 70 and 180 GOOD, 200 BORDERLINE_HIGH, 300
        // HIGH and 401 ABOVE_RANGE.
        if (mgdl < settings.getMinReportingRangeMg()) {
            return GlucoseStatus.GLUCOSE_BELOW_RANGE;
        } else if (mgdl < settings.getMinGlucoseRangeMg()) {
            return low != null && mgdl >= low ? GlucoseStatus.GLUCOSE_BORDERLINE_LOW : GlucoseStatus.GLUCOSE_LOW;
        } else if (mgdl <= settings.getMaxGlucoseRangeMg()) {
            return GlucoseStatus.GLUCOSE_GOOD;
        } else if (high != null && mgdl <= high) {
            return GlucoseStatus.GLUCOSE_BORDERLINE_HIGH;
        } else if (mgdl <= settings.getMaxReportingRangeMg()) {
            return GlucoseStatus.GLUCOSE_HIGH;
        }
        return GlucoseStatus.GLUCOSE_ABOVE_RANGE;
    }

    /** White text on the low colours, black on the others. */
    public int getTextColorResId() {
        GlucoseStatus status = getGlucoseLevelClassification();
        // BORDERLINE_LOW is not among them, so it gets black text.
        return status == GlucoseStatus.GLUCOSE_LOW || status == GlucoseStatus.GLUCOSE_BELOW_RANGE ? R.color.white : R.color.black;
    }

    public int getWarningTextColor() {
        return getTextColorResId();
    }

    /** A reading that is not to be acted on shows the non-actionable icon. */
    public boolean isNonActionableIconEnabled() {
        // The icon appears only when a value is actually shown: no error, no masking and a
        // non-zero value.
        return !hasError() && !isMaskedMode() && mgdl() != 0 && !getBannerReading().isActionable();
    }

    public boolean isReadingStringVisible() {
        return !hasError() && !isMaskedMode();
    }

    private RangeStatus resultRange() {
        RangeStatus range = RangeStatus.Companion.fromRawValue(getBannerReading().getResultRange());
        // An unknown raw value falls back to InRange, so the number itself is shown.
        return range == null ? RangeStatus.InRange : range;
    }

    /** HI and LO outside the sensor's range, else the value in the user's unit. */
    public String getResultLabel() {
        RangeStatus range = resultRange();
        if (range == RangeStatus.AboveRange) {
            return "HI";
        } else if (range == RangeStatus.BelowRange) {
            return "LO";
        }
        GlucoseNumberFormat format = new GlucoseNumberFormat();
        // The value is converted to the user's unit first and then formatted with that unit's
        // pattern.
        return format.createFormat(GlucoseSettings.INSTANCE.getGlucoseUnit()).format(format.convertToDisplay(getBannerReading().getReading()));
    }

    /** No unit with HI or LO. */
    public String getUnitLabel() {
        if (resultRange() != RangeStatus.InRange) {
            // The result is null, not an empty string, in the HI and LO cases.
            return null;
        }
        return getContext().getString(GlucoseSettings.INSTANCE.getGlucoseUnit() == GlucoseUnit.MG_PER_DECILITER ? R.string.mgdl : R.string.mmol);
    }

    /** An alarm state is being shown for a reading in masked mode. */
    public boolean isMaskedAlarmActive() {
        GlycemicAlarmStatus alarm = getBannerReading().getGlycemicAlarmStatus();
        // Projected alarms are left out; only an actual low or high alarm counts.
        return isMaskedMode() && (alarm == GlycemicAlarmStatus.LOW_GLUCOSE || alarm == GlycemicAlarmStatus.HIGH_GLUCOSE);
    }

    public boolean isReadingWarningActive() {
        // True for any warning, including the projected ones that get no image.
        return getWarningType() != WarningType.NONE;
    }

    /** The trend arrow icon (small and large layout); 0 for no arrow. */
    public Pair<Integer, Integer> getTrendIconResIds() {
        int icon;
        switch (getBannerReading().getTrendArrow()) {
            case RISING_QUICKLY: icon = R.drawable.ic_trend_rising_quickly; break;
            case RISING: icon = R.drawable.ic_trend_rising; break;
            case STABLE: icon = R.drawable.ic_trend_stable; break;
            case FALLING: icon = R.drawable.ic_trend_falling; break;
            case FALLING_QUICKLY: icon = R.drawable.ic_trend_falling_quickly; break;
            default: icon = 0;
        }
        // The same icon serves both the small and the large layout.
        return new Pair<>(icon, icon);
    }

    public String getSpokenMessage() {
        int format;
        switch (getBannerReading().getTrendArrow()) {
            case RISING_QUICKLY: format = R.string.resultWithTrendRisingQuickly; break;
            case RISING: format = R.string.resultWithTrendRising; break;
            case STABLE: format = R.string.resultWithTrendStable; break;
            case FALLING: format = R.string.resultWithTrendFalling; break;
            case FALLING_QUICKLY: format = R.string.resultWithTrendFallingQuickly; break;
            default: format = R.string.resultWithTrendNotDetermined;
        }
        RangeStatus range = resultRange();
        // Out-of-range readings use the spoken HI/LO strings rather than the "HI"/"LO" labels of
        // getResultLabel.
        String value = range == RangeStatus.AboveRange ? getContext().getString(R.string.spokenHi)
                : range == RangeStatus.BelowRange ? getContext().getString(R.string.spokenLo) : getResultLabel();
        String unit = getContext().getString(GlucoseSettings.INSTANCE.getGlucoseUnit() == GlucoseUnit.MG_PER_DECILITER ? R.string.spokenMgDl : R.string.spokenMmolL);
        // The chosen trend format receives two arguments, the value first and the unit second.
        return getContext().getString(format, value, unit);
    }

    /**
     * Sensor temperature first, then readings outside the sensor's range, then the glycemic
     * alarm of the reading.
     */
    public WarningType getWarningType() {
        // Temperature errors are checked before hasError, so they still yield a warning while
        // every other error yields NONE and suppresses the range and alarm warnings.
        if (getBannerReading().getError() == SensorState.SensorError.SENSOR_HOT) {
            return WarningType.WARNING_SENSOR_TOO_HOT;
        } else if (getBannerReading().getError() == SensorState.SensorError.SENSOR_COLD) {
            return WarningType.WARNING_SENSOR_TOO_COLD;
        } else if (hasError()) {
            return WarningType.NONE;
        }
        // A reading outside the sensor's range warns as such whatever its alarm status.
        RangeStatus range = resultRange();
        if (range == RangeStatus.BelowRange) {
            return WarningType.WARNING_LOW_OUT_OF_RANGE;
        } else if (range == RangeStatus.AboveRange) {
            return WarningType.WARNING_HIGH_OUT_OF_RANGE;
        }
        // Any other alarm status, including none, gives no warning.
        switch (getBannerReading().getGlycemicAlarmStatus()) {
            case LOW_GLUCOSE: return WarningType.WARNING_LOW_GLUCOSE;
            case PROJECTED_LOW_GLUCOSE: return WarningType.WARNING_PROJECTED_LOW_GLUCOSE;
            case PROJECTED_HIGH_GLUCOSE: return WarningType.WARNING_PROJECTED_HIGH_GLUCOSE;
            case HIGH_GLUCOSE: return WarningType.WARNING_HIGH_GLUCOSE;
            default: return WarningType.NONE;
        }
    }

    public String getWarningTitle() {
        switch (getWarningType()) {
            case WARNING_SENSOR_TOO_HOT: return getContext().getString(R.string.banner_sensor_too_hot_title);
            case WARNING_SENSOR_TOO_COLD: return getContext().getString(R.string.banner_sensor_too_cold_title);
            // Apart from the temperature warnings, the title is the same line as getWarningText.
            default: return getWarningText();
        }
    }

    public String getWarningMessage() {
        switch (getWarningType()) {
            case WARNING_SENSOR_TOO_HOT: return getContext().getString(R.string.banner_sensor_too_hot_message);
            case WARNING_SENSOR_TOO_COLD: return getContext().getString(R.string.banner_sensor_too_cold_message);
            case WARNING_LOW_OUT_OF_RANGE: return getContext().getString(R.string.banner_low_out_of_range_message);
            case WARNING_HIGH_OUT_OF_RANGE: return getContext().getString(R.string.banner_high_out_of_range_message);
            // The out-of-range warnings get their own message but share the warning text as title.
            default: return getWarningText();
        }
    }

    public String getWarningDetail() {
        // The detail is the same for every warning type.
        return getContext().getString(R.string.checkBloodGlucoseMessage);
    }

    /** The line under the value: the reading's alarm or range description. */
    public String getWarningText() {
        if (hasError()) {
            // On error the text is empty, which makes shouldShowWarningText false.
            return "";
        }
        // Passes the alarm status, the current and projected values, both range statuses and the
        // target bounds to the shared description builder.
        return ScanBannerViewModelKt.getAlarmDescription(this, getBannerReading().getGlycemicAlarmStatus(),
                getBannerReading().getReading(), getBannerReading().getProjectedReading(), resultRange(),
                userResultRange(), GlucoseSettings.INSTANCE.getMinGlucoseRangeMg(), GlucoseSettings.INSTANCE.getMaxGlucoseRangeMg());
    }

    private RangeStatus userResultRange() {
        RangeStatus range = RangeStatus.Companion.fromRawValue(getBannerReading().getUserResultRange());
        // As with resultRange, an unknown raw value counts as InRange.
        return range == null ? RangeStatus.InRange : range;
    }

    public boolean shouldShowWarningText() {
        return !getWarningText().isEmpty();
    }

    public int getWarningIcon() {
        switch (getWarningType()) {
            case WARNING_SENSOR_TOO_HOT: return R.drawable.ic_sensorhot;
            case WARNING_SENSOR_TOO_COLD: return R.drawable.ic_sensorcold;
            // Every non-temperature warning, and NONE, uses the default red icon;
            // shouldShowWarningImage decides whether it appears.
            default: return R.drawable.ic_warning_default_red;
        }
    }

    public boolean shouldShowWarningImage() {
        WarningType type = getWarningType();
        // Projected alarms get no image.
        return type != WarningType.NONE && type != WarningType.WARNING_PROJECTED_LOW_GLUCOSE
                && type != WarningType.WARNING_PROJECTED_HIGH_GLUCOSE;
    }

    public String getGlucoseInfoText() {
        return getWarningText();
    }

    public HomeInfoType getInfoType() {
        BannerError other = getBannerReading().getOtherError();
        SensorState.SensorError error = getBannerReading().getError();
        // The first match wins in this order, e.g. BleOff together with SENSOR_HOT gives
        // INFO_BLUETOOTH_OFF.
        if (other == BannerError.AppPermissionsRequired) {
            return HomeInfoType.INFO_APP_PERMISSION;
        } else if (other == BannerError.BleOff) {
            return HomeInfoType.INFO_BLUETOOTH_OFF;
        } else if (other == BannerError.SignalLoss) {
            return HomeInfoType.INFO_SIGNAL_LOSS;
        } else if (error == SensorState.SensorError.SENSOR_HOT) {
            return HomeInfoType.INFO_SENSOR_TOO_HOT;
        } else if (error == SensorState.SensorError.SENSOR_COLD) {
            return HomeInfoType.INFO_SENSOR_TOO_COLD;
        } else if (error == SensorState.SensorError.SENSOR_ESA_CHECK) {
            return HomeInfoType.INFO_ESA;
        } else if (hasError()) {
            // Any remaining sensor error, or a banner error not listed above, falls into the
            // generic sensor error.
            return HomeInfoType.INFO_SENSOR_ERROR;
        }
        return HomeInfoType.NONE;
    }

    public boolean shouldShowInfoImage() {
        return getInfoType() != HomeInfoType.NONE;
    }

    public String getInfoTitle() {
        switch (getInfoType()) {
            case INFO_APP_PERMISSION: return getContext().getString(R.string.banner_permissions_title);
            case INFO_BLUETOOTH_OFF: return getContext().getString(R.string.enable_bluetooth_title);
            case INFO_SIGNAL_LOSS: return getContext().getString(R.string.signal_loss_title);
            case INFO_SENSOR_TOO_HOT: return getContext().getString(R.string.banner_sensor_too_hot_title);
            case INFO_SENSOR_TOO_COLD: return getContext().getString(R.string.banner_sensor_too_cold_title);
            case INFO_ESA: return getContext().getString(R.string.banner_sensor_check_title);
            case INFO_SENSOR_ERROR: return getContext().getString(R.string.banner_sensor_error_title);
            // The title falls back to an empty string, while getInfoMessage falls back to null.
            default: return "";
        }
    }

    public String getInfoMessage() {
        switch (getInfoType()) {
            case INFO_APP_PERMISSION: return getContext().getString(R.string.banner_permissions_message);
            case INFO_BLUETOOTH_OFF: return getContext().getString(R.string.enable_bluetooth_msg_2);
            case INFO_SIGNAL_LOSS: return getContext().getString(R.string.banner_signal_loss_message);
            case INFO_SENSOR_TOO_HOT: return getContext().getString(R.string.banner_sensor_too_hot_message);
            case INFO_SENSOR_TOO_COLD: return getContext().getString(R.string.banner_sensor_too_cold_message);
            case INFO_ESA: return getContext().getString(R.string.banner_sensor_check_message);
            case INFO_SENSOR_ERROR: return getContext().getString(R.string.banner_sensor_error_message);
            default: return null;
        }
    }
}
