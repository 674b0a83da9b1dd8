package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

/**
 * Marker class with an empty body.
 */
public class MSLibre3NotificationEnabledEvent extends MSLibre3Event {
}
