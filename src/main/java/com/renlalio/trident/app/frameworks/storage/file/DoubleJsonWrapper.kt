/*
 * Binds JsonPrimitiveWrapper's type parameter to Double and passes the value to its constructor.
 */
package com.renlalio.trident.app.frameworks.storage.file

class DoubleJsonWrapper(value: Double): JsonPrimitiveWrapper<Double>(value)
