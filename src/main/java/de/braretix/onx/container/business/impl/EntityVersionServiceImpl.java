/*
 * Records, reads and moves the versions of entities through their life: initial and copied drafts,
 * a staged review in which one reviewer at a time decides, release, publication, archiving,
 * deletion, restore and import, plus the links from versions to MultiWiki versions and drive
 * changes. Reads and writes go through the injected data service and DAOs, and most write paths
 * re-read the version afterwards, so the returned object and the events show the stored row. A
 * review is kept as one row per reviewer with an order and a status; the row marked IN_REVIEW is
 * the current stage, and accepting moves the next NEW row to IN_REVIEW. The last acceptance, or
 * staging without reviewers, hands the version to the update service for release and then to
 * publishVersion, which first archives the version that was published so far. The service holds no
 * mutable state of its own beyond its collaborators; events go to the bus, to a caller's collector
 * or to a caller's consumer, depending on the method.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionImportService;
import de.braretix.onx.container.business.EntityVersionReadWriteDataService;
import de.braretix.onx.container.business.EntityVersionUpdateService;
import de.braretix.onx.container.business.events.DriveChangesConnectedEvent;
import de.braretix.onx.container.business.events.EntityVersionAcceptedEvent;
import de.braretix.onx.container.business.events.EntityVersionArchivedEvent;
import de.braretix.onx.container.business.events.EntityVersionCreatedEvent;
import de.braretix.onx.container.business.events.EntityVersionDeclinedEvent;
import de.braretix.onx.container.business.events.EntityVersionDeletedEvent;
import de.braretix.onx.container.business.events.EntityVersionPublishedEvent;
import de.braretix.onx.container.business.events.EntityVersionReleaseEvent;
import de.braretix.onx.container.business.events.EntityVersionReviewRequestEvent;
import de.braretix.onx.container.business.events.EntityVersionStatusUpdateEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.business.model.NewDriveChangeEntityVersionModel;
import de.braretix.onx.container.integration.persistence.EntityVersionComponentsDao;
import de.braretix.onx.container.integration.persistence.EntityVersionDriveChangeDAO;
import de.braretix.onx.container.integration.persistence.EntityVersionReviewDAO;
import de.braretix.onx.container.shared.model.DriveChangeId;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusClientModel;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionAlreadyArchivedException;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionInReviewException;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.container.shared.model.EntityVersionReviewStatus;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.ReleaseProcessStatus;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityVersion;
import de.braretix.onx.container.shared.model.db.DBEntityVersionReview;
import de.braretix.onx.container.shared.server.model.EntityVersionReleaseData;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserWithEntityVersionReviewStatusModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.validation.JucoValidator;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoConstraintViolationException;
import de.braretix.toolbox.clock.Clock;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import jakarta.validation.groups.Default;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Keeps the versions of entities: a version is created as draft, staged for review, accepted or
 * declined by its reviewers one review stage after the other, released, published and archived.
 * Version numbers are major.minor.draft; releasing resets the draft counter (see
 * {@link EntityVersionUpdateService}). The newest version of an entity is the one with the highest
 * id.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityVersionServiceImpl implements EntityVersionImportService {

	/**
	 * The actions asked for once per entity when the actions of its versions are computed.
	 */
	private static final ImmutableSet<StaticEntityAction> VERSION_ACTIONS = ImmutableSet.of(
			StaticEntityAction.ENTITY_READ_DETAILS,
			StaticEntityAction.ENTITY_READ_PRIVATE,
			StaticEntityAction.ENTITY_MODIFY,
			StaticEntityAction.ENTITY_VERSION_REVIEW,
			StaticEntityAction.ENTITY_VERSION_DELETE_VERSION,
			StaticEntityAction.ENTITY_ARCHIVE);

	/**
	 * The two read rights looked up per entity in getCurrentEntityVersions; a version's status
	 * names which one of them the user needs through readAction().
	 */
	private static final ImmutableSet<StaticEntityAction> READ_ACTIONS = ImmutableSet.of(
			StaticEntityAction.ENTITY_READ_DETAILS,
			StaticEntityAction.ENTITY_READ_PRIVATE);

	/**
	 * Reads and writes the version rows. Most methods re-read a version through it after writing,
	 * so callers and events get the stored values rather than the in-memory copy.
	 */
	@Autowired
	private EntityVersionReadWriteDataService _entityVersionDataService;

	/**
	 * Does the renumbering on release and returns the release event; releaseAndPublishIfDue posts
	 * that event itself.
	 */
	@Autowired
	private EntityVersionUpdateService _entityVersionUpdateService;

	/**
	 * Holds one review row per reviewer and version, each with a review order, an inviter and its
	 * own review status.
	 */
	@Autowired
	private EntityVersionReviewDAO _entityVersionReviewDAO;

	/**
	 * Links an entity version to the MultiWiki version that forms its content.
	 */
	@Autowired
	private EntityVersionComponentsDao _entityVersionComponentsDao;

	/**
	 * Links entity versions to drive changes; a drive change counts as unbound while no version is
	 * linked to it.
	 */
	@Autowired
	private EntityVersionDriveChangeDAO _entityVersionDriveChangeDAO;

	/**
	 * Source of the statuses of each entity type and of the type's release rules: mandatory
	 * review, mandatory release process, changeable author and date visibility.
	 */
	@Autowired
	private EntityConfigService _entityConfig;

	/**
	 * These three are injected as lazy proxies that resolve the real bean on first call, so they
	 * need not exist yet when this service is created.
	 */
	@Autowired
	@Lazy
	private EntityService _entityService;

	@Autowired
	@Lazy
	private ProfileTeaserService _profileTeaserService;

	@Autowired
	@Lazy
	private JucoValidator _validator;

	/**
	 * Target of most events here; createInitialEntityVersion and the component methods hand their
	 * events to a collector or consumer from the caller instead.
	 */
	@Autowired
	private JCEventBus _eventBus;

	/**
	 * Every date written by this service is read from this clock, not from the system time.
	 */
	@Autowired
	private Clock _clock;

	// ---------------------------------------------------------------- creation

	@Override
	@Nonnull
	public EntityVersion createInitialEntityVersion(final EntityId entityId, final PersonId currentUserId,
			final EntityStatus dbEntityStatus, final ServerEventCollector eventCollector) {
		// Starts from an empty row: entity, author and status come from the caller, and the
		// numbering is chosen below from the status.
		final DBEntityVersion version = new DBEntityVersion();
		version.setEntityId(entityId);
		version.setAuthorId(currentUserId);
		version.setStatus(dbEntityStatus);
		// A published initial status counts as the first released version 1.0.0, every other
		// status as the first draft 0.0.1.
		if (dbEntityStatus.isPublished()) {
			// The published case also gets today's release date; the draft case leaves the release
			// date unset.
			version.setMajorVersion(1);
			version.setMinorVersion(0);
			version.setDraftVersion(0);
			version.setVersionType(EntityVersionType.MAJOR);
			version.setReleaseDate(new DateWithoutTimezone(_clock.nowDate()));
		} else {
			version.setMajorVersion(0);
			version.setMinorVersion(0);
			version.setDraftVersion(1);
			version.setVersionType(EntityVersionType.DRAFT);
		}
		// Create and modify date share one reading of the clock, so a new version has equal
		// timestamps.
		final Date now = _clock.nowDate();
		version.setCreateDate(now);
		version.setModifyDate(now);

		// The event goes into the caller's collector rather than onto the bus, so the caller
		// decides when it is sent.
		final EntityVersion created = getVersionByIdNonNull(_entityVersionDataService.create(version));
		eventCollector.add(new EntityVersionCreatedEvent(created));
		return created;
	}

	@Override
	@Nonnull
	public EntityVersion createNewDraftVersionForTest(final EntityVersionId entityVersionId,
			final AuthorizationCheckContextWithUserId context) {
		// Needs ENTITY_MODIFY on the owning entity, and posts the created event at once, unlike
		// createInitialEntityVersion.
		final EntityVersion origin = getVersionByIdNonNull(entityVersionId);
		context.check(origin.getEntityId(), StaticEntityAction.ENTITY_MODIFY);
		final EntityVersion draft = createDraftFrom(origin, context.getUserId());
		_eventBus.post(new EntityVersionCreatedEvent(draft));
		return draft;
	}

	/**
	 * Creates a new draft of the entity as a copy of the given version: same numbers with the draft
	 * counter raised by one, the draft status of the entity type, no release data, and the same
	 * components.
	 */
	@Nonnull
	private EntityVersion createDraftFrom(final EntityVersion origin, final PersonId author) {
		// The entity is loaded only for its type, which decides the draft status given to the
		// copy.
		final DBEntity entity = _entityService.getByIdNotNull(origin.getEntityId());
		// The copy keeps the origin's entity, numbers and remaining fields; the lines below reset
		// what belongs to a release. Example: origin 1.2.0 becomes draft 1.2.1, origin 0.0.3
		// becomes 0.0.4.
		final DBEntityVersion draft = new DBEntityVersion(origin);
		draft.setAuthorId(author);
		draft.setStatus(draftStatus(entity.getType()));
		draft.setVersionType(EntityVersionType.DRAFT);
		// The target type is cleared because staging for review sets it again from the release
		// model.
		draft.setTargetType(null);
		draft.setDraftVersion(origin.getDraftVersion() + 1);
		draft.setChangeMessage(null);
		draft.setCommentForReviewers(null);
		draft.setDeclineMessage(null);
		draft.setReleaseDate(null);
		draft.setExpirationDate(null);
		final Date now = _clock.nowDate();
		draft.setCreateDate(now);
		draft.setModifyDate(now);

		// The components are copied after the insert because the link needs the new id. An origin
		// without a MultiWiki version yields a draft without components.
		final EntityVersionId draftId = _entityVersionDataService.create(draft);
		final MultiWikiVersionId components = _entityVersionComponentsDao
				.getMultiWikiVersionsForEntityVersions(ImmutableSet.of(origin.getId())).get(origin.getId());
		if (components != null) {
			_entityVersionComponentsDao.setVersionComponents(draftId, components);
		}
		return getVersionByIdNonNull(draftId);
	}

	// ---------------------------------------------------------------- reading

	@Override
	@CheckForNull
	public EntityVersion getNewestVersionWithStatus(final EntityId entityId, final Set<EntityStatus> statuses) {
		// The data service returns the newest version per status; of these the one with the
		// highest id wins, and null comes back when no version has any of the statuses.
		return newest(_entityVersionDataService.getNewestVersionByStatus(entityId, statuses).values());
	}

	@Override
	@Nonnull
	public ImmutableMap<EntityId, EntityVersion> getNewestVersionsWithStatus(final Set<EntityId> entityIds,
			final Set<EntityStatus> statuses) {
		// Entities with no version in any of the statuses are missing from the result rather than
		// mapped to null.
		return newestPerEntity(_entityVersionDataService.getNewestVersionByStatus(entityIds, statuses));
	}

	@Override
	@Nonnull
	public ImmutableMultimap<EntityId, EntityVersion> getNewestVersionByStatus(final Set<EntityId> entityIds) {
		// Asks with every configured status, so the multimap can hold one newest version per
		// status for each entity.
		return _entityVersionDataService.getNewestVersionByStatus(entityIds, allStatuses());
	}

	@Override
	@CheckForNull
	public EntityVersion getCurrentEntityVersionForUser(final EntityId entityId, final AuthorizationCheckContext context) {
		// Null when the entity has no version the user may read.
		return getCurrentEntityVersions(ImmutableSet.of(entityId), context).get(entityId);
	}

	/**
	 * The current version for a user is the newest version he may read: a published one needs
	 * the right to read details, any other one the right to read private data.
	 */
	@Override
	@Nonnull
	public ImmutableMap<EntityId, EntityVersion> getCurrentEntityVersions(final Set<EntityId> entityIds,
			final AuthorizationCheckContext context) {
		// Empty input returns early, before any authorization or database call.
		if (entityIds.isEmpty()) {
			return ImmutableMap.of();
		}
		// The multimap can hold several versions per entity, so each entity's list is searched
		// below.
		final ImmutableSetMultimap<EntityId, EntityVersion> newestVersions = _entityVersionDataService
				.getNewestVersions(entityIds);
		// Rights are fetched in one call for all entities and are keyed by Optional of the entity
		// id, hence the Optional.of lookup.
		final ImmutableSetMultimap<Optional<EntityId>, StaticEntityAction> may = context
				.mayByIds(newestVersions.keySet(), READ_ACTIONS);

		final ImmutableMap.Builder<EntityId, EntityVersion> result = ImmutableMap.builder();
		for (final EntityId entityId : newestVersions.keySet()) {
			final Set<StaticEntityAction> allowed = may.get(Optional.of(entityId));
			// Sorted newest first so the first readable match is kept. Example: versions 7 (needs
			// READ_PRIVATE) and 5 (needs READ_DETAILS) for a user with only READ_DETAILS give
			// version 5; with both rights they give 7.
			final List<EntityVersion> newestFirst = EntityVersion.ENTITY_VERSION_ID_ORDERING.reverse()
					.sortedCopy(newestVersions.get(entityId));
			for (final EntityVersion version : newestFirst) {
				if (allowed.contains(version.getStatus().readAction())) {
					result.put(entityId, version);
					break;
				}
			}
		}
		return result.build();
	}

	@Override
	@Nonnull
	public ImmutableMap<EntityId, EntityVersion> getNewestVersion(final Set<EntityId> entityIds) {
		// Empty input returns early, before the data service is asked.
		if (entityIds.isEmpty()) {
			return ImmutableMap.of();
		}
		return newestPerEntity(_entityVersionDataService.getNewestVersions(entityIds));
	}

	@Override
	@CheckForNull
	public EntityVersion getVersionById(final EntityVersionId entityVersionId) {
		return _entityVersionDataService.getById(entityVersionId);
	}

	@Override
	@Nonnull
	public ImmutableMap<EntityVersionId, EntityVersion> getVersionsByIds(final Set<EntityVersionId> entityVersionIds) {
		if (entityVersionIds.isEmpty()) {
			return ImmutableMap.of();
		}
		return _entityVersionDataService.getByIdsAsMap(entityVersionIds);
	}

	@Override
	@Nonnull
	public EntityVersion getVersionByIdNonNull(final EntityVersionId entityVersionId) {
		// Relies on InvalidIdServiceException.check to reject a missing version, so callers get a
		// version or an exception, not null.
		return InvalidIdServiceException.check(getVersionById(entityVersionId));
	}

	@Override
	@Nonnull
	public ImmutableMap<EntityId, EntityVersion> getVersionsCurrentlyInReview(final Set<EntityId> entityIds) {
		if (entityIds.isEmpty()) {
			return ImmutableMap.of();
		}
		// Only entities whose newest version is in review count; an older version in review has
		// been replaced by a newer draft or release.
		final ImmutableMap<EntityId, EntityVersion> newest = getNewestVersion(entityIds);
		// copyOf turns the live view from filterValues into a fixed map; entities without any
		// version are already absent from newest.
		return ImmutableMap.copyOf(Maps.filterValues(newest,
				version -> version != null && ReleaseProcessStatus.IN_REVIEW.equalsEntityStatus(version.getStatus())));
	}

	@Override
	@Nonnull
	public ListAndCount<EntityVersion> getEntityVersions(final EntityId entityId, final int offset, final int limit,
			final AuthorizationCheckContext context) {
		// The entity is loaded for its type before the READ_DETAILS check, and count and page
		// below use the same status set, so the total matches what paging can reach.
		final DBEntity entity = _entityService.getByIdNotNull(entityId);
		context.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);
		// Without the right to read private data only published versions are listed.
		final Set<EntityStatus> statuses = context.may(entityId, StaticEntityAction.ENTITY_READ_PRIVATE)
				? _entityConfig.getAvailableEntityStatus(entity.getType())
				: _entityConfig.getPublishedEntityStatus(entity.getType());
		final int count = _entityVersionDataService.countVersionsForEntity(entityId, statuses);
		return new ListAndCount<EntityVersion>(count,
				_entityVersionDataService.getVersionsForEntity(entityId, statuses, offset, limit));
	}

	@Override
	@CheckForNull
	public EntityVersion getLastPublicVersionBefore(final EntityVersionId version) {
		// Delegates to the last non-draft version before the given one, as the data service
		// defines that order.
		return _entityVersionDataService.getLastNonDraftVersionBefore(version);
	}

	@Override
	@Nonnull
	public ImmutableMap<EntityId, DateWithoutTimezone> getPublicationDates(final Set<EntityId> entityIds) {
		if (entityIds.isEmpty()) {
			return ImmutableMap.of();
		}
		// Entities without a published version, or whose newest published version has no release
		// date, are left out of the map.
		final ImmutableMap.Builder<EntityId, DateWithoutTimezone> result = ImmutableMap.builder();
		for (final Map.Entry<EntityId, EntityVersion> entry : getNewestVersionsWithStatus(entityIds,
				_entityConfig.getPublishedEntityStatus()).entrySet()) {
			final DateWithoutTimezone releaseDate = entry.getValue().getReleaseDate();
			if (releaseDate != null) {
				result.put(entry.getKey(), releaseDate);
			}
		}
		return result.build();
	}

	@Override
	@Nonnull
	public ImmutableMap<EntityId, EntityVersion> getPublicVersions(final ImmutableSet<EntityId> entityIds,
			final AuthorizationCheckContext context) {
		if (entityIds.isEmpty()) {
			return ImmutableMap.of();
		}
		// Unreadable entities are dropped before the lookup; readable ones without a published
		// version drop out in getNewestVersionsWithStatus.
		final ImmutableSet<EntityId> readable = context.filterAllowedIds(entityIds,
				StaticEntityAction.ENTITY_READ_DETAILS);
		return getNewestVersionsWithStatus(readable, _entityConfig.getPublishedEntityStatus());
	}

	@Override
	@Nonnull
	public ImmutableMap<EntityStatus, EntityVersion> getLatestVersionForStatus(final EntityId entityId,
			final Set<EntityStatus> statusIds) {
		// One entry per requested status that has a version; statuses without one are absent.
		return _entityVersionDataService.getNewestVersionByStatus(entityId, statusIds);
	}

	@Override
	@CheckForNull
	public EntityVersionId getFirstVersionForEntity(final EntityId entityId) {
		return _entityVersionDataService.getFirstVersionForEntity(entityId);
	}

	@Override
	@Nonnull
	public EntityStatus getStatusForStaticStatus(final EntityType entityType,
			final ReleaseProcessStatus releaseProcessStatus) {
		// The first configured status of the type that matches the step wins, in the order the
		// config returns them. Example: a type with no IN_REVIEW status and no mandatory release
		// process gets its default status; with a mandatory process the lookup throws.
		for (final EntityStatus status : _entityConfig.getAvailableEntityStatus(entityType)) {
			if (releaseProcessStatus.equalsEntityStatus(status)) {
				return status;
			}
		}
		// Without a release process the type's default status stands for every step of it.
		if (!_entityConfig.releaseProcessMandatory(entityType)) {
			return _entityConfig.getDefaultStatusForEntityType(entityType);
		}
		throw new IllegalStateException(
				"No status " + releaseProcessStatus + " is configured for entity type " + entityType);
	}

	// ---------------------------------------------------------------- release and review

	@Override
	@Nonnull
	public EntityVersion stageVersionForReview(final EntityVersionReleaseClientModel clientModel,
			final AuthorizationCheckContextWithUserId context) {
		// Stages the given version itself; the three-argument form can stage a fresh copy instead.
		return stageVersionForReview(clientModel, context, false);
	}

	/**
	 * Stages a version: with reviewers, the first reviewer is asked and the version goes into
	 * review; without reviewers (allowed only where the entity type does not demand a review) the
	 * version is released at once and published when its release date has come.
	 */
	@Override
	@Nonnull
	public EntityVersion stageVersionForReview(final EntityVersionReleaseClientModel releaseModel,
			final AuthorizationCheckContextWithUserId context, final boolean createVersion) {
		final EntityVersion requested = getVersionByIdNonNull(releaseModel.getVersionId());
		final EntityId entityId = requested.getEntityId();
		context.check(entityId, StaticEntityAction.ENTITY_MODIFY);
		final DBEntity entity = _entityService.getByIdNotNull(entityId);

		// The check looks at the requested version, before any draft is copied from it.
		if (ReleaseProcessStatus.IN_REVIEW.equalsEntityStatus(requested.getStatus())) {
			throw new EntityVersionInReviewException("Version " + requested.getId() + " is already in review");
		}

		// With createVersion the staged version is a new draft copied from the requested one. The
		// model's version id is rewritten so validation and the later calls refer to the staged
		// version.
		final EntityVersion toStage = createVersion ? createDraftFrom(requested, context.getUserId()) : requested;
		releaseModel.setVersionId(toStage.getId());
		// The author from the model is kept only when it is set and the type allows changing it;
		// otherwise the current user becomes the author.
		if (releaseModel.getAuthor() == null || !_entityConfig.isAuthorChangeableOnRelease(entity.getType())) {
			releaseModel.setAuthor(context.getUserId());
		}
		// Validation runs after version id and author are fixed, and the check helper turns a
		// non-empty violation set into an exception.
		JucoConstraintViolationException.check(validateReleaseData(releaseModel, context));

		// Null entries are dropped; the list order becomes the review order, so the first entry is
		// asked first.
		final ImmutableList<PersonId> reviewers = releaseModel.getReviewer() == null
				? ImmutableList.<PersonId>of()
				: FluentIterable.from(releaseModel.getReviewer()).filter(java.util.Objects::nonNull).toList();
		if (reviewers.isEmpty() && _entityConfig.isReviewMandatoryForRelease(entity.getType())) {
			throw new PermissionDeniedException("A review is mandatory to release entities of type " + entity.getType());
		}

		// The release data go onto a copy of the staged version; its status is still unchanged at
		// this point.
		final DBEntityVersion dbVersion = new DBEntityVersion(toStage);
		dbVersion.setAuthorId(releaseModel.getAuthor());
		dbVersion.setChangeMessage(releaseModel.getChangeMessage());
		dbVersion.setCommentForReviewers(releaseModel.getCommentForReviewer());
		dbVersion.setDeclineMessage(null);
		dbVersion.setReleaseDate(releaseModel.getReleaseDate());
		dbVersion.setExpirationDate(releaseModel.getExpirationDate());
		dbVersion.setTargetType(releaseModel.getVersionType());
		dbVersion.setModifyDate(_clock.nowDate());

		// Without reviewers the release data are stored as they are, and the version is released
		// at once without telling the author, then re-read so the caller sees the released state.
		if (reviewers.isEmpty()) {
			_entityVersionDataService.update(dbVersion);
			releaseAndPublishIfDue(toStage.getId(), entity.getType(), releaseModel.getVersionType(),
					context.getUserId(), false);
			return getVersionByIdNonNull(toStage.getId());
		}

		// With reviewers the version takes the type's IN_REVIEW status, which checkCurrentReviewer
		// later requires.
		dbVersion.setStatus(getStatusForStaticStatus(entity.getType(), ReleaseProcessStatus.IN_REVIEW));
		_entityVersionDataService.update(dbVersion);

		// One review per stage; only the first stage is asked now, the others wait as NEW.
		int reviewOrder = 0;
		for (final PersonId reviewer : reviewers) {
			final DBEntityVersionReview review = new DBEntityVersionReview();
			review.setEntityVersionId(toStage.getId());
			review.setReviewerId(reviewer);
			review.setInviterId(context.getUserId());
			review.setReviewOrder(reviewOrder);
			review.setReviewStatus(reviewOrder == 0 ? EntityVersionReviewStatus.IN_REVIEW : EntityVersionReviewStatus.NEW);
			_entityVersionReviewDAO.createReview(review);
			reviewOrder++;
		}

		final EntityVersion staged = getVersionByIdNonNull(toStage.getId());
		// The review request names only the first reviewer; later ones are asked in acceptVersion
		// when their turn comes.
		_eventBus.post(new EntityVersionReviewRequestEvent(staged, reviewers.get(0)));
		return staged;
	}

	@Override
	@CheckForNull
	public DBEntityVersionReview getReviewFromPerson(final EntityVersionId entityVersionId, final PersonId reviewerId) {
		return _entityVersionReviewDAO.getReviewFromPerson(entityVersionId, reviewerId);
	}

	@Override
	public boolean isReviewerForVersion(final EntityVersionId entityVersionId, final PersonId personId) {
		return getReviewFromPerson(entityVersionId, personId) != null;
	}

	/**
	 * The reviewer of the current stage accepts. If a further stage waits, its reviewer is asked
	 * next; after the last stage the version is released with its target type and published when
	 * its release date has come.
	 */
	@Override
	@Nonnull
	public EntityVersion acceptVersion(final EntityVersionId entityVersionId,
			@Nullable final DateWithoutTimezone publicationDate, @Nullable final DateWithoutTimezone archiveDate,
			final AuthorizationCheckContextWithUserId context) {
		// Throws unless the version is in review and the current user holds the row that is
		// IN_REVIEW.
		final EntityVersion version = checkCurrentReviewer(entityVersionId, context);
		final PersonId reviewerId = context.getUserId();

		// The acceptance is stored and announced before the next stage is looked up, so every
		// stage posts its own accepted event.
		_entityVersionReviewDAO.updateReviewStatus(entityVersionId, reviewerId, EntityVersionReviewStatus.ACCEPTED);
		_eventBus.post(new EntityVersionAcceptedEvent(version, reviewerId));

		// While a NEW review waits, the version stays in review, the next reviewer is asked, and
		// the dates passed in are not applied.
		final DBEntityVersionReview next = _entityVersionReviewDAO.getNextReviewWithStatus(entityVersionId,
				EntityVersionReviewStatus.NEW);
		if (next != null) {
			_entityVersionReviewDAO.updateReviewStatus(entityVersionId, next.getReviewerId(),
					EntityVersionReviewStatus.IN_REVIEW);
			_eventBus.post(new EntityVersionReviewRequestEvent(version, next.getReviewerId()));
			return getVersionByIdNonNull(entityVersionId);
		}

		// The last reviewer may still move the release and expiration dates.
		if (publicationDate != null || archiveDate != null) {
			final DBEntityVersion dbVersion = new DBEntityVersion(version);
			if (publicationDate != null) {
				dbVersion.setReleaseDate(publicationDate);
			}
			if (archiveDate != null) {
				dbVersion.setExpirationDate(archiveDate);
			}
			dbVersion.setModifyDate(_clock.nowDate());
			_entityVersionDataService.update(dbVersion);
		}

		final EntityType entityType = _entityService.getByIdNotNull(version.getEntityId()).getType();
		// A missing or DRAFT target type is released as MINOR; MAJOR and MINOR pass through
		// unchanged.
		final EntityVersionType targetType = version.getTargetType() == null
				|| version.getTargetType() == EntityVersionType.DRAFT ? EntityVersionType.MINOR : version.getTargetType();
		// Released with the last reviewer as releaser and with the author notified, unlike the
		// release without reviewers.
		releaseAndPublishIfDue(entityVersionId, entityType, targetType, reviewerId, true);
		return getVersionByIdNonNull(entityVersionId);
	}

	@Override
	@Nonnull
	public EntityVersion declineVersion(final EntityVersionId entityVersionId, @Nullable final String reason,
			final AuthorizationCheckContextWithUserId context) {
		// Only the current reviewer may decline; the NEW rows of later stages are left as they
		// are, while the version itself moves to the DECLINED status with the reason.
		final EntityVersion version = checkCurrentReviewer(entityVersionId, context);
		final PersonId reviewerId = context.getUserId();
		final EntityType entityType = _entityService.getByIdNotNull(version.getEntityId()).getType();

		_entityVersionReviewDAO.updateReviewStatus(entityVersionId, reviewerId, EntityVersionReviewStatus.DECLINED);

		final DBEntityVersion dbVersion = new DBEntityVersion(version);
		dbVersion.setStatus(getStatusForStaticStatus(entityType, ReleaseProcessStatus.DECLINED));
		dbVersion.setDeclineMessage(reason);
		dbVersion.setModifyDate(_clock.nowDate());
		_entityVersionDataService.update(dbVersion);

		final EntityVersion declined = getVersionByIdNonNull(entityVersionId);
		_eventBus.post(new EntityVersionDeclinedEvent(declined, reviewerId));
		return declined;
	}

	/**
	 * Returns the version if it is in review and the current user is the reviewer of its current
	 * stage, else throws.
	 */
	@Nonnull
	private EntityVersion checkCurrentReviewer(final EntityVersionId entityVersionId,
			final AuthorizationCheckContextWithUserId context) {
		final EntityVersion version = getVersionByIdNonNull(entityVersionId);
		// The review right is checked before the status, so a user without it gets the
		// authorization error even for a version not in review.
		context.check(version.getEntityId(), StaticEntityAction.ENTITY_VERSION_REVIEW);
		if (!ReleaseProcessStatus.IN_REVIEW.equalsEntityStatus(version.getStatus())) {
			throw new PermissionDeniedException("Version " + entityVersionId + " is not in review");
		}
		final DBEntityVersionReview review = getReviewFromPerson(entityVersionId, context.getUserId());
		// A reviewer whose row is ACCEPTED, DECLINED or still NEW is refused, so only the current
		// stage can decide.
		if (review == null || review.getReviewStatus() != EntityVersionReviewStatus.IN_REVIEW) {
			throw new PermissionDeniedException("User " + context.getUserId() + " is not the current reviewer of " + entityVersionId);
		}
		return version;
	}

	/**
	 * Releases the version and publishes it right away unless its release date lies in the
	 * future; such a version is published later by the scheduled publisher.
	 */
	private void releaseAndPublishIfDue(final EntityVersionId versionId, final EntityType entityType,
			final EntityVersionType versionType, final PersonId releaser, final boolean notifyAuthor) {
		// Any type other than MAJOR, including DRAFT and null, is released as MINOR.
		final EntityVersionType releaseType = versionType == EntityVersionType.MAJOR ? EntityVersionType.MAJOR
				: EntityVersionType.MINOR;
		// The update service releases with the type's RELEASED status id and builds the event;
		// posting it here happens before any publishing.
		final EntityVersionReleaseEvent releaseEvent = _entityVersionUpdateService.releaseVersion(versionId,
				getStatusForStaticStatus(entityType, ReleaseProcessStatus.RELEASED).getId(), releaseType, releaser,
				notifyAuthor);
		_eventBus.post(releaseEvent);

		// The release date is taken from the released version in the event. A missing date, or one
		// that is not after now, publishes at once.
		final DateWithoutTimezone releaseDate = releaseEvent.getVersion().getReleaseDate();
		if (releaseDate == null || !releaseDate.after(_clock.nowDate())) {
			publishVersion(versionId);
		}
	}

	@Override
	public void publishVersion(final EntityVersionId version) {
		// Needs no authorization of its own; callers in this class have already checked theirs.
		final EntityVersion toPublish = getVersionByIdNonNull(version);
		final EntityType entityType = _entityService.getByIdNotNull(toPublish.getEntityId()).getType();
		final EntityStatus published = getStatusForStaticStatus(entityType, ReleaseProcessStatus.PUBLISHED);

		// The version published so far becomes archived, so an entity has one published version.
		_entityVersionDataService.updateStatusForEntityVersions(toPublish.getEntityId(), ImmutableSet.of(published),
				getStatusForStaticStatus(entityType, ReleaseProcessStatus.ARCHIVED));
		_entityVersionDataService.updateStatus(version, published);

		// A version without reviews gets an empty set here, not null, because the multimap returns
		// an empty set for missing keys.
		final ImmutableSet<PersonId> reviewers = getReviewersForVersions(ImmutableSet.of(version)).get(version);
		_eventBus.post(new EntityVersionPublishedEvent(getVersionByIdNonNull(version), reviewers));
	}

	@Override
	public void markAsArchived(final EntityVersionId currentVersion, final EntityStatus status) {
		// Sets whatever status the caller passes, without a permission check, and then posts the
		// archived event.
		_entityVersionDataService.updateStatus(currentVersion, status);
		_eventBus.post(new EntityVersionArchivedEvent(getVersionByIdNonNull(currentVersion)));
	}

	@Override
	@Nonnull
	public EntityVersion archiveEntity(final EntityId entityId, final EntityVersionId currentVersionId,
			final AuthorizationContext context) {
		// Needs ENTITY_ARCHIVE, and the version must belong to the given entity, else the id
		// counts as invalid.
		context.check(entityId, StaticEntityAction.ENTITY_ARCHIVE);
		final EntityVersion current = getVersionByIdNonNull(currentVersionId);
		if (!current.getEntityId().equals(entityId)) {
			throw new InvalidIdServiceException();
		}
		if (current.getStatus().isArchived()) {
			throw new EntityVersionAlreadyArchivedException("Version " + currentVersionId + " is already archived");
		}
		final EntityType entityType = _entityService.getByIdNotNull(entityId).getType();
		final DBEntityVersion dbVersion = new DBEntityVersion(current);
		dbVersion.setStatus(getStatusForStaticStatus(entityType, ReleaseProcessStatus.ARCHIVED));
		// The expiration date becomes today, so the archived version records when it ended.
		dbVersion.setExpirationDate(new DateWithoutTimezone(_clock.nowDate()));
		dbVersion.setModifyDate(_clock.nowDate());
		_entityVersionDataService.update(dbVersion);

		final EntityVersion archived = getVersionByIdNonNull(currentVersionId);
		_eventBus.post(new EntityVersionArchivedEvent(archived));
		return archived;
	}

	@Override
	@Nonnull
	public ImmutableSet<EntityId> mayArchiveEntities(final Set<EntityId> entityIds, final AuthorizationCheckContext context) {
		if (entityIds.isEmpty()) {
			return ImmutableSet.of();
		}
		// Keeps the entities the user may archive whose newest version exists and is not archived;
		// entities without any version drop out.
		final ImmutableSet<EntityId> allowed = context.filterAllowedIds(entityIds, StaticEntityAction.ENTITY_ARCHIVE);
		final ImmutableMap<EntityId, EntityVersion> newest = getNewestVersion(allowed);
		return FluentIterable.from(allowed).filter(entityId -> {
			final EntityVersion version = newest.get(entityId);
			return version != null && !version.getStatus().isArchived();
		}).toSet();
	}

	@Override
	public void updateStatus(final EntityVersionId entityVersionId, final EntityStatus entityStatus,
			final ImmutableSet<PersonId> filteredReviewers, final AuthorizationCheckContextWithUserId context) {
		// Any status is accepted here with only ENTITY_MODIFY checked; the filtered reviewers are
		// handed on in the event unchanged.
		final EntityVersion version = getVersionByIdNonNull(entityVersionId);
		context.check(version.getEntityId(), StaticEntityAction.ENTITY_MODIFY);
		_entityVersionDataService.updateStatus(entityVersionId, entityStatus);
		_eventBus.post(new EntityVersionStatusUpdateEvent(getVersionByIdNonNull(entityVersionId),
				context.getUserId(), filteredReviewers));
	}

	@Override
	@Nonnull
	public ImmutableSet<JucoConstraintViolation> validateReleaseData(final EntityVersionReleaseClientModel clientModel,
			final AuthorizationCheckContextWithUserId context) {
		// The client model is wrapped in the server-side release data object, and the validator
		// checks that object for the current user.
		return _validator.validate(context, new EntityVersionReleaseData(clientModel));
	}

	@Override
	@Nonnull
	public ImmutableSet<JucoConstraintViolation> validateReviewDataForDefaultGroup(final EntityVersionReviewData reviewData,
			final AuthorizationContext context) {
		// Only constraints of the Default validation group are checked here.
		return _validator.validate(context, reviewData, Default.class);
	}

	// ---------------------------------------------------------------- review data

	@Override
	@Nonnull
	public ListAndCount<EntityVersionReviewData> getInReviewForPerson(final int offset, final int count,
			final AuthorizationCheckContextWithUserId context) {
		// The page comes from the review DAO and the data are built per version; versions without
		// data are dropped but the DAO's total is kept, so a page may be shorter than its count
		// suggests.
		final ListAndCount<DBEntityVersionReview> reviews = _entityVersionReviewDAO.getInReviewForPerson(offset, count,
				context.getUserId());
		final ImmutableMap<EntityVersionId, EntityVersionReviewData> reviewData = toReviewData(
				FluentIterable.from(reviews).transform(DBEntityVersionReview.GET_ENTITY_VERSION_ID).toSet(), context);
		final ImmutableList.Builder<EntityVersionReviewData> ordered = ImmutableList.builder();
		for (final DBEntityVersionReview review : reviews) {
			final EntityVersionReviewData data = reviewData.get(review.getEntityVersionId());
			if (data != null) {
				ordered.add(data);
			}
		}
		return new ListAndCount<EntityVersionReviewData>(reviews.getMaxCount(), ordered.build());
	}

	@Override
	@Nonnull
	public ImmutableMap<EntityVersionId, EntityVersionReviewData> getInReviewForPersonByVersionId(
			final AuthorizationCheckContextWithUserId context) {
		// Reads all of the user's pending reviews by passing Integer.MAX_VALUE as the page size.
		final ListAndCount<DBEntityVersionReview> reviews = _entityVersionReviewDAO.getInReviewForPerson(0,
				Integer.MAX_VALUE, context.getUserId());
		return toReviewData(FluentIterable.from(reviews).transform(DBEntityVersionReview.GET_ENTITY_VERSION_ID).toSet(),
				context);
	}

	@Override
	@Nonnull
	public ImmutableMap<EntityVersionId, EntityVersionReviewData> getDeclinedForPersonById(
			final AuthorizationCheckContextWithUserId context) {
		// Same full-size read as above, for the user's declined versions.
		final ListAndCount<EntityVersion> declined = _entityVersionDataService.getDeclinedForPerson(0, Integer.MAX_VALUE,
				context.getUserId());
		return toReviewData(FluentIterable.from(declined).transform(EntityVersion::getId).toSet(), context);
	}

	@Override
	public void updateReadDateByEntityVersionId(final EntityVersionId entityVersionId, final DateWithoutTimezone today) {
		_entityVersionDataService.updateReadDateByEntityVersionId(entityVersionId, today);
	}

	@Override
	@CheckForNull
	public EntityVersionReviewData getReviewForPerson(final AuthorizationCheckContextWithUserId context,
			final EntityVersionId entityVersionId) {
		// Returns null for an unknown version; a user counts as reviewer through any review row,
		// whatever its status.
		final EntityVersion version = getVersionById(entityVersionId);
		if (version == null) {
			return null;
		}
		// Only the author and the reviewers of a version see its review data.
		if (!context.getUserId().equals(version.getAuthorId())
				&& !isReviewerForVersion(entityVersionId, context.getUserId())) {
			return null;
		}
		return toReviewData(ImmutableSet.of(entityVersionId), context).get(entityVersionId);
	}

	/**
	 * Builds the review data of the given versions as seen by the current user. Versions whose
	 * entity or author the user may not see are left out.
	 */
	@Nonnull
	private ImmutableMap<EntityVersionId, EntityVersionReviewData> toReviewData(final Set<EntityVersionId> versionIds,
			final AuthorizationCheckContextWithUserId context) {
		// Builds all data in batches: versions, reviews, entity infos, entities, person teasers
		// and published versions are each fetched once for the whole set.
		if (versionIds.isEmpty()) {
			return ImmutableMap.of();
		}
		final ImmutableMap<EntityVersionId, EntityVersion> versions = getVersionsByIds(versionIds);
		final ImmutableListMultimap<EntityVersionId, DBEntityVersionReview> reviews = _entityVersionReviewDAO
				.getReviewsForVersions(versions.keySet());
		final ImmutableSet<EntityId> entityIds = FluentIterable.from(versions.values())
				.transform(EntityVersion::getEntityId).toSet();
		final ImmutableMap<EntityId, EntityInfo> infos = _entityService.getInfoMapByIds(entityIds, context);
		final Map<EntityId, DBEntity> entities = _entityService.getByIds(entityIds);

		// Reviewers and inviters are collected together so one teaser call covers both.
		final ImmutableSet.Builder<PersonId> personIds = ImmutableSet.builder();
		for (final DBEntityVersionReview review : reviews.values()) {
			personIds.add(review.getReviewerId());
			personIds.add(review.getInviterId());
		}
		final ImmutableMap<PersonId, PersonTeaserModel> teasers = _profileTeaserService
				.getPersonTeasersByIds(personIds.build(), context);
		// The newest published version per entity supplies the expiration date that the data show
		// next to the version's own dates.
		final ImmutableMap<EntityId, EntityVersion> published = getNewestVersionsWithStatus(entityIds,
				_entityConfig.getPublishedEntityStatus());

		final ImmutableMap.Builder<EntityVersionId, EntityVersionReviewData> result = ImmutableMap.builder();
		for (final EntityVersion version : versions.values()) {
			final EntityInfo info = infos.get(version.getEntityId());
			final DBEntity entity = entities.get(version.getEntityId());
			final ImmutableList<DBEntityVersionReview> versionReviews = reviews.get(version.getId());
			// A version is skipped when its entity info, its entity or its review rows are
			// missing, for example when the info lookup for this user leaves the entity out.
			if (info == null || entity == null || versionReviews.isEmpty()) {
				continue;
			}
			// The inviter is read from the first review row; stageVersionForReview writes the same
			// inviter on every row of a version.
			final PersonTeaserModel inviter = teasers.get(versionReviews.get(0).getInviterId());
			if (inviter == null) {
				continue;
			}
			final ImmutableList.Builder<PersonTeaserWithEntityVersionReviewStatusModel> reviewerModels = ImmutableList
					.builder();
			// mayReview turns true only when the user holds a review row that is IN_REVIEW and the
			// version itself is in review; the flag fills three positions of the data.
			boolean mayReview = false;
			for (final DBEntityVersionReview review : versionReviews) {
				final PersonTeaserModel reviewer = teasers.get(review.getReviewerId());
				if (reviewer != null) {
					reviewerModels.add(new PersonTeaserWithEntityVersionReviewStatusModel(reviewer, review.getReviewStatus()));
				}
				if (review.getReviewerId().equals(context.getUserId())
						&& review.getReviewStatus() == EntityVersionReviewStatus.IN_REVIEW) {
					mayReview = ReleaseProcessStatus.IN_REVIEW.equalsEntityStatus(version.getStatus());
				}
			}
			final EntityType entityType = entity.getType();
			final EntityVersion lastPublished = published.get(version.getEntityId());
			result.put(version.getId(), new EntityVersionReviewData(version.getId(),
					EntityStatusClientModel.TO_CLIENT_MODEL.apply(version.getStatus()), inviter, info,
					reviewerModels.build(), version.getReleaseDate(), version.getExpirationDate(),
					lastPublished != null ? lastPublished.getExpirationDate() : null,
					MoreObjects.firstNonNull(version.getChangeMessage(), ""), version.getCommentForReviewers(),
					version.getDeclineMessage(),
					version.getTargetType() != null ? version.getTargetType() : version.getVersionType(),
					mayReview, mayReview, mayReview,
					_entityConfig.getReleaseActivationDateVisibility(entityType) == EntityVersionReleaseDataOption.MANDATORY,
					_entityConfig.getReleaseExpirationDateVisibility(entityType) == EntityVersionReleaseDataOption.MANDATORY,
					_entityConfig.maxDaysAsActiveVersion(entityType)));
		}
		return result.build();
	}

	@Override
	@Nonnull
	public ImmutableSetMultimap<EntityVersionId, PersonId> getReviewersForVersions(final Set<EntityVersionId> entityVersionIds) {
		if (entityVersionIds.isEmpty()) {
			return ImmutableSetMultimap.of();
		}
		final ImmutableSetMultimap.Builder<EntityVersionId, PersonId> result = ImmutableSetMultimap.builder();
		// Set semantics collapse repeated rows of one reviewer into a single entry per version.
		for (final DBEntityVersionReview review : _entityVersionReviewDAO.getReviewsForVersions(entityVersionIds).values()) {
			result.put(review.getEntityVersionId(), review.getReviewerId());
		}
		return result.build();
	}

	@Override
	@Nonnull
	public ImmutableListMultimap<EntityVersionId, DBEntityVersionReview> getDBReviewForVersion(
			final ImmutableSet<EntityVersionId> versionIds) {
		if (versionIds.isEmpty()) {
			return ImmutableListMultimap.of();
		}
		return _entityVersionReviewDAO.getReviewsForVersions(versionIds);
	}

	@Override
	@Nonnull
	public ImmutableSetMultimap<EntityId, PersonId> getEntityVersionReviewer(final Set<EntityId> entityIds) {
		if (entityIds.isEmpty()) {
			return ImmutableSetMultimap.of();
		}
		// Only reviewers of versions whose status is one of the in-review statuses are returned.
		return _entityVersionReviewDAO.getEntityVersionReviewer(entityIds, inReviewStatusIds());
	}

	@Override
	@Nonnull
	public ImmutableSetMultimap<EntityId, PersonId> getAllPossibleReviewers(final Set<EntityId> entityIds) {
		if (entityIds.isEmpty()) {
			return ImmutableSetMultimap.of();
		}
		return _entityVersionReviewDAO.getAllPossibleReviewers(entityIds);
	}

	@Override
	public int forAllReviewers(final BiConsumer<EntityId, PersonId> consumer) {
		// Streams each reviewer of an in-review version to the consumer and returns the DAO's
		// result.
		return _entityVersionReviewDAO.forAllReviewers(inReviewStatusIds(), consumer);
	}

	// ---------------------------------------------------------------- drafts, deletion, restore

	@Override
	@Nonnull
	public ListAndCount<EntityBadge> listDraftsForAuthor(final int offset, final int count,
			final AuthorizationCheckContextWithUserId context) {
		// The page of entity ids keeps its order; entities without a badge for this user are
		// dropped while the total count stays as the data service gave it.
		final ListAndCount<EntityId> drafts = _entityVersionDataService.getEntityDraftsForAuthor(offset, count,
				context.getUserId());
		final ImmutableMap<EntityId, EntityBadge> badges = _entityService.getBadgesByIds(ImmutableSet.copyOf(drafts),
				context);
		final ImmutableList.Builder<EntityBadge> ordered = ImmutableList.builder();
		for (final EntityId entityId : drafts) {
			final EntityBadge badge = badges.get(entityId);
			if (badge != null) {
				ordered.add(badge);
			}
		}
		return new ListAndCount<EntityBadge>(drafts.getMaxCount(), ordered.build());
	}

	@Override
	public int getDraftCountForAuthor(final AuthorizationCheckContextWithUserId context) {
		return _entityVersionDataService.getDraftCountForAuthor(context.getUserId());
	}

	@Override
	@Nonnull
	public EntityId deleteVersion(final EntityVersionId entityVersionId, final AuthorizationCheckContextWithUserId context) {
		// Needs the right to delete versions on the owning entity.
		final EntityVersion version = getVersionByIdNonNull(entityVersionId);
		final EntityId entityId = version.getEntityId();
		context.check(entityId, StaticEntityAction.ENTITY_VERSION_DELETE_VERSION);
		// The published version and the only version of an entity stay.
		if (version.getStatus().isPublished() && !version.getStatus().isArchived()) {
			throw new PermissionDeniedException("The published version " + entityVersionId + " can't be deleted");
		}
		// A version that is both the first and the newest is the only one. Example: an entity with
		// only version 12 keeps it; once 15 exists, 12 may be deleted.
		if (entityVersionId.equals(getFirstVersionForEntity(entityId))
				&& getNewestVersion(ImmutableSet.of(entityId)).get(entityId).getId().equals(entityVersionId)) {
			throw new PermissionDeniedException("The only version " + entityVersionId + " can't be deleted");
		}
		// Links and version rows are removed first, and the event is posted after, carrying the
		// version as loaded before deletion.
		deleteDependentVersions(ImmutableSet.of(entityVersionId));
		_eventBus.post(new EntityVersionDeletedEvent(version));
		return entityId;
	}

	@Override
	@Nonnull
	public EntityVersion restoreVersion(final EntityVersionId versionId, final AuthorizationCheckContextWithUserId context) {
		// Needs ENTITY_MODIFY and is refused while the newest version of the entity is in review.
		final EntityVersion origin = getVersionByIdNonNull(versionId);
		context.check(origin.getEntityId(), StaticEntityAction.ENTITY_MODIFY);
		final EntityVersion newest = getNewestVersion(ImmutableSet.of(origin.getEntityId())).get(origin.getEntityId());
		if (newest != null && ReleaseProcessStatus.IN_REVIEW.equalsEntityStatus(newest.getStatus())) {
			throw new EntityVersionInReviewException("The newest version of " + origin.getEntityId() + " is in review");
		}
		// The restored version continues the numbering of the newest version.
		final DBEntityVersion numbered = new DBEntityVersion(origin);
		if (newest != null) {
			numbered.setMajorVersion(newest.getMajorVersion());
			numbered.setMinorVersion(newest.getMinorVersion());
			numbered.setDraftVersion(newest.getDraftVersion());
		}
		final EntityVersion restored = createDraftFrom(new EntityVersion(numbered), context.getUserId());
		_eventBus.post(new EntityVersionCreatedEvent(restored));
		return restored;
	}

	@Override
	public void deleteDependentVersions(final ImmutableSet<EntityVersionId> entityVersionIds) {
		if (entityVersionIds.isEmpty()) {
			return;
		}
		// Components and drive change links are removed before the version rows they point to.
		_entityVersionComponentsDao.deleteVersionComponents(entityVersionIds);
		_entityVersionDriveChangeDAO.deleteByEntityVersions(entityVersionIds);
		_entityVersionDataService.deleteVersions(entityVersionIds);
	}

	// ---------------------------------------------------------------- components and drive changes

	@Override
	@Nonnull
	public ImmutableMap<EntityVersionId, MultiWikiVersionId> getMultiWikiVersionsForEntityVersions(
			final Set<EntityVersionId> entityVersionIds) {
		if (entityVersionIds.isEmpty()) {
			return ImmutableMap.of();
		}
		// Empty input returns early, before the DAO is asked.
		return _entityVersionComponentsDao.getMultiWikiVersionsForEntityVersions(entityVersionIds);
	}

	@Override
	@Nonnull
	public ImmutableSetMultimap<MultiWikiVersionId, EntityVersionId> getEntityVersionsForMultiWikiVersions(
			final Set<MultiWikiVersionId> multiWikiVersionIds) {
		if (multiWikiVersionIds.isEmpty()) {
			return ImmutableSetMultimap.of();
		}
		return _entityVersionComponentsDao.getEntityVersionsForMultiWikiVersions(multiWikiVersionIds);
	}

	/**
	 * A new draft of the entity gets the target MultiWiki version as its components. The draft is
	 * based on the version that holds the live MultiWiki version, or else on the newest version.
	 */
	@Override
	public void createNewDraftVersionForMultiWikiVersion(final EntityId entityId, final MultiWikiVersionId liveVersionId,
			final MultiWikiVersionId targetVersionId, final AuthorizationCheckContextWithUserId context,
			final Consumer<? super DriveChangesConnectedEvent> eventConsumer) {
		context.check(entityId, StaticEntityAction.ENTITY_MODIFY);
		EntityVersion base = null;
		// Among the versions linked to the live MultiWiki version, the one of this entity that
		// ranks highest in the id ordering becomes the base.
		for (final EntityVersionId candidate : getEntityVersionsForMultiWikiVersions(ImmutableSet.of(liveVersionId))
				.get(liveVersionId)) {
			final EntityVersion version = getVersionById(candidate);
			if (version != null && version.getEntityId().equals(entityId)
					&& (base == null || EntityVersion.ENTITY_VERSION_ID_ORDERING.compare(version, base) > 0)) {
				base = version;
			}
		}
		if (base == null) {
			// Without such a version the newest version is used; an entity without any version
			// ends in the invalid-id check.
			base = InvalidIdServiceException.check(getNewestVersion(ImmutableSet.of(entityId)).get(entityId));
		}
		final EntityVersion draft = createDraftFrom(base, context.getUserId());
		// Components and drive change links go onto the draft first; the created event is posted
		// after them, so listeners see the finished draft.
		createEntityVersionComponents(targetVersionId, draft.getId(), eventConsumer);
		_eventBus.post(new EntityVersionCreatedEvent(draft));
	}

	/**
	 * Sets the MultiWiki version as components of the entity version. Drive changes of the entity
	 * that are not yet bound to a version are connected to it, and the consumer is told about them.
	 */
	@Override
	public void createEntityVersionComponents(final MultiWikiVersionId multiWikiVersionId,
			final EntityVersionId entityVersionId, final Consumer<? super DriveChangesConnectedEvent> eventConsumer) {
		// The version is loaded first, so an unknown id fails before any link is written.
		final EntityVersion version = getVersionByIdNonNull(entityVersionId);
		_entityVersionComponentsDao.setVersionComponents(entityVersionId, multiWikiVersionId);

		// An entity without drive changes stops here with only the components set.
		final ImmutableSet<DriveChangeId> entityChanges = _entityVersionDriveChangeDAO
				.getDriveChangesForEntity(ImmutableSet.of(version.getEntityId())).get(version.getEntityId());
		if (entityChanges.isEmpty()) {
			return;
		}
		// A drive change already bound to any version is left alone; each newly bound one is
		// reported with an absent date.
		final ImmutableSetMultimap<DriveChangeId, EntityVersionId> bound = _entityVersionDriveChangeDAO
				.getEntityVersionsForDriveChanges(entityChanges);
		final ImmutableMap.Builder<DriveChangeId, Optional<DateTime>> connected = ImmutableMap.builder();
		for (final DriveChangeId driveChangeId : entityChanges) {
			if (bound.get(driveChangeId).isEmpty()) {
				_entityVersionDriveChangeDAO.setDriveChangeForVersion(entityVersionId, driveChangeId);
				connected.put(driveChangeId, Optional.<DateTime>absent());
			}
		}
		final ImmutableMap<DriveChangeId, Optional<DateTime>> changes = connected.build();
		// The consumer gets an event only when at least one change was bound.
		if (!changes.isEmpty()) {
			eventConsumer.accept(new DriveChangesConnectedEvent(changes));
		}
	}

	@Override
	public void createEntityVersionComponents(final MultiWikiVersionId multiWikiVersionId, final EntityId entityId,
			final Consumer<? super DriveChangesConnectedEvent> eventConsumer) {
		// Targets the entity's newest version; an entity without versions ends in the invalid-id
		// check.
		final EntityVersion newest = InvalidIdServiceException
				.check(getNewestVersion(ImmutableSet.of(entityId)).get(entityId));
		createEntityVersionComponents(multiWikiVersionId, newest.getId(), eventConsumer);
	}

	/**
	 * Each drive change becomes a new version of its entity, numbered after the newest version,
	 * with the status of the newest version. The versions are bound to their drive changes.
	 */
	@Override
	public void createEntityVersionsForDriveChanges(final Iterable<NewDriveChangeEntityVersionModel> newVersionData,
			final Consumer<ServerEvent> eventConsumer) {
		final ImmutableMap.Builder<DriveChangeId, Optional<DateTime>> connected = ImmutableMap.builder();
		for (final NewDriveChangeEntityVersionModel data : newVersionData) {
			// Entries for entities without any version are skipped without an error.
			final EntityVersion newest = getNewestVersion(ImmutableSet.of(data.getEntityId())).get(data.getEntityId());
			if (newest == null) {
				continue;
			}
			final DBEntityVersion version = new DBEntityVersion(newest);
			version.setAuthorId(data.getExecutedBy());
			version.setVersionType(EntityVersionType.MINOR);
			// The copy keeps the major number and takes the higher of the next minor and the given
			// version. Example: newest 1.4.x with given version 3 becomes 1.5.0; with given
			// version 9 it becomes 1.9.0. Status, release and expiration dates and target type
			// come over from the copy.
			version.setMinorVersion(Math.max(newest.getMinorVersion() + 1, data.getVersion()));
			version.setDraftVersion(0);
			version.setChangeMessage(null);
			version.setCommentForReviewers(null);
			version.setDeclineMessage(null);
			// The drive change's own date is used when present, else the clock's now.
			final Date changeDate = data.getChangeDate().isPresent() ? data.getChangeDate().get().toDate()
					: _clock.nowDate();
			version.setCreateDate(changeDate);
			version.setModifyDate(changeDate);

			// Each version is created, bound and announced before the next entry is read, so the
			// consumer gets one created event per version.
			final EntityVersionId versionId = _entityVersionDataService.create(version);
			_entityVersionDriveChangeDAO.setDriveChangeForVersion(versionId, data.getDriveChangeId());
			eventConsumer.accept(new EntityVersionCreatedEvent(getVersionByIdNonNull(versionId)));
			connected.put(data.getDriveChangeId(), data.getChangeDate());
		}
		// buildKeepingLast lets a drive change id that occurs twice keep the last date instead of
		// failing the build.
		final ImmutableMap<DriveChangeId, Optional<DateTime>> changes = connected.buildKeepingLast();
		if (!changes.isEmpty()) {
			eventConsumer.accept(new DriveChangesConnectedEvent(changes));
		}
	}

	/**
	 * Components that differ between the two versions: the MultiWiki content and the drive
	 * documents.
	 */
	@Override
	public ImmutableSet<ComponentType> getChangedComponents(final EntityVersionId oldVersionId,
			final EntityVersionId newVersionId) {
		// Equal ids collapse into a one-element set, so both lookups below give the same value and
		// no component counts as changed.
		final ImmutableSet<EntityVersionId> both = ImmutableSet.of(oldVersionId, newVersionId);
		final ImmutableSet.Builder<ComponentType> changed = ImmutableSet.builder();

		final ImmutableMap<EntityVersionId, MultiWikiVersionId> wikis = getMultiWikiVersionsForEntityVersions(both);
		// Objects.equal counts two missing links as equal; one missing and one present counts as
		// changed.
		if (!Objects.equal(wikis.get(oldVersionId), wikis.get(newVersionId))) {
			changed.add(StaticComponentType.MULTI_WIKI);
		}
		final ImmutableMap<EntityVersionId, DriveChangeId> driveChanges = _entityVersionDriveChangeDAO
				.getDriveChangesForEntityVersions(both);
		if (!Objects.equal(driveChanges.get(oldVersionId), driveChanges.get(newVersionId))) {
			changed.add(StaticComponentType.DOCUMENT);
		}
		return changed.build();
	}

	@Override
	@Nonnull
	public ImmutableSetMultimap<EntityVersionId, Action> getActionsForVersions(final EntityId entityId,
			final Iterable<EntityVersionId> entityVersionIds, final AuthorizationCheckContext context) {
		// The entity's rights are fetched once and reused for every version.
		final ImmutableSet<Action> allowed = context.may(entityId, VERSION_ACTIONS);
		final ImmutableMap<EntityVersionId, EntityVersion> versions = getVersionsByIds(ImmutableSet.copyOf(entityVersionIds));
		// A context without a user id can never grant the review action below.
		final PersonId userId = context instanceof AuthorizationCheckContextWithUserId
				? ((AuthorizationCheckContextWithUserId) context).getUserId() : null;

		final ImmutableSetMultimap.Builder<EntityVersionId, Action> result = ImmutableSetMultimap.builder();
		for (final EntityVersion version : versions.values()) {
			// Versions of another entity, and versions whose status needs a read right the user
			// lacks, get no actions at all.
			if (!version.getEntityId().equals(entityId) || !allowed.contains(version.getStatus().readAction())) {
				continue;
			}
			result.put(version.getId(), version.getStatus().readAction());
			// Published here means published and not archived: such a version may be archived but
			// not deleted, any other may be deleted but not archived, and modify goes with any
			// readable version.
			final boolean published = version.getStatus().isPublished() && !version.getStatus().isArchived();
			if (allowed.contains(StaticEntityAction.ENTITY_VERSION_DELETE_VERSION) && !published) {
				result.put(version.getId(), StaticEntityAction.ENTITY_VERSION_DELETE_VERSION);
			}
			if (allowed.contains(StaticEntityAction.ENTITY_MODIFY)) {
				result.put(version.getId(), StaticEntityAction.ENTITY_MODIFY);
			}
			if (allowed.contains(StaticEntityAction.ENTITY_ARCHIVE) && published) {
				result.put(version.getId(), StaticEntityAction.ENTITY_ARCHIVE);
			}
			if (userId != null && allowed.contains(StaticEntityAction.ENTITY_VERSION_REVIEW)
					&& ReleaseProcessStatus.IN_REVIEW.equalsEntityStatus(version.getStatus())) {
				// The review action needs the user's own row to be IN_REVIEW, and costs one DAO
				// lookup per version that is in review.
				final DBEntityVersionReview review = getReviewFromPerson(version.getId(), userId);
				if (review != null && review.getReviewStatus() == EntityVersionReviewStatus.IN_REVIEW) {
					result.put(version.getId(), StaticEntityAction.ENTITY_VERSION_REVIEW);
				}
			}
		}
		return result.build();
	}

	// ---------------------------------------------------------------- import

	/**
	 * Writes an imported version: on CREATE the initial version of the new entity takes the
	 * imported data, on UPDATE a new version numbered after the newest one is added. The status is
	 * looked up by name among the statuses of the entity type.
	 */
	@Override
	@CheckForNull
	public EntityVersion releaseVersionForImport(final EntityId entityId, final MultiWikiVersionId multiWikiVersionId,
			final String statusId, final PersonId personId, @Nullable final Date createDate,
			@Nullable final Date modifyDate, @Nullable final Date publishDate, @Nullable final Date archiveDate,
			final EntityImportType importType) {
		// An unknown entity gives null rather than an exception.
		final DBEntity entity = _entityService.getById(entityId);
		if (entity == null) {
			return null;
		}
		EntityStatus status = null;
		// The loop does not stop at a match, so when several statuses carry the name the last one
		// wins; no match counts as an invalid id.
		for (final EntityStatus candidate : _entityConfig.getAvailableEntityStatus(entity.getType())) {
			if (candidate.hasName(statusId)) {
				status = candidate;
			}
		}
		if (status == null) {
			throw new InvalidIdServiceException();
		}
		final EntityVersion newest = getNewestVersion(ImmutableSet.of(entityId)).get(entityId);

		// Starts from the newest version when there is one, so its numbers and remaining fields
		// carry over unless set below.
		final DBEntityVersion version = newest != null ? new DBEntityVersion(newest) : new DBEntityVersion();
		version.setEntityId(entityId);
		version.setAuthorId(personId);
		version.setStatus(status);
		version.setReleaseDate(DateWithoutTimezone.clone(publishDate));
		version.setExpirationDate(DateWithoutTimezone.clone(archiveDate));
		final Date now = _clock.nowDate();
		version.setCreateDate(createDate != null ? createDate : now);
		version.setModifyDate(modifyDate != null ? modifyDate : now);

		final EntityVersionId versionId;
		// CREATE with an existing version overwrites that version, keeping its numbers; CREATE on
		// an entity without versions falls through and creates one like the other import types.
		if (importType == EntityImportType.CREATE && newest != null) {
			versionId = newest.getId();
			_entityVersionDataService.updateForImport(version);
		} else {
			if (newest != null) {
				// Example: newest 1.2.3 with a published status imports as 1.3.0 MINOR; with any
				// other status as 1.2.4 DRAFT.
				if (status.isPublished()) {
					version.setMajorVersion(newest.getMajorVersion());
					version.setMinorVersion(newest.getMinorVersion() + 1);
					version.setDraftVersion(0);
					version.setVersionType(EntityVersionType.MINOR);
				} else {
					version.setDraftVersion(newest.getDraftVersion() + 1);
					version.setVersionType(EntityVersionType.DRAFT);
				}
			} else {
				// Without a previous version the numbering follows createInitialEntityVersion:
				// 1.0.0 MAJOR when published, else 0.0.1 DRAFT.
				version.setMajorVersion(status.isPublished() ? 1 : 0);
				version.setMinorVersion(0);
				version.setDraftVersion(status.isPublished() ? 0 : 1);
				version.setVersionType(status.isPublished() ? EntityVersionType.MAJOR : EntityVersionType.DRAFT);
			}
			versionId = _entityVersionDataService.create(version);
		}
		// The MultiWiki link is written in every branch, on the overwritten or the new version.
		_entityVersionComponentsDao.setVersionComponents(versionId, multiWikiVersionId);
		return getVersionByIdNonNull(versionId);
	}

	// ---------------------------------------------------------------- helpers

	@CheckForNull
	private static EntityVersion newest(final Iterable<EntityVersion> versions) {
		// The empty guard is needed because Ordering.max throws on an empty input.
		return Iterables.isEmpty(versions) ? null : EntityVersion.ENTITY_VERSION_ID_ORDERING.max(versions);
	}

	@Nonnull
	private static ImmutableMap<EntityId, EntityVersion> newestPerEntity(final ImmutableMultimap<EntityId, EntityVersion> versions) {
		final ImmutableMap.Builder<EntityId, EntityVersion> result = ImmutableMap.builder();
		// Entities whose version list is empty are left out of the map.
		for (final EntityId entityId : versions.keySet()) {
			final EntityVersion newest = newest(versions.get(entityId));
			if (newest != null) {
				result.put(entityId, newest);
			}
		}
		return result.build();
	}

	@Nonnull
	private ImmutableSet<EntityStatus> allStatuses() {
		// A predicate that accepts all statuses, so every configured status of every type is
		// returned.
		return _entityConfig.getAllEntityStatusForPredicate(status -> true);
	}

	@Nonnull
	private ImmutableSet<EntityStatusId> inReviewStatusIds() {
		// The null check keeps equalsEntityStatus from being called on a null status; the result
		// holds the ids, as the review DAO expects.
		return FluentIterable.from(_entityConfig.getAllEntityStatusForPredicate(
				status -> status != null && ReleaseProcessStatus.IN_REVIEW.equalsEntityStatus(status)))
				.transform(EntityStatus::getId).toSet();
	}
}
