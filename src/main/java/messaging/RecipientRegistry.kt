/*
 * Keeps one RecipientRecord per package name in memory; registering the same package again
 * replaces its earlier record.
 */
package messaging

object RecipientRegistry {

    private val recipients = mutableMapOf<String, RecipientRecord>()

    fun register(recipientRecord: RecipientRecord) {
        recipients[recipientRecord.packageName] = recipientRecord
    }

    fun findRecipient(packageName: String) : RecipientRecord? {
        return recipients[packageName]
    }
}
