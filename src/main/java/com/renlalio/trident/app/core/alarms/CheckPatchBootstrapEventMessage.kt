package com.renlalio.trident.app.core.alarms

//------------------------------------------------------------------------------------------------------------//

internal val checkPatchBootstrapEventMessage = { "TridentMainViewModel checkPatchBootstrapEvent" }
