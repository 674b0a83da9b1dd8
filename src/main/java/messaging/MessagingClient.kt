/*
 * Delivers a message to one registered recipient app by broadcast. Only if the recipient's
 * installed signing certificate matches its record is the text parked in MessageStore. Only its
 * UUID travels, as the last path segment of a content URI under this app's own authority, with the
 * IV, sender name and request id as extras. The read grant on that URI lets the recipient fetch
 * the text back through the authority. equals and hashCode compare recipient and context.
 */
package messaging

import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.Signature
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import com.torvodor.librect.receiver.MessageReceiver
import security.SignatureUtils

class MessagingClient(private val recipient : RecipientRecord, private val context : Context) {

    fun sendMessage(message : String, iv : ByteArray, requestId : String) {
        // When the signature check fails, nothing is stored or sent and the caller gets no signal.
        if (hasMatchingSignature(context, recipient)) {
            // An empty message is only logged; it is still stored and broadcast.
            if (message.isEmpty()) MessageReceiver.CallbackHolder.a()?.debug("ERROR: FSL returned empty payload")

            val key = MessageStore.storeMessage(message, recipient)

            val uri = Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("${context.packageName}.provider.messaging")
                .appendPath(key.toString()).build()

            val data = Bundle()
            data.putByteArray("IV", iv)
            data.putString("sender_name", context.packageName)
            data.putString("request_id", requestId)

            MessageReceiver.CallbackHolder.a()?.debug("sender name: ${context.packageName}")
            MessageReceiver.CallbackHolder.a()?.debug("request id: $requestId")

            // Create intent
            val intent = Intent()
            // A null receiverName becomes an empty class name in the explicit component.
            intent.component = ComponentName(recipient.packageName, recipient.receiverName ?: "")
            intent.putExtras(data)
            intent.data = uri
            // Lets the broadcast reach a recipient package that is in the stopped state.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
            // Grants the receiving component read access to the content URI set as the intent
            // data.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // Send the intent
            context.sendBroadcast(intent)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessagingClient) return false

        if (recipient != other.recipient) return false
        if (context != other.context) return false

        return true
    }

    override fun hashCode(): Int {
        return recipient.hashCode() * 31 + context.hashCode()
    }

    override fun toString(): String {
        return "MessagingClient(recipient=$recipient, context=$context)"
    }


    companion object {
        private val CRED_TAG = this::class.java.name

        fun hasMatchingSignature(context : Context, recipient : RecipientRecord) : Boolean {
            val packageSignatures : Array<Signature>
            try {
                val pm = context.packageManager
                packageSignatures = SignatureUtils.getSignatures(pm, recipient.packageName)
            } catch (nameException: Exception) {
                MessageReceiver.CallbackHolder.a()?.error("error checking signatures ${nameException.localizedMessage}, " +
                    "please check manifest has correct packages")
                return false
            }

            MessageReceiver.CallbackHolder.a()?.debug("Obtained signature from Libre: $packageSignatures")

            val encodedSignatures = packageSignatures.map { Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP) }

            MessageReceiver.CallbackHolder.a()?.debug("Encoded signature $encodedSignatures")

            // Check stored credentials with current credentials
            MessageReceiver.CallbackHolder.a()?.debug(
                    "Recipient record signature ${recipient.signature}")

            // Only the first certificate is compared, encoded as Base64 without line breaks. A
            // record whose stored signature is empty never matches.
            val signatureMatches = recipient.signature.isNotEmpty() &&
                    encodedSignatures.firstOrNull() == recipient.signature

            MessageReceiver.CallbackHolder.a()?.debug("Signature passed: " +
                    "$signatureMatches")

            return signatureMatches
        }
    }
}
