package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

/**
 * Body is empty; only the subclass type matters.
 */
public class MSLibre3DeviceClosedEvent extends MSLibre3Event {
}
