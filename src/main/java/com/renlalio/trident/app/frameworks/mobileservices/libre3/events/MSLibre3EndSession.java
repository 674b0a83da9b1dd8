package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

/**
 * Empty subclass; its type is the whole payload.
 */
public class MSLibre3EndSession extends MSLibre3Event {
}
