package com.renlalio.trident.app.activities

import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager

internal suspend fun fullName(): String {
    // A null glucoseUnitValue yields "null null", since string concatenation prints null.
    return LibreAccountManager.glucoseUnitValue?.firstName + " " + LibreAccountManager.glucoseUnitValue?.lastName
}
