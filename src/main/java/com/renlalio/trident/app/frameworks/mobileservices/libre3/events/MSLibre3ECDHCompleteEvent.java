package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

/**
 * Contains no members beyond what it inherits.
 */
public class MSLibre3ECDHCompleteEvent extends MSLibre3Event {
}
