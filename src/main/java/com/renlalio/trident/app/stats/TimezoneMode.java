/*
 * Time zone modes: UTC, UTC treated as local, or local.
 */
package com.renlalio.trident.app.stats;

public enum TimezoneMode {
    UTC,
    UTC_AS_LOCAL,
    LOCAL;
}
