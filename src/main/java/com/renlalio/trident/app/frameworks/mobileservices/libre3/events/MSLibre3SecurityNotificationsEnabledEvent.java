/*
 * An event type that declares no fields or methods of its own.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3SecurityNotificationsEnabledEvent extends MSLibre3Event {
}
