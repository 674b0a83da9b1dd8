/*
 * Binds JsonPrimitiveWrapper's type parameter to Int and passes the value to its constructor.
 */
package com.renlalio.trident.app.frameworks.storage.file

class IntJsonWrapper(value: Int): JsonPrimitiveWrapper<Int>(value)
