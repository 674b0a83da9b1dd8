/*
 * Declares suspend-style operations for fetching and caching labeling resources, user manuals and
 * agreements, and for loading configuration JSON. Small immutable holders carry the resulting
 * local HTML paths. Each method returns Object and delivers its result through the trailing
 * Continuation, as compiled Kotlin suspend functions do. The free-space constants are byte
 * thresholds and are repeated in Companion.
 */
package com.renlalio.trident.app.services.labeling;

import com.renlalio.trident.app.core.appConfig.AssetListConfig;
import com.renlalio.trident.app.core.appConfig.SystemConfiguration;

import kotlin.coroutines.Continuation;

public interface LabelingService {

    /**
     * 5242880 is 5 × 1024 × 1024 and 104857600 is 100 × 1024 × 1024, the same values Companion
     * computes, so both copies must change together.
     */
    long REQUIRED_FREE_SPACE_FOR_AGREEMENT = 5242880L;
    long REQUIRED_FREE_SPACE_FOR_USER_GUIDE = 104857600L;

    interface DownloadCallBack {
        void onProgressUpdate(int percent);
    }

    /**
     * Exposes only the HTML path given at construction.
     */
    public static final class LabelTypeInfo {

        private final String htmlPath;

        public LabelTypeInfo(final String htmlPath, int version) {
            this.htmlPath = htmlPath;
        }

        public final String getHtmlPath() {
            return htmlPath;
        }
    }

    /**
     * An immutable holder whose path, version and updated flag are fixed in the constructor.
     */
    public static final class AgreementInfo {
        private final String htmlPath;
        private final boolean updated;
        private final int version;

        public AgreementInfo(
                final String htmlPath,
                int version,
                final boolean updated
        ) {
            this.htmlPath = htmlPath;
            this.updated = updated;
            this.version = version;
        }

        public final String getHtmlPath() {
            return htmlPath;
        }

        public final boolean getUpdated() {
            return updated;
        }

        public final int getVersion() {
            return version;
        }
    }

    Object getCachedAgreementPath(String type, String language, Continuation<? super String> continuation);

    Object getLatestLabelingResourceVersion(String type, Continuation<? super String> continuation);

    Object getLatestAgreementVersion(String type, String language, Continuation<? super String> continuation);

    Object getLatestUserManualVersion(String language, Continuation<? super String> continuation);

    Object getLabelingResource(String type, Continuation<? super LabelTypeInfo> continuation);

    Object getUserManual(String language, Continuation<? super String> continuation);

    /**
     * Returns an AgreementInfo rather than a bare path, so the caller also receives the version
     * and the updated flag.
     */
    Object getLatestAgreementAndCacheIt(String type, String language, Continuation<? super AgreementInfo> continuation);

    Object getConfigFile(String url, Continuation<? super SystemConfiguration> continuation);

    Object getBrazeWhiteList(Continuation<? super String> continuation);

    Object getAssetListConfig(String assetPath, Continuation<? super AssetListConfig> continuation);

    final class Companion {

        /**
         * These products are computed in int and then widened to long. 100 × 1024 × 1024 =
         * 104857600 stays below Integer.MAX_VALUE, so no overflow occurs.
         */
        public static final long REQUIRED_FREE_SPACE_FOR_USER_GUIDE = 100 * 1024 * 1024; // 100MB
        public static final long REQUIRED_FREE_SPACE_FOR_AGREEMENT = 5 * 1024 * 1024; // 5MB

        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
