/*
 * Declares a Retrofit HTTP interface for fetching labeling documents, user manuals and agreements,
 * their version strings, and JSON configuration files. Each method is the Java form of a Kotlin
 * suspend function. The trailing Continuation receives the result, and the Object returned is
 * either that value or the coroutine-suspended marker. Every method except getAssetListJson takes
 * a full request address through @Url, which replaces the client's base URL. The string constants
 * are repeated one for one in Companion.
 */
package com.renlalio.trident.app.services.labeling;

import com.renlalio.trident.app.core.appConfig.AssetListConfig;
import com.renlalio.trident.app.core.appConfig.SystemConfiguration;

import kotlin.coroutines.Continuation;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import okhttp3.ResponseBody;

import retrofit2.Response;

public interface LabelingServerApi {

    static String LABELING_SERVER_URL = "https://labeling.example";
    String LABELING_TYPE_PRODUCT_INSERT = "product_insert";
    String LABELING_TYPE_SAFETY_INFORMATION = "safety_information";
    String LABELING_TYPE_QRG = "quick_reference_guide";
    String LABELING_TYPE_QSG = "quick_start_guide";
    String USER_GUIDE = "USER_GUIDE";
    String FSLIBRELINK = "FSLibre3_";
    String FSLIBRELINK_ANDROID = "FSLibre3_Android";
    String ANDROID_LABELING = "Android/Labeling";
    String ANDROID_MANUAL = "Android/Manual";
    String AGREEMENT = "Agreement";
    String AGREEMENT_TYPE_TOU = "terms_of_use";
    String AGREEMENT_TYPE_PN = "privacy_notice";
    String AGREEMENT_TYPE_HIPAA = "hipaa";
    String AGREEMENT_TYPE_PHONE_WARNINGS = "phone_warnings";

    @GET("{assetListPath}")
    Object getAssetListJson(@Path("assetListPath") String url, Continuation<? super AssetListConfig> continuation);

    @GET
    @Streaming
    Object getLabeling(@Url String url, Continuation<? super Response<ResponseBody>> continuation);

    @GET
    @Streaming
    Object getManual(@Url String url, Continuation<? super Response<ResponseBody>> continuation);

    /**
     * The version calls return the body converted to a String by whichever converter the client
     * has registered for String.
     */
    @GET
    Object getLabelingVersion(@Url String url, Continuation<? super String> continuation);

    @GET
    Object getManualVersion(@Url String url, Continuation<? super String> continuation);

    @GET
    @Streaming
    Object getAgreement(@Url String url, Continuation<? super Response<ResponseBody>> continuation);

    @GET
    Object getAgreementVersion(@Url String url, Continuation<? super String> continuation);

    /**
     * This call parses the body into a SystemConfiguration. The call below keeps the raw string
     * inside a Response, so its HTTP status stays visible.
     */
    @GET
    Object getConfigJson(@Url String url, Continuation<? super SystemConfiguration> continuation);

    @GET
    Object getBrazeWhiteListJson(@Url String url, Continuation<? super Response<String>> continuation);

    final class Companion {
        public static final String AGREEMENT = "Agreement";
        public static final String AGREEMENT_TYPE_HIPAA = "hipaa";
        public static final String AGREEMENT_TYPE_PHONE_WARNINGS = "phone_warnings";
        public static final String AGREEMENT_TYPE_PN = "privacy_notice";
        public static final String AGREEMENT_TYPE_TOU = "terms_of_use";
        public static final String ANDROID_LABELING = "Android/Labeling";
        public static final String ANDROID_MANUAL = "Android/Manual";
        public static final String FSLIBRELINK = "FSLibre3_";
        public static final String FSLIBRELINK_ANDROID = "FSLibre3_Android";
        public static final String LABELING_SERVER_URL = "https://labeling.example";
        public static final String LABELING_TYPE_PRODUCT_INSERT = "product_insert";
        public static final String LABELING_TYPE_QRG = "quick_reference_guide";
        public static final String LABELING_TYPE_QSG = "quick_start_guide";
        public static final String LABELING_TYPE_SAFETY_INFORMATION = "safety_information";
        public static final String USER_GUIDE = "USER_GUIDE";

        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
