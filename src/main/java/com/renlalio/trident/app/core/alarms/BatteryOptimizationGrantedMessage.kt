package com.renlalio.trident.app.core.alarms

//------------------------------------------------------------------------------------------------------------//

internal val batteryOptimizationGrantedMessage = {
    "Permission Granted for BatteryOptimization"
}
