/*
 * Supplies Retrofit with Gson-based converters for both request and response bodies. create checks
 * that the Gson instance is non-null and hands it to the private constructor. Each converter
 * request asks that shared Gson for a TypeAdapter of the declared type and wraps the pair in a
 * converter object.
 */
package app.net.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonRequestBodyConverterFactory extends Converter.Factory {
    private final Gson gson;

    private GsonRequestBodyConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static GsonRequestBodyConverterFactory create(Gson gson) {
        Objects.requireNonNull(gson, "gson == null");

        return new GsonRequestBodyConverterFactory(gson);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(
            Type type,
            Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations,
            Retrofit retrofit
    ) {
        // Annotations are ignored and a converter is returned for every type, so Retrofit never
        // moves past this factory to a later one for request bodies.
        TypeAdapter<?> adapter = this.gson.getAdapter(TypeToken.get(type));

        return new GsonRequestBodyConverter<>(this.gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type,
            Annotation[] annotations,
            Retrofit retrofit
    ) {
        // Same adapter lookup as for requests; the response converter then reads the whole body
        // through it.
        TypeAdapter<?> adapter = this.gson.getAdapter(TypeToken.get(type));

        return new GsonResponseBodyConverter<>(this.gson, adapter);
    }
}
