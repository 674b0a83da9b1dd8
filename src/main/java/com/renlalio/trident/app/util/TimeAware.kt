package com.renlalio.trident.app.util

/** An entry that knows its time: the logbook's name for [TimedEntry]. */
typealias TimeAware = TimedEntry
