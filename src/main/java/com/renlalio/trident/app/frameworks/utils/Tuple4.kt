/*
 * Immutable holder for four values, with data-class equality and copying.
 */
package com.renlalio.trident.app.frameworks.utils

data class Tuple4<A, B, C, D>(val _1: A, val _2: B, val _3: C, val _4: D)
