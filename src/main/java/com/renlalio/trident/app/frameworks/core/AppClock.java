/*
 * Supplies the app's current time, which can run faster than real time. setAcceleration records a
 * factor and an anchor instant. getCurrentTime then scales the real time elapsed since the anchor
 * by that factor, so readers such as Timer see the sped-up clock.
 */
package com.renlalio.trident.app.frameworks.core;

import java.security.InvalidParameterException;
import java.time.Instant;
import java.util.Date;

public class AppClock {

    private static double m_clockAcceleration = 0.0d;
    private static long m_startPointMs;
    private static Instant m_accelerationPoint;
    private static final int MILLISECONDS_PER_SECOND = 1000;

    public static long currentTimeMillis() { return getCurrentTime().getTime(); }

    public static long currentTimeSeconds() { return getCurrentTime().getTime() / MILLISECONDS_PER_SECOND; }

    public static synchronized void setAcceleration(double acceleration) {
        setAcceleration(acceleration, Instant.now());
    }

    public static synchronized void setAcceleration(double acceleration, Date fixedPoint) {
        setAcceleration(acceleration, Instant.ofEpochMilli(fixedPoint.getTime()));
    }

    public static synchronized void setAcceleration(double acceleration, Instant fixedPoint) {
        if (m_clockAcceleration == acceleration) {
            // Unchanged acceleration: keep the current start point.
            return;
        }

        // Acceleration is capped at x60.
        if (acceleration > 60) throw new InvalidParameterException();

        m_clockAcceleration = acceleration;
        m_accelerationPoint = fixedPoint;
        // The anchor is the point where fake and real time coincide, and the base from which
        // elapsed time is scaled.
        m_startPointMs = m_accelerationPoint.toEpochMilli();
    }

    public static synchronized double getAcceleration() {
        return m_clockAcceleration;
    }

    public static Date getCurrentTime() {
        Instant nowInstant = Instant.now();
        // A factor of zero, the initial value, turns acceleration off.
        if (m_clockAcceleration == 0.0 || m_accelerationPoint == null) {
            // No acceleration set: use real time.
            return Date.from(nowInstant);
        } else {
            // Example: with the anchor at 1,000,000 ms, factor 60 and real now at 1,010,000 ms,
            // the result is 1,000,000 + 10,000 × 60 = 1,600,000 ms, so ten real seconds read as
            // ten minutes.
            final long fakeTimeMs = m_startPointMs + (long) ((nowInstant.toEpochMilli() - m_startPointMs) * m_clockAcceleration);
           return new Date(fakeTimeMs);
        }
    }
}
