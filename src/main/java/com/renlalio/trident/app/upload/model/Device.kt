package com.renlalio.trident.app.upload.model

/**
 * This class is a model that carries the corresponding device information.
 */
class Device(
    private val modelName: String,
    private val hardwareDescriptor: String,
    private val osVersion: String,
    private val uniqueIdentifier: String,
    private val osType: String,
    private val hardwareName: String
)
