package de.braretix.onx.workstream.integration.persistence;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Date;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Every parameter is non-null. Scheduled messages are returned as message id mapped to publish
 * date. getScheduledWorkstreamMessages includes dates equal to the given date, so a message due
 * exactly at that moment is returned.
 */
@ParametersAreNonnullByDefault
public interface ScheduledWorkstreamMessageDAO {

    /**
     * Returns all scheduled workstream messages for provided ids.
     *
     * @param messageIds ids of the messages to retrieve
     * @return Returns all scheduled workstream messages with date to be published for provided message ids.
     */
    ImmutableMap<WorkstreamMessageId, Date> getScheduledWorkstreamMessagesByIds(Set<WorkstreamMessageId> messageIds);

    /**
     * Returns all workstream messages that are scheduled for publishing by provided date and earlier.
     *
     * @param dateToPublish given date to publish
     * @return Returns all scheduled workstream messages with date to be published that are less than or equal provided date.
     */
    ImmutableMap<WorkstreamMessageId, Date> getScheduledWorkstreamMessages(Date dateToPublish);

    /**
     * Deletes entries for provided list of message ids.
     *
     * @param workstreamMessageIds given ids to delete
     */
    void deletePublishedEntries(Set<WorkstreamMessageId> workstreamMessageIds);

    /**
     * Schedules given message ids for publication for provided date.
     *
     * @param messageIds given message ids to schedule
     * @param publishDate date to publish those messages
     */
    void scheduleForPublication(Set<WorkstreamMessageId> messageIds, Date publishDate);
}
