package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

/**
 * Declares nothing, so its class is the entire message.
 */
public class MSLibre3CertificateSentEvent extends MSLibre3Event {
}
