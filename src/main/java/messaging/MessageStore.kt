/*
 * Holds outgoing message text and its recipient in process memory under a random UUID, so that a
 * URI carrying only the UUID can later be resolved back to the pair.
 */
package messaging

import com.torvodor.librect.receiver.MessageReceiver
import java.util.UUID

object MessageStore {
    private val messages = mutableMapOf<UUID, Pair<String, RecipientRecord>>()

    fun storeMessage(message : String, recipient : RecipientRecord) : UUID {
        val key = UUID.randomUUID()

        MessageReceiver.CallbackHolder.a()?.debug("UUID Generated: $key")
        MessageReceiver.CallbackHolder.a()?.debug("Message added: $message")
        MessageReceiver.CallbackHolder.a()?.debug("Recipient: ${recipient.packageName}")

        messages[key] = Pair(message, recipient)
        return key
    }

    fun removeMessage(key : UUID) {
        messages.remove(key)
    }

    /**
     * Returns null for a key that was never stored or has already been removed.
     */
    fun getMessage(key : UUID) : Pair<String, RecipientRecord>? {
        return messages[key]
    }
}
