package com.renlalio.trident.app.repository

/**
 * Holds a throwable privately and declares no members of its own.
 */
class ThrowableWrapper(private val throwable: Throwable)
