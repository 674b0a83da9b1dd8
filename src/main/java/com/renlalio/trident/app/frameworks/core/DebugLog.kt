package com.renlalio.trident.app.frameworks.core

import com.renlalio.trident.app.frameworks.utils.Logger

/** Debug line of the app core. */
fun LOG_D(tag: String, msg: String) = Logger.debug(tag, msg)
