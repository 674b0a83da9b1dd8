/*
 * Binds JsonPrimitiveWrapper's type parameter to Boolean and passes the value to its constructor.
 */
package com.renlalio.trident.app.frameworks.storage.file

class BooleanJsonWrapper(value: Boolean): JsonPrimitiveWrapper<Boolean>(value)
