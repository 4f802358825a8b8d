/*
 * Declares checks for release and review data that plug into Jakarta Bean Validation. Each check
 * takes a ConstraintValidatorContext and answers with a boolean, so implementations can report
 * violations through that context. A further check tests one reviewer against one review stage of
 * an entity, using the reviewer configuration.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.common.shared.model.EntityVersionReviewerConfig;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityVersionReleaseData;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import jakarta.validation.ConstraintValidatorContext;

/**
 * Validates {@link EntityVersionReleaseData} and {@link EntityVersionReviewData}.
 */
public interface EntityVersionValidationService {
	/**
	 * The model parameter is nullable, so each implementation decides how a missing model is
	 * judged.
	 */
	public boolean isValidReleaseData(@Nullable final EntityVersionReleaseData clientModel, @Nonnull final ConstraintValidatorContext constraintValidatorContext);

	public boolean isValidReviewData(@Nullable final EntityVersionReviewData clientModel, @Nonnull final ConstraintValidatorContext constraintValidatorContext);

	/**
	 * Review data has separate checks for a decline and for an accept. Pick the one that matches
	 * the action rather than the general check.
	 */
	public boolean isValidReviewDataForDecline(@Nullable final EntityVersionReviewData clientModel, @Nonnull final ConstraintValidatorContext constraintValidatorContext);

	public boolean isValidReviewDataForAccept(@Nullable final EntityVersionReviewData clientModel, @Nonnull final ConstraintValidatorContext constraintValidatorContext);

	/**
	 * The reviewer may be null. reviewStage selects which stage of the configuration the reviewer
	 * is checked against.
	 */
	public boolean isValidReviewerForReviewStage(@Nonnull final DBEntity entity, @Nullable final PersonId reviewer, final int reviewStage, @Nonnull final EntityVersionReviewerConfig config);
}
