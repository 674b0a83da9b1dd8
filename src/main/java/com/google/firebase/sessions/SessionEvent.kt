package com.google.firebase.sessions

/**
 * A session event, which includes information about the session and the application.
 */
internal data class SessionEvent(
  val eventType: EventType,
  val sessionData: SessionInfo,
  val applicationInfo: ApplicationInfo
)
