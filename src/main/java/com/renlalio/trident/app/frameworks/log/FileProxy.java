/*
 * Declares a sink that appends log lines, with a 5242880-byte (5 × 1024 × 1024) size cap kept
 * twice, here and on a Companion singleton that also builds a new date formatter on each call.
 */
package com.renlalio.trident.app.frameworks.log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface FileProxy {
    int MAX_FILE_SIZE = 5242880;
    Companion Companion = FileProxy.Companion.INSTANCE;

    void append(String logLine);

    final class Companion {
        public static final int MAX_FILE_SIZE = 5242880;
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        public final SimpleDateFormat getBackupFileDateFormatter() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }
    }
}
