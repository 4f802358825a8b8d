/*
 * Processing lifecycle states of a DBUpdateEvent; createNew starts at NEW.
 */
package de.braretix.onx.events.shared.server.model;

@SuppressWarnings("i18n")
public enum ProcessingState
{
   NEW,

   IN_PROGRESS,

   FINISHED,

   FAILED;
}
