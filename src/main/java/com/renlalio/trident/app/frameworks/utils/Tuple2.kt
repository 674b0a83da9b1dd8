/*
 * Immutable pair holder with data class equality and destructuring.
 */
package com.renlalio.trident.app.frameworks.utils

data class Tuple2<out A, out B>(val _1: A, val _2: B)
