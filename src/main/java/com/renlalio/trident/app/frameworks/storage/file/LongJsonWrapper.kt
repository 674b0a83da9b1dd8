/*
 * Binds JsonPrimitiveWrapper's type parameter to Long and passes the value to its constructor.
 */
package com.renlalio.trident.app.frameworks.storage.file

class LongJsonWrapper(value: Long): JsonPrimitiveWrapper<Long>(value)
