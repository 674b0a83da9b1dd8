package model

/** One page of the glucose readings tutorial: its picture (0 for none), title and text. */
data class GlucoseReadingItem(val image: Int, val title: String, val subTitle: String)
