package de.braretix.onx.workstream.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.workstream.business.WorkstreamScheduleService;
import de.braretix.onx.workstream.integration.persistence.ScheduledWorkstreamMessageDAO;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Date;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps the planned publication dates of scheduled workstream messages. A message stays scheduled
 * until its date is removed, which happens once it has been published.
 */
@Service
@ParametersAreNonnullByDefault
public class WorkstreamScheduleServiceImpl implements WorkstreamScheduleService {

  private final ScheduledWorkstreamMessageDAO _scheduledWorkstreamMessageDAO;

  @Autowired
  public WorkstreamScheduleServiceImpl(final ScheduledWorkstreamMessageDAO scheduledWorkstreamMessageDAO) {
    _scheduledWorkstreamMessageDAO = scheduledWorkstreamMessageDAO;
  }

  @Override
  public void scheduleWorkstreamMessageForPublication(final WorkstreamMessageId workstreamMessageId,
      final Date scheduledPublishDate) {
    // Scheduling again moves the date of an already scheduled message.
    _scheduledWorkstreamMessageDAO.scheduleForPublication(ImmutableSet.of(workstreamMessageId), scheduledPublishDate);
  }

  @Override
  public ImmutableSet<WorkstreamMessageId> getScheduledByPublishDate(final Date publishDate) {
    // Every message due at or before the given date.
    return _scheduledWorkstreamMessageDAO.getScheduledWorkstreamMessages(publishDate).keySet();
  }

  @Override
  public ImmutableMap<WorkstreamMessageId, Date> getScheduledMessagesByMessageIds(final Set<WorkstreamMessageId> messageIds) {
    if (messageIds.isEmpty()) {
      return ImmutableMap.of();
    }
    return _scheduledWorkstreamMessageDAO.getScheduledWorkstreamMessagesByIds(messageIds);
  }

  @Override
  public void removeScheduledPublicationDates(final Set<WorkstreamMessageId> messageIds) {
    if (messageIds.isEmpty()) {
      return;
    }
    _scheduledWorkstreamMessageDAO.deletePublishedEntries(messageIds);
  }
}
