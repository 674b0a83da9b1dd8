package com.renlalio.trident.app.debug;

import com.google.gson.Gson;

/**
 * Debug hook that can be rebound to a given Gson instance and reports whether debug output is
 * enabled.
 */
public interface DebugStore {
    /**
     * @return a store that builds the debug API clients.
     */
    DebugStore newApiFactory();

    /**
     * Builds the client of an API against the given base URL.
     */
    <T> T create(String apiUrl, Class<T> apiClass);

    /**
     * Returns an instance that uses the provided Gson object.
     *
     * @param gson Gson object.
     *
     * @return the instance.
     */
    DebugStore withGson(Gson gson);

    /**
     * @return true if debug output is enabled. Otherwise, false.
     */
    boolean isEnabled();

    /**
     * Parse JSON string to desired object.
     *
     * @param json JSON string.
     *
     * @param clazz Parse the JSON string into this class.
     *
     * @param <T> Generic type of the class.
     *
     * @return a populated T object.
     */
    <T> T parseJson(String json, Class<T> clazz);
}
