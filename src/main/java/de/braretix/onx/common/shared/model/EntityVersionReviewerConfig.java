/*
 * Describes reviewers for versions of one entity type as a range for the number of reviewers plus
 * a list of role sets, where the set at index n gives the roles predefined for review stage n.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.attributes.Range;

import javax.annotation.Nonnull;

/**
 * Configuration of reviewers for an EntityVersion of a specific entity type.
 *
 */
public class EntityVersionReviewerConfig {

	private final Range _reviewerRange;
	private final ImmutableList<ImmutableSet<Role>> _reviewerRoles;

	public EntityVersionReviewerConfig(@Nonnull final Range reviewerRange) {
		this(reviewerRange, ImmutableList.<ImmutableSet<Role>>of());
	}

	public EntityVersionReviewerConfig(@Nonnull final Range reviewerRange, @Nonnull final ImmutableList<ImmutableSet<Role>> reviewers) {
		_reviewerRange = reviewerRange;
		_reviewerRoles = reviewers;
	}

	@Nonnull
	public static EntityVersionReviewerConfig getDefaultInstance() {
		// The default has an empty role list, so hasPredefinedReviewerRolesForStage is false for
		// it at every non-negative stage.
		return new EntityVersionReviewerConfig(Range.UNRESTRICTED_NON_ZERO);
	}

	@Nonnull
	public Range getReviewerRange() {
		return _reviewerRange;
	}

	@Nonnull
	public ImmutableList<ImmutableSet<Role>> getReviewers() {
		return _reviewerRoles;
	}

	/**
	 * Stages are zero-based indexes into the role list: with two role sets, stages 0 and 1 return
	 * true and stage 2 returns false.
	 */
	public boolean hasPredefinedReviewerRolesForStage(final int reviewStage) {
		return reviewStage < getReviewers().size();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("reviewerRange", _reviewerRange)
				.add("reviewerRoles", _reviewerRoles.toString())
				.toString();
	}
}
