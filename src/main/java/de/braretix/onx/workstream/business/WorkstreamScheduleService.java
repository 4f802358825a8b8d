package de.braretix.onx.workstream.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Date;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Provides public api for scheduling workstream postings.
 */
@ParametersAreNonnullByDefault
public interface WorkstreamScheduleService {

  /**
   * For a message, set the date at which it should be published.
   */
  void scheduleWorkstreamMessageForPublication(WorkstreamMessageId workstreamMessageId, Date scheduledPublishDate);

  /**
   * Return the ids of the workstream messages scheduled for the given publish date.
   */
  @Nonnull
  ImmutableSet<WorkstreamMessageId> getScheduledByPublishDate(Date publishDate);

  /**
   * Returns a map of all messages, whose message ids are in messageIds,
   * to their scheduledPublishDate
   */
  @Nonnull
  ImmutableMap<WorkstreamMessageId, Date> getScheduledMessagesByMessageIds(Set<WorkstreamMessageId> messageIds);

  /**
   * Removes scheduled publication dates for messages, whose message ids are in messageIds
   */
  void removeScheduledPublicationDates(Set<WorkstreamMessageId> messageIds);
}
