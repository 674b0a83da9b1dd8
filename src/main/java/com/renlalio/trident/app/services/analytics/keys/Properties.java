/*
 * Groups analytics property keys into small enums, where each constant carries the snake_case
 * string that is sent as the key. Each enum builds its EnumEntries list once, when the enum class
 * initializes, and getEntries() returns that same list every time. Callers can iterate the keys
 * without copying an array. The outer class is a non-instantiable holder whose only instance is
 * INSTANCE, and it holds no state of its own.
 */
package com.renlalio.trident.app.services.analytics.keys;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Analytics property keys.
 */
public final class Properties {

    public static final Properties INSTANCE = new Properties();

    private Properties() {}

    public enum AppLanguage {

        APP_LANGUAGE("app_language");

        /**
         * values() returns a fresh array on every call, so wrapping it once here means
         * getEntries() never copies the constants again.
         */
        private static final EnumEntries<AppLanguage> ENTRIES = EnumEntriesKt.enumEntries(values());

        private final String key;

        AppLanguage(final String key) {
            this.key = key;
        }

        public static EnumEntries<AppLanguage> getEntries() {
            return ENTRIES;
        }

        public final String getKey() {
            return key;
        }
    }

    public enum AccountType {

        TRUE_ACCOUNT("true_account");

        private static final EnumEntries<AccountType> ENTRIES = EnumEntriesKt.enumEntries(values());

        private final String key;

        AccountType(final String key) {
            this.key = key;
        }

        public static EnumEntries<AccountType> getEntries() {
            return ENTRIES;
        }

        public final String getKey() {
            return key;
        }
    }

    /**
     * Two constants share this enum, so getEntries() lists two keys here, in declaration order.
     */
    public enum SensorType {
        ACTIVE_SENSOR_TYPE("active_sensor_type"),
        SENSOR_TYPE("sensor_type");

        private static final EnumEntries<SensorType> ENTRIES = EnumEntriesKt.enumEntries(values());

        private final String key;

        SensorType(final String key) {
            this.key = key;
        }

        public static EnumEntries<SensorType> getEntries() {
            return ENTRIES;
        }

        public final String getKey() {
            return key;
        }
    }

    /**
     * Each constant maps one alarm kind to its override key, and a newly added constant shows up
     * in getEntries() without further changes.
     */
    public enum Alarms {
        LOW_GLUCOSE_ALARM_OVERRIDE("low_glucose_alarm_override"),
        HIGH_GLUCOSE_ALARM_OVERRIDE("high_glucose_alarm_override"),
        SIGNAL_LOSS_ALARM_OVERRIDE("signal_loss_alarm_override");

        private static final EnumEntries<Alarms> ENTRIES = EnumEntriesKt.enumEntries(values());

        private final String key;

        Alarms(final String key) {
            this.key = key;
        }

        public static EnumEntries<Alarms> getEntries() {
            return ENTRIES;
        }

        public final String getKey() {
            return key;
        }
    }
}
