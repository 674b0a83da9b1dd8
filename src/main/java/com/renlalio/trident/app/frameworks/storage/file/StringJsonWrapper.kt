/*
 * Concrete wrapper type Gson uses to read and write String values.
 */
package com.renlalio.trident.app.frameworks.storage.file

class StringJsonWrapper(value: String): JsonPrimitiveWrapper<String>(value)
