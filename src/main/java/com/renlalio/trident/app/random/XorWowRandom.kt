package com.renlalio.trident.app.random

import java.io.Serializable

/**
 * Implements a xorwow generator: five shifting state words plus an addend that grows by a constant
 * on each step. The constructor rejects an all-zero x..v state and discards the first 64 outputs
 * before use. nextBits takes the top bits of each nextInt.
 */
class XorWowRandom(
    x: Int,
    y: Int,
    z: Int,
    w: Int,
    v: Int,
    addend: Int
) : Random(), Serializable {
  private var x: Int = x
  private var y: Int = y
  private var z: Int = z
  private var w: Int = w
  private var v: Int = v
  private var addend: Int = addend

  init {
    val notAllZeroes = x or y or z or w or v != 0

    if (notAllZeroes) {
      repeat(64) {
        nextInt()
      }
    } else {
      throw IllegalArgumentException("Initial state must have at least one non-zero element.")
    }
  }

  /**
   * Derives the remaining state from two seeds. v = seed1.inv() is never zero when seed1 is zero,
   * so the init check passes for any seeds.
   */
  constructor(seed1: Int, seed2: Int) : this(
      seed1,
      seed2,
      z = 0,
      w = 0,
      v = seed1.inv(),
      addend = (seed1 shl 10) xor (seed2 ushr 4)
  )

  override fun nextBits(bitCount: Int): Int = takeUpperBits(nextInt(), bitCount)

  override fun nextInt(): Int {
    // The new word depends only on the oldest word x and the newest word v; the others shift down
    // one place.
    var t = x
    t = t xor (t ushr 2)
    x = y
    y = z
    z = w
    val v0 = v
    w = v0
    t = t xor (t shl 1) xor v0 xor (v0 shl 4)
    v = t
    addend += 362437
    return t + addend
  }

  private companion object {
    private val serialVersionUID: Long = 0L
  }
}
