package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

/**
 * No state of its own; handlers branch on its class alone.
 */
public class MSLibre3CertificateAcceptedEvent extends MSLibre3Event {
}
