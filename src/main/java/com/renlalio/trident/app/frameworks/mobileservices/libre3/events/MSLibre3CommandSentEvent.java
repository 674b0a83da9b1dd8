package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

/**
 * Carries no data; its class marks the event.
 */
public class MSLibre3CommandSentEvent extends MSLibre3Event {
}
