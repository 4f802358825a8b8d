package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReviewStatus;
import de.braretix.onx.container.shared.model.db.DBEntityVersionReview;

import java.util.Set;
import java.util.function.BiConsumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Parameters are non-null by default, so only the two CheckForNull lookups can return null.
 */
@ParametersAreNonnullByDefault
public interface EntityVersionReviewDAO {

	void createReview(DBEntityVersionReview dbEntityVersionReview);

	/**
	 * A list multimap keeps every review per version in order, duplicates included, unlike the set
	 * multimaps elsewhere in this interface.
	 */
	@Nonnull
	ImmutableListMultimap<EntityVersionId, DBEntityVersionReview> getReviewsForVersions(Set<EntityVersionId> versionIds);

	/**
	 * May return null; callers must handle the case where nothing matches.
	 */
	@CheckForNull
	DBEntityVersionReview getNextReviewWithStatus(EntityVersionId entityVersionId, EntityVersionReviewStatus status);

	/**
	 * May return null, so callers must check before using the result.
	 */
	@CheckForNull
	DBEntityVersionReview getReviewFromPerson(EntityVersionId latestVersionId, PersonId currentPerson);

	/**
	 * The review is identified by version and person together, not by a review id of its own.
	 */
	void updateReviewStatus(EntityVersionId entityVersionId, PersonId currentPerson, EntityVersionReviewStatus newStatus);

	/**
	 * Retrieves a list of EntityVersionReviews where the status is "Pending" and the
	 * reviewer was not notified yet for the given review.
	 *
	 * @param offset An offset
	 * @param limit A limit
	 * @param personId The PersonId of the person who was assigned for the review
	 *
	 * @return A List and Count of DBEntityVersionReviews
	 */
	@Nonnull
	ListAndCount<DBEntityVersionReview> getInReviewForPerson(int offset, int limit, PersonId personId);

	/**
	 * Returns the count of entity versions with status "in review" for a specific person.
	 *
	 * @param personId For this person the count is requested
	 *
	 * @return The count of entity versions with status "in review" for the person
	 */
	int getInReviewForPersonCount(PersonId personId);

	/**
	 * Takes an EntityId, so it covers every version of that entity rather than a single one.
	 */
	void deleteVersionsByEntityId(EntityId entityId);

	/**
	 * Gets all the reviewers for the given entities where the latest review for its latest entity version has
	 * one of the given statuses (which is usually PENDING because only pending reviews have a reviewer).
	 *
	 * @param entityIds The ids of the entities /entity versions to get the reviewers for
	 * @param includedStatus Process only those versions which status is one of the provided statuses
	 *
	 * @return A map of all persons who still has to review the entity version for the given entity.
	 *         Never {@code null}, may be empty map.
	 */
	@Nonnull
	ImmutableSetMultimap<EntityId, PersonId> getEntityVersionReviewer(Set<EntityId> entityIds, Set<EntityStatusId> includedStatus);

	/**
	 * Gets all the reviewers for entity versions with the given statuses.
	 * For each reviewer that will be found the specified consumer will be called.
	 *
	 * @param statusIds The status ids to search for
	 * @param consumer The consumer to be called for each reviewer
	 *
	 * @return The number of reviewers that have been found
	 */
	int forAllReviewers(Set<EntityStatusId> statusIds, BiConsumer<EntityId, PersonId> consumer);

	/**
	 * Retrieves all possible reviewers for the given entityIds. This is determined by all persons that have already reviewed
	 * at least one version of the entity. Only the latest reviews for the latest version of an entity are respected.
	 *
	 * @param entityIds The list of entities to get the reviewers for
	 * @return Returns the persons for the given entities, may contain entities with no persons
	 */
	@Nonnull
	ImmutableSetMultimap<EntityId, PersonId> getAllPossibleReviewers(Set<EntityId> entityIds);
}
