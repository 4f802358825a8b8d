package de.braretix.onx.workstream.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.business.WorkstreamReadDataService;
import de.braretix.onx.workstream.business.WorkstreamReadDeletionHandler;

import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Removes the workstream read marks that depend on deleted items: every mark of a deleted person
 * (given as its profile id) and every mark on a deleted item (the origin whose workstream was
 * read, e.g. an entity or a profile).
 */
@Service
public class WorkstreamReadDeletionHandlerImpl implements WorkstreamReadDeletionHandler {

  private final WorkstreamReadDataService _workstreamReadDataService;

  @Autowired
  public WorkstreamReadDeletionHandlerImpl(@Nonnull final WorkstreamReadDataService workstreamReadDataService) {
    _workstreamReadDataService = workstreamReadDataService;
  }

  @Override
  public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
    if (parentIds.isEmpty()) {
      return;
    }
    // Deleted profiles stand for deleted persons, whose own read marks go as well.
    final ImmutableSet<PersonId> personIds =
        FluentIterable.from(parentIds).filter(ProfileId.class).transform(ProfileId.TO_PERSON_ID).toSet();
    // Every deleted item may have been read as a workstream origin.
    _workstreamReadDataService.deleteReadEntries(personIds, ImmutableSet.copyOf(parentIds));
  }
}
