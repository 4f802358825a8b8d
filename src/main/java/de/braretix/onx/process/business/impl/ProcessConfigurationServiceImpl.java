/*
 * Aligns the stored status of each activated entity type whose release process is not mandatory
 * with the default process template. For each such type, adjustEntityStatus calls
 * applyEntityProcessTemplate, which first checks the permission and the template. In one
 * transaction callback it then updates status that match a template entry by name, inserts the
 * missing ones, moves versions off dropped status onto the default status, and deletes the dropped
 * status. Failures are collected per type and reported together once the loop ends.
 */
package de.braretix.onx.process.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityStatusReadWriteDataService;
import de.braretix.onx.container.business.EntityVersionReadWriteDataService;
import de.braretix.onx.container.integration.persistence.model.DBEntityStatus;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityStatusImpl;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.process.business.ProcessAdministrationService;
import de.braretix.onx.process.business.model.DefaultTemplate;
import de.braretix.onx.process.business.model.EntityProcessTemplate;
import de.braretix.onx.process.business.model.EntityStatusTemplate;
import de.braretix.onx.process.business.model.ProcessConfigurationChangedEvent;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
@ParametersAreNonnullByDefault
public class ProcessConfigurationServiceImpl implements ProcessAdministrationService {

  private static final Logger LOG = LoggerFactory.getLogger(ProcessConfigurationServiceImpl.class);

  @Autowired
  private EntityStatusReadWriteDataService _entityStatusDataService;
  @Autowired
  private EntityVersionReadWriteDataService _entityVersionDataService;
  @Autowired
  private TransactionHelper _transactionHelper;
  @Autowired
  private JCEventBus _eventBus;
  @Autowired
  private EntityConfigService _entityConfigService;

  /**
   * The type check and the default-count check throw IllegalArgumentException before any data is
   * read or written.
   */
  private void applyEntityProcessTemplate(final EntityType entityType, EntityProcessTemplate template,
      AuthorizationCheckContext authCtx) {
    authCtx.check(StaticAction.ADMIN_SYSTEM_ADMINISTRATION);

    if (!_entityConfigService.getOrderedEntityTypes().contains(entityType)
        || !_entityConfigService.entityTypeActivated(entityType)) {
      throw new IllegalArgumentException("no such entity type");
    }

    // A template with two default entries, or with none, is rejected here; exactly one passes.
    if (FluentIterable.from(template.getEntityStatus()).filter(EntityStatusTemplate.IS_DEFAULT).size() != 1) {
      throw new IllegalArgumentException("Given process template must define exactly one default status");
    }

    // The reads, inserts, updates, version moves and deletes for this type all run inside this
    // single transaction callback.
    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
      @Override
      protected void doInTransactionWithoutResult(TransactionStatus status) {

        ImmutableSet<EntityStatus> existingStatus = _entityStatusDataService.getStatusForEntityType(entityType);
        // Indexes the existing status by name; Maps.uniqueIndex throws IllegalArgumentException if
        // two stored status of this type share a name.
        final ImmutableMap<String, EntityStatus> oldStatusMap = Maps.uniqueIndex(existingStatus,
            EntityStatus.TO_NAME);
        // The values are the status to keep: existing ones, updated in place, plus newly inserted
        // ones.
        ImmutableMap<EntityStatusTemplate, EntityStatus> statusMap = createConfiguredStatus(entityType, template,
            oldStatusMap);

        // Read again after createConfiguredStatus, so a default status inserted just now is found.
        // get() throws IllegalStateException if no stored status is marked default.
        // Only status kept by the template are considered, so a status about to be deleted is never chosen.
        EntityStatus defaultStatus = FluentIterable
            .from(_entityStatusDataService.getStatusForEntityType(entityType))
            .filter(Predicates.compose(
                Predicates.in(FluentIterable.from(statusMap.values()).transform(EntityStatus.TO_NAME).toSet()),
                EntityStatus.TO_NAME))
            .firstMatch(EntityStatus.IS_DEFAULT).get();

        // status no longer in the template: move their versions to the default status, then delete them
        ImmutableSet<EntityStatusId> idsToDelete = FluentIterable.from(oldStatusMap.values())
            .filter(Predicates.not(Predicates.in(statusMap.values()))).filter(Predicates.notNull())
            .transform(Identifiables.<EntityStatusId>toId()).toSet();
        // Versions are moved before their status are deleted, so no version is left pointing at a
        // removed status. Kept existing status are the same objects taken from oldStatusMap, so
        // the not-in filter selects only the dropped ones. Example: stored {A, B, C} with template
        // {A, B} gives idsToDelete {C}, whose versions move to the default among A and B.
        _entityVersionDataService.updateStatusOfVersionsWithStatus(idsToDelete, defaultStatus);
        _entityStatusDataService.deleteStatus(idsToDelete);

      }
    });

    // Posted only after the transaction callback has returned, so it is not sent when an exception
    // is thrown earlier.
    _eventBus.post(ProcessConfigurationChangedEvent.INSTANCE);
  }

  /**
   * Matches template entries to existing status by name. A match is updated from the template and
   * reused; otherwise a new DBEntityStatus is filled from the template, inserted and wrapped.
   * Existing status missing from the template are not touched here.
   */
  @Nonnull
  private ImmutableMap<EntityStatusTemplate, EntityStatus> createConfiguredStatus(EntityType entityType,
      EntityProcessTemplate template, Map<String, EntityStatus> existingStatusMap) {
    ImmutableMap.Builder<EntityStatusTemplate, EntityStatus> statusBuilder = ImmutableMap.builder();
    for (EntityStatusTemplate statusTemplate : template.getEntityStatus()) {
      EntityStatus existingStatus = existingStatusMap.get(statusTemplate.getName());
      if (existingStatus != null) {
        _entityStatusDataService.updateStatus(existingStatus, statusTemplate);
        statusBuilder.put(statusTemplate, existingStatus);
      }
      else {
        DBEntityStatus dbStatus = new DBEntityStatus();
        dbStatus.setEntityType(entityType);
        dbStatus.setStatusName(statusTemplate.getName());
        dbStatus.setIconType(statusTemplate.getIconType());
        dbStatus.setDefaultStatus(statusTemplate.isDefault());
        dbStatus.setArchivedStatus(statusTemplate.isArchived());
        dbStatus.setPublishedStatus(statusTemplate.isPublished());
        dbStatus.setOrder(statusTemplate.getOrder());

        // Inserted within the caller's transaction, so the caller's second read of this type's
        // status includes it.
        _entityStatusDataService.insertStatus(dbStatus);

        statusBuilder.put(statusTemplate, new EntityStatusImpl(dbStatus));
      }
    }
    // ImmutableMap.Builder.build throws IllegalArgumentException if the template yields two equal
    // entries.
    return statusBuilder.build();
  }

  @Override
  public void adjustEntityStatus(AuthorizationCheckContext authCtx) {
    // Failures are collected instead of rethrown, so the remaining types are still processed.
    List<EntityType> failedTypes = Lists.newArrayList();
    for (EntityType entityType : _entityConfigService.getOrderedActivatedEntityTypes()) {
      try {
        // Types with a mandatory release process are skipped and keep their status.
        if (!_entityConfigService.releaseProcessMandatory(entityType)) {
          applyEntityProcessTemplate(entityType, DefaultTemplate.INSTANCE, authCtx);
        }
      }
      catch (RuntimeException e) {
        // Only RuntimeException is caught. The cause is logged here, because the final exception
        // carries only the list of failed types.
        LOG.error("Failed to adjust entity status for type " + entityType, e);
        failedTypes.add(entityType);
      }
    }
    if (!failedTypes.isEmpty()) {
      // Thrown once after the loop, naming every type that failed; types processed earlier without
      // error are not undone.
      throw new ServiceException("Failed to adjust entity status for the following types: " + failedTypes
          + ". See log for more details.");
    }
  }

}
