/*
 * Binds JsonPrimitiveWrapper's type parameter to Float and passes the value to its constructor.
 */
package com.renlalio.trident.app.frameworks.storage.file

class FloatJsonWrapper(value: Float): JsonPrimitiveWrapper<Float>(value)
