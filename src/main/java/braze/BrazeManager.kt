/*
 * Wraps the Braze SDK for the app. initialize configures the SDK from the given key, endpoint and
 * options, then sets the starting user, the log level, and the push and session subscriptions.
 * After that, calls log events, switch users, set attributes, and open or close sessions through
 * the Braze instance that getBraze fetches for the stored context. User changes clear the trait
 * cache held by the WhiteListManager, so allowlisted traits are sent again for the new user. The
 * debug flag lives in the companion and is shared by every instance; initialize writes it before
 * updateLogLevel reads it.
 */
package braze

import android.app.Activity
import android.content.Context
import android.util.Log
import com.braze.Braze
import com.braze.BrazeUser
import com.braze.configuration.BrazeConfig
import com.braze.enums.BrazePushEventType
import com.braze.events.BrazePushEvent
import com.braze.events.SessionStateChangedEvent
import com.braze.models.outgoing.BrazeProperties
import com.braze.support.BrazeLogger
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import app.logging.Logger2 as Logger
import java.util.UUID

class BrazeManager(private var context: Context, private var logger: Logger) {
    companion object {
        private val TAG = javaClass.name
        /**
         * Shared across all instances and written by initialize, so calling updateLogLevel before
         * initialize leaves the level at WARN.
         */
        private var mDebug = false;

        private fun setLogLevel(level: Int) {
            BrazeLogger.logLevel = level
        }

        fun updateLogLevel() {
            if (mDebug) {
                setLogLevel(Log.VERBOSE)
            } else {
                setLogLevel(Log.WARN)
            }
        }
    }
    private var _instance: Braze? = null
    /**
     * Built during construction with this manager; its call to getContext works because the
     * context constructor parameter is assigned before this initializer runs.
     */
    private val whiteListManager = WhiteListManager(this, logger)
    lateinit var apiKey: String;
    lateinit var apiEndpoint: String;

    private fun assignAnonUser() {
        val user: BrazeUser? = getBraze().currentUser
        // Ids that begin with "anon", such as the "anon-" ids made below, are kept, so repeated
        // calls do not replace one anonymous user with another; a null user or null id falls
        // through and gets a new anonymous id.
        if (user != null && user.userId != null && user.userId!!.startsWith("anon")) {
            // Already an anonymous user, so nothing to do
            return
        }

        val anonId = "anon-${UUID.randomUUID()}"
        getBraze().changeUser(anonId)
        logger.info("[Braze][User] Setting user to anon: $anonId")
    }

    /**
     * Falls back to the Braze instance for the stored context whenever _instance is null.
     */
    private fun getBraze(): Braze {
        return _instance ?: Braze.getInstance(context)
    }

    fun disableSdk() {
        Braze.disableSdk(context);
    }

    fun enableSdk() {
        Braze.enableSdk(context);
    }

    fun getContext(): Context {
        return context
    }

    fun initialize(
        apiKey: String,
        apiEndpoint: String,
        userId: String?,
        sessionTimeout: Int,
        inAppEagerDisplay: Boolean,
        handlePushDeepLinks: Boolean,
        debug: Boolean) {

        mDebug = debug;

        // Eager test-push display is forced off outside debug, whatever inAppEagerDisplay says;
        // the timeout is taken in minutes, so 30 becomes 1800.
        val configuration = BrazeConfig.Builder()
            .setInAppMessageTestPushEagerDisplayEnabled(if (debug) inAppEagerDisplay else false)
            .setHandlePushDeepLinksAutomatically(handlePushDeepLinks)
            .setApiKey(apiKey)
            .setCustomEndpoint(apiEndpoint)
            .setSessionTimeout(sessionTimeout * 60) // in seconds
            .build()

        // The configuration is applied before getBraze is first called below.
        Braze.configure(context, configuration)

        val currentUser = getBraze().currentUser

        // Only an existing user with an empty id is reassigned: a null or empty userId argument
        // gives an anonymous id, and any other value goes through changeUser. A null current user
        // or a null id skips this block.
        if(currentUser?.userId?.isEmpty() == true) {
            if (userId == null || userId.isEmpty()) {
                assignAnonUser()
            } else {
                changeUser(userId)
            }
        }

        updateLogLevel()
        // Push events are always watched, while session updates are only logged in debug.
        subscribeToPushEvents()
        if (debug) {
            subscribeToSessionUpdates()
        }

        logger.debug("[Braze] Setup complete.");
    }

    fun logCustomEvent(eventName: String, properties: BrazeProperties?) {
        getBraze().logCustomEvent(eventName, properties)
        logger.info("[Braze][CustomEvent] $eventName, ${properties?.forJsonPut()}")
    }

    fun changeUser(externalId: String?) {
        val user: BrazeUser? = getBraze().currentUser
        // String?.equals treats two nulls as equal, so a null externalId while the current id is
        // also null is blocked here and no anonymous user is assigned.
        val hasSameId = externalId.equals(user?.userId)
        if (hasSameId) {
            logger.info("[Braze][User] Tried to set external id to the same id! Blocking setExternalId call")
            return
        }

        logger.info("[Braze][TraitCache] Clearing trait cache...")

        // Cleared so that traitChanged in WhiteListManager finds no cached values for the new
        // user, and every allowlisted trait is sent again.
        whiteListManager.traitCache.clear()

        if (externalId == null || externalId.isEmpty()) {
            assignAnonUser();
        } else {
            getBraze().changeUser(externalId)
            logger.info("[Braze][User] Setting user to $externalId")
        }
    }

    fun setCustomAttribute(key: String, value: String, notification: Boolean = true) {
        val currentUser: BrazeUser? = getBraze().currentUser;
        // Does nothing when there is no current user.
        currentUser?.setCustomUserAttribute(key, value);
    }

    fun openSession(activity: Activity) {
        // The in-app message manager is bound to the activity before the session opens.
        BrazeInAppMessageManager.getInstance().registerInAppMessageManager(activity)

        logger.info("[Braze][In-App Messenger] Injecting Braze into ${activity.localClassName}")

        getBraze().openSession(activity);
        logger.debug("[Braze][Session] Starting session")
    }

    fun closeSession(activity: Activity) {
        getBraze().closeSession(activity);
        logger.debug("[Braze][Session] Stopping session")
    }

    private fun subscribeToPushEvents() {
        getBraze().subscribeToPushNotificationEvents { message ->
            handlePushEvent(message)
        }
    }

    private fun handlePushEvent(message: BrazePushEvent) {
        logger.info("[Braze][PUSH] Notification: ${message.notificationPayload}")
        // Only opened notifications count. A CAMPAIGN_NAME extra such as "Spring" is logged as a
        // custom event named "Spring" with empty properties; a missing extra logs nothing.
        if (message.eventType ==  BrazePushEventType.NOTIFICATION_OPENED) {
            val eventName = message.notificationPayload.brazeExtras.getString("CAMPAIGN_NAME");
            if (eventName != null) {
                logger.info("[Braze][CAMPAIGN_NAME] Found! Logging event $eventName")
                logCustomEvent(eventName, BrazeProperties())
            }
        }
    }

    private fun subscribeToSessionUpdates() {
        getBraze().subscribeToSessionUpdates { message ->
            logSessionUpdate(message)
        }
    }

    private fun logSessionUpdate(message: SessionStateChangedEvent) {
        logger.debug("[Braze][Session][Update] Event Type = ${message.eventType}, Session ID = ${message.sessionId}");
    }
}
