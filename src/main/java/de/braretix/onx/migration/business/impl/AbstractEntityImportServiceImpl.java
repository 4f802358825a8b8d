/*
 * Imports entities from external source records in batches and keeps them in step with the
 * database. Each import model is checked for a non-blank name and an admin (from the source or a
 * configured default). It is then built into a DBEntity with the configured type and linked
 * entities. The DAO maps its external id to an internal id: with no mapping the entity is created
 * and the mapping stored, otherwise the stored entity is compared, updated if needed, and staged
 * for review when it was archived. Setters fill shared configuration, initBeforeImport resolves
 * the links once per run, and processBatch builds the default admin and review helper once per
 * batch.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionImportService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.EntityImportReviewHelper;
import de.braretix.onx.migration.business.EntityImportService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.EntityImportDAO;
import de.braretix.onx.migration.shared.server.model.EntityImportBean;
import de.braretix.onx.migration.shared.server.model.EntityImportModel;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoConstraintViolationException;
import de.braretix.toolbox.clock.Clock;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jmx.export.annotation.ManagedOperation;

/**
 * Abstract import service implementation for entities. It handles the optional review trigger,
 * linked entities and the actual entity creation/update process.
 *
 */
@ParametersAreNonnullByDefault
public abstract class AbstractEntityImportServiceImpl<T, E extends EntityImportModel<T>>
  extends AbstractImportServiceImpl<E> implements EntityImportService {

  @Autowired
  protected EntityService _entityService;
  /**
   * Assigned by setEntityType and used as the type of every entity built in createDBEntity, so
   * updateEntity compares stored types against this value rather than anything from the source
   * data.
   */
  protected EntityType _type;
  /**
   * Called anew for each import run and each authorization context, so the tenant is read at use
   * time and not fixed at construction.
   */
  private final Supplier<TenantId> _tenantIdSupplier;
  @Autowired
  private EntityConfigService _entityConfigService;
  @Autowired
  private EntityVersionImportService _entityVersionService;
  @Autowired
  private Settings _settings;
  @Autowired
  private I18nService _i18nService;

  /**
   * Starts empty, so an import without setLinkedEntities links nothing; being a set, repeated ids
   * collapse to one link.
   */
  private ImmutableSet<EntityId> _linkedEntitiesIds = ImmutableSet.of();
  /**
   * Stays null until initBeforeImport assigns it; createDBEntity copies it onto each new entity.
   */
  private ImmutableList<DBEntityLink> _linkedEntities;
  /**
   * Null means no fallback admin, so source records without an admin fail checkValid.
   */
  @CheckForNull
  private PersonId _defaultAdminId;
  /**
   * Null disables the review trigger; initReviewTriggerHelper returns DISABLED in that case.
   */
  @CheckForNull
  private PersonId _entityVersionAuthor;
  /**
   * An empty list also disables the review trigger.
   */
  private ImmutableList<PersonId> _reviewers = ImmutableList.of();

  public AbstractEntityImportServiceImpl(
    final PersonService personService,
    final UpdateEventHandler updateEventHandler,
    final JCEventBus eventBus,
    final Clock clock,
    final ImportResultMailService importResultMailService,
    final ImportProcessLockService importProcessLockService,
    final Supplier<TenantId> tenantIdSupplier) {
    // The clock is passed as a method reference, so the time is read whenever the superclass asks
    // for it.
    super(personService, eventBus, clock::now, importResultMailService, importProcessLockService);
    _tenantIdSupplier = tenantIdSupplier;
  }

  /**
   * Sets the type of entity this service imports.
   *
   * @param type The {@link EntityType} as a string.
   */
  public void setEntityType(@Nullable final String type) {
    // postConstruct checks the resolved type against the platform configuration.
    _type = EntityType.getEntityTypeByName(type);
  }

  public void setEntityService(@Nonnull final EntityService entityService) {
    _entityService = entityService;
  }

  public void setEntityConfigService(@Nonnull final EntityConfigService entityConfigService) {
    _entityConfigService = entityConfigService;
  }

  public void setEntityVersionImportService(@Nonnull final EntityVersionImportService entityVersionImportService) {
    _entityVersionService = entityVersionImportService;
  }

  public void setSettings(@Nonnull final Settings settings) {
    _settings = settings;
  }

  public void setI18nService(@Nonnull final I18nService i18nService) {
    _i18nService = i18nService;
  }

  /**
   * Sets the author to use for the {@link EntityVersion}.
   *
   */
  public void setEntityVersionAuthor(final long entityVersionAuthor) {
    // Takes a primitive, so once set the author cannot be cleared through this setter.
    _entityVersionAuthor = new PersonId(entityVersionAuthor);
  }

  /**
   * Sets the list of reviewers.
   *
   */
  public void setReviewers(@Nullable final List<Long> reviewers) {
    // A null list keeps the current reviewers; null entries are dropped, so [5, null, 7] becomes
    // PersonIds 5 and 7.
    if (reviewers != null) {
      _reviewers = reviewers.stream()
        .filter(Objects::nonNull)
        .map(PersonId::new)
        .collect(ImmutableList.toImmutableList());
    }
  }

  /**
   * Admin for entities where no admin id is provided by source data. Leave unset if no default is desired.
   *
   */
  public void setDefaultAdminId(final long adminId) {
    // Whether this person exists is checked per batch in getValidatedDefaultAdmin.
    _defaultAdminId = new PersonId(adminId);
  }

  /**
   * All entities the imported entities should be linked to.
   *
   */
  public void setLinkedEntities(final List<Long> linkedEntitiesIds) {
    // Unlike setReviewers, the list itself must not be null; null entries are dropped and
    // duplicates merge, so [3, 3, null] yields the single id 3.
    _linkedEntitiesIds = linkedEntitiesIds.stream()
      .filter(Objects::nonNull)
      .map(EntityId::new)
      .collect(ImmutableSet.toImmutableSet());
  }

  @ManagedOperation
  @Override
  public final ImportStatistics importEntities() throws ImportException {
    // The whole run goes through the lock service, and ImportSettings captures the tenant current
    // at call time.
    return _importProcessLockService.acquireAndExecute(() -> doImport(new ImportSettings(_tenantIdSupplier.get())));
  }

  @Nonnull
  protected abstract EntityImportDAO<T> getEntityImportDAO();

  @Override
  protected void initBeforeImport() {
    // Resolved once per run, so each model in every batch shares the same link list; ids of
    // entities that do not exist are dropped here.
    _linkedEntities = getLinkedEntitiesList();
  }

  @Override
  protected void cleanUpAfterImport() {
  }

  @Override
  protected List<E> processBatch(final TenantId tenantId, final List<? extends E> importModels, final ImportStatistics statistics,
                                 final ImportUpdateEventCollector eventCollector) {
    // Both are computed once per batch instead of once per model; a default admin that no longer
    // exists turns into null here.
    final var defaultAdmin = getValidatedDefaultAdmin();
    final var helper = initReviewTriggerHelper(_type);
    final var toPostProcess = new ArrayList<E>();

    // Each model is isolated: a RuntimeException from one is logged and counted as failed, and the
    // loop continues. Only models that were inserted, or updated or skipped without a type clash,
    // are returned.
    for (final var importResult : importModels) {
      try {
        final var importedModel = processImportModel(importResult, defaultAdmin, helper, statistics, eventCollector);
        if (importedModel != null) {
          toPostProcess.add(importedModel);
        }
      } catch (final RuntimeException ex) {
        IMPORT_LOG.error("Import of " + importResult.getExternalId() + " failed", ex);
        statistics.incFailed();
      }
    }
    return toPostProcess;
  }

  @Nonnull
  private EntityImportReviewHelper initReviewTriggerHelper(final EntityType entityType) {
    // Both messages are fetched in the platform's default language before any check, even when the
    // helper ends up disabled.
    final var entityVersionConstants =
      _i18nService.createProxy(EntityVersionConstants.class, _settings.defaultLanguage());
    final var changeMessage = entityVersionConstants.changeMessageByImport();
    final var commentForReviewer = entityVersionConstants.commentForReviewerByImport();

    // Checks run in order and the first failing one returns the DISABLED helper, logging the
    // reason.
    if (!_entityConfigService.releaseProcessMandatory(entityType)) {
      IMPORT_LOG.info("Release process is not activated for imported type " + entityType + ".");
      return EntityImportReviewHelper.DISABLED;
    }
    if (_entityVersionAuthor == null) {
      IMPORT_LOG.error("No version author provided. No releases process will be triggered.");
      return EntityImportReviewHelper.DISABLED;
    }
    final DBPerson versionAuthor = _personService.getPersonById(_entityVersionAuthor);
    if (versionAuthor == null) {
      IMPORT_LOG.error("The provided version author (" + _entityVersionAuthor + ") does"
        + " not exist. No releases process will be triggered.");
      return EntityImportReviewHelper.DISABLED;
    }
    if (_reviewers == null || _reviewers.isEmpty()) {
      IMPORT_LOG.error("No reviewers provided. No releases process will be triggered.");
      return EntityImportReviewHelper.DISABLED;
    }
    // The author id comes from the loaded person record; the anonymous access object forwards
    // last-public-version lookups to the version import service.
    return new EntityImportReviewHelperImpl(versionAuthor.getId(), _reviewers, commentForReviewer,
                                            changeMessage, _entityConfigService,
                                            new EntityImportReviewHelper.EntityVersionAccess() {
                                              @Override
                                              public EntityVersion getLastPublicVersionBefore(
                                                final EntityVersionId versionId) {
                                                return _entityVersionService.getLastPublicVersionBefore(versionId);
                                              }
                                            }, _clock::now);
  }

  @CheckForNull
  private PersonId getValidatedDefaultAdmin() {
    // Returns null both when no default is configured and when the configured person is not found,
    // so both cases behave the same in checkValid.
    if (_defaultAdminId == null) {
      return null;
    }
    final DBPerson defaultAdmin = _personService.getPersonById(_defaultAdminId);
    return defaultAdmin != null ? defaultAdmin.getId() : null;
  }

  @CheckForNull
  private E processImportModel(final E importResult, @Nullable final PersonId defaultAdminId,
                               final EntityImportReviewHelper helper, final ImportStatistics statistics,
                               final ImportUpdateEventCollector eventCollector) {
    final EntityImportBean<T> importedEntity = importResult.getEntity();
    final T externalId = importResult.getExternalId();

    // Models without an external id are dropped silently: no statistic is counted and nothing is
    // returned.
    if (externalId == null) {
      return null;
    }
    try {
      if (checkValid(importResult, defaultAdminId)) {
        final var entity = createDBEntity(importedEntity);
        // A null internal id means this external id was never imported. Setting it on the new
        // entity lets wasEntityUpdated compare ids.
        final EntityId entityId = getEntityImportDAO().getInternalId(externalId);
        entity.setId(entityId);

        // checkValid has ensured that at least one of the two is non-null, which firstNonNull
        // requires.
        final var adminId = MoreObjects.firstNonNull(importResult.getAdminId(), defaultAdminId);

        // Three outcomes: insert when unmapped, update or skip when mapped, or return null when
        // updateEntity refused a type change (it already counted the failure).
        if (entityId == null) {
          importedEntity.setEntityId(insertDBEntity(entity, importedEntity, adminId));
          statistics.incInserted();
        } else if (updateEntity(entity, entityId, externalId, adminId, helper, statistics)) {
          importedEntity.setEntityId(entityId);
        } else {
          return null;
        }
        // An update event is collected for inserted, updated and skipped entities alike.
        eventCollector.add(new EntityUpdateEvent(importedEntity.getEntityId()));
        return importResult;
      } else {
        statistics.incFailed();
      }
    } catch (final ServiceException e) {
      IMPORT_LOG.error("Error occured while importing entity " + externalId, e);
      statistics.incFailed();
    } catch (final DAOException e) {
      IMPORT_LOG.error("Error occured while importing entity " + externalId, e);
      statistics.incFailed();
    }
    return null;
  }

  private boolean checkValid(final EntityImportModel<T> importResult, @Nullable final PersonId defaultEntityAdmin) {
    final String name = importResult.getEntity().getName();
    // The name is checked here before createDBEntity trims it.
    if (StringUtil.isBlank(name)) {
      IMPORT_LOG.warn("Can not import entity with empty name. Import of entity "
        + importResult.getExternalId() + " failed.");
      return false;
    }
    // Checked after the name, so a record lacking both a name and an admin logs only the name
    // warning.
    if (importResult.getAdminId() == null && defaultEntityAdmin == null) {
      IMPORT_LOG.info("There is no admin defined for entity with external id "
        + importResult.getExternalId() + ". Cannot create entity without admin. Import of entity "
        + name + " failed.");
      return false;
    }
    return true;
  }

  private boolean updateEntity(final DBEntity entity, final EntityId entityId, final T externalId, final PersonId admin,
                               final EntityImportReviewHelper helper, final ImportStatistics statistics) {
    final DBEntity toSave = _entityService.getByIdNotNull(entityId);
    final EntityType entityType = toSave.getType();
    // Updates run with an allow-everything context for the resolved admin, not for the version
    // author.
    final var auth = new EverythingAllowedAuthorizationCheckContextWithUserId(
      admin, _tenantIdSupplier.get(), _settings.defaultLanguage()
    );

    // The import's type is always the configured _type, so a mapped entity stored with another
    // type fails and is counted once here.
    if (!entityType.equals(entity.getType())) {
      IMPORT_LOG.warn("Import of entity (" + externalId + ") failed."
        + " Can't change entity type! In database: " + toSave.getType() + ", from import: " + entity.getType());
      statistics.incFailed();
      return false;
    }
    // The release check below runs whether the entity was updated or skipped.
    if (updateEntityIfNecessary(toSave, entity, auth, externalId)) {
      statistics.incUpdated();
    } else {
      statistics.incSkipped();
    }
    releaseNewEntityVersionIfNecessary(entityId, entityType, helper);
    return true;
  }

  private boolean updateEntityIfNecessary(final DBEntity current, final DBEntity updated,
                                          final AuthorizationCheckContextWithUserId auth, final T externalId) {
    final boolean wasEntityUpdated = wasEntityUpdated(current, updated);
    if (wasEntityUpdated) {
      // Only the linked entities and the name are copied onto the stored entity; start, end, time
      // zone and location from the source are not applied to existing entities.
      current.setLinkedEntities(updated.getLinkedEntities());
      current.setName(updated.getName());
      _entityService.updateEntity(auth, current);
      IMPORT_LOG.info("Updated entity ({}) with entityId {}", externalId, current.getId());
    }
    return wasEntityUpdated;
  }

  private boolean wasEntityUpdated(final DBEntity current, final DBEntity updated) {
    final EntityId entityId = current.getId();
    // processImportModel set updated's id to the id current was loaded by, so the result usually
    // rests on the name, e.g. stored "Alpha" and source " Alpha " (trimmed to "Alpha") means no
    // update and a skip. Linked entities are not compared.
    return !entityId.equals(updated.getId())
      || !Objects.equals(current.getName(), updated.getName());
  }

  private void releaseNewEntityVersionIfNecessary(final EntityId entityId, final EntityType entityType,
                                                  final EntityImportReviewHelper helper) {
    // A disabled helper means no version lookup and no release.
    if (!helper.isReviewTriggerEnabled()) {
      return;
    }
    // Version lookups and staging run as the version author, not as the entity admin.
    final var versionAuthorAuthCtx = new EverythingAllowedAuthorizationCheckContextWithUserId(
      helper.getEntityVersionAuthor(), _tenantIdSupplier.get(), _settings.defaultLanguage());
    final EntityVersion version = _entityVersionService.getCurrentEntityVersionForUser(entityId, versionAuthorAuthCtx);
    // Archived entities get a new version staged for review; entities already in review are only
    // logged; any other state does nothing.
    if (helper.isEntityArchived(version)) {
      final EntityVersionReleaseClientModel releaseData = helper.createVersionReleaseModel(entityType, version);
      try {
        final EntityVersion newVersion =
          _entityVersionService.stageVersionForReview(releaseData, versionAuthorAuthCtx, false);
        IMPORT_LOG.info(
          "Released new version (" + newVersion.getId() + ") for previously archived entity (" + entityId + ").");
      } catch (final JucoConstraintViolationException e) {
        final StringBuilder error = new StringBuilder(
          "Releasing new version for entity (" + entityId + ") failed with error:\n");
        // All violations are joined into one log entry before rethrowing. The exception is
        // unchecked, so it reaches processBatch's handler, which counts a failure in addition to
        // the updated or skipped count already recorded.
        for (final JucoConstraintViolation v : e.getConstraintViolations()) {
          error.append(v.getPropertyPath() + ": " + v.getMessage() + "\n");
        }
        IMPORT_LOG.error(error.toString());
        throw e;
      }
    } else if (helper.isEntityInReview(version)) {
      IMPORT_LOG.info("Not releasing a new version" + " for entity (" + entityId + ")" + " because a review is already in progress.");
    }
  }

  @Nonnull
  private DBEntity createDBEntity(final EntityImportBean<T> importedEntity) {
    final var entity = new DBEntity();
    // Trimmed here, so names differing only in surrounding whitespace count as equal in
    // wasEntityUpdated.
    entity.setName(importedEntity.getName().trim());
    entity.setStartAt(importedEntity.getStartAt());
    entity.setEndAt(importedEntity.getEndAt());
    entity.setTimeZone(importedEntity.getTimeZone());
    entity.setLocation(importedEntity.getLocation());
    entity.setType(_type);
    // Every new entity gets the same immutable list resolved in initBeforeImport.
    entity.setLinkedEntities(_linkedEntities);
    return entity;
  }

  @Nonnull
  private EntityId insertDBEntity(final DBEntity entity, final EntityImportBean<T> importedEntity, final PersonId admin) {
    // The new id is read back from the entity, and the external-to-internal mapping is stored so a
    // later run finds it and updates instead of inserting again.
    _entityService.createEntity(entity, null, null, ImmutableList.of(), new EverythingAllowedAuthorizationCheckContextWithUserId(
        admin, _tenantIdSupplier.get(), _settings.defaultLanguage()), false);
    final EntityId entityId = entity.getId();
    getEntityImportDAO().insertIdMapping(entityId, importedEntity.getExternalId());
    // The guard avoids building the message when info logging is off.
    if (IMPORT_LOG.isInfoEnabled()) {
      IMPORT_LOG.info("Imported new entity (" + importedEntity.getExternalId() + ") with "
        + "entityId " + entityId);
    }
    return entityId;
  }

  @Nonnull
  private ImmutableList<DBEntityLink> getLinkedEntitiesList() {
    final var existingEntities = _entityService.getByIds(_linkedEntitiesIds);

    final Function<EntityId, DBEntityLink> toEntityLink = input -> {
      if (input == null) {
        IMPORT_LOG.warn("Could not create DBEntityLink for entity with id " + null + ".");
        return null;
      }
      // Ids not found by getByIds are dropped with a warning, e.g. ids {4, 9} with only 4 existing
      // yields one link.
      if (existingEntities.get(input) == null) {
        IMPORT_LOG.warn("Could not create DBEntityLink since entity with id " + input + " does not exist.");
        return null;
      }
      return new DBEntityLink(input, false, false);
    };

    // Links keep the order in which ids were configured, since ImmutableSet preserves insertion
    // order.
    return _linkedEntitiesIds.stream()
      .map(toEntityLink)
      .filter(Objects::nonNull)
      .collect(ImmutableList.toImmutableList());
  }

  @PostConstruct
  public void postConstruct() {
    // Runs after injection and aborts bean creation when the configured type is not defined for
    // the platform.
    if (!_entityConfigService.entityTypeDefined(_type)) {
      throw new IllegalArgumentException(
        "Type " + _type + " configured for entity import is not a valid entity type configured for this platform.");
    }
  }
}
