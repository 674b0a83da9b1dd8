package com.renlalio.trident.app.upload.model

import com.google.gson.JsonObject

/**
 * This class holds all the data related to device settings.
 *
 * @see [Device]
 */
class DeviceSettings {
    var firmwareVersion: String? = null
    var timestamp: String? = null
    /**
     * Start empty, never null, so builders can add properties directly.
     */
    var factoryConfig: JsonObject = JsonObject()
    var miscellaneous: JsonObject = JsonObject()
}
