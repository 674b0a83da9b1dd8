package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

/**
 * No fields or methods are added here.
 */
public class MSLibre3EphemeralReadyEvent extends MSLibre3Event {
}
