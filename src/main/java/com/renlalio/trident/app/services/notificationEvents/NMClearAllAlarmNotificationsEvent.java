/*
 * Adds no fields or methods to MSLibre3Event, so only its type tells it apart.
 */
package com.renlalio.trident.app.services.notificationEvents;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3Event;

public final class NMClearAllAlarmNotificationsEvent extends MSLibre3Event {
}
