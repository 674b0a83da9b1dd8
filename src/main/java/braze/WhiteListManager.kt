/*
 * Filters events and user traits through allowlists before they reach BrazeManager. When
 * enableConfiguration is true, any name passes; when it is false, only exact entries in the list
 * pass. Events go straight to logCustomEvent. Traits are also compared with the TraitCache and
 * sent only when their value differs from the cached one, after which the new value is cached.
 */
package braze

import com.braze.models.outgoing.BrazeProperties
import app.logging.Logger2 as Logger

class WhiteListManager(private val brazeManager: BrazeManager, private val logger: Logger?) {
    companion object {
        const val KEY: String = "WhiteList"
    }
    /**
     * Created with a null logger, so the cache's own debug line is never written; BrazeManager
     * clears this cache on each user change.
     */
    val traitCache: TraitCache = TraitCache(brazeManager.getContext(), null);

    fun sendEvent(event: String, eventProperties: HashMap<String, String>, allowedEvents: List<String>, enableConfiguration: Boolean): Boolean {
        if (!isEventAllowed(event, enableConfiguration, allowedEvents)) {
            logger?.debug("[Braze][$KEY] Event $event not allowed!")
            return false
        }

        val brazeProperties = BrazeProperties(eventProperties)
        brazeManager.logCustomEvent(event, brazeProperties)

        logger?.debug("[Braze][$KEY] Sending event $event to Braze")
        return true
    }

    fun sendUserTrait(trait: String, value: String, allowedTraits: List<String>, enableConfiguration: Boolean): Boolean {
        if (!isTraitAllowed(trait, enableConfiguration, allowedTraits)) {
            logger?.debug("[Braze][$KEY] Trait $trait not allowed!")
            return false
        }

        // An unchanged value returns false, just as a disallowed trait does. For example, sending
        // "plan"="gold" twice returns true the first time and false the second.
        if (!traitChanged(trait, value)) return false

        brazeManager.setCustomAttribute(trait, value)
        logger?.debug("[Braze][$KEY] Sending user trait $trait to Braze")
        traitCache.putTrait(trait, value)

        return true
    }

    /**
     * A trait with no cached value counts as changed, so the first send after a clear always goes
     * through.
     */
    private fun traitChanged(trait: String, value: String): Boolean {
        var changed: Boolean
        val cachedTraitValue = traitCache.getTrait(trait)
        if (cachedTraitValue != null) {
            if (cachedTraitValue != value) {
                logger?.debug("[Braze][$KEY] Trait $trait did Change")
                changed = true
            } else {
                logger?.debug("[Braze][$KEY] Trait $trait Didn't Change")
                changed = false
            }
        }
        else {
            logger?.debug("[Braze][$KEY] Trait $trait Didn't Change but its null!")
            changed = true
        }
        return changed
    }

    fun isEventAllowed(event: String, enableConfiguration: Boolean, allowedEvents: List<String>): Boolean {
        // With enableConfiguration false and an empty list, every event is refused.
        return if (enableConfiguration) true else allowedEvents.contains(event)
    }

    fun isTraitAllowed(trait: String, enableConfiguration: Boolean, allowedTraits: List<String>): Boolean {
        return if (enableConfiguration) true else allowedTraits.contains(trait)
    }
}
