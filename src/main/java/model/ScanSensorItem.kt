package model

import com.renlalio.trident.app.util.Anchor

/** One step of the scan sensor tutorial: its picture and how it is aligned, its text (a string resource) and a link. */
data class ScanSensorItem(val image: Int, val scale: Anchor, val title: Int, val link: String)
