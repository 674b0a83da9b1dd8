/*
 * Answers a broadcast from another app by looking up the sender by name in RecipientRegistry,
 * building a reply through the callback kept in CallbackHolder, and sending it with an IV and
 * request id through a MessagingClient. CallbackHolder is static state shared with the rest of the
 * app, so c has to be called before a broadcast arrives. Until then, b returns null and onReceive
 * returns without replying. Unknown senders are reported through the logger from CallbackHolder.a,
 * if one is set.
 */
package com.torvodor.librect.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.logging.Logger2 as Logger
import messaging.MessagingClient
import messaging.RecipientRegistry
import java.security.SecureRandom
import app.branorex.Loader

class MessageReceiver : BroadcastReceiver() {

    /**
     * Replaced on every broadcast that gets as far as sending, with a client bound to that
     * broadcast's recipient and context.
     */
    private lateinit var messageClient: MessagingClient

    /** A fresh initialisation vector for one reply. */
    fun a(): ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }

    /**
     * A registered partner app asks for the signed-in account: the reply is the encrypted payload
     * the credential callback builds, sent back through the messaging client.
     */
    override fun onReceive(context: Context?, data: Intent?) {
        if (context == null || data == null) return
        // A broadcast without a sender_name extra gets no reply and no log entry.
        val senderName = data.getStringExtra("sender_name") ?: return
        val recipient = RecipientRegistry.findRecipient(senderName) ?: run {
            CallbackHolder.a()?.error("Unknown requester $senderName")
            return
        }
        // The caller's IV is used when the "IV" extra is present, otherwise a fresh 16-byte random
        // one. The same array goes to the callback and to sendMessage, so the message and its IV
        // match.
        val iv = data.getByteArrayExtra("IV") ?: a()
        // The callback's parameters are named data, key and encrypted, but they receive the IV,
        // the sender name and the recipient's package name in that order.
        val message = CallbackHolder.b()?.invoke(iv, senderName, recipient.packageName) ?: return
        messageClient = MessagingClient(recipient, context)
        // A missing request_id extra is sent as an empty string, not omitted.
        messageClient.sendMessage(message, iv, data.getStringExtra("request_id") ?: "")
    }

    object UnitAction : () -> Unit {
        init {
            Loader.l(-13013091)
            `$xuywzfrcxt$COI`()
        }

        private fun `$xuywzfrcxt$COI`() {}

        /** Nothing in the tree invokes this action. */
        override fun invoke() {}
    }

    object SignatureConstants {

        /**
         * Reading any of these before it has been assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var ALICE: String
        lateinit var ALICE_RECEIVER: String
        lateinit var FSL2_DEBUG: String
        lateinit var FSL2_DEBUG_RECEIVER: String
        lateinit var FSL3_DEBUG: String
        lateinit var FSL3_DEBUG_RECEIVER: String
        lateinit var FSLNS_RELASE_SIGN: String
        lateinit var FSLNS_QA_SIGN: String
        lateinit var FSLNS_STAGING_SIGN: String
        lateinit var FSL2_STAGING_RELEASE: String
        lateinit var FSLMOCK_ENCRYPTED_SIGN: String
        lateinit var FSLMOCK_UNENCRYPTED_SIGN: String
        lateinit var FSLMOCK_STAGING_SIGN: String
        lateinit var FSL2_STAGING_RECEIVER: String
        lateinit var FSLNS_RECEIVER: String
        lateinit var POLARIS: String
        lateinit var MOCK_ENCRYPTED_RECEIVER: String
        lateinit var MOCK_UNENCRYPTED_RECEIVER: String

        init {
            Loader.l(-351829093)
            `$xuywzfrcxt$COI`()
        }

        private fun `$xuywzfrcxt$COI`() {}

        /**
         * a, b and c decode the partner signatures, whose values are hidden; they decode nothing.
         */
        fun a(secret: String) {}
        fun b(encrypted: String): String? = null
        fun c(name: String): String? = null
    }

    object CallbackHolder {

        private var logger: Logger? = null
        private var sharedPrefCallback: ((data: ByteArray, key: String, encrypted: String) -> String)? = null

        init {
            Loader.l(-694163720)
            `$xuywzfrcxt$COI`()
        }

        private fun `$xuywzfrcxt$COI`() {}
        fun a(): Logger? = logger
        fun b(): ((data: ByteArray, key: String, encrypted: String) -> String)? = sharedPrefCallback
        /**
         * Both values are replaced together; passing null for the callback makes later broadcasts
         * end at the build step with no reply.
         */
        fun c(logger: Logger?, callback: ((data: ByteArray, key: String, encrypted: String) -> String)?) {
            this.logger = logger
            sharedPrefCallback = callback
        }
    }

    companion object {
        init {
            Loader.l(990946737)
        }
    }
}
