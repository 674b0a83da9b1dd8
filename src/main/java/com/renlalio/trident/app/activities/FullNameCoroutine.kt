package com.renlalio.trident.app.activities

import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager

internal suspend fun fullName(): String {
    // A null accountLoginInfo yields "null null", since string concatenation prints null.
    return LibreAccountManager.accountLoginInfo?.firstName + " " + LibreAccountManager.accountLoginInfo?.lastName
}
