package de.braretix.mobile.api.legacy.model;

/**
 * The answer of the viewer to an event. NONE if the viewer has not answered or the entity is no
 * event.
 */
public enum EventAttendanceStatus {
  ATTENDING,
  NOT_ATTENDING,
  MAYBE_ATTENDING,
  NONE
}
