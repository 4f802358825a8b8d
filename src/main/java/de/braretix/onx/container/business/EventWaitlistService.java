package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Manages the waitlist for events
 */
@ParametersAreNonnullByDefault
public interface EventWaitlistService {

	/**
	 * @param eventGroupIds IDs of the events to join the waitlist, it is expected that all
	 *            events are in the same eventgroup
	 * @param personId ID of the person who should join the waitlist
	 */
	public void addToWaitlist(Set<EntityId> eventGroupIds, PersonId personId);

	/**
	 * @param eventIds IDs of the events to leave the waitlist, it is expected that all
	 *            events are in the same eventgroup
	 * @param personId ID of the person who should leave the waitlist
	 */
	public void removeFromWaitlist(Set<EntityId> eventIds, PersonId personId);

	/**
	 * Returns the number of free participant-slots in the provided {@code event} (at least 0)
	 * @param event for which to find the number of free participant-slots
	 * @return number of free participant-slots in the provided {@code event}
	 */
	public int getFreeEntityParticipantSlots(DBEntity event);

	/**
	 * Returns the number of free participant-slots for the {@code eventId} (at least 0)
	 * @param eventId ID of the event for which to find the number of free participant-slots
	 * @return number of free participant-slots for the provided {@code eventId}
	 */
	public int getFreeEntityParticipantSlots(EntityId eventId);

	/**
	 * <p>Returns the number of free participant-slots for every event in {@code events} (at least 0).</p>
	 * <p>This method will return the number of free participant-slots for every event in the provided
	 * map! It is thus better suited for multiple calls than the overloaded methods which will acquire a
	 * database-connection for each call.</p>
	 * @param events containing for which to find the number of free participant-slots
	 * @return number of free participant-slots for every event in the provided {@code events} map
	 */
	@Nonnull
	public ImmutableMap<EntityId, Integer> getFreeEntityParticipantSlots(Map<EntityId, DBEntity> events);

	/**
	 * @param eventGroupIds IDs of the eventgroup for which to find the waitlist-participants
	 * @return entries for each event in the provided eventgroup mapped to a set of person-IDs
	 *          who are on that events waitlist
	 */
	@Nonnull
	public ImmutableSetMultimap<EntityId, PersonId> getParticipantsFromWaitlist(final Set<EntityId> eventGroupIds);

}
