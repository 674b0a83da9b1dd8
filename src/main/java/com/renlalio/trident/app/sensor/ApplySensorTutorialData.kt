package com.renlalio.trident.app.sensor

import com.renlalio.trident.app.util.Anchor

/**
 * Holds one tutorial entry; title and subTitle are Ints, while subTitleTwo is plain text.
 */
data class ApplySensorTutorialData(
    val imageUri : Int,
    val scaleAlignment: Anchor,
    val title : Int,
    val subTitle : Int,
    val subTitleTwo : String,
)
