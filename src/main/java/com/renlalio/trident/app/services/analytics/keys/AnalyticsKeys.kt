/*
 * Holds the string keys that name analytics events, grouped by app area. AnalyticsKeys is an empty
 * enum that serves only as a namespace, and each nested enum maps a constant to a fixed string
 * exposed through its key property. Callers pick a constant and read key, so the string, not the
 * constant name, is the value they get. Renaming a constant keeps its key, while editing a string
 * changes the key with no compile error.
 */
package com.renlalio.trident.app.services.analytics.keys

enum class AnalyticsKeys {
    /**
     * The lone semicolon ends an empty constant list, so this enum only scopes the nested enums.
     */
    ;

    /**
     * Side-menu presses. Every key here shares the didPress_hamburger_ prefix, as do ReportsMenu's
     * keys, so the two groups must not reuse a suffix.
     */
    enum class Menu(val key: String) {
        SignIn("didPress_hamburger_signin"),
        Home("didPress_hamburger_home"),
        Logbook("didPress_hamburger_logbook"),
        Alarms("didPress_hamburger_alarms"),
        Share("didPress_hamburger_share"),
        Help("didPress_hamburger_help"),
        Reminders("didPress_hamburger_reminders"),
        Settings("didPress_hamburger_settings"),
        About("didPress_hamburger_about"),
        StartNewSensor("didPress_hamburger_startNewSensor"),
    }

    /**
     * Reminder and timer screens. The Toggle keys record a switch flip, and the others record a
     * button press.
     */
    enum class ReminderTimer(val key: String) {
        AddReminder("didPress_addReminder"),
        AlarmCreateDone("didPress_alarm_create_done"),
        AlarmCreateCancel("didPress_alarm_create_cancel"),
        ToggleAlarm("didToggle_Alarm"),
        TimerCreateDone("didPress_timer_create_done"),
        TimerCreateCancel("didPress_timer_create_cancel"),
        TimerCreateEditDone("didPress_timer_edit_done"),
        TimerCreateEditCancel("didPress_timer_edit_cancel"),
        ToggleScanSensor("didToggle_scanSensor"),
    }

    /**
     * Presses outside the other groups: the two sensor how-to links and the newly associated
     * device entry.
     */
    enum class Others(val key: String) {
        HowToApplyNewSensor("didPress_howToApplyNewSensor"),
        HowToScanNewSensor("didPress_howToScanNewSensor"),
        NewlyAssociatedDevice("didPress_newlyAssociatedDevice"),
    }

    /**
     * Note actions. The NoteType entries use a didAddNoteType_ prefix, set apart from the
     * didPress_addNote_ buttons.
     */
    enum class Notes(val key: String) {
        AddNote("didPress_addNote_add"),
        AddNoteDone("didPress_addNote_done"),
        AddNoteCancel("didPress_addNote_cancel"),
        AddNoteDelete("didPress_addNote_delete"),
        EditNoteFromPopup("didPress_addNote_editFromPopup"),
        NoteTypeFood("didAddNoteType_food"),
        NoteTypeFastInsulin("didAddNoteType_fastinsulin"),
        NoteTypeSlowInsulin("didAddNoteType_slowinsulin"),
        NoteTypeExercise("didAddNoteType_exercise"),
        NoteTypeComment("didAddNoteType_comment"),
    }

    /**
     * Report entries opened from the side menu. ReportsShare, ReportsInfo and ReportsDown cover
     * the same seven reports, so adding a report means adding one entry to each of the four enums
     * to keep them parallel.
     */
    enum class ReportsMenu(val key: String) {
        DailyPatterns("didPress_hamburger_dailyPatterns"),
        /**
         * The constant name and key differ here: TimeInRanges gives a key ending in timeInTarget,
         * so searching by one won't find the other.
         */
        TimeInRanges("didPress_hamburger_timeInTarget"),
        LowGlucoseEvents("didPress_hamburger_lowGlucoseEvents"),
        AverageGlucose("didPress_hamburger_averageGlucose"),
        DailyGraph("didPress_hamburger_dailyGraph"),
        SensorUsage("didPress_hamburger_sensorUsage"),
        GMI("didPress_hamburger_GMI"),
    }

    /**
     * Share buttons on each report, one per ReportsMenu entry.
     */
    enum class ReportsShare(val key: String) {
        DailyPatterns_Share("didPress_reports_share_dailyPatterns"),
        TimeInTarget_Share("didPress_reports_share_timeInTarget"),
        LowGlucoseEvents_Share("didPress_reports_share_lowGlucoseEvents"),
        AverageGlucose_Share("didPress_reports_share_averageGlucose"),
        DailyGraph_Share("didPress_reports_share_dailyGraph"),
        SensorUsage_Share("didPress_reports_share_sensorUsage"),
        GMI_Share("didPress_reports_share_GMI"),
    }

    /**
     * Info buttons on each report, one per ReportsMenu entry.
     */
    enum class ReportsInfo(val key: String) {
        DailyPatterns_Info("didPress_reports_info_dailyPatterns"),
        TimeInTarget_Info("didPress_reports_info_timeInTarget"),
        LowGlucoseEvents_Info("didPress_reports_info_lowGlucoseEvents"),
        AverageGlucose_Info("didPress_reports_info_averageGlucose"),
        DailyGraph_Info("didPress_reports_info_dailyGraph"),
        SensorUsage_Info("didPress_reports_info_sensorUsage"),
        GMI_Info("didPress_reports_info_GMI"),
    }

    /**
     * These constant names match ReportsMenu but the keys differ, so references must name the enum
     * to get the drop-down key rather than the menu one.
     */
    enum class ReportsDown(val key: String) {
        DailyPatterns("didPress_reportsDropDown_dailyPatterns"),
        TimeInRanges("didPress_reportsDropDown_timeInTarget"),
        LowGlucoseEvents("didPress_reportsDropDown_lowGlucose"),
        AverageGlucose("didPress_reportsDropDown_averageGlucose"),
        DailyGraph("didPress_reportsDropDown_dailyGraph"),
        SensorUsage("didPress_reportsDropDown_sensorUsage"),
        GMI("didPress_reportsDropDown_GMI"),
    }

    /**
     * Mixes a button press with keys for sensor occurrences, which carry no didPress_ prefix.
     */
    enum class Sensor(val key: String) {
        OrderSensor("didPress_order_sensor"),
        SCAN_EVENT("scan_event"),
        SENSOR_EXPIRED("sensor_expired"),
        SCAN_RESULTS_IN_STARTING_SENSOR("scan_results_in_starting_sensor"),
    }

    /**
     * Help screen links. A few keys use a did_press_help_ prefix instead of didPress_help_, so
     * these strings cannot be built from one shared prefix.
     */
    enum class Help(val key: String) {
        HowToApplyASensor("didPress_help_howToApplyASensor"),
        HowToScanASensor("didPress_help_howToScanASensor"),
        GlucoseReadings("didPress_help_glucoseReadings"),
        AlarmsHelp("didPress_help_alarms"),
        QuickStartGuide("didPress_help_quickStartGuide"),
        QuickReferenceGuide("didPress_help_quickReferenceGuide"),
        ProductInsert("did_press_help_product_insert"),
        SafetyInformation("didPress_help_safetyInformation"),
        UsersManual("didPress_help_usersManual"),
        PhoneWarnings("did_press_help_phoneWarnings"),
        CompatibleSensors("didPress_help_compatibleSensors"),
        EventLog("didPress_help_eventLog"),
        TermsOfUse("didPress_help_termsOfUse"),
        PrivacyNotice("didPress_help_privacyNotice"),
        HIPAA("did_press_help_HIPAA"),
        OSCompatibility("did_press_help_compatibility"),
    }

    /**
     * Alarm settings. The Toggle, press and Switch entries name the same three alarms with
     * different keys: ToggleLowGlucoseAlarm, LowGlucoseAlarm and LowGlucoseAlarmSwitch give three
     * separate strings.
     */
    enum class AlarmsConfigurations(val key: String) {
        ToggleLowGlucoseAlarm("didToggle_low_glucose_alarm"),
        ToggleHighGlucoseAlarm("didToggle_high_glucose_alarm"),
        ToggleSignalLossAlarm("didToggle_signal_loss_alarm"),
        LowGlucoseAlarm("didPress_lowGlucoseAlarm"),
        HighGlucoseAlarm("didPress_highGlucoseAlarm"),
        SignalLossAlarm("didPress_signalLossAlarm"),
        LearnMore("didPress_learnMore"),
        SlideToNextAlarmsTutorialScreen("didSlideToNextAlarmsTutorialScreen"),
        SlideToPreviousAlarmsTutorialScreen("didSlideToPreviousAlarmsTutorialScreen"),
        CompleteAlarmsTutorial("didCompleteAlarmsTutorial"),
        HighGlucoseAlarmThreshold("didPress_highGlucoseAlarmThreshold"),
        LowGlucoseAlarmThreshold("didPress_lowGlucoseAlarmThreshold"),
        CancelLowGlucoseAlarmThreshold("didPress_CancelLowGlucoseAlarmThreshold"),
        CancelHighGlucoseAlarmThreshold("didPress_CancelHighGlucoseAlarmThreshold"),
        SaveLowGlucoseAlarmThreshold("didPress_SaveLowGlucoseAlarmThreshold"),
        SaveHighGlucoseAlarmThreshold("didPress_SaveHighGlucoseAlarmThreshold"),
        LowGlucoseAlarmSwitch("low_glucose_alarm"),
        HighGlucoseAlarmSwitch("high_glucose_alarm"),
        SignalLossAlarmSwitch("signal_loss_alarm"),
    }

    /**
     * Alarm availability notices: viewing the compatibility screen and tapping the unavailable
     * banner.
     */
    enum class AlarmUpdates(val key: String) {
        ViewCompatibility("didView_compatibility"),
        AlarmsUnavailableBanner("didTap_AlarmsUnavailableBanner"),
    }

    /**
     * Account and consent steps, including the sign-out and delete-account presses.
     */
    enum class MissingLink(val key: String) {
        ConsentOnboarding("consent_onboarding"),
        AccountCreation("account_creation"),
        LibreViewAccountRequired("libreview_account_required"),
        SignOut("didPress_signOut"),
        DeleteAccount("didPress_deleteAccount")
    }

    /**
     * Authentication failure kinds. Each key equals its constant name.
     */
    enum class AuthFailureType(val key: String) {
        FSLLAuthFailure("FSLLAuthFailure"),
        LVAuthFailure("LVAuthFailure"),
        BLEAuthFailure("BLEAuthFailure"),
        SensorAuthFailure("SensorAuthFailure")
    }

    enum class BLERetryConnectTimer(val key: String) {
        BLEConnectionHangDetected("ble_connection_hang_detected"),
    }

    enum class InvalidAppStoppedAlarm(val key: String) {
        InvalidAppStoppedAlarmFired("invalid_app_stopped_alarm_fired"),
    }
}
