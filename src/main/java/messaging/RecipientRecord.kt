package messaging

/**
 * Data class for storing recipient application info
 */
data class RecipientRecord(
        val packageName : String,
        val signature : String,
        private val secretKey : String,
        val receiverName : String?
)
