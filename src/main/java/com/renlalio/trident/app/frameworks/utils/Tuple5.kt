/*
 * Immutable holder for five values, with data-class equality and copying.
 */
package com.renlalio.trident.app.frameworks.utils

data class Tuple5<A, B, C, D, E>(val _1: A, val _2: B, val _3: C, val _4: D, val _5: E)
