package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

/**
 * Marker type that adds no fields or methods to its parent.
 */
public class MSLibre3BackFillRequiredEvent extends MSLibre3Event {
}
