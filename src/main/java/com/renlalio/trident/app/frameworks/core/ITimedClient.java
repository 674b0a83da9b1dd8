/*
 * Callback that a Timer invokes at most once on expiry, with the parameter given to
 * AppTimer.Timeout.
 */
package com.renlalio.trident.app.frameworks.core;

public interface ITimedClient {
    void onTimeout(Object param);
}
