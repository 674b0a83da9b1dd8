package com.renlalio.trident.app.services.sendTroubleshootingDataService;

import com.google.gson.annotations.SerializedName;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The paths are relative, so the Retrofit base URL must end in a slash. getAccessToken sends
 * assertion and grant_type form-encoded. uploadLog sends its Authorization argument unchanged, so
 * the caller must include any scheme prefix.
 */
public abstract interface OneStepApi {
    // Qualified so that the initializer refers to the companion instance, not to this field by simple name.
    public static final Companion Companion = OneStepApi.Companion.$$INSTANCE;
    
    /**
     * Obtains an access token.
     *
     * @param assertion Assertion sent to the token endpoint.
     * @param grantType OAuth grant type.
     */
    @FormUrlEncoded()
    @POST(value = "oauth2/token")
    @org.jetbrains.annotations.NotNull()
    public abstract Call<GetAccessTokenResponse> getAccessToken(@Field(value = "assertion")
    @org.jetbrains.annotations.NotNull()
    java.lang.String assertion, @Field(value = "grant_type")
    @org.jetbrains.annotations.NotNull()
    java.lang.String grantType);
    
    /**
     * Uploads logs.
     *
     * @param accessToken Value of the Authorization header used to authenticate the request.
     * @param fileName    File name of the uploaded logs.
     * @param requestBody Logs to upload.
     */
    @POST(value = "apexrest/UploadZipLogs")
    @org.jetbrains.annotations.NotNull()
    public abstract Call<UploadLogResponse> uploadLog(@Header(value = "Authorization")
    @org.jetbrains.annotations.NotNull()
    java.lang.String accessToken, @Header(value = "FileName")
    @org.jetbrains.annotations.NotNull()
    java.lang.String fileName, @Body()
    @org.jetbrains.annotations.NotNull()
    RequestBody requestBody);
    
    /**
     * Response for {@link OneStepApi#uploadLog}.
     */
    public static final class UploadLogResponse {
        
        /**
         * Code indicating the status of the upload.
         */
        @SerializedName(value = "Code")
        private int code;
        
        /**
         * Detailed information about the status of the upload.
         */
        @org.jetbrains.annotations.Nullable()
        @SerializedName(value = "Message")
        private java.lang.String message;
        
        /**
         * Gson leaves this at 0 when the response has no "Code" field. That equals the default
         * CODE_SUCCESS, so a missing code reads as success.
         */
        public final int getCode() {
            return code;
        }
        
        public final void setCode(int code) {
            this.code = code;
        }
        
        /**
         * This is null when the response omits "Message".
         */
        @org.jetbrains.annotations.Nullable()
        public final java.lang.String getMessage() {
            return message;
        }
        
        public final void setMessage(@org.jetbrains.annotations.Nullable()
        java.lang.String message) {
            this.message = message;
        }
        
        public UploadLogResponse() {
            super();
        }
    }
    
    /**
     * Response for {@link OneStepApi#getAccessToken}.
     */
    public static final class GetAccessTokenResponse {
        
        /**
         * Access token.
         */
        @org.jetbrains.annotations.Nullable()
        @SerializedName(value = "access_token")
        private java.lang.String accessToken;
        
        /**
         * Type of the access token.
         */
        @org.jetbrains.annotations.Nullable()
        @SerializedName(value = "token_type")
        private java.lang.String tokenType;
        
        /**
         * This is null when "access_token" is absent, so check it before building an Authorization
         * header.
         */
        @org.jetbrains.annotations.Nullable()
        public final java.lang.String getAccessToken() {
            return accessToken;
        }
        
        public final void setAccessToken(@org.jetbrains.annotations.Nullable()
        java.lang.String accessToken) {
            this.accessToken = accessToken;
        }
        
        @org.jetbrains.annotations.Nullable()
        public final java.lang.String getTokenType() {
            return tokenType;
        }
        
        public final void setTokenType(@org.jetbrains.annotations.Nullable()
        java.lang.String tokenType) {
            this.tokenType = tokenType;
        }
        
        public GetAccessTokenResponse() {
            super();
        }
    }
    
    /**
     * Response codes used to tell a success from a failure.
     */
    public static final class Companion {
        /**
         * Never assigned here, so it starts at 0. With CODE_UNAUTHORIZED at 1, a Code of 0 means
         * success and 1 means unauthorized.
         */
        private static int CODE_SUCCESS;
        /**
         * Creating the instance before CODE_UNAUTHORIZED is set does no harm, because the
         * constructor reads neither field.
         */
        static final Companion $$INSTANCE = new Companion();
        private static int CODE_UNAUTHORIZED = 1;
        
        public final int getCODE_SUCCESS() {
            return CODE_SUCCESS;
        }
        
        /**
         * These fields are static, so a change made through either setter applies to every reader
         * in the process.
         */
        public final void setCODE_SUCCESS(int value) {
            CODE_SUCCESS = value;
        }
        
        public final int getCODE_UNAUTHORIZED() {
            return CODE_UNAUTHORIZED;
        }
        
        public final void setCODE_UNAUTHORIZED(int value) {
            CODE_UNAUTHORIZED = value;
        }
        
        private Companion() {
            super();
        }
    }
}
