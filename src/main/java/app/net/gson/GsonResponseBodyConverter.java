/*
 * Decodes a Retrofit response body into one value of type T through a Gson TypeAdapter, and
 * rejects any JSON left after that value.
 */
package app.net.gson;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;

    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The reader is created through Gson, so Gson's configured reader settings, such as
        // leniency, apply to the stream.
        JsonReader reader = this.gson.newJsonReader(value.charStream());

        try {
            T result = this.adapter.read(reader);

            // Rejects trailing content: for a body of {"a":1} 2 the adapter reads the object, peek
            // then sees a number, and the call fails.
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }

            return result;
        }
        finally {
            // Closing in finally releases the body whether parsing succeeded or threw.
            value.close();
        }
    }
}
