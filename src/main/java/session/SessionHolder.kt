/*
 * Forwards the token, null included, straight to ProfileSessionStore; nothing is kept here.
 */
package session

import com.renlalio.trident.app.ui.libreview.data.ProfileSessionStore

/**
 * The signed-in session is its user token, which ProfileSessionStore keeps: set(null) drops it.
 */
object SessionHolder {
    fun set(userToken: String?) = ProfileSessionStore.setUserToken(userToken)
}
