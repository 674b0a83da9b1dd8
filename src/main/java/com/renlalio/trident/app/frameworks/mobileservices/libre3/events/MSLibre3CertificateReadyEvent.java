package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

/**
 * Empty marker subclass with no fields or methods.
 */
public class MSLibre3CertificateReadyEvent extends MSLibre3Event {
}
