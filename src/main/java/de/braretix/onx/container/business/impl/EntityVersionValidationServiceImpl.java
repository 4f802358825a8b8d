/*
 * Validates the data sent to release an entity version and the data of a review decision,
 * returning Bean Validation results through a ConstraintValidatorContext. Release and general
 * review checks first resolve the version and its entity, because the entity type selects the
 * options read from the entity config service. Release data and general review data share one date
 * check, and release reviewers are checked stage by stage against persons and their roles. Each
 * check call builds its own violation collector and message proxy, so no state is shared between
 * calls apart from the injected services.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.EntityVersionReviewerConfig;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.attributes.Range;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.EntityVersionValidationService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.container.shared.model.IEntityVersionRelease;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityVersionReleaseData;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.validation.JucoValidationContext;
import de.braretix.toolbox.clock.Clock;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Checks release and review data against the release configuration of the entity type. Each
 * failed check adds a violation with a localized message at the property it concerns; the result
 * is false as soon as one check failed. Null data is valid, as in Bean Validation.
 */
@Service
public class EntityVersionValidationServiceImpl implements EntityVersionValidationService {

	/**
	 * Shortest decline message, so a decline always tells the author something.
	 */
	private static final int DECLINE_MESSAGE_MIN_LENGTH = 10;

	/**
	 * Upper bound on decline message length, applied both in general review validation and when
	 * declining.
	 */
	private static final int DECLINE_MESSAGE_MAX_LENGTH = 250;

	/**
	 * 86,400,000 milliseconds; dates are compared as whole days in these units.
	 */
	private static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

	@Autowired
	@Lazy
	private EntityVersionService _entityVersionService;

	@Autowired
	@Lazy
	private EntityService _entityService;

	@Autowired
	private EntityConfigService _entityConfig;

	@Autowired
	private I18nService _i18nService;

	@Autowired
	@Lazy
	private PersonService _personService;

	@Autowired
	@Lazy
	private PersonRoleService _personRoleService;

	@Autowired
	private Clock _clock;

	/**
	 * Each property gets at most one violation, because the checks for a property form else-if
	 * chains, but several properties can fail in one call.
	 */
	@Override
	public boolean isValidReleaseData(@Nullable final EntityVersionReleaseData clientModel,
			@Nonnull final ConstraintValidatorContext constraintValidatorContext) {
		if (clientModel == null) {
			return true;
		}
		final EntityVersionConstants messages = messages();
		final ViolationCollector violations = new ViolationCollector(constraintValidatorContext);

		// A version that cannot be found, or whose entity cannot be found, ends validation at
		// once, since every later check needs the entity type.
		final EntityVersion version = _entityVersionService.getVersionById(clientModel.getVersionId());
		final DBEntity entity = version == null ? null : _entityService.getById(version.getEntityId());
		if (entity == null) {
			violations.add("versionId", messages.contentNotUpToDate());
			return violations.isValid();
		}
		final EntityType type = entity.getType();

		// change message
		final String changeMessage = clientModel.getChangeMessage();
		// When the change message is mandatory and blank, the length check is skipped, so only the
		// mandatory message is reported.
		if (_entityConfig.getReleaseChangeMessageVisibility(type) == EntityVersionReleaseDataOption.MANDATORY
				&& StringUtil.isBlank(changeMessage)) {
			violations.add("changeMessage", messages.changeMessageMandatory());
		} else if (changeMessage != null && changeMessage.length() > IEntityVersionRelease.CHANGE_MESSAGE_MAX_LENGTH) {
			violations.add("changeMessage", messages.changeMessageRange(IEntityVersionRelease.CHANGE_MESSAGE_MAX_LENGTH));
		}

		// comment for reviewers
		final String comment = clientModel.getCommentForReviewer();
		final EntityVersionReleaseDataOption commentOption = _entityConfig.getReleaseCommentForReviewerVisibility(type);
		// When the comment is not visible, any non-null comment fails, even an empty one.
		if (commentOption == EntityVersionReleaseDataOption.NOT_VISIBLE && comment != null) {
			violations.add("commentForReviewer", messages.invisibleCommentForReviewerMustBeNull());
		} else if (commentOption == EntityVersionReleaseDataOption.MANDATORY && !reviewers(clientModel).isEmpty()
				&& StringUtil.isBlank(comment)) {
			violations.add("commentForReviewer", messages.commentForReviewerMandatory());
		} else if (comment != null && comment.length() > IEntityVersionRelease.COMMENT_FOR_REVIEWER_MAX_LENGTH) {
			violations.add("commentForReviewer", messages.commentForReviewerMaxSize());
		}

		// dates
		checkDates(type, clientModel.getReleaseDate(), clientModel.getExpirationDate(), messages, violations);

		// reviewers: their number must fit the configured range, each one must fit its stage and
		// no one may review twice.
		final EntityVersionReviewerConfig reviewerConfig = _entityConfig.getVersionReleaseReviewerConfig(type);
		// Null reviewer lists are treated as empty, so size checks and the stage loop never see
		// null.
		final List<PersonId> reviewers = reviewers(clientModel);
		final Range range = reviewerConfig.getReviewerRange();
		// Example with min 2 and max 3: an empty list reports noReviewerSelected, one reviewer
		// reports selectReviewer, four report removeOrSelectReviewer, and two or three pass.
		if (reviewers.size() < range.getMin()) {
			violations.add("reviewer", reviewers.isEmpty() ? messages.noReviewerSelected() : messages.selectReviewer());
		} else if (range.hasMaximum() && reviewers.size() > range.getMax()) {
			violations.add("reviewer", messages.removeOrSelectReviewer());
		}
		// Holds the reviewers met so far, so a person listed twice is reported at the later index
		// only.
		final Set<PersonId> seen = new HashSet<>();
		// The list index is the review stage, so the reviewer at index 0 is checked against the
		// roles of stage 0.
		for (int stage = 0; stage < reviewers.size(); stage++) {
			final PersonId reviewer = reviewers.get(stage);
			// Null entries are reported without being added to seen, and the duplicate check runs
			// before the more costly person and role lookups.
			if (reviewer == null) {
				violations.add("reviewer[" + stage + "]", messages.selectReviewer());
			} else if (!seen.add(reviewer)) {
				violations.add("reviewer[" + stage + "]", messages.reviewerIsAlreadyAssigned());
			} else if (!isValidReviewerForReviewStage(entity, reviewer, stage, reviewerConfig)) {
				violations.add("reviewer[" + stage + "]", messages.reviewerInvalid());
			}
		}
		return violations.isValid();
	}

	/**
	 * Unlike the decline check, a decline message is optional here; only its length is limited.
	 */
	@Override
	public boolean isValidReviewData(@Nullable final EntityVersionReviewData clientModel,
			@Nonnull final ConstraintValidatorContext constraintValidatorContext) {
		if (clientModel == null) {
			return true;
		}
		final EntityVersionConstants messages = messages();
		final ViolationCollector violations = new ViolationCollector(constraintValidatorContext);
		final EntityVersion version = _entityVersionService.getVersionById(clientModel.getEntityVersionId());
		final DBEntity entity = version == null ? null : _entityService.getById(version.getEntityId());
		if (entity == null) {
			violations.add("entityVersionId", messages.noReviewData());
			return violations.isValid();
		}
		checkDates(entity.getType(), clientModel.getReleaseDate(), clientModel.getExpirationDate(), messages,
				violations);
		// The maximum is measured on the untrimmed text.
		final String declineMessage = clientModel.getDeclineMessage();
		if (declineMessage != null && declineMessage.length() > DECLINE_MESSAGE_MAX_LENGTH) {
			violations.add("declineMessage", messages.declineMessageToLongTooltip());
		}
		return violations.isValid();
	}

	/**
	 * Needs no version or entity lookup; only the decline message is checked.
	 */
	@Override
	public boolean isValidReviewDataForDecline(@Nullable final EntityVersionReviewData clientModel,
			@Nonnull final ConstraintValidatorContext constraintValidatorContext) {
		if (clientModel == null) {
			return true;
		}
		final EntityVersionConstants messages = messages();
		final ViolationCollector violations = new ViolationCollector(constraintValidatorContext);
		final String declineMessage = clientModel.getDeclineMessage();
		// Length is measured after trimming: "   short   " trims to 5 characters and fails, though
		// it is 11 long.
		if (declineMessage == null || declineMessage.trim().length() < DECLINE_MESSAGE_MIN_LENGTH) {
			violations.add("declineMessage", messages.declineMessageMandatoryTooltip());
		} else if (declineMessage.length() > DECLINE_MESSAGE_MAX_LENGTH) {
			violations.add("declineMessage", messages.declineMessageToLongTooltip());
		}
		return violations.isValid();
	}

	@Override
	public boolean isValidReviewDataForAccept(@Nullable final EntityVersionReviewData clientModel,
			@Nonnull final ConstraintValidatorContext constraintValidatorContext) {
		if (clientModel == null) {
			return true;
		}
		final EntityVersionConstants messages = messages();
		final ViolationCollector violations = new ViolationCollector(constraintValidatorContext);
		// Any non-blank decline message rejects an accept; blank or whitespace-only text passes.
		if (!StringUtil.isBlank(clientModel.getDeclineMessage())) {
			violations.add("declineMessage", messages.declineMessageSetOnAcceptTooltip());
		}
		// Whether release and expiration dates are required comes from flags in the review data,
		// not from the entity configuration.
		if (clientModel.getReleaseDateMandatory() && clientModel.getReleaseDate() == null) {
			violations.add("releaseDate", messages.releaseDateInPast());
		}
		if (clientModel.getExpirationDateMandatory() && clientModel.getExpirationDate() == null) {
			violations.add("expirationDate", messages.expirationDateMandatory());
		}
		return violations.isValid();
	}

	/**
	 * A reviewer must be an active person. Where the configuration names roles for the stage, the
	 * reviewer must hold one of them.
	 */
	@Override
	public boolean isValidReviewerForReviewStage(@Nonnull final DBEntity entity, @Nullable final PersonId reviewer,
			final int reviewStage, @Nonnull final EntityVersionReviewerConfig config) {
		// A negative stage is never valid, even when no roles are configured.
		if (reviewer == null || reviewStage < 0) {
			return false;
		}
		final DBPerson person = _personService.getPersonById(reviewer);
		if (person == null || !person.isActive()) {
			return false;
		}
		// Without configured roles for the stage, any active person qualifies.
		if (!config.hasPredefinedReviewerRolesForStage(reviewStage)) {
			return true;
		}
		// Roles are matched by name, so a configured Role and a PersonRole with the same name
		// count as a match.
		final ImmutableSet<Role> stageRoles = config.getReviewers().get(reviewStage);
		final Set<String> stageRoleNames = new HashSet<>();
		for (final Role role : stageRoles) {
			stageRoleNames.add(role.getName());
		}
		for (final PersonRole role : _personRoleService.getPersonRoles(reviewer)) {
			if (stageRoleNames.contains(role.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The release date may not lie in the past; the expiration date is needed where configured as
	 * mandatory and must lie within the maximum days a version may stay active, counted from the
	 * release date (or today).
	 */
	private void checkDates(final EntityType type, @Nullable final DateWithoutTimezone releaseDate,
			@Nullable final DateWithoutTimezone expirationDate, final EntityVersionConstants messages,
			final ViolationCollector violations) {
		// Both today and the given dates are cut to whole days, so a release date earlier today
		// still counts as today and passes.
		final long today = startOfDay(_clock.nowMillis());
		if (releaseDate != null && startOfDay(releaseDate.getTime()) < today) {
			violations.add("releaseDate", messages.releaseDateInPast());
		} else if (releaseDate == null
				&& _entityConfig.getReleaseActivationDateVisibility(type) == EntityVersionReleaseDataOption.MANDATORY) {
			violations.add("releaseDate", messages.releaseDateInPast());
		}

		if (expirationDate == null) {
			if (_entityConfig.getReleaseExpirationDateVisibility(type) == EntityVersionReleaseDataOption.MANDATORY) {
				violations.add("expirationDate", messages.expirationDateMandatory());
			}
			return;
		}
		// Without a release date the range starts today.
		final long start = releaseDate != null ? startOfDay(releaseDate.getTime()) : today;
		final int maxDays = _entityConfig.maxDaysAsActiveVersion(type);
		final long end = startOfDay(expirationDate.getTime());
		// Example with maxDays 30 and start on day D: expiration on D through D+30 passes, D+31
		// fails, and so does any day before D; maxDays of 0 or less removes the upper bound. The
		// product is computed as long, so large day counts do not overflow int.
		if (end < start || (maxDays > 0 && end > start + maxDays * DAY_MILLIS)) {
			violations.add("expirationDate", messages.expirationDateNotInRange(maxDays));
		}
	}

	private static long startOfDay(final long millis) {
		// floorMod keeps the remainder non-negative, so -1 ms maps to -86,400,000, the start of
		// the previous day, rather than to 0. Example: 90,000,000 gives 86,400,000.
		return millis - Math.floorMod(millis, DAY_MILLIS);
	}

	@Nonnull
	private static List<PersonId> reviewers(final IEntityVersionRelease release) {
		final List<PersonId> reviewers = release.getReviewer();
		// Returns the list itself when present, so callers read the client's list directly.
		return reviewers != null ? reviewers : java.util.Collections.<PersonId>emptyList();
	}

	@Nonnull
	private EntityVersionConstants messages() {
		// Without a current validation context, null is passed as the language to the i18n proxy.
		final JucoValidationContext validationContext = JucoValidationContext.CURRENT_USER_CONTEXT.get();
		return _i18nService.createProxy(EntityVersionConstants.class,
				validationContext != null ? validationContext.getLanguage() : null);
	}

	/**
	 * Adds violations at property nodes. The first one replaces the default violation of the
	 * constraint.
	 */
	private static final class ViolationCollector {

		private final ConstraintValidatorContext _context;

		/**
		 * Starts true and turns false on the first violation; it never turns back.
		 */
		private boolean _valid = true;

		ViolationCollector(final ConstraintValidatorContext context) {
			_context = context;
		}

		/**
		 * The default violation is disabled only once, on the first call, so it cannot appear next
		 * to the property violations.
		 */
		void add(final String property, final String message) {
			if (_valid) {
				_context.disableDefaultConstraintViolation();
				_valid = false;
			}
			// Braces, dollar and backslash are escaped so the message is not interpolated.
			_context.buildConstraintViolationWithTemplate(message.replaceAll("([\\\\{}$])", "\\\\$1"))
					.addPropertyNode(property)
					.addConstraintViolation();
		}

		/**
		 * False once any violation was added through this collector.
		 */
		boolean isValid() {
			return _valid;
		}
	}
}
