/*
 * Looks up workstream messages by id through the workstream service and returns them converted to
 * WorkstreamItem values, keyed by message id.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.workstream.business.WorkstreamMessageItemHandler;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkstreamMessageItemHandlerImpl implements WorkstreamMessageItemHandler {

  @Autowired
  private WorkstreamService _workstreamService;

  @Override
  public Map<WorkstreamMessageId, WorkstreamItem> getByIds(ImmutableSet<WorkstreamMessageId> ids) {
    // transformValues is a lazy view, so copying it converts each entry exactly once. Ids the
    // service does not return are simply absent from the result.
    return ImmutableMap.copyOf(Maps.transformValues(_workstreamService.getWorkstreamEntries(ids), WorkstreamItem.FROM_DB_WORKSTREAM_MESSAGE));
  }

}
