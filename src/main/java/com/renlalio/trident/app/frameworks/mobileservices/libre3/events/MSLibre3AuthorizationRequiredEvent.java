package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

/**
 * Empty subclass: only the event's type conveys anything here.
 */
public class MSLibre3AuthorizationRequiredEvent extends MSLibre3Event {

}
