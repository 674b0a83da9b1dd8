package com.torvodor.librect.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.logging.Logger2 as Logger
import messaging.MessagingClient
import app.branorex.Loader

class MessageReceiver : BroadcastReceiver() {

    private lateinit var messageClient: MessagingClient

    external fun a(): ByteArray

    external override fun onReceive(context: Context?, data: Intent?)

    object UnitAction : () -> Unit {
        init {
            Loader.l(-13013091)
            `$xuywzfrcxt$COI`()
        }

        private external fun `$xuywzfrcxt$COI`()
        external override fun invoke()
    }

    object SignatureConstants {

        /**
         * Reading any of these properties before it has been assigned throws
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

        private external fun `$xuywzfrcxt$COI`()
        external fun a(secret: String)
        /**
         * The result is nullable and must be checked by callers before use.
         */
        external fun b(encrypted: String): String?
        external fun c(name: String): String?
    }

    object CallbackHolder {

        /**
         * Both fields start as null, and a() and b() return nullable types, so callers must handle
         * null.
         */
        private var logger: Logger? = null
        private var sharedPrefCallback: ((data: ByteArray, key: String, encrypted: String) -> String)? = null

        init {
            Loader.l(-694163720)
            `$xuywzfrcxt$COI`()
        }

        private external fun `$xuywzfrcxt$COI`()
        external fun a(): Logger?
        external fun b(): ((data: ByteArray, key: String, encrypted: String) -> String)?
        external fun c(logger: Logger?, callback: ((data: ByteArray, key: String, encrypted: String) -> String)?)
    }

    companion object {
        init {
            // Loading the native library here makes the external members of this class resolvable;
            // calling any of them before it is loaded throws UnsatisfiedLinkError.
            System.loadLibrary("xuywzfrcxt")
            Loader.l(990946737)
        }
    }
}
