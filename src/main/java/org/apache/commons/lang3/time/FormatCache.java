/*
 * Thread-safe per-subclass cache of Format objects keyed by pattern, time zone and locale.
 * getInstance fills in a default time zone, resolves the locale, and builds a key that compares
 * its parts element by element. On a miss it asks the subclass to build a Format and publishes it
 * with putIfAbsent, so concurrent callers for one key may each build an instance, but all of them
 * get back the one that was stored first.
 */
package org.apache.commons.lang3.time;

import app.util.LocaleHelper;
import util2.Preconditions;

import java.text.Format;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

abstract class FormatCache<F extends Format> {

    static final int NONE = -1;
    /**
     * Instance-level map, so each subclass object keeps its own cache; entries are only added and
     * never removed.
     */
    private final ConcurrentMap<a_2, F> cInstanceCache = new ConcurrentHashMap<>(7);
    private static final ConcurrentMap<a_2, String> cDateTimeInstanceCache = new ConcurrentHashMap<>(7);

    protected abstract F createInstance(String pattern, TimeZone timeZone, Locale locale);

    public F getInstance(String pattern, TimeZone timeZone, Locale locale) {
        Preconditions.checkNotNull(pattern, "pattern");
        // A null time zone becomes the JVM default, so null and the default map to the same cache
        // entry.
        TimeZone actualTimeZone = timeZone != null ? timeZone : TimeZone.getDefault();
        Locale actualLocale = LocaleHelper.resolve(locale);
        a_2 cacheKey = new a_2(pattern, actualTimeZone, actualLocale);
        F cachedFormat = cInstanceCache.get(cacheKey);
        if (cachedFormat == null) {
            // createInstance can run more than once for the same key when threads race; only the
            // first stored result is kept.
            cachedFormat = createInstance(pattern, actualTimeZone, actualLocale);
            // another thread may have stored a format for this key in the meantime
            F previousValue = cInstanceCache.putIfAbsent(cacheKey, cachedFormat);
            if (previousValue != null) {
                cachedFormat = previousValue;
            }
        }
        return cachedFormat;
    }

    /**
     * Cache key wrapping an ordered array of parts; (pattern, zone, locale) matches another key
     * only when all three are equal in the same order.
     */
    private static final class a_2 {

        private final Object[] keys;
        private final int hashCode;

        a_2(Object... keys) {
            this.keys = keys;
            // The hash is computed once, which relies on the key array not being modified after
            // construction.
            hashCode = a(keys);
        }

        private static int a(Object[] keys) {
            // Adding 31 only offsets Arrays.hashCode, so keys with equal elements still get equal
            // hashes.
            return 31 + Arrays.hashCode(keys);
        }

        @Override
        public int hashCode() {
            return hashCode;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // An exact class match is required, so instances of any other class never compare
            // equal.
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            a_2 other = (a_2) obj;
            return Arrays.deepEquals(keys, other.keys);
        }
    }
}
