/*
 * A volatile flag, so a write on one thread is seen by reads on other threads.
 */
package session

/**
 * Whether an account session is running. LibreAccountManager.resetSessionData() ends it.
 */
object SessionState {
    @Volatile
    private var active = false

    fun setActive(active: Boolean) {
        this.active = active
    }
}
