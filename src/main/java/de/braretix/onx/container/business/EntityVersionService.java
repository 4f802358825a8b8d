package de.braretix.onx.container.business;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.business.events.DriveChangesConnectedEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.business.model.NewDriveChangeEntityVersionModel;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.container.shared.model.ReleaseProcessStatus;
import de.braretix.onx.container.shared.model.db.DBEntityVersionReview;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityVersionService {

	/**
	 * Never returns null. The caller chooses the initial status and supplies the
	 * ServerEventCollector.
	 */
	@Nonnull
	public EntityVersion createInitialEntityVersion(EntityId entityId, PersonId currentUserId, EntityStatus dbEntityStatus, ServerEventCollector eventCollector);

	/**
	 * Test-only entry point. Production code should not call it.
	 */
	@Nonnull
	@VisibleForTesting
	public EntityVersion createNewDraftVersionForTest(EntityVersionId entityVersionId, AuthorizationCheckContextWithUserId context);

	/**
	 * Returns null when the entity has no version in any of the given statuses.
	 */
	@CheckForNull
	public EntityVersion getNewestVersionWithStatus(EntityId entityId, Set<EntityStatus> statuses);

	/**
	 * ImmutableMap cannot hold null values, so entities with no matching version are absent rather
	 * than mapped to null.
	 */
	@Nonnull
	public ImmutableMap<EntityId, EntityVersion> getNewestVersionsWithStatus(Set<EntityId> entityIds, Set<EntityStatus> statuses);

	/**
	 * Returns a multimap of the specified Entities and their newest Versions per Status. The authorization context is irrelevant here.
	 * 
	 * @param entityIds
	 *            a set of entityIds to get the versions for
	 */
	@Nonnull
	public ImmutableMultimap<EntityId, EntityVersion> getNewestVersionByStatus(final Set<EntityId> entityIds);

	/**
	 * Returns the current version of the given entity for the current user. Returns <code>null</code> iff it could not be found, null is returned also on an authorization error.
	 * 
	 * @param entityId
	 *            a non-null entity ID
	 * @param context
	 *            the authorization context for the current user
	 * @return the current version if any or null if not found or not allowed to view the current version of the entity
	 */
	@CheckForNull
	public EntityVersion getCurrentEntityVersionForUser(EntityId entityId, AuthorizationCheckContext context);

	/**
	 * Returns a map with the current version per entity id. If no current version can be found for an entity, it is not contained within the resulting map.
	 * <p>
	 * If some of the requested versions have no permission for the current user, it is silently ignored and the map doesn't contain that (version per) id.
	 * 
	 * @param entityIds
	 *            a set of non null entity ids
	 * @param context
	 *            the authorization context for the current user
	 * @return a map containing the versions per entity id for which the current user has permission
	 */
	@Nonnull
	public ImmutableMap<EntityId, EntityVersion> getCurrentEntityVersions(Set<EntityId> entityIds, AuthorizationCheckContext context);

	/**
	 * Returns a map of the specified Entity Ids and their newest Versions.
	 * 
	 * @param entityIds
	 *            the set of entityIds to get the versions for.
	 * @return The map of the newest Entity Versions for the given entityIds.
	 */
	@Nonnull
	public ImmutableMap<EntityId, EntityVersion> getNewestVersion(final Set<EntityId> entityIds);

	/**
	 * Stages the version described by the client model for review.
	 * 
	 * @param clientModel
	 *            a client model to relocate the entity version to the given status.
	 * @param context
	 *            the authorization context for the current user
	 * @return the staged version
	 */
	@Nonnull
	public EntityVersion stageVersionForReview(final EntityVersionReleaseClientModel clientModel, final AuthorizationCheckContextWithUserId context);

	/**
	 * Gets the review for an {@link EntityVersion} from the person with the given {@link PersonId} id.
	 * 
	 * @param entityVersionId
	 *            a non-null entity version id
	 * @param reviewerId
	 *            a non null reviewer ID
	 * @return the review or <code>null</code>
	 */
	@CheckForNull
	public DBEntityVersionReview getReviewFromPerson(EntityVersionId entityVersionId, PersonId reviewerId);

	/**
	 * Checks whether the given person is a reviewer of the given version.
	 */
	public boolean isReviewerForVersion(EntityVersionId entityVersionId, PersonId personId);

	/**
	 * Accepts the version with the given ID for the current user.
	 * 
	 * @param entityVersionId
	 *            a non-null id of the entity being reviewed
	 * @param publicationDate
	 *            the suggested start date
	 * @param archiveDate
	 *            the suggested end date
	 * @param context
	 *            the authorization context for the current user
	 * @return the accepted EntityVersion
	 */
	@Nonnull
	public EntityVersion acceptVersion(EntityVersionId entityVersionId, @Nullable DateWithoutTimezone publicationDate, @Nullable DateWithoutTimezone archiveDate, AuthorizationCheckContextWithUserId context);

	/**
	 * Declines the version.
	 * 
	 * @param entityVersionId
	 *            a non-null id of the entity being declined
	 * @param reason
	 *            if present, it gives a reason why the entity was declined
	 * @param context
	 *            the authorization context for the current user
	 * @return the declined EntityVersion
	 */
	@Nonnull
	public EntityVersion declineVersion(EntityVersionId entityVersionId, @Nullable String reason, AuthorizationCheckContextWithUserId context);

	/**
	 * Returns a map of the specified Entity Ids and their current version that is in review, if any.
	 * 
	 * @param entityIds
	 *            the set of entityIds to get the versions for.
	 * @return a map of an entity id and a corresponding version if this entity is in status in review.
	 */
	@Nonnull
	public ImmutableMap<EntityId, EntityVersion> getVersionsCurrentlyInReview(Set<EntityId> entityIds);

	/**
	 * Validates whether the transferred EntityVersionReleaseClientModel is valid for the current EntityVersion.
	 * 
	 * @param clientModel
	 *            the client model to be validated
	 * @param context
	 *            the authorization context for the current user
	 * @return empty set if valid, else if invalid a set with error messages
	 */
	@Nonnull
	public ImmutableSet<JucoConstraintViolation> validateReleaseData(final EntityVersionReleaseClientModel clientModel, final AuthorizationCheckContextWithUserId context);

	/**
	 * Returns an entity version by id.
	 * 
	 * @param entityVersionId
	 *            a non-null entity version id
	 * @return the EntityVersion or <code>null</code>
	 */
	@CheckForNull
	public EntityVersion getVersionById(final EntityVersionId entityVersionId);

	/**
	 * Returns a map of all versions for the given ids.
	 * 
	 * @param entityVersionIds
	 *            a non-null set of version ids
	 * @return a map with the versions mapped to their id
	 */
	@Nonnull
	public ImmutableMap<EntityVersionId, EntityVersion> getVersionsByIds(Set<EntityVersionId> entityVersionIds);

	/**
	 * Returns the EntityVersion denoted by the id and throws an exception if it cannot be found.
	 * 
	 * @param entityVersionId
	 *            an id
	 * @return the Entity version
	 */
	@Nonnull
	public EntityVersion getVersionByIdNonNull(EntityVersionId entityVersionId);

	/**
	 * offset and count page the result. The result is never null, even when empty.
	 */
	@Nonnull
	public ListAndCount<EntityVersionReviewData> getInReviewForPerson(int offset, int count, AuthorizationCheckContextWithUserId context);

	/**
	 * Unpaged variant keyed by version id. A given version id appears at most once.
	 */
	@Nonnull
	public ImmutableMap<EntityVersionId, EntityVersionReviewData> getInReviewForPersonByVersionId(final AuthorizationCheckContextWithUserId context);

	/**
	 * Keyed by version id. The map is never null but may be empty.
	 */
	@Nonnull
	public ImmutableMap<EntityVersionId, EntityVersionReviewData> getDeclinedForPersonById(final AuthorizationCheckContextWithUserId context);

	public void updateReadDateByEntityVersionId(EntityVersionId entityVersionId, DateWithoutTimezone today);

	/**
	 * Returns null when there is no review data for this person and version.
	 */
	@CheckForNull
	public EntityVersionReviewData getReviewForPerson(AuthorizationCheckContextWithUserId context, EntityVersionId entityVersionId);

	/**
	 * Returns the person ids of all current and former reviewers for each entity version id.
	 * 
	 * @param entityVersionIds
	 *            a set of entity version ids to get the user ids for
	 * @return a multimap with all reviewer for each entity version id
	 */
	@Nonnull
	public ImmutableSetMultimap<EntityVersionId, PersonId> getReviewersForVersions(Set<EntityVersionId> entityVersionIds);

	/**
	 * Returns the MultiWiki version IDs for each entity version, if there is any.
	 * 
	 * @param entityVersionIds
	 *            a set of entity version IDs
	 * @return the IDs of the MultiWiki versions
	 */
	@Nonnull
	public ImmutableMap<EntityVersionId, MultiWikiVersionId> getMultiWikiVersionsForEntityVersions(Set<EntityVersionId> entityVersionIds);

	/**
	 * Returns the EntityVersion IDs for each MultiWiki version IDs.
	 * 
	 * @param multiWikiVersionIds
	 *            a set of MultiWiki version IDs
	 * @return a multimap with the MultiWiki version IDs mapping to zero to many entity version IDs
	 */
	@Nonnull
	public ImmutableSetMultimap<MultiWikiVersionId, EntityVersionId> getEntityVersionsForMultiWikiVersions(Set<MultiWikiVersionId> multiWikiVersionIds);

	/**
	 * Returns a list of entity versions for the given entity Id.
	 * 
	 * @param entityId
	 *            a non-null entity ID
	 * @param offset
	 *            an non-negative offset starting from the newest entity version
	 * @param limit
	 *            a non-negative count limit
	 * @return a list of entity versions
	 */
	@Nonnull
	public ListAndCount<EntityVersion> getEntityVersions(EntityId entityId, int offset, int limit, AuthorizationCheckContext context);

	/**
	 * Returns the EntityId, which is never null, rather than the removed version.
	 */
	@Nonnull
	public EntityId deleteVersion(EntityVersionId entityVersionId, AuthorizationCheckContextWithUserId context);

	/**
	 * Returns the restored version, which is never null.
	 */
	@Nonnull
	public EntityVersion restoreVersion(EntityVersionId versionId, AuthorizationCheckContextWithUserId context);

	/**
	 * Takes an ImmutableSet, so callers holding a mutable Set must copy it first.
	 */
	public void deleteDependentVersions(ImmutableSet<EntityVersionId> entityVersionIds);

	public void markAsArchived(EntityVersionId currentVersion, EntityStatus status);

	public void publishVersion(EntityVersionId version);

	/**
	 * Gets the version directly before the given version and with a non-draft-
	 * status.
	 * <p>
	 * The authorization context is irrelevant here.
	 * 
	 * @param version
	 *        a non-{@code null} EntityVersionId
	 * @return a previous non-draft EntityVersion
	 */
	@CheckForNull
	public EntityVersion getLastPublicVersionBefore(EntityVersionId version);

	/**
	 * Lists all drafts/in-editing entity versions for the current user.
	 * 
	 * @param offset
	 *            an non-negative offset to start the first given draft in the list
	 * @param count
	 *            the maximum number of results to return
	 * @param context
	 *            the authorization context for the current user
	 * @return a list and count of all drafts for that user
	 */
	@Nonnull
	public ListAndCount<EntityBadge> listDraftsForAuthor(int offset, int count, AuthorizationCheckContextWithUserId context);

	/**
	 * Returns a count. It takes the context rather than a PersonId, unlike the data-layer
	 * getDraftCountForAuthor.
	 */
	public int getDraftCountForAuthor(AuthorizationCheckContextWithUserId context);

	/**
	 * Takes an AuthorizationContext, not the check variant used by most other methods. The result
	 * is never null.
	 */
	@Nonnull
	public ImmutableSet<JucoConstraintViolation> validateReviewDataForDefaultGroup(EntityVersionReviewData reviewData, AuthorizationContext context);

	/**
	 * Events are handed to eventConsumer rather than returned. The "? super" bound lets a consumer
	 * of any supertype of DriveChangesConnectedEvent be passed.
	 */
	public void createNewDraftVersionForMultiWikiVersion(final EntityId entityId, final MultiWikiVersionId liveVersionId,
			final MultiWikiVersionId targetVersionId, final AuthorizationCheckContextWithUserId context,
			final Consumer<? super DriveChangesConnectedEvent> eventConsumer);

	/**
	 * This overload identifies the target by version id. The next one identifies it by entity id.
	 * Both send events to the consumer.
	 */
	public void createEntityVersionComponents(MultiWikiVersionId multiWikiVersionId, EntityVersionId entityVersionId, final Consumer<? super DriveChangesConnectedEvent> eventConsumer);
	public void createEntityVersionComponents(MultiWikiVersionId multiWikiVersionId, EntityId entityId, Consumer<? super DriveChangesConnectedEvent> eventConsumer);

	/**
	 * Gets the reviews for the given set of entity versions.
	 * 
	 * @param versionIds a non-null set of version IDs
	 * @return a non-null multimap with the given entity version IDs as keys and the reviews as values.
	 */
	@Nonnull
	public ImmutableListMultimap<EntityVersionId,DBEntityVersionReview> getDBReviewForVersion(ImmutableSet<EntityVersionId> versionIds);

	/**
	 * Archives the given entity version, which must be the current one.
	 * 
	 * @param entityId
	 *            a non-{@code null} entity ID
	 * @param currentVersionId
	 *            a non-{@code null} entity version ID
	 * @param context
	 *            the authorization context for the current user
	 * @return a non-{@code null} new entity version
	 */
	@Nonnull
	public EntityVersion archiveEntity(EntityId entityId, EntityVersionId currentVersionId, AuthorizationContext context);

	/**
	 * Gets all entities, which the user is allowed to archive.
	 * 
	 * @param entityIds
	 *            a non-{@code null} set of entity IDs, assumed to not contain duplicates
	 * @param context
	 *            an authorization context for the current user
	 * @return the subset of entities that can be archived by the user
	 */
	@Nonnull
	public ImmutableSet<EntityId> mayArchiveEntities(final Set<EntityId> entityIds, final AuthorizationCheckContext context);

	/**
	 * ImmutableMap cannot hold null, so entities without a publication date are absent from the
	 * result.
	 */
	@Nonnull
	public ImmutableMap<EntityId,DateWithoutTimezone> getPublicationDates(Set<EntityId> entityIds);

	/**
	 * Takes an ImmutableSet, unlike most set parameters here. The result is never null.
	 */
	@Nonnull
	public ImmutableMap<EntityId, EntityVersion> getPublicVersions(ImmutableSet<EntityId> entityIds, AuthorizationCheckContext context);

	/**
	 * Keyed by status, so there is at most one version per status. Statuses without a version are
	 * absent.
	 */
	@Nonnull
	ImmutableMap<EntityStatus, EntityVersion> getLatestVersionForStatus(EntityId entityId, Set<EntityStatus> statusIds);

	/**
	 * Reviewers are passed as an ImmutableSet. The caller provides the filtered set.
	 */
	public void updateStatus(final EntityVersionId entityVersionId, final EntityStatus entityStatus, final ImmutableSet<PersonId> filteredReviewers, AuthorizationCheckContextWithUserId context);

	/**
	 * Never returns null for any entity type and status combination.
	 */
	@Nonnull
	public EntityStatus getStatusForStaticStatus(final EntityType entityType, final ReleaseProcessStatus releaseProcessStatus);


	/**
	 * Gets the draft status for the given entity type.
	 * 
	 * @param entityType an entity type, not {@code null}.
	 * @return the draft status for the entity type, not {@code null}.
	 */
	@Nonnull
	default EntityStatus draftStatus(final EntityType entityType) {
		// Implementers only need getStatusForStaticStatus. The draft status is always its DRAFT
		// case.
		return getStatusForStaticStatus(entityType, ReleaseProcessStatus.DRAFT);
	}

	/**
	 * Guava multimaps hold no empty keys, so versions with no actions do not appear at all.
	 */
	@Nonnull
	public ImmutableSetMultimap<EntityVersionId, Action> getActionsForVersions(EntityId entityId, final Iterable<EntityVersionId> entityVersionIds, final AuthorizationCheckContext context);

	/**
	 * Unlike the other creation methods, this consumer type is exactly ServerEvent, with no
	 * wildcard.
	 */
	void createEntityVersionsForDriveChanges(final Iterable<NewDriveChangeEntityVersionModel> newVersionData, final Consumer<ServerEvent> eventConsumer);

	/**
	 * Gets the reviewers of each given entity.
	 * 
	 * @param entityIds a non-null set of entity IDs
	 * @return a non-null multimap of entity ID to reviewers, can be empty.
	 */
	@Nonnull
	ImmutableSetMultimap<EntityId,PersonId> getEntityVersionReviewer(Set<EntityId> entityIds);

	/**
	 * Never null. Entities without possible reviewers have no key in the multimap.
	 */
	@Nonnull
	ImmutableSetMultimap<EntityId,PersonId> getAllPossibleReviewers(Set<EntityId> entityIds);

	int forAllReviewers(BiConsumer<EntityId, PersonId> consumer);

	/**
	 * Calculates the changed components between two versions.
	 * 
	 * @param oldVersionId A non-{@code null} old version ID.
	 * @param newVersionId A non-{@code null} new version ID
	 * @return a non-{@code null} set of all changed component types.
	 */
	ImmutableSet<ComponentType> getChangedComponents(EntityVersionId oldVersionId, EntityVersionId newVersionId);

	/**
	 * Gets the first version for the given entity.
	 * 
	 * @param entityId the entity to get the first version for
	 * @return the first version or <code>null</code>
	 */
	@CheckForNull
	public EntityVersionId getFirstVersionForEntity(EntityId entityId);
}
