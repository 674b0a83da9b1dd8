/*
 * Boxes primitive and String values in a typed wrapper so Gson writes them as an object with a
 * value field; extractClass picks the type for reading, and fromValue builds one for writing.
 */
package com.renlalio.trident.app.frameworks.storage.file

open class JsonPrimitiveWrapper<T>(val value: T?) {

    companion object {

        // Picks the wrapper type used to store a primitive or String value as JSON
        fun extractClass(valueClass: Class<*>): Class<out JsonPrimitiveWrapper<*>>? {
            // Checks run in order, and the first class that accepts its sample value wins.
            return when {
                valueClass.isInstance(false) -> BooleanJsonWrapper::class.java
                valueClass.isInstance(0) -> IntJsonWrapper::class.java
                valueClass.isInstance(0L) -> LongJsonWrapper::class.java
                valueClass.isInstance(0.0f) -> FloatJsonWrapper::class.java
                valueClass.isInstance(0.0) -> DoubleJsonWrapper::class.java
                valueClass.isInstance("") -> StringJsonWrapper::class.java
                else -> null
            }
        }

        /**
         * Returns null for null and for any other type, so callers serialize those values
         * directly.
         */
        fun <T> fromValue(o: T): JsonPrimitiveWrapper<*>? {
            return when (o) {
                is Boolean -> BooleanJsonWrapper(o)
                is Int -> IntJsonWrapper(o)
                is Long -> LongJsonWrapper(o)
                is Float -> FloatJsonWrapper(o)
                is Double -> DoubleJsonWrapper(o)
                is String -> StringJsonWrapper(o)
                else -> null
            }
        }
    }
}
