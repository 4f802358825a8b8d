package de.braretix.onx.container.business;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.model.EntityVersionReviewerConfigModel;
import de.braretix.onx.common.shared.model.attributes.Range;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link OptionValidator} for {@link EntityVersionReviewerConfigModel}.
 */
public enum EntityVersionReviewerConfigValidator implements OptionValidator<EntityVersionReviewerConfigModel> {
	/**
	 * Single stateless instance. All validation state lives in local variables.
	 */
	INSTANCE;

	/**
	 * Validates the given {@link EntityVersionReviewerConfigModel}.
	 * <p>
	 * Note that this method does <b>not</b> check if the persons supplied in the reviewers set exists in the database/user management system;
	 * 
	 * @throws EntityVersionReviewerConfigValidatonException
	 *             if the given config is invalid
	 */
	@Override
	public void validate(ConfFilePosition pos, EntityVersionReviewerConfigModel config) throws EntityVersionReviewerConfigValidatonException {
		// Collects every range message before throwing, so one exception reports all range faults
		// together.
		final ImmutableList.Builder<String> result = ImmutableList.builder();
		result.addAll(validateRange(config.getReviewerRange()));
		// Only one reviewer message can be added, because validateReviewers stops at the first
		// failure.
		final String reviewerResult = validateReviewers(config);
		if (reviewerResult != null) {
			result.add(reviewerResult);
		}
		final ImmutableList<String> build = result.build();
		// Throws only when at least one message was collected. A valid config returns normally.
		if (!build.isEmpty()) {
			// Messages are joined with newlines. For example, min 0 with a problem in the stage
			// count gives two lines after the prefix.
			throw new EntityVersionReviewerConfigValidatonException(pos, "Invalid entity version reviewer config: "
					+ Joiner.on('\n').skipNulls()
							.join(build.asList()));
		}
	}

	/**
	 * Returns every range fault found. An empty list means the range is valid.
	 */
	@Nonnull
	private ImmutableList<String> validateRange(@Nonnull final Range range) {
		final ImmutableList.Builder<String> result = ImmutableList.builder();
		// a minimum less than one is not allowed
		if (range.getMin().intValue() < 1) {
			result.add("Entity reviewer range MIN must not be less than 1.");
		}
		// A null max means the range has no upper bound, so the min/max comparison is skipped.
		final Long max = range.getMax();
		if (max != null) {
			// a minimum greater than the maximum is not allowed
			if (range.getMin().intValue() > max.intValue()) {
				// For example, min 3 and max 2 fails here. Min 2 and max 2 passes.
				result.add("Entity reviewer range MAX must be equal or greater than MIN.");
			}
		}
		return result.build();
	}

	/**
	 * Validates the {@link EntityVersionReviewerConfigModel#getReviewers() } of the given config
	 * 
	 * @param config
	 *            the config to check
	 * @return a reason message if the reviewers are invalid, else <code>null</code>
	 */
	@CheckForNull
	private String validateReviewers(@Nonnull final EntityVersionReviewerConfigModel config) {
		final ImmutableList<ImmutableSet<String>> reviewers = config.getReviewers();
		final Range range = config.getReviewerRange();
		// The stage count is checked before stage contents. A list that is too long and also has
		// an empty stage reports only this message.
		if (!stagesRespectRange(reviewers, range)) {
			return "Expected Range.MIN <= NumberOfDefinedReviewStages <= Range.MAX.";
		}
		// An empty reviewers list passes. The loop body never runs and null is returned.
		for (final ImmutableSet<String> reviewersForStage : reviewers) {
			if (reviewersForStage.isEmpty()) {
				return "The set of reviewers for a stage must not be empty.";
			}
		}
		return null;
	}

	/**
	 * Only the max bound is compared with reviewers.size(). A null max accepts any number of
	 * stages.
	 */
	private boolean stagesRespectRange(@Nonnull final ImmutableList<ImmutableSet<String>> reviewers, @Nonnull final Range range) {
		final Long max = range.getMax();
		// check if the number of specified stages is larger than the maximum
		if (max != null) {
			if (reviewers.size() > max.intValue()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Carries the config file position, which may be null, so the failure can be reported against
	 * the source location.
	 */
	public static class EntityVersionReviewerConfigValidatonException extends LoadConfigFileException {

		private static final long serialVersionUID = 3948390274857595206L;

		public EntityVersionReviewerConfigValidatonException(@Nullable final ConfFilePosition pos, @Nonnull final String message) {
			super(pos, message);
		}

		public EntityVersionReviewerConfigValidatonException(@Nullable final ConfFilePosition pos, @Nonnull final Throwable cause) {
			super(pos, cause);
		}
	}
}
