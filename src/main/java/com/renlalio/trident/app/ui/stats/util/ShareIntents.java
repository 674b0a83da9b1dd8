/*
 * Exposes a singleton factory whose create method returns a new ReportImageSharer each time it is
 * called, typed as ShareIntentCreator.
 */
package com.renlalio.trident.app.ui.stats.util;

public interface ShareIntents {

    public static final DefaultFactory Companion = DefaultFactory.$$INSTANCE;

    public static final class DefaultFactory {
        static final DefaultFactory $$INSTANCE = new DefaultFactory();

        private DefaultFactory() {
        }

        public final ShareIntentCreator create() {
            return new ReportImageSharer();
        }
    }
}
